/*
 * Reads key-value settings from a classpath resource on first use and serves later lookups from
 * the cached Properties. A missing file gives an empty set, so every lookup returns the caller's
 * default.
 */
package com.la.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取配置文件 config.properties（类路径根目录，UTF-8），首次使用时加载一次
 */
public class Config {

	private static Properties properties;

	/**
	 * 取配置项，没有时返回 def
	 * 
	 * @param key
	 * @param def
	 * @return
	 */
	public static String getProperty(String key, String def) {
		return getProperties().getProperty(key, def);
	}

	/**
	 * Synchronized so that concurrent first calls load the file once. The result is cached even
	 * when loading failed, so there is no retry.
	 */
	private static synchronized Properties getProperties() {
		if (properties == null) {
			Properties p = new Properties();
			InputStream in = Config.class.getResourceAsStream("/config.properties");
			if (in != null) {
				try {
					p.load(new InputStreamReader(in, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			properties = p;
		}
		return properties;
	}
}
