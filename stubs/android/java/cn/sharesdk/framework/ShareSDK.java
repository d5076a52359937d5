/*
 * Stand-in for the share SDK's ShareSDK class (cn.sharesdk.framework), which no package registry
 * serves. Only the member the app calls is here; there is nothing to initialise.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
