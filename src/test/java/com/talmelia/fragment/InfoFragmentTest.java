/*
 * Robolectric tests of the news tab and the tip detail screen against the test server. Checking
 * rb_news on the main screen loads tips; the list row at position 1 is checked, then clicked,
 * which marks it read and opens HealthTipsDetailActivity with its title, content, source and time.
 * A detail screen started from a push_id on mobile data must still load its tip and show a
 * network-settings dialog.
 */
package com.talmelia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.bean.HealthTipsBean;
import com.talmelia.fragment.tips.HealthTipsDetailActivity;
import com.talmelia.utils.refresh.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The news tab lists the server's tips; a tip opens with its full text. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/**
	 * Reads a TextView's text by id; a missing view or a view of another type fails the test with
	 * an exception.
	 */
	private static String text(HealthTipsDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tipsAreListedAndOpenWithTheirContent() throws Exception {
		HostFragmentActivity host = TestUsers.openMain().get();
		((RadioButton) host.findViewById(R.id.rb_news)).setChecked(true);
		// Idling the main looper lets the tab switch take effect before the list is polled.
		shadowOf(Looper.getMainLooper()).idle();

		// The newest three tips fill the carousel, the rest (here the oldest) the list below it.
		final ListView list = ((PullToRefreshListView) host.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// Waits until position 1 holds an item, because that row is asserted and clicked below.
		TestUsers.waitFor(() -> list.getAdapter().getCount() > 1 && list.getAdapter().getItem(1) != null);
		// A height over 100 px shows the carousel was laid out at a real size.
		assertTrue(host.findViewById(R.id.home_viewpager).getHeight() > 100);
		HealthTipsBean tip = (HealthTipsBean) list.getAdapter().getItem(1);
		assertEquals("清晨测血压的正确方法", tip.getTitle());
		assertEquals("2026-11-02 08:00:00", tip.getTipTime());

		// The click must mark the very bean taken from the adapter as read and start the detail
		// screen whose intent is opened next.
		list.performItemClick(null, 1, 1);
		assertTrue(tip.isRead());
		Intent next = TestUsers.nextStarted(host);
		assertEquals(HealthTipsDetailActivity.class.getName(), next.getComponent().getClassName());
		final HealthTipsDetailActivity a = Robolectric.buildActivity(HealthTipsDetailActivity.class, next).setup().get();
		TestUsers.waitFor(() -> "清晨测血压的正确方法".equals(text(a, R.id.health_tips_title)));
		assertTrue(text(a, R.id.health_tips_content).startsWith("起床后1小时内、服药和早餐前测量"));
		assertEquals("来自：健康资讯", text(a, R.id.health_tips_source));
		assertEquals("2026-11-02 08:00:00", text(a, R.id.health_tips_time));
	}

	@Test
	public void onMobileDataATipLoadsAndOffersWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network, rather than Wi-Fi, is the case in which the dialog is
		// expected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Opened as from a push, by id "2", rather than from the list.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), HealthTipsDetailActivity.class).putExtra("push_id", "2");
		final HealthTipsDetailActivity a = Robolectric.buildActivity(HealthTipsDetailActivity.class, push).setup().get();
		TestUsers.waitFor(() -> "高血压患者的饮食建议".equals(text(a, R.id.health_tips_title)));
		assertEquals("网络设置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
