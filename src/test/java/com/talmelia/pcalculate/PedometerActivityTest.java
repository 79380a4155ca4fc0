/*
 * Runs without a server. A step-detector sensor is added to Robolectric's sensor manager before
 * PedometerActivity is built. Each event sent to the listeners counts one step. The count is shown
 * on screen and kept in the "state" preferences under "steps".
 */
package com.talmelia.pcalculate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.talmelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Walking with the step screen open counts today's steps, which the report's step card reads. */
@RunWith(RobolectricTestRunner.class)
public class PedometerActivityTest {

	@Test
	public void stepsAreCountedAndKept() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sm);
		Sensor stepDetector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
		// Added before the activity is set up, so the sensor exists when the activity registers
		// for it.
		shadow.addSensor(stepDetector);

		PedometerActivity a = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepDetector, new float[] { 1f }).build());
		}
		// Asserted with no looper idle, so the events are expected to reach the listener
		// synchronously.
		assertEquals("3步", ((TextView) a.findViewById(R.id.tv_pedometer_steps)).getText().toString());
		SharedPreferences state = a.getSharedPreferences("state", Context.MODE_PRIVATE);
		// The same count is kept in preferences, where the report's step card reads it.
		assertEquals(3, state.getInt("steps", 0));
	}
}
