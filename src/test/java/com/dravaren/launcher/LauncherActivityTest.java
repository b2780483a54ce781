/*
 * Robolectric tests of LauncherActivity through what it visibly does. They check that it finishes
 * and starts the game activity when the expected expansion file is present, and the status text
 * and view visibility after the licence check refuses. They also check that it stays open without
 * game.json, that it finishes when storage permission is refused, and how patch files are named.
 * LauncherStart.awaitDownloader waits for the background downloader and then runs what it posted
 * to the main looper.
 */
package com.dravaren.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	@Test
	public void deliveredFilesStartTheGame() throws Exception {
		final File file = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.dravaren.launcher/main.1.com.dravaren.launcher.obb");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[4096]); // as game.json says
		// setup() takes the activity through create, start and resume, which is where the file
		// check and the game start happen.
		final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		Intent started;
		// Intents with no component, such as the permission request, are skipped until the game's
		// intent appears.
		do
			started = shadowOf(activity).getNextStartedActivity();
		while (started.getComponent() == null);
		assertEquals("com.dravaren.game.GameActivity", started.getComponent().getClassName());
	}

	@Test
	public void missingFilesEndUnlicensedAndRetryTriesAgain() throws Exception {
		// With no expansion file in place, the activity runs the downloader, and the
		// LicenseChecker here always answers dontAllow(NOT_LICENSED), giving state 15.
		final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		final TextView status = activity.findViewById(R.id.status_text);
		for (int attempt = 0; attempt < 2; attempt++) {
			LauncherStart.awaitDownloader();
			assertEquals(activity.getString(R.string.state_failed_unlicensed), status.getText().toString());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.error_progress_bar).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_buttons).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.pause_cancel_buttons).getVisibility());
			// Clearing the text shows that the second pass's status comes from the retried run
			// rather than from the first.
			status.setText("");
			if (attempt == 0)
				activity.findViewById(R.id.retry_download_button).performClick();
		}
	}

	/**
	 * Returning the system's assets hides the app's game.json from the activity.
	 */
	public static class WithoutGameJson extends LauncherActivity {
		@Override
		public AssetManager getAssets() {
			return Resources.getSystem().getAssets();
		}
	}

	@Test
	public void aMissingGameJsonOpensTheDownloadScreen() {
		assertFalse(Robolectric.buildActivity(WithoutGameJson.class).setup().get().isFinishing());
	}

	@Test
	public void aStoragePermissionDenialCloses() {
		final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		final String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions[0]);
		// -1 is PackageManager.PERMISSION_DENIED for the single requested permission.
		activity.onRequestPermissionsResult(0, permissions, new int[] { -1 });
		assertTrue(activity.isFinishing());
		// An empty result array, as when a request is cancelled, counts as not granted.
		assertFalse(LauncherActivity.verifyPermissions(new int[0]));
	}

	@Test
	public void patchFileName() {
		// false selects the patch file and 2 is its version, giving
		// "patch.<version>.<package>.obb".
		assertEquals("patch.2.com.dravaren.launcher.obb",
				LauncherActivity.getExpansionAPKFileName(RuntimeEnvironment.getApplication(), false, 2));
	}
}
