// Stand-in for the Google Play licensing library's LicenseChecker and its licence server, which can't be had here.
// It reads the public key, so a broken key fails, and always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class LicenseChecker {
	public LicenseChecker(final Context context, final Policy policy, final String encodedPublicKey) {
		try {
			KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(encodedPublicKey)));
		} catch (final GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public void onDestroy() {}
}
