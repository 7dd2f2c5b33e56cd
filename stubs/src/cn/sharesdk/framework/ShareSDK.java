/* Stand-in for the ShareSDK framework (social sharing), written for this app: nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
