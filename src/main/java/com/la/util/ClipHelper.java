/*
 * Copies text to the system clipboard with ClipboardManager.setText and confirms with a toast;
 * TargetApi marks the Honeycomb-level clipboard class.
 */
package com.la.util;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClipHelper {

    public static void copytextToClip(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text); 
        UIHelper.showToast(context, "文本已复制到剪贴板");
    }
}
