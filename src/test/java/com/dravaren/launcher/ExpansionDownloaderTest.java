/*
 * Tests ExpansionDownloader by calling run() directly rather than start(), so the whole download
 * happens on the test thread. The callbacks therefore fill m_State, m_Total and m_Progress before
 * the asserts read them. Each file i is named "file" + i and is fetched from a local HTTP server
 * that lives only for one download call.
 */
package com.dravaren.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The test is the client and policy: its files are served with as many bytes as their URL paths say.
@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloaderTest implements IDownloaderClient, IExpansionPolicy {
	private String m_Server;
	private String[] m_Sizes;
	private long m_Total, m_Progress;
	private int m_State;
	private boolean m_Abort;
	/**
	 * JUnit makes a fresh instance per test, so each test starts with an unaborted downloader.
	 */
	private ExpansionDownloader m_Downloader = new ExpansionDownloader(this);

	private void download(final String... sizes) throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build m_Server.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A path of "/100000" gives substring "100000", so 100000 zero bytes are sent with
			// that exact length.
			final byte[] body = new byte[Integer.parseInt(exchange.getRequestURI().getPath().substring(1))];
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		m_Server = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		m_Sizes = sizes;
		m_Downloader.run();
		server.stop(0);
	}

	@Test
	public void downloadsEveryListedFile() throws Exception {
		// Total is 100000 + 50000 = 150000, and file1 is the 50000-byte file.
		download("100000", "50000");
		assertEquals(5, m_State);
		assertEquals(150000, m_Total);
		assertEquals(m_Total, m_Progress);
		assertTrue(ExpansionDownloader.doesFileExist(getContext(), "file1", 50000, false));
	}

	@Test
	public void abortFailureAndAPartialFile() throws Exception {
		// The abort is requested when state 4 arrives, before the first read is checked, so file0
		// is created but stays empty.
		m_Abort = true;
		download("100000");
		assertEquals(18, m_State);
		final File partial = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.dravaren.launcher/file0");
		// Passing false keeps the 0-byte file so the next line can see it.
		assertFalse(ExpansionDownloader.doesFileExist(getContext(), "file0", 100000, false));
		assertTrue(partial.exists());
		// The server is stopped now: the next attempt deletes the partial file and fails.
		m_Abort = false;
		// The old downloader's abort flag stays set, so a new one is needed for a clean attempt.
		m_Downloader = new ExpansionDownloader(this);
		m_Downloader.run();
		assertEquals(19, m_State);
		assertFalse(partial.exists());
	}

	public Context getContext() {
		return RuntimeEnvironment.getApplication();
	}

	public IExpansionPolicy getExpansionPolicy() {
		return this;
	}

	public void onDownloadProgress(final long total, final long progress) {
		m_Total = total;
		m_Progress = progress;
	}

	public void onDownloadStateChanged(final int newState) {
		m_State = newState;
		// The request comes from inside the callback on the downloading thread, so the flag is
		// already set when the copy loop reads it.
		if (newState == 4 && m_Abort)
			m_Downloader.requestAbortDownload();
	}

	public int checkExpansionFiles() {
		return 0;
	}

	public int getExpansionFileCount() {
		return m_Sizes.length;
	}

	public String getExpansionFileName(final int index) {
		return "file" + index;
	}

	public String getExpansionURL(final int index) {
		return m_Server + m_Sizes[index];
	}

	public long getExpansionFileSize(final int index) {
		return Long.parseLong(m_Sizes[index]);
	}
}
