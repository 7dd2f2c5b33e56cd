package com.la.util;

import android.content.Context;

import com.keyboard.utils.EmoticonsKeyboardBuilder;

/**
 * 表情键盘数据：把 DataUtils 的 "value.png,key" 数组登记到表情键盘，
 * 图片在 assets/emoticons/ 下。
 */
public class EmoticonsUtils {

	private static final String DIR = "emoticons/";

	/**
	 * Runs after DataUtils.initEmots: registers 小黄笑 then emoji as the keyboard's emoticons, which
	 * EmoticonsRexgexUtils also uses to draw codes in text.
	 */
	public static void initEmoticonsDB(Context context) {
		EmoticonsKeyboardBuilder builder = new EmoticonsKeyboardBuilder();
		add(builder, DataUtils.xhsemojiArray);
		add(builder, DataUtils.emjoiArray);
		EmoticonsKeyboardBuilder.setDefault(builder);
	}

	private static void add(EmoticonsKeyboardBuilder builder, String[] array) {
		if (array == null)
			return;
		for (String s : array) {
			int i = s.indexOf(',');
			builder.add(s.substring(i + 1), DIR + s.substring(0, i));
		}
	}

	public static EmoticonsKeyboardBuilder getBuilder(Context context) {
		if (EmoticonsKeyboardBuilder.getDefault() == null)
			initEmoticonsDB(context);
		return EmoticonsKeyboardBuilder.getDefault();
	}
}
