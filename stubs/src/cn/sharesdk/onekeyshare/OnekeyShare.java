/* Stand-in for ShareSDK's OnekeyShare sheet (social sharing), written for this app: show() offers
 * a plain chooser of platforms (only the set one, if a platform is set); picking one only says
 * "已分享" (nothing goes on the network). A silent share to a set platform skips the chooser. */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class OnekeyShare {

	private static final String[] PLATFORMS = { "微信", "QQ", "新浪微博" };

	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String titleUrl;
	private String text;
	private float latitude;
	private float longitude;
	private boolean silent;
	private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
	private String platform;
	private boolean dialogMode;
	private String installUrl;

	public void setNotification(int icon, String title) {
		this.notificationIcon = icon;
		this.notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void setInstallUrl(String installUrl) {
		this.installUrl = installUrl;
	}

	public void show(final Context context) {
		if (silent && platform != null) {
			Toast.makeText(context, "已分享", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(platform == null ? PLATFORMS : new String[] { platform }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(context, "已分享", Toast.LENGTH_SHORT).show();
					}
				}).show();
	}
}
