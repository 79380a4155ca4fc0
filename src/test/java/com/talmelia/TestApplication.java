/*
 * Lets the tests run on in one JVM by making the end-of-test onTerminate a no-op.
 */
package com.talmelia;

import com.talmelia.base.KApplication;

/**
 * The app's Application as tests run it. Robolectric ends every test with onTerminate, which a device
 * never calls; the app's own onTerminate exits the JVM (BaseApplication.clearAll), so it is left out.
 */
public class TestApplication extends KApplication {
	@Override
	public void onTerminate() {
	}
}
