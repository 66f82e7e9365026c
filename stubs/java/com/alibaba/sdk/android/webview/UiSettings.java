/* Stand-in for the Alibaba shopping SDK's page display settings (not served by any registry):
 * a type only, for TradeService.show's settings argument, which the app passes as null. */
package com.alibaba.sdk.android.webview;

public class UiSettings {
}
