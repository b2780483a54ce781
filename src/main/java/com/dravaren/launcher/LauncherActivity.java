/*
 * Decides at start-up whether the game's expansion files are already on the device. If they are,
 * it starts the game activity named in this activity's meta-data; otherwise it shows a download
 * screen and runs an ExpansionDownloader. The expected files and their sizes come from game.json
 * in the assets. The downloader reports back through the IDownloaderClient callbacks: progress
 * updates both progress bars, and state changes update the status text, buttons and bars on the UI
 * thread. State 5 launches the game. m_Downloader is shared by onCreate, both buttons and
 * onDestroy.
 */
package com.dravaren.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravaren.launcher.google.GoogleExpansionPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.u5104;

public class LauncherActivity extends Activity implements IDownloaderClient {

	/**
	 * Pairs an expected expansion file name with the size in bytes that the existence check
	 * compares against.
	 */
	private static class ExpansionFile {
		ExpansionFile(final String file, final long fileSize) {
			this.File = file;
			this.FileSize = fileSize;
		}

		public final String File;
		public final long FileSize;
	}

	/**
	 * Returns true only if every listed file exists with its expected size. A missing or
	 * unparsable game.json yields false, which sends onCreate down the download path. An empty
	 * list yields true, so the game launches directly.
	 */
	private boolean expansionFilesDelivered() {
		ExpansionFile[] expansionFiles = null;
		try {
			expansionFiles = getExpansionFiles();
		} catch (final Exception ex) {
			ex.printStackTrace();
			return false;
		}
		boolean result = true;
		for (final ExpansionFile file : expansionFiles)
			result = result && ExpansionDownloader.doesFileExist(this, file.File, file.FileSize, false);

		return result;
	}

	/**
	 * Used by onRequestPermissionsResult, where a false result finishes the activity; one denied
	 * entry is enough to fail.
	 */
	public static boolean verifyPermissions(final int[] grantResults) {
		// At least one result must be checked.
		if (grantResults.length < 1)
			return false;
		// Verify that each required permission has been granted, otherwise return false.
		for (final int result : grantResults)
			if (result != PackageManager.PERMISSION_GRANTED)
				return false;

		return true;
	}

	/**
	 * Example: main true, versionCode 12 and package a.b give "main.12.a.b.obb".
	 */
	public static String getExpansionAPKFileName(final Context context, final boolean main, final int versionCode) {
		final String prefix = main ? "main" : "patch";
		return prefix + "." + versionCode + "." + context.getPackageName() + ".obb";
	}

	/**
	 * Reads expansion files versions based on game.json file placed in the assets.
	 */
	private ExpansionFile[] getExpansionFiles() throws Exception {
		// try-with-resources closes the asset stream on both the success and failure paths.
		try (final InputStream stream = getAssets().open("game.json")) {
			final String content = readInputStream(stream);
			final JSONObject jsonObject = new JSONObject(content);

			// Missing keys default to 0. A file is listed only when both its version and size are
			// positive, so a zero or absent value drops that file from the check.
			final int mainVersion = jsonObject.optInt("obb_main_version", 0);
			final int mainFileSize = jsonObject.optInt("obb_main_size", 0);
			final int patchVersion = jsonObject.optInt("obb_patch_version", 0);
			final int patchFileSize = jsonObject.optInt("obb_patch_size", 0);

			final List<ExpansionFile> expansionFiles = new ArrayList<>();

			if (mainVersion > 0 && mainFileSize > 0)
				expansionFiles.add(new ExpansionFile(getExpansionAPKFileName(this, true, mainVersion), mainFileSize));

			if (patchVersion > 0 && patchFileSize > 0)
				expansionFiles.add(new ExpansionFile(getExpansionAPKFileName(this, false, patchVersion), patchFileSize));

			// The result holds zero, one or two entries, with main before patch.
			return expansionFiles.toArray(new ExpansionFile[0]);
		} catch (final IOException e) {
			// Both failures are wrapped in a plain Exception, which expansionFilesDelivered
			// catches and treats as "not delivered".
			throw new Exception("Failed to open game.json. Please check you assets.", e);
		} catch (final JSONException e) {
			throw new Exception("Failed to parse game.json.", e);
		}
	}

