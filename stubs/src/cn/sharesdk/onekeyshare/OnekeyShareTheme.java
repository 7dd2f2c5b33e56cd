/* Stand-in for ShareSDK's OnekeyShare themes (social sharing), written for this app. */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
