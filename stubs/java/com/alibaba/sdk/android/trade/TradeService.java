/* Stand-in for the Alibaba shopping SDK's trade service (not served by any registry): show()
 * keeps the item it was given and answers unpaid (onFailure, never
 * onPaySuccess), since nothing can be bought here. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.webview.UiSettings;

public class TradeService {
	/* The code onFailure is given: no payment was made. */
	public static final int CODE_NOT_PAID = 1001;
	public static final String MESSAGE_NOT_PAID = "No payment was made: the shopping stand-in takes no payments.";

	private ItemDetailPage lastPage;
	private int showCount;

	public void show(ItemDetailPage page, TaokeParams taokeParams, Activity activity, UiSettings uiSettings,
			TradeProcessCallback callback) {
		synchronized (this) {
			lastPage = page;
			showCount++;
		}
		// Opens no page, answering at once; the real SDK shows the page.
		if (callback != null) {
			callback.onFailure(CODE_NOT_PAID, MESSAGE_NOT_PAID);
		}
	}

	/* Test-facing: the last item shown. */

	public synchronized String getLastItemId() {
		return lastPage == null ? null : lastPage.getItemId();
	}

	public synchronized int getShowCount() {
		return showCount;
	}
}
