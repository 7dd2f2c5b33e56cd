/* Stand-in for the emoticon keyboard's text helper (emoticon keyboard widget), written for this
 * app: turns the [key] codes known to the registered EmoticonsKeyboardBuilder into image spans. */
package com.keyboard.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsRexgexUtils {

	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * Adds an ImageSpan over every known code of content to spannable (which holds content), then
	 * shows spannable in tv. width/height -2 keep the image's own size.
	 */
	public static void setTextFace(Context context, TextView tv, String content,
			SpannableStringBuilder spannable, int width, int height) {
		EmoticonsKeyboardBuilder builder = EmoticonsKeyboardBuilder.getDefault();
		if (builder != null && content != null) {
			Matcher m = CODE.matcher(content);
			while (m.find()) {
				if (m.end() > spannable.length())
					break;
				Drawable d = builder.getDrawable(context, m.group());
				if (d == null)
					continue;
				int w = width == -2 ? d.getIntrinsicWidth() : width;
				int h = height == -2 ? d.getIntrinsicHeight() : height;
				d.setBounds(0, 0, w, h);
				spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(spannable);
	}
}
