/*
 * Persists string and Serializable values in files under a fixed cache subdirectory, one file per
 * key, through a single process-wide instance. Each file is an 8-byte expiry timestamp followed by
 * the value bytes. Put methods encode the value and call write; get methods call read, which
 * checks the expiry, and then decode. write and read are synchronized on the instance, so they do
 * not interleave. Errors are printed and become a skipped write or a null result.
 */
package com.la.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * File cache under the app's cache dir: one file per key holding the expiry time (ms, 0 =
 * never) and the value (UTF-8 text or a serialized object). Expired entries read as null and
 * are deleted.
 */
public class ACache {

	private static ACache instance;
	private File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		if (instance == null) {
			// The application context is used so the singleton does not hold on to the caller's
			// activity.
			instance = new ACache(new File(context.getApplicationContext()
					.getCacheDir(), "ACache"));
		}
		return instance;
	}

	public void put(String key, String value) {
		try {
			// String values are always stored with expiry 0, so they never expire.
			write(key, value.getBytes("UTF-8"), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void put(String key, Serializable value) {
		put(key, value, 0);
	}

	public void put(String key, Serializable value, int saveTimeSeconds) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// Seconds become an absolute millisecond deadline. 1000L keeps the product in long
			// range; for example, 3,000,000 s times 1000 would exceed int. Zero or negative
			// seconds mean no expiry.
			write(key, bytes.toByteArray(), saveTimeSeconds > 0 ? System
					.currentTimeMillis() + saveTimeSeconds * 1000L : 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		try {
			byte[] data = read(key);
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Object getAsObject(String key) {
		try {
			byte[] data = read(key);
			if (data == null) {
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private File file(String key) {
		// The file name is the key's hashCode in decimal; for example, key "a" maps to file "97".
		return new File(dir, key.hashCode() + "");
	}

	private synchronized void write(String key, byte[] data, long expiry) throws Exception {
		// Recreated in case the directory was removed after construction, since the system may
		// clear the cache directory.
		dir.mkdirs();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
		try {
			out.writeLong(expiry);
			out.write(data);
		} finally {
			out.close();
		}
	}

	private synchronized byte[] read(String key) throws Exception {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			long expiry = in.readLong();
			// Expired entries are deleted on their first read, and the stream is closed before the
			// file is deleted.
			if (expiry != 0 && System.currentTimeMillis() > expiry) {
				in.close();
				f.delete();
				return null;
			}
			// Payload length is the file length minus the 8-byte expiry header.
			byte[] data = new byte[(int) f.length() - 8];
			in.readFully(data);
			return data;
		} finally {
			in.close();
		}
	}
}
