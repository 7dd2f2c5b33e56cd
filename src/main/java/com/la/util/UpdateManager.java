/*
 * Asks the user whether to install a newer release, then downloads the package on a background
 * thread while a non-cancelable progress dialog shows the percentage. The worker thread never
 * touches views; it posts messages to the Handler. The Handler updates the dialog, starts the
 * installer or shows a failure toast on the thread that created this object. That thread must have
 * a Looper, normally the main thread.
 */
package com.la.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.la.model.VersionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version, downloads its APK with a progress dialog and opens the installer.
 */
public class UpdateManager {

	private Context mContext;
	private ProgressDialog mDownloadDialog;

	/**
	 * what 1: progress in arg1; 2: done, obj = the APK file; -1: failed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mDownloadDialog != null) {
					mDownloadDialog.setProgress(msg.arg1);
				}
				break;
			case 2:
				closeMDownloadDialog();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The file is passed as a file Uri with the package MIME type so the system
				// installer opens it. NEW_TASK allows starting from a non-activity context.
				intent.setDataAndType(Uri.fromFile((File) msg.obj),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;
			case -1:
				closeMDownloadDialog();
				UIHelper.showToast(mContext, "下载失败");
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdate(boolean haveUpdate, final VersionModel version) {
		// With no update or no version info, the user sees a toast and no dialog.
		if (!haveUpdate || version == null) {
			UIHelper.showToast(mContext, "已是最新版本");
			return;
		}
		new AlertDialog.Builder(mContext).setTitle("版本更新")
				.setMessage("发现新版本:" + version.getName() + "，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(version);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	public void closeMDownloadDialog() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}
	}

	private void download(final VersionModel version) {
		mDownloadDialog = new ProgressDialog(mContext);
		mDownloadDialog.setTitle("正在下载");
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setMax(100);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		// The same file name is used each time, so a new download overwrites the previous package.
		final File apk = new File(mContext.getExternalFilesDir(null), "update.apk");
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(version.getUrl())
							.openConnection();
					// This is -1 when the server sends no length; then no progress messages are
					// sent and the bar stays at 0 until the download finishes.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int count = 0;
					int percent = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						// A message goes out only when the whole percentage rises. With total
						// 2,000,000, the first 20,000 bytes give 1, and further reads within that
						// percent send nothing. count * 100L avoids int overflow.
						if (total > 0 && count * 100L / total > percent) {
							percent = (int) (count * 100L / total);
							mHandler.obtainMessage(1, percent, 0).sendToTarget();
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// Sent only after the streams are closed, so the installer opens the complete
					// file.
					mHandler.obtainMessage(2, apk).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as a bad address or a write error, closes the dialog and
					// shows the failure toast.
					mHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
}
