/*
 * Checks ManualInputMeasureActivity on its own, without a server. enter types three values and
 * presses confirm, and each test reads either the intent the screen started or the latest toast it
 * showed.
 */
package com.talmelia.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.SingleMeatureResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Typing a reading by hand: it goes to the result screen, or the range rules refuse it. */
@RunWith(RobolectricTestRunner.class)
public class ManualInputMeasureActivityTest {

	/**
	 * Builds a new activity on each call, so one refused entry leaves no state for the next. A
	 * refused entry starts no activity.
	 */
	private static ManualInputMeasureActivity enter(String sbp, String dbp, String rate) {
		ManualInputMeasureActivity a = Robolectric.buildActivity(ManualInputMeasureActivity.class).setup().get();
		TestUsers.type(a, R.id.et_systolic, sbp);
		TestUsers.type(a, R.id.et_diastolic, dbp);
		TestUsers.type(a, R.id.et_rate, rate);
		a.findViewById(R.id.k_header_btn_confirm).performClick();
		return a;
	}

	@Test
	public void readingOpensResultScreen() {
		ManualInputMeasureActivity a = enter("135", "85", "72");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleMeatureResultActivity.class.getName(), next.getComponent().getClassName());
		// The typed values travel to the result screen as a HealthRecord under the key
		// "MEASURERESULT".
		HealthRecord r = next.getParcelableExtra("MEASURERESULT");
		assertEquals(135, r.sbp_value);
		assertEquals(85, r.dbp_value);
		assertEquals(72, r.pulse_value);
		// Manual entries are marked with measureType "1".
		assertEquals("1", r.measureType);
	}

	@Test
	public void outOfRangeReadingsAreRefused() {
		// A systolic value below the diastolic one is refused first.
		ManualInputMeasureActivity a = enter("80", "120", "70");
		assertEquals("你输入的高压值应大于低压值！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// An empty rate field is reported with the below-zero message.
		a = enter("120", "80", "");
		assertEquals("输入值不能小于0", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A rate of 230 is refused as too high.
		a = enter("120", "80", "230");
		assertEquals("你输入的心率数值太高了！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
