/*
 * Counts today's steps while the screen is visible and shows them as a ring, text and calories.
 * onCreate reads today's count from the state preferences and loads the past week from the local
 * database once. While the activity is in the foreground, each step-detector event adds one step,
 * writes the new count back and redraws. Registering the listener in onResume and removing it in
 * onPause limits counting to the time the screen is showing.
 */
package com.talmelia.pcalculate;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.db.DBManager;
import com.talmelia.pcalculate.bean.Pedometer;
import com.talmelia.pcalculate.bean.PedometerCircle;
import com.talmelia.pcalculate.view.PedometerCircleView;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.LoginUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 健走：今天的步数（手机计步传感器，每走一步记一次）和最近一周每天的步数。
 * 今天的步数和卡路里存在 "state" 偏好里（steps、calories），报告页的健走卡片读取它们；
 * 日期变了就从 0 重新计。
 */
public class PedometerActivity extends CommonActivity implements SensorEventListener, View.OnClickListener {

	/** 每步消耗的大卡数（按成人平均估算） */
	private static final float CALORIES_PER_STEP = 0.04f;

	private SharedPreferences state;
	private SensorManager sensorManager;
	private Sensor stepSensor;
	private PedometerCircle pedometerCircle;
	private PedometerCircleView pedometerCircleView;
	private TextView tv_steps, tv_calories;
	/**
	 * Today's count in memory; it is written back on every step, so the preferences and the screen
	 * always hold the same value.
	 */
	private int steps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_pedometer);
		findViewById(R.id.k_header_iv_return).setOnClickListener(this);
		((TextView) findViewById(R.id.k_header_tv_title)).setText("健走");
		pedometerCircleView = (PedometerCircleView) findViewById(R.id.pedometer_chart);
		tv_steps = (TextView) findViewById(R.id.tv_pedometer_steps);
		tv_calories = (TextView) findViewById(R.id.tv_pedometer_calories);
		pedometerCircle = new PedometerCircle();

		state = getSharedPreferences("state", Context.MODE_PRIVATE);
		// The day check runs only here, when the activity is created; today comes out as
		// yyyy-MM-dd.
		String today = DateUtil.curTimeSubtrack();
		if (!today.equals(state.getString("date", null))) {
			// A missing date, as on first run, also differs from today, so the counters start at
			// zero. commit writes synchronously.
			state.edit().putString("date", today).putInt("steps", 0).putFloat("calories", 0f).commit();
		}
		steps = state.getInt("steps", 0);
		showSteps();
		showHistory();

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// A null SensorManager is treated like a missing sensor, so onResume and onPause skip
		// registration.
		stepSensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		if (stepSensor == null) {
			showToast("您的手机不支持计步");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (stepSensor != null) {
			// Each step-detector event stands for one step, which is why onSensorChanged adds
			// exactly one.
			sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (stepSensor != null) {
			sensorManager.unregisterListener(this);
		}
	}

	private void showSteps() {
		pedometerCircle.setViewSteps(steps);
		pedometerCircleView.setPedometerCircle(pedometerCircle);
		pedometerCircleView.invalidate();
		tv_steps.setText(steps + "步");
		// Calories are cut to a whole number: 99 steps × 0.04 = 3.96, which shows 3.
		tv_calories.setText((int) (steps * CALORIES_PER_STEP) + "大卡");
	}

	/** 最近7天（不含今天）已同步的每日步数 */
	private void showHistory() {
		// The range passed to DBManager runs from the date seven days before today to yesterday,
		// for the user id from LoginUtil.
		List<Pedometer> list = new DBManager(this).getUserPedometersByUserId(LoginUtil.getCurrentUserId(),
				DateUtil.dateBefore(Calendar.DAY_OF_MONTH, 7), DateUtil.curDateLastDay());
		List<String> rows = new ArrayList<String>();
		for (Pedometer pedometer : list) {
			rows.add(pedometer.getPedometer_time() + "    " + pedometer.getSteps() + "步");
		}
		// An empty result still gives the list one placeholder row.
		if (rows.isEmpty()) {
			rows.add("最近一周还没有健走记录");
		}
		((ListView) findViewById(R.id.lv_pedometer_history)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		steps++;
		// apply writes asynchronously, so per-step saves don't block the UI thread; calories are
		// stored as a float, e.g. 250 steps → 10.0.
		state.edit().putInt("steps", steps).putFloat("calories", steps * CALORIES_PER_STEP).apply();
		showSteps();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.k_header_iv_return) {
			finish();
		}
	}
}
