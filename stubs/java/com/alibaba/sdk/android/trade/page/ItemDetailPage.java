/* Stand-in for the Alibaba shopping SDK's item page (not served by any registry): keeps the
 * item id and extra parameters it is given. */
package com.alibaba.sdk.android.trade.page;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ItemDetailPage {
	private final String itemId;
	private final Map<String, String> exParams;

	public ItemDetailPage(String itemId, Map<String, String> exParams) {
		this.itemId = itemId;
		this.exParams = exParams == null ? Collections.<String, String>emptyMap()
				: Collections.unmodifiableMap(new HashMap<String, String>(exParams));
	}

	public String getItemId() {
		return itemId;
	}

	public Map<String, String> getExParams() {
		return exParams;
	}
}
