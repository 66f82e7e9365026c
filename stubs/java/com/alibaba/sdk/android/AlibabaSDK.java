/* Stand-in for the Alibaba shopping SDK entry point (not served by any registry): asyncInit
 * answers onSuccess at once, and getService hands out the one TradeService stand-in. */
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.TradeService;

public class AlibabaSDK {
	private static final TradeService tradeService = new TradeService();

	public static void asyncInit(Context context, InitResultCallback callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/* Only TradeService is offered; any other class gives null. */
	public static <T> T getService(Class<T> type) {
		if (type == TradeService.class) {
			return type.cast(tradeService);
		}
		return null;
	}
}
