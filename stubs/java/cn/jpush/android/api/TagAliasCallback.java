/* Stand-in for the JPush push SDK's alias callback type (not served by any registry): the app
 * only ever passes null for it, so it has no members. */
package cn.jpush.android.api;

public interface TagAliasCallback {
}
