/*
 * Runs on its own thread: it asks the client's policy whether files may be fetched, then downloads
 * each listed file that is not already present at its exact size into the app's obb folder on
 * external storage. States and cumulative byte progress go to the client as plain ints from this
 * thread. The states are 2 on start, 3 after the check, 4 before each fetched file, 5 at the end,
 * 18 on abort, 19 on failure, or the policy's own failure code. requestAbortDownload sets a
 * volatile flag that the copy loop reads once per buffer, while an interrupt both stops that loop
 * and silences reportState.
 */
package com.dravaren.launcher;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches the files that the client's policy lists. Interrupted, it ends without reporting.
 */
public class ExpansionDownloader extends Thread {
	public ExpansionDownloader(final IDownloaderClient client) {
		m_Client = client;
	}

	/**
	 * True when the file has exactly that size. A file of another size is deleted when asked.
	 */
	public static boolean doesFileExist(final Context context, final String fileName, final long fileSize,
			final boolean deleteFileOnMismatch) {
		// A missing file has length 0, so it passes the size test only when fileSize is 0, and
		// isFile then rejects it.
		final File file = new File(getExpansionFolder(context), fileName);
		if (file.length() == fileSize && file.isFile())
			return true;
		if (deleteFileOnMismatch)
			file.delete();
		return false;
	}

	/**
	 * Turns the ints passed to onDownloadStateChanged into display strings, and any other value
	 * gives state_unknown.
	 */
	public static int getDownloaderStringResourceIDFromState(final int state) {
		switch (state) {
		case 2:
			return R.string.state_fetching_url;
		case 3:
			return R.string.state_connecting;
		case 4:
			return R.string.state_downloading;
		case 5:
			return R.string.state_completed;
		case 15:
			return R.string.state_failed_unlicensed;
		case 16:
			return R.string.state_failed_fetching_url;
		case 18:
			return R.string.state_failed_cancelled;
		case 19:
			return R.string.state_failed;
		default:
			return R.string.state_unknown;
		}
	}

	public void requestAbortDownload() {
		m_AbortRequested = true;
	}

	@Override
	public void run() {
		reportState(2);
		final IExpansionPolicy policy = m_Client.getExpansionPolicy();
		// A nonzero answer, such as 15 for unlicensed, becomes the final state and nothing is
		// fetched.
		final int failure = policy.checkExpansionFiles();
		if (failure != 0) {
			reportState(failure);
			return;
		}
		reportState(3);

		final Context context = m_Client.getContext();
		final int count = policy.getExpansionFileCount();
		// Files already present count toward total and are credited to progress below, so with
		// sizes 100000 and 50000 both end at 150000.
		long total = 0;
		for (int i = 0; i < count; i++)
			total += policy.getExpansionFileSize(i);

		long progress = 0;
		final byte[] buffer = new byte[64 * 1024];
		try {
			for (int i = 0; i < count; i++) {
				final String fileName = policy.getExpansionFileName(i);
				final long fileSize = policy.getExpansionFileSize(i);
				// Deleting on mismatch removes a partial file left by an aborted run before it is
				// fetched again.
				if (!doesFileExist(context, fileName, fileSize, true)) {
					reportState(4);
					// Without the folder, FileOutputStream throws, and that ends the run as state
					// 19.
					getExpansionFolder(context).mkdirs();
					try (final InputStream input = new URL(policy.getExpansionURL(i)).openStream();
							final OutputStream output = new FileOutputStream(
									new File(getExpansionFolder(context), fileName))) {
						int read;
						while ((read = input.read(buffer)) != -1) {
							// Leaving here writes nothing further, and the partial file stays
							// until the next run's size check deletes it.
							if (isInterrupted())
								return;
							if (m_AbortRequested) {
								reportState(18);
								return;
							}
							output.write(buffer, 0, read);
							progress += read;
							m_Client.onDownloadProgress(total, progress);
						}
					}
					// A response shorter or longer than the listed size deletes the file and fails
					// the run.
					if (!doesFileExist(context, fileName, fileSize, true)) {
						reportState(19);
						return;
					}
				} else
					progress += fileSize;
			}
			reportState(5);
		} catch (final IOException e) {
			// Any open, read or write error lands here, and files finished earlier are kept.
			reportState(19);
		}
	}

	private static File getExpansionFolder(final Context context) {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
	}

	private void reportState(final int state) {
		// This also silences the run after checkExpansionFiles restores an interrupt.
		if (!isInterrupted())
			m_Client.onDownloadStateChanged(state);
	}

	private final IDownloaderClient m_Client;
	private volatile boolean m_AbortRequested;
}
