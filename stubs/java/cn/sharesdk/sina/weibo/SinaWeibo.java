/* Stand-in for the ShareSDK SinaWeibo platform (not served by any registry): only its name; sign-in
 * is done by the Platform stand-in. */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}
}
