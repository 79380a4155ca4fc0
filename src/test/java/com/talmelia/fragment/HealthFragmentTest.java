/*
 * Checks that the service tab's top banner pager is filled from server data. The tab is selected
 * and the looper idled so the fragment switch completes. The pager is then awaited until it holds
 * exactly three pages, whose titles must match the server's slots in order.
 */
package com.talmelia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service tab's mall banners, filled from the slots the server holds. */
@RunWith(RobolectricTestRunner.class)
public class HealthFragmentTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void mallBannersComeFromTheServer() throws Exception {
		HostFragmentActivity a = TestUsers.openMain().get();
		((RadioButton) a.findViewById(R.id.rb_health)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();

		// The pager id is looked up inside the mall fragment's own view, so a view with the same
		// id elsewhere on the screen cannot be matched.
		final ViewPager pager = (ViewPager) a.findViewById(R.id.fragment_mall).findViewById(R.id.vp_top_ad);
		TestUsers.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		String[] titles = { "血压计套装", "动态血压监测服务", "家庭健康礼包" };
		for (int i = 0; i < titles.length; i++) {
			// instantiateItem is called directly to get each page without swiping; the cast to
			// View works only because the adapter returns the page view itself.
			View page = (View) pager.getAdapter().instantiateItem(pager, i);
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		}
	}
}
