package com.dravaren.launcher;

import android.content.Context;

/**
 * Receives what an ExpansionDownloader does.
 */
public interface IDownloaderClient {
	Context getContext();

	IExpansionPolicy getExpansionPolicy();

	/**
	 * Byte counts of all listed files and of what is delivered so far.
	 */
	void onDownloadProgress(long total, long progress);

	void onDownloadStateChanged(int newState);
}
