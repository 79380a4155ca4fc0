/*
 * Checks that a friend's saved reading shows on the friend's data screen. KinshipTest.befriend
 * links two accounts, a reading is saved while the friend is logged in, and then the other account
 * logs in and opens its relatives list. The friend's row opens FMReportActivity through a recorded
 * intent. The report is awaited until it holds exactly one group, whose inflated view must show
 * the three saved values.
 */
package com.talmelia.hrfriends;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.kinship.KinshipListActivity;
import com.talmelia.kinship.KinshipTest;
import com.talmelia.meatureresult.MeatureResultActivityTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A friend's report: the reading a friend saved shows on their data screen, opened from my friends list. */
@RunWith(RobolectricTestRunner.class)
public class FMReportActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void friendsSavedReadingShowsInTheirReport() throws Exception {
		// befriend returns both accounts; index 1 is the account that logs in below to view the
		// friend's data.
		String[] friends = KinshipTest.befriend();
		// the friend, logged in after accepting, measures
		MeatureResultActivityTest.saveReading("142", "91", "76");

		KinshipTest.logIn(friends[1]);
		KinshipListActivity kin = Robolectric.buildActivity(KinshipListActivity.class).setup().get();
		final ListView list = (ListView) kin.findViewById(R.id.smlv_kinship_list);
		// Three rows means header, the friend and the trailing add row, which puts the friend at
		// position 1.
		TestUsers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The data icon inside the freshly inflated row carries the click that opens the friend's
		// report.
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_friend_data).performClick();
		Intent next = TestUsers.nextStarted(kin);
		assertEquals(FMReportActivity.class.getName(), next.getComponent().getClassName());

		FMReportActivity report = Robolectric.buildActivity(FMReportActivity.class, next).setup().get();
		final ExpandableListView results = (ExpandableListView) report.findViewById(R.id.meature_result_listview);
		TestUsers.waitFor(() -> results.getExpandableListAdapter() != null
				&& results.getExpandableListAdapter().getGroupCount() == 1);
		ExpandableListAdapter adapter = results.getExpandableListAdapter();
		// The only group is inflated with isExpanded set and no convert view, so its text fields
		// show the saved reading's values.
		View row = adapter.getGroupView(0, true, null, results);
		assertEquals("142", ((TextView) row.findViewById(R.id.blood_high)).getText().toString());
		assertEquals("91", ((TextView) row.findViewById(R.id.blood_below)).getText().toString());
		assertEquals("76", ((TextView) row.findViewById(R.id.blood_hate)).getText().toString());
		// The no-data marker must stay hidden once a reading is present.
		assertEquals(View.GONE, report.findViewById(R.id.date_null_tag).getVisibility());
	}
}
