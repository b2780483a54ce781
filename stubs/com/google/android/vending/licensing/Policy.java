// Stand-in for the Google Play licensing library's Policy: the answers that LicenseChecker passes on.
package com.google.android.vending.licensing;

public interface Policy {
	int NOT_LICENSED = 1;
}
