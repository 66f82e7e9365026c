/* Stand-in for the Alibaba shopping SDK's Taoke (affiliate) parameters (not served by any
 * registry): only the pid field the app sets. */
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
	public String pid;
}
