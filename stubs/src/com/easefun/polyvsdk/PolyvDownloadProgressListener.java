/* Stand-in for the Polyv download listener (video host SDK), written for this app. */
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {

	void onDownloadSuccess();

	void onDownload(long current, long total);

	void onDownloadFail(String error);
}
