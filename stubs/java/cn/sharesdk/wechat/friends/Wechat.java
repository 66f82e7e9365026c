/* Stand-in for the ShareSDK Wechat platform (not served by any registry): only its name; sign-in
 * is done by the Platform stand-in. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}
}
