package com.dravaren.launcher;

/**
 * Where the expansion files come from.
 */
public interface IExpansionPolicy {
	/**
	 * Blocks until the files to download are known. Returns 0, or the downloader state of its failure.
	 */
	int checkExpansionFiles();

	int getExpansionFileCount();

	String getExpansionFileName(int index);

	String getExpansionURL(int index);

	long getExpansionFileSize(int index);
}
