/* Stand-in for the ShareSDK QQ platform (not served by any registry): only its name; sign-in
 * is done by the Platform stand-in. */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}
}
