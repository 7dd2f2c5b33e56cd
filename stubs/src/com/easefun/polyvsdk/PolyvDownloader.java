/* Stand-in for the Polyv video downloader (video host SDK), written for this app: start() fetches
 * <VIDEO_URL><vid>.mp4 (VIDEO_URL from the classpath config.properties) over HTTP on a background
 * thread into the client's download directory, named as Polyv names it: the vid with its last
 * character replaced by the bitrate ("abc_2" at bitrate 1 -> "abc_1.mp4"). Progress (on each
 * whole-percent step), success and failure reach the listener on the main looper; nothing is
 * reported after stop(). */
package com.easefun.polyvsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class PolyvDownloader {

	private final String vid;
	private final int bitrate;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PolyvDownloadProgressListener listener;
	private volatile boolean stopped;

	public PolyvDownloader(String vid, int bitrate) {
		this.vid = vid;
		this.bitrate = bitrate;
	}

	/**
	 * The listener name keeps the SDK's spelling, so app code that calls it still compiles.
	 */
	public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
		this.listener = listener;
	}

	public void start() {
		stopped = false;
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}, "polyv-download-" + vid).start();
	}

	public void stop() {
		stopped = true;
	}

	public boolean deleteVideo(String vid) {
		File dir = PolyvSDKClient.getInstance().getDownloadDir();
		return dir != null && fileFor(dir, vid).delete();
	}

	private File fileFor(File dir, String vid) {
		return new File(dir, vid.substring(0, vid.length() - 1) + bitrate + ".mp4");
	}

	private static String videoUrl() {
		InputStream in = PolyvDownloader.class.getResourceAsStream("/config.properties");
		if (in == null)
			return null;
		try {
			Properties p = new Properties();
			p.load(in);
			return p.getProperty("VIDEO_URL");
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private void download() {
		File dir = PolyvSDKClient.getInstance().getDownloadDir();
		String base = videoUrl();
		if (dir == null) {
			fail("no download directory");
			return;
		}
		if (base == null) {
			fail("no VIDEO_URL in config.properties");
			return;
		}
		dir.mkdirs();
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// This stub fetches a plain .mp4 from the VIDEO_URL base set in config.properties.
			// Polyv's SDK downloads the video from Polyv's own service, using the account set on
			// PolyvSDKClient.
			conn = (HttpURLConnection) new URL(base + vid + ".mp4").openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				fail("HTTP " + code);
				return;
			}
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(fileFor(dir, vid));
			byte[] buf = new byte[8192];
			long current = 0;
			long lastPercent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (stopped)
					return;
				out.write(buf, 0, n);
				current += n;
				long t = total > 0 ? total : current;
				long percent = current * 100 / t;
				if (percent != lastPercent) {
					lastPercent = percent;
					progress(current, t);
				}
			}
			out.close();
			out = null;
			post(new Runnable() {
				public void run() {
					listener.onDownloadSuccess();
				}
			});
		} catch (IOException e) {
			fail(e.toString());
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	private void progress(final long current, final long total) {
		post(new Runnable() {
			public void run() {
				listener.onDownload(current, total);
			}
		});
	}

	private void fail(final String error) {
		post(new Runnable() {
			public void run() {
				listener.onDownloadFail(error);
			}
		});
	}

	private void post(final Runnable r) {
		handler.post(new Runnable() {
			public void run() {
				if (!stopped && listener != null)
					r.run();
			}
		});
	}
}
