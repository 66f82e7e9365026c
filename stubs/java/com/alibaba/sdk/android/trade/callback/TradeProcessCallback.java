/* Stand-in for the Alibaba shopping SDK's trade callback (not served by any registry). */
package com.alibaba.sdk.android.trade.callback;

import com.alibaba.sdk.android.trade.model.TradeResult;

public interface TradeProcessCallback {
	void onPaySuccess(TradeResult tradeResult);

	void onFailure(int code, String msg);
}
