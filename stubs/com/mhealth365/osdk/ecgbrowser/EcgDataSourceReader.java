// Stand-in for the mhealth365 ECG SDK: a stored ECG recording that DataSourceEcgBrowser can show.
package com.mhealth365.osdk.ecgbrowser;

public interface EcgDataSourceReader {
	/** Samples per second. */
	int getSample();

	/** All samples of the recording, in microvolts. */
	int[] getEcgData();
}
