/*
 * Supplies two fixed values through static getters: a key string extended with eight characters
 * taken from its own positions, and a 20-byte salt array.
 */
package com.dravaren.security.am;

public class Identity {

	/**
	 * Rebuilds the string on each call. Index 245 requires the literal to be at least 246
	 * characters long, or charAt throws.
	 */
	public static String getEncodedPublicKey() {
		final String publicKey =
				"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4fZUL5AVLGfY7VLn3J3LeRuUlREihM3lV6cWdg+uxrWziHmyb0kR68N9gvetuLKrxjX0kccs6RX7SVLwlOoJS5jBkB99uu3rVbkzap2VFefbncQx7KR5rUsSFK6wH151r0oizS+xzBHM2PupOzJbvxEzKYuidwLEnfNyQfW13UuI9dRiJxaqC63e9phf+AYGCY44ZNbZjDNKEmH4VUxulQ13HKujWCzpqnBm9qCuTqvVEirSWTOGUPwPAiU6mj4njjt8taoh9UKujzsjpZ9igS299ol8IFdWalY4ToKdhbOjhUX3CBfFWPbVCJduEf1EGGJ8a17cn7SV3oVSskZl";
		// Appends characters picked from the key itself.
		return publicKey + new String(new char[] { publicKey.charAt(66), publicKey.charAt(21), publicKey.charAt(1),
				publicKey.charAt(245), publicKey.charAt(6), publicKey.charAt(21), publicKey.charAt(20),
				publicKey.charAt(3) });
	}

	/**
	 * Returns a new 20-byte array on each call, so a caller changing its copy does not affect
	 * later calls.
	 */
	public static byte[] getSalt() {
		// Placeholder salt.
		return new byte[] { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
				(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };
	}
}
