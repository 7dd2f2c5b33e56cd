/*
 * Builds a ShareSDK OnekeyShare dialog with a fixed title, text, title link and location, then
 * shows it in dialog mode with the classic theme, silently when asked.
 */
package com.la.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.la.R;

public class Share2Thrid {

  /**
   * 分享图文
   **/
  public static void showShare(Context context, boolean silent, String platform,
      boolean captureView) {
    final OnekeyShare oks = new OnekeyShare();
    // 通知栏标题
    oks.setNotification(R.drawable.app_logo,
        context.getString(R.string.app_name));
    // title标题
    oks.setTitle("老A电商");

    // titleUrl是标题的网络链接
    oks.setTitleUrl("http://sharesdk.cn");
    // text是分享文本
    oks.setText("你猜猜");
    oks.setLatitude(23.056082f);
    oks.setLongitude(113.38571f);
    // 设置是否为静默分享，静默分享无UI显示
    oks.setSilent(silent);

    oks.setTheme(OnekeyShareTheme.CLASSIC);
    // When platform is null, setPlatform is skipped and OnekeyShare keeps its own default.
    if (platform != null) {
      oks.setPlatform(platform);
    }
    oks.setDialogMode();

    oks.setInstallUrl("http://www.shop.example");
    // 启动分享GUI
    oks.show(context);
  }

}
