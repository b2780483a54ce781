// Stand-in for the Google Play licensing library's AESObfuscator. Nothing that the stand-in server answers is
// stored, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(final byte[] salt, final String applicationId, final String deviceId) {}
}