	/**
	 * Returns the string form of the key's value in this activity's manifest meta-data. Returns
	 * null when there is no meta-data, the key is absent or the component is not found.
	 */
	private String getMetaDataString(final String key) {
		String result = null;

		try {
			final ActivityInfo ai = getPackageManager().getActivityInfo(getIntent().getComponent(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				final Object obj = ai.metaData.get(key);
				if (obj != null)
					result = obj.toString();
			}
		} catch (final PackageManager.NameNotFoundException e) {}

		return result;
	}

	/**
	 * Initializes downloader screen.
	 */
	private void initializeDownloadUI() {
		// The layout is inflated only on the download path; when the game launches directly, these
		// view fields stay null.
		setContentView(R.layout.main);
		m_ProgressBar = findViewById(R.id.progress_bar);
		m_ErrorProgressBar = findViewById(R.id.error_progress_bar);
		m_StatusText = findViewById(R.id.status_text);
		m_Dashboard = findViewById(R.id.pause_cancel_buttons);
		m_RetryDashboard = findViewById(R.id.retry_buttons);
		m_CancelButton = findViewById(R.id.cancel_download_button);
		m_RetryButton = findViewById(R.id.retry_download_button);

		final Button pauseButton = findViewById(R.id.pause_download_button);
		// With pause hidden, the main dashboard offers only cancel.
		pauseButton.setVisibility(View.GONE);

		m_CancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				m_Downloader.requestAbortDownload();
			}
		});

		m_RetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Replaces the interrupted downloader with a new instance before starting it, so
				// cancel and onDestroy act on the new one.
				m_Downloader.interrupt();
				m_Downloader = new ExpansionDownloader(LauncherActivity.this);
				m_Downloader.start();
			}
		});
	}

	private void launchGameActivity() {
		final Intent intent = new Intent();
		// finish removes the launcher once the game activity is started, and
		// overridePendingTransition(0, 0) suppresses the switch animation.
		intent.setClassName(this, getMetaDataString("SPARK_GAME_ACTIVITY"));
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Reads 4 KB chunks until read returns -1 and appends each decoded chunk in order.
	 */
	private String readInputStream(final InputStream stream) throws IOException {
		final StringBuffer content = new StringBuffer();
		final byte[] buffer = new byte[4 * 1024];
		while (true) {
			final int count = stream.read(buffer);
			if (count == -1)
				break;

			content.append(new String(buffer, 0, count));
		}
		return content.toString();
	}

	/**
	 * Shows source only when it is the chosen target and hides it otherwise, changing visibility
	 * only when it differs. Example: with target m_ErrorProgressBar, m_ProgressBar becomes GONE
	 * and m_ErrorProgressBar VISIBLE.
	 */
	private void setProgressBarVisibility(final ProgressBar source, final ProgressBar target) {
		final int visibility = source == target ? View.VISIBLE : View.GONE;
		if (source.getVisibility() != visibility)
			source.setVisibility(visibility);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public IExpansionPolicy getExpansionPolicy() {
		// Each call creates a new policy object bound to this activity.
		return new GoogleExpansionPolicy(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		u5104.三(this);
		super.onCreate(savedInstanceState);
		// Storage permission is requested at runtime only on API 23 and later. The request is
		// asynchronous, so the delivery check below runs before the user answers; a refusal later
		// finishes the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED)
				requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
		}
		if (expansionFilesDelivered())
			launchGameActivity();
		else {

			// Window features must be requested before content is set, and initializeDownloadUI
			// calls setContentView next.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFormat(PixelFormat.RGBA_8888);

			// The downloader is created before the UI so the button listeners can reach it. It is
			// started only after the views exist, because its callbacks write to them.
			m_Downloader = new ExpansionDownloader(this);
			initializeDownloadUI();
			m_Downloader.start();
		}
	}

	@Override
	protected void onDestroy() {
		// m_Downloader is null when the files were already present and the game launched directly.
		if (m_Downloader != null)
			m_Downloader.interrupt();
		super.onDestroy();
	}

	@Override
	public void onDownloadProgress(final long total, final long progress) {
		// Byte counts are shifted right by 8 (divided by 256) before the int cast, so large totals
		// fit. Example: a total of 1,048,576 bytes gives a max of 4096.
		m_ProgressBar.setMax((int)(total >> 8));
		m_ProgressBar.setProgress((int)(progress >> 8));
		m_ErrorProgressBar.setMax((int)(total >> 8));
		m_ErrorProgressBar.setProgress((int)(progress >> 8));
	}

	@Override
	public void onDownloadStateChanged(final int newState) {
		// Updates run on the UI thread, and a repeated report of the current state is ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_State == newState)
					return;

				m_State = newState;
				m_StatusText.setText(ExpansionDownloader.getDownloaderStringResourceIDFromState(newState));

				boolean indeterminate = true;
				boolean enableCancel = true;
				boolean displayDashboard = true;
				boolean useErrorBar = false;
				// States 15, 16 and 19 hide the cancel dashboard, show the retry dashboard and
				// switch to the error bar. State 18 does the same but keeps the normal bar. State
				// 5 launches the game and skips the view updates. States 2 and 3 disable cancel.
				switch (newState) {
				case 1:
					indeterminate = true;
					break;
				case 2:
				case 3:
					indeterminate = true;
					enableCancel = false;
					break;
				case 4:
					indeterminate = false;
					enableCancel = true;
					break;
				case 5:
					launchGameActivity();
					return;
				case 7:
				case 8:
				case 9:
					indeterminate = false;
					break;
				case 12:
				case 14:
					indeterminate = false;
					break;
				case 15:
				case 16:
				case 19:
					indeterminate = false;
					enableCancel = false;
					displayDashboard = false;
					useErrorBar = true;
					break;
				case 18:
					indeterminate = false;
					enableCancel = false;
					displayDashboard = false;
					break;
				default:
					indeterminate = true;
					enableCancel = true;
					break;
				}

				// The retry dashboard is the inverse of the main dashboard, so exactly one of the
				// two is visible.
				final int dashboardVisibility = displayDashboard ? View.GONE : View.VISIBLE;
				if (m_RetryDashboard.getVisibility() != dashboardVisibility)
					m_RetryDashboard.setVisibility(dashboardVisibility);
				final int newDashboardVisibility = displayDashboard ? View.VISIBLE : View.GONE;
				if (m_Dashboard.getVisibility() != newDashboardVisibility)
					m_Dashboard.setVisibility(newDashboardVisibility);
				if (m_CancelButton.isEnabled() != enableCancel)
					m_CancelButton.setEnabled(enableCancel);

				final ProgressBar bar = useErrorBar ? m_ErrorProgressBar : m_ProgressBar;
				setProgressBarVisibility(m_ProgressBar, bar);
				setProgressBarVisibility(m_ErrorProgressBar, bar);
				// Both bars get the same mode, so switching between them keeps the indeterminate
				// setting.
				m_ProgressBar.setIndeterminate(indeterminate);
				m_ErrorProgressBar.setIndeterminate(indeterminate);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		if (verifyPermissions(grantResults) == false)
			finish();
	}

	private ProgressBar m_ProgressBar;
	private ProgressBar m_ErrorProgressBar;
	private TextView m_StatusText;
	private View m_Dashboard;
	private View m_RetryDashboard;
	private Button m_CancelButton;
	private Button m_RetryButton;

	/**
	 * Starts at 0, so the first reported state other than 0 updates the views.
	 */
	private int m_State;

	private ExpansionDownloader m_Downloader;
}
