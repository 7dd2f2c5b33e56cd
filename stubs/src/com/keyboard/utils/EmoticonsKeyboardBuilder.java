/* Stand-in for the emoticon keyboard's builder (emoticon keyboard widget), written for this app:
 * the list of emoticons as ([key] code, image file in assets). The app registers one with
 * setDefault (EmoticonsUtils.initEmoticonsDB); EmoticonsRexgexUtils looks codes up there. */
package com.keyboard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmoticonsKeyboardBuilder {

	private static EmoticonsKeyboardBuilder defaultBuilder;

	private final List<String> keys = new ArrayList<String>();
	private final Map<String, String> images = new HashMap<String, String>();
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static void setDefault(EmoticonsKeyboardBuilder builder) {
		defaultBuilder = builder;
	}

	public static EmoticonsKeyboardBuilder getDefault() {
		return defaultBuilder;
	}

	/** key is the code written in text, e.g. "[微笑]"; assetPath the image under assets. */
	public void add(String key, String assetPath) {
		if (!images.containsKey(key))
			keys.add(key);
		images.put(key, assetPath);
	}

	public List<String> getKeys() {
		return keys;
	}

	/** The image of a code, or null when the code is unknown or its image can't be read. */
	public Drawable getDrawable(Context context, String key) {
		String path = images.get(key);
		if (path == null)
			return null;
		Bitmap b = bitmaps.get(path);
		if (b == null) {
			InputStream in = null;
			try {
				in = context.getAssets().open(path);
				b = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				return null;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
			}
			if (b == null)
				return null;
			bitmaps.put(path, b);
		}
		return new BitmapDrawable(context.getResources(), b);
	}
}
