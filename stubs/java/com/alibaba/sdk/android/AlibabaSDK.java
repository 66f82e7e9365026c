/* Stand-in for the Alibaba shopping SDK entry point (not served by any registry): asyncInit
 * answers onSuccess at once, and getService hands out the one TradeService stand-in. */
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.TradeService;

public class AlibabaSDK {
	private static final TradeService tradeService = new TradeService();
	private static boolean initialized;

	public static void asyncInit(Context context, InitResultCallback callback) {
		synchronized (AlibabaSDK.class) {
			initialized = true;
		}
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

	/* Test-facing. */
	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static void reset() {
		synchronized (AlibabaSDK.class) {
			initialized = false;
		}
		tradeService.reset();
	}
}
