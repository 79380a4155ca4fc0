/*
 * Checks the drug effect flow from the form to the drawn chart. A registered user with one saved
 * reading fills the form's drugName field and confirms, which records an intent for the chart
 * screen and finishes the form. The chart view is added to a container at run time, drawn onto a
 * Robolectric canvas, and the recorded text and path calls are compared with the expected labels,
 * day legends and band color. Two more tests cover an empty field, which keeps the form open, and
 * a missing user, which leads to login.
 */
package com.talmelia.healthreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.auth.LoginActivity;
import com.talmelia.meatureresult.MeatureResultActivityTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Drug effect: pick two days and a period, then the two days' systolic readings are drawn over each other. */
@RunWith(RobolectricTestRunner.class)
public class DrugEffectActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void todaysReadingsAreDrawnAgainstYesterdayWithTheEffectBand() throws Exception {
		TestUsers.register("abc123");
		// The reading is saved through MeatureResultActivityTest's helper, so it reaches the
		// server the same way a measurement would.
		MeatureResultActivityTest.saveReading("135", "88", "70");

		DrugEffectPreActivity pre = Robolectric.buildActivity(DrugEffectPreActivity.class).setup().get();
		// The value typed into the drugName field is what confirm needs before it starts the
		// chart; leaving it empty keeps the form open, as the second test shows.
		TestUsers.type(pre, R.id.drugName, "6");
		pre.findViewById(R.id.btn_confirm).performClick();
		Intent next = TestUsers.nextStarted(pre);
		assertEquals(DrugEffectActivity.class.getName(), next.getComponent().getClassName());
		// The form finishes once it has handed over to the chart.
		assertTrue(pre.isFinishing());

		DrugEffectActivity a = Robolectric.buildActivity(DrugEffectActivity.class, next).setup().get();
		final LinearLayout container = (LinearLayout) a.findViewById(R.id.ll_container);
		// A non-zero width shows the chart has been laid out, which is required because the bitmap
		// below is sized from it.
		TestUsers.waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0).getWidth() > 0);
		View chart = container.getChildAt(0);
		// A Robolectric canvas records text and path calls instead of pixels, so the drawn labels
		// can be read back afterwards.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);

		ShadowCanvas drawn = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		// Both days are formatted in the default locale, the way the legend is expected to print
		// them; the calendar moves back one day to give the compare day.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		String today = day.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, -1);
		// the reading's value label and the legend: band, base day, compare day
		assertTrue(texts.toString(), texts.contains("135"));
		assertTrue(texts.toString(), texts.contains("药效区域"));
		assertTrue(texts.toString(), texts.contains(today));
		assertTrue(texts.toString(), texts.contains(day.format(c.getTime())));
		// the shaded band is drawn above the day's highest reading
		assertEquals(1, drawn.getPathPaintHistoryCount());
		assertEquals(Color.argb(160, 98, 187, 255), drawn.getDrawnPathPaint(0).getColor());
	}

	@Test
	public void emptyPeriodKeepsTheFormOpen() throws Exception {
		TestUsers.register("abc123");
		DrugEffectPreActivity pre = Robolectric.buildActivity(DrugEffectPreActivity.class).setup().get();
		pre.findViewById(R.id.btn_confirm).performClick();
		// No intent is recorded when the field is empty.
		assertNull(TestUsers.nextStarted(pre));
		assertFalse(pre.isFinishing());
	}

	@Test
	public void loggedOutUserIsSentToLogin() {
		// No user is registered here, so confirm leads to the login screen instead of the chart.
		DrugEffectPreActivity pre = Robolectric.buildActivity(DrugEffectPreActivity.class).setup().get();
		pre.findViewById(R.id.btn_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), TestUsers.nextStarted(pre).getComponent().getClassName());
	}
}
