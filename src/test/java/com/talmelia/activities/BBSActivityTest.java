/*
 * Robolectric tests for the forum screen against a test server started once per class. The
 * newest-questions list, and after switching tabs the picks list, are read back through their
 * adapters in the server's order. An offline pull-up with nothing stored must leave the newest
 * list empty without failing. CommunityUtil must still parse a question whose agreeCount is an
 * empty string.
 */
package com.talmelia.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.utils.refresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** The forum: newest questions and the editors' picks, as the server holds them. */
@RunWith(RobolectricTestRunner.class)
public class BBSActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/**
	 * The pull-to-refresh ListView may wrap its adapter in a HeaderViewListAdapter, so the inner
	 * adapter is taken first; otherwise header rows would be counted and inflated as questions.
	 */
	private static List<String> titles(BBSActivity a, int listId) {
		ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every row view must contain R.id.tv_question_title; a row without it would fail here
			// with a NullPointerException.
			out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_question_title)).getText().toString());
		}
		return out;
	}

	@Test
	public void newestAndPicksComeFromTheServer() throws Exception {
		final BBSActivity a = Robolectric.buildActivity(BBSActivity.class).setup().get();
		// Loading runs asynchronously, so the test polls until both questions are listed before
		// checking their order.
		TestUsers.waitFor(() -> titles(a, R.id.hypertension_listview).size() == 2);
		assertEquals("测量前需要休息多久？", titles(a, R.id.hypertension_listview).get(0));
		assertEquals("血压早晚差别大正常吗？", titles(a, R.id.hypertension_listview).get(1));

		((RadioButton) a.findViewById(R.id.btn_radio_edit_choiceness)).setChecked(true);
		// Running the queued main-looper tasks lets the tab switch take effect before the second
		// list is polled.
		shadowOf(Looper.getMainLooper()).idle();
		TestUsers.waitFor(() -> titles(a, R.id.hypertension_listview_two).size() == 1);
		assertEquals("血压早晚差别大正常吗？", titles(a, R.id.hypertension_listview_two).get(0));
	}

	@Test
	public void offlinePullUpWithNothingStoredKeepsTheForumOpen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		BBSActivity a = Robolectric.buildActivity(BBSActivity.class).setup().get();
		a.onPullUpToRefresh(null);
		assertEquals(0, titles(a, R.id.hypertension_listview).size());
	}

	@Test
	public void aQuestionWithAnEmptyCountIsStillListed() throws Exception {
		JSONObject page = new JSONObject("{\"bbsList\":[{\"id\":7,\"userId\":\"3\",\"agreeCount\":\"\",\"questionTitle\":\"t\"}]}");
		LinkedList<CommunityInfo> list = new CommunityUtil().parseCommunityInfos(RuntimeEnvironment.getApplication(), page,
				new LinkedList<CommunityInfo>(), 1, 1, 1);
		assertEquals(1, list.size());
		// The string userId "3" must come out as the int 3, and the empty agreeCount as 0 rather
		// than a parse failure.
		assertEquals(3, list.get(0).getUserId());
		assertEquals(0, list.get(0).getAgreeCount());
	}
}
