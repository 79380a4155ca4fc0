/*
 * Covers what happens to a reading after it is taken. saveReading enters it by hand and lets
 * SingleMeatureResultActivity save it on the server. openMyResults loads the logged-in user's
 * results. Each test builds on a freshly registered user. Care and delete act on a group row built
 * from the adapter, so deletion can only be confirmed by opening the screen again.
 */
package com.talmelia.meatureresult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.base.KApplication;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.measure.ManualInputMeasureActivity;
import com.talmelia.utils.LoginUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A reading is saved from the result screen, then listed, cared for and deleted in "my results". */
@RunWith(RobolectricTestRunner.class)
public class MeatureResultActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/** Types a reading by hand as a user does; the result screen then saves it. */
	public static SingleMeatureResultActivity saveReading(String sbp, String dbp, String pulse) throws Exception {
		ManualInputMeasureActivity input = Robolectric.buildActivity(ManualInputMeasureActivity.class).setup().get();
		TestUsers.type(input, R.id.et_systolic, sbp);
		TestUsers.type(input, R.id.et_diastolic, dbp);
		TestUsers.type(input, R.id.et_rate, pulse);
		input.findViewById(R.id.k_header_btn_confirm).performClick();
		// The confirm click started the result screen with the reading in this intent.
		Intent next = shadowOf(input).getNextStartedActivity();
		// Reset before the result screen, so the wait sees that screen's own save toast.
		ShadowToast.reset();
		SingleMeatureResultActivity a = Robolectric.buildActivity(SingleMeatureResultActivity.class, next).setup().get();
		TestUsers.waitFor(() -> "测量记录已保存".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	private static MeatureResultActivity openMyResults() throws Exception {
		// The static curShowDataID must be set before the screen is built, so the screen shows the
		// current user's own records.
		KApplication.curShowDataID = LoginUtil.getCurrentUserId();
		final MeatureResultActivity a = Robolectric.buildActivity(MeatureResultActivity.class).setup().get();
		final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.meature_result_listview);
		// Either condition ends the wait, because an empty result shows the empty-data tag rather
		// than list rows.
		TestUsers.waitFor(() -> list.getExpandableListAdapter() != null
				|| a.findViewById(R.id.date_null_tag).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void savedReadingIsListedAndCanBeCaredForAndDeleted() throws Exception {
		TestUsers.register("abc123");
		SingleMeatureResultActivity single = saveReading("135", "85", "72");
		assertEquals("135/85", ((TextView) single.findViewById(R.id.tv_measure_result_blood_pressure)).getText().toString());
		assertEquals("72", ((TextView) single.findViewById(R.id.tv_measure_result_heart_rate)).getText().toString());

		MeatureResultActivity a = openMyResults();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.meature_result_listview);
		// Each saved reading is one group, so one reading gives one group.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// The group object is the HealthRecord itself, so later changes to it can be read straight
		// off this reference.
		HealthRecord listed = (HealthRecord) list.getExpandableListAdapter().getGroup(0);
		assertEquals(135, listed.sbp_value);
		assertEquals(85, listed.dbp_value);

		// Caring toggles the user's own name on the record.
		View row = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		row.findViewById(R.id.meature_result_agree).performClick();
		TestUsers.waitFor(() -> "关心成功".equals(ShadowToast.getTextOfLatestToast()));
		// The adapter's record is updated in place, so the reference taken before the click now
		// holds one agreeing user.
		assertEquals(1, listed.getAgreeList().size());

		// Deleting asks first, then removes the record on the server: a new visit lists nothing.
		row.findViewById(R.id.meature_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// btn_meature_emotion is the confirming button of the delete dialog.
		confirm.findViewById(R.id.btn_meature_emotion).performClick();
		TestUsers.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		MeatureResultActivity again = openMyResults();
		// The new visit finds nothing on the server and shows the empty-data tag.
		assertEquals(View.VISIBLE, again.findViewById(R.id.date_null_tag).getVisibility());
	}

	@Test
	public void readingOpensItsGradeChart() throws Exception {
		TestUsers.register("abc123");
		// A 165/102 reading is chosen to land in the grade the chart checks below.
		saveReading("165", "102", "80");
		MeatureResultActivity a = openMyResults();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.meature_result_listview);
		View row = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		row.findViewById(R.id.meature_blood_tag).performClick();
		// The chart is started through the application context, so the application's shadow holds
		// the intent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MeatureResultItemChartActivity.class.getName(), next.getComponent().getClassName());

		MeatureResultItemChartActivity chart = Robolectric.buildActivity(MeatureResultItemChartActivity.class, next).setup().get();
		assertEquals("165", ((TextView) chart.findViewById(R.id.meature_result_item_sdp)).getText().toString());
		// This reading is graded 中度血压 and gets the fifth blood-pressure suggestion text.
		assertEquals("中度血压", ((TextView) chart.findViewById(R.id.tv_risk_tag)).getText().toString());
		assertEquals(chart.getString(R.string.k_self_msg_activity_text_blood_five),
				((TextView) chart.findViewById(R.id.meature_result_item_suggest)).getText().toString());
	}
}
