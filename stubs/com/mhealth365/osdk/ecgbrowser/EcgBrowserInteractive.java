// Stand-in for the mhealth365 ECG SDK's browser views: told when the user changes gain or speed.
package com.mhealth365.osdk.ecgbrowser;

public interface EcgBrowserInteractive {
	void onChangeGainAndSpeed(int gain, int speed);
}
