/* Stand-in for the Alibaba shopping SDK's item page (not served by any registry): keeps the
 * item id it is given. */
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class ItemDetailPage {
	private final String itemId;

	public ItemDetailPage(String itemId, Map<String, String> exParams) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}
}
