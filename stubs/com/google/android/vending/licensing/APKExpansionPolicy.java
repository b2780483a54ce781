// Stand-in for the Google Play licensing library's APKExpansionPolicy: the files that a licensed answer lists,
// so none here.
package com.google.android.vending.licensing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class APKExpansionPolicy implements Policy {
	public APKExpansionPolicy(final Context context, final AESObfuscator obfuscator) {}

	public int getExpansionURLCount() {
		return m_URLs.size();
	}

	public String getExpansionURL(final int index) {
		return m_URLs.get(index);
	}

	public String getExpansionFileName(final int index) {
		return m_FileNames.get(index);
	}

	public long getExpansionFileSize(final int index) {
		return m_FileSizes.get(index);
	}

	private final List<String> m_URLs = new ArrayList<>();
	private final List<String> m_FileNames = new ArrayList<>();
	private final List<Long> m_FileSizes = new ArrayList<>();
}
