/*
 * Adapts the licensing library's APKExpansionPolicy to IExpansionPolicy. checkExpansionFiles
 * starts a LicenseChecker with this object as its callback, then blocks the downloader's thread on
 * a one-shot latch until allow, dontAllow or applicationError stores a result through answer. The
 * file getters forward by index to the library policy, so they are read after a check returns 0,
 * as ExpansionDownloader does.
 */
package com.dravaren.launcher.google;

import android.content.Context;
import android.provider.Settings;

import com.dravaren.launcher.IExpansionPolicy;
import com.dravaren.security.am.Identity;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.util.concurrent.CountDownLatch;

/**
 * Expansion files as Google Play licensing lists them.
 */
public class GoogleExpansionPolicy implements IExpansionPolicy, LicenseCheckerCallback {
	public GoogleExpansionPolicy(final Context context) {
		m_Context = context;
		final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		m_Policy = new APKExpansionPolicy(context,
				new AESObfuscator(Identity.getSalt(), context.getPackageName(), deviceId));
	}

	/**
	 * Waits for the licence check: 0 when licensed, 15 when not, 16 when it failed.
	 */
	@Override
	public int checkExpansionFiles() {
		// Each call builds its own checker, which is released by onDestroy once an answer or an
		// interrupt ends the wait.
		final LicenseChecker checker = new LicenseChecker(m_Context, m_Policy, Identity.getEncodedPublicKey());
		checker.checkAccess(this);
		try {
			// The callback may arrive on another thread, and the latch makes the m_Result written
			// before countDown visible after await.
			m_Answered.await();
		} catch (final InterruptedException e) {
			// The downloader stays interrupted, so it ends without reporting.
			Thread.currentThread().interrupt();
			// 16 maps to the fetching-URL failure string, but reportState stays silent on the
			// still-interrupted thread.
			m_Result = 16;
		}
		checker.onDestroy();
		return m_Result;
	}

	@Override
	public int getExpansionFileCount() {
		return m_Policy.getExpansionURLCount();
	}

	@Override
	public String getExpansionFileName(final int index) {
		return m_Policy.getExpansionFileName(index);
	}

	@Override
	public String getExpansionURL(final int index) {
		return m_Policy.getExpansionURL(index);
	}

	@Override
	public long getExpansionFileSize(final int index) {
		return m_Policy.getExpansionFileSize(index);
	}

	@Override
	public void allow(final int reason) {
		answer(0);
	}

	@Override
	public void dontAllow(final int reason) {
		// Only NOT_LICENSED gives 15, and any other refusal reason becomes 16.
		answer(reason == Policy.NOT_LICENSED ? 15 : 16);
	}

	@Override
	public void applicationError(final int errorCode) {
		answer(16);
	}

	private void answer(final int result) {
		// The result is stored before the latch opens, so the waiting thread never reads it unset.
		m_Result = result;
		m_Answered.countDown();
	}

	private final Context m_Context;
	private final APKExpansionPolicy m_Policy;
	private final CountDownLatch m_Answered = new CountDownLatch(1);
	private int m_Result;
}
