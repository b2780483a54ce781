// Stand-in for the Google Play licensing library's AESObfuscator. The stand-in stores nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(final byte[] salt, final String applicationId, final String deviceId) {}
}
