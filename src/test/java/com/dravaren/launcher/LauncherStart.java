package com.dravaren.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches LauncherActivity as the home screen would and prints what a user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
	@Test
	public void start() throws InterruptedException {
		final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		awaitDownloader();
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null)
			if (started.getComponent() != null) { // not the permission request
				System.out.println("Started " + started.getComponent().getClassName());
				return;
			}
		System.out.println("Status: " + ((TextView)activity.findViewById(R.id.status_text)).getText());
		for (final int id : new int[] { R.id.progress_bar, R.id.error_progress_bar, R.id.pause_download_button,
				R.id.cancel_download_button, R.id.retry_download_button }) {
			final View view = activity.findViewById(id);
			System.out.println(activity.getResources().getResourceEntryName(id) + ": "
					+ (view.isShown() ? "shown" : "hidden") + (view.isEnabled() ? "" : ", disabled"));
		}
	}

	// Waits at most ten seconds for the downloaders to end, then runs what they posted.
	static void awaitDownloader() throws InterruptedException {
		final long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof ExpansionDownloader))
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
