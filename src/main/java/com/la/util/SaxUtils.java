package com.la.util;

import android.content.Context;

import com.la.model.Emoji;
import com.la.model.Emot;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 读取表情配置 assets/emoticons/emoticons.xml：
 * &lt;emot key="[微笑]" value="xhs_01"/&gt; 为小黄笑，&lt;emoji .../&gt; 为emoji表情，
 * 图片为同目录下的 value + ".png"。
 */
public class SaxUtils {

	public static final String EMOTICONS_XML = "emoticons/emoticons.xml";

	/**
	 * 小黄笑。The list is emptied first, so a second call does not add the entries twice.
	 */
	public static void doMyMission(Context context, List<Emot> emots) {
		emots.clear();
		for (String[] kv : parse(context, "emot")) {
			Emot e = new Emot();
			e.key = kv[0];
			e.value = kv[1];
			emots.add(e);
		}
	}

	/**
	 * emoji表情, same rules as doMyMission.
	 */
	public static void doMyMissionEm(Context context, List<Emoji> emojis) {
		emojis.clear();
		for (String[] kv : parse(context, "emoji")) {
			Emoji e = new Emoji();
			e.key = kv[0];
			e.value = kv[1];
			emojis.add(e);
		}
	}

	/** key and value of each element of that name, in file order */
	private static List<String[]> parse(Context context, final String element) {
		final List<String[]> entries = new ArrayList<String[]>();
		InputStream in = null;
		try {
			in = context.getAssets().open(EMOTICONS_XML);
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) {
					if (element.equals(qName)) {
						entries.add(new String[] { attributes.getValue("key"),
								attributes.getValue("value") });
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		return entries;
	}
}
