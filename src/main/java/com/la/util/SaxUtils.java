package com.la.util;

import android.content.Context;

import com.la.model.Emoji;
import com.la.model.Emot;

import java.io.InputStream;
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
	public static void doMyMission(Context context, final List<Emot> emots) {
		emots.clear();
		parse(context, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) {
				if ("emot".equals(qName)) {
					Emot e = new Emot();
					e.key = attributes.getValue("key");
					e.value = attributes.getValue("value");
					emots.add(e);
				}
			}
		});
	}

	/**
	 * emoji表情, same rules as doMyMission.
	 */
	public static void doMyMissionEm(Context context, final List<Emoji> emojis) {
		emojis.clear();
		parse(context, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) {
				if ("emoji".equals(qName)) {
					Emoji e = new Emoji();
					e.key = attributes.getValue("key");
					e.value = attributes.getValue("value");
					emojis.add(e);
				}
			}
		});
	}

	private static void parse(Context context, DefaultHandler handler) {
		InputStream in = null;
		try {
			in = context.getAssets().open(EMOTICONS_XML);
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}
}
