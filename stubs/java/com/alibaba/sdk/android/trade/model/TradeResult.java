/* Stand-in for the Alibaba shopping SDK's trade result (not served by any registry): a type
 * only, since the stand-in never reports a payment. */
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
