/*
 * Shows one stored ECG measurement passed in the launching Intent. initViews binds the views and
 * wires the listeners and the ECG browser. setData then fills the texts and donut rings from the
 * EcgRecord and, when the record names a data file, loads that file into the browser. The seek bar
 * and the browser keep each other in step: releasing the bar moves the browser to that second, and
 * the browser's index callback moves the bar when the shown window no longer contains it. If the
 * Intent or the record is missing, a toast appears and the rest of the screen stays unfilled.
 */
package com.talmelia.meatureresult;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.bean.EcgRecord;
import com.talmelia.measure.file.EcgDataSource;
import com.talmelia.measure.file.EcgFile;
import com.talmelia.utils.KUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.mhealth365.osdk.ecgbrowser.DataSourceEcgBrowser;
import com.mhealth365.osdk.ecgbrowser.EcgBrowserInteractive;

import java.io.File;
import java.io.IOException;

public class EcgMeasureResultActivity extends CommonActivity implements
		View.OnClickListener {
	private View k_header_iv_return;
	private TextView k_header_tv_title;

	private TextView tv_time, tv_result, tv_heart_rate_lv;
	private DonutProgress dp_hr, dp_hr_percent, dp_rhythm_percent;

	private SeekBar sb_seconds;
	private DataSourceEcgBrowser dataSourceBrowser;

	/**
	 * Extra key under which the caller puts the Parcelable EcgRecord; setData reads it back with
	 * the same key.
	 */
	public static final String ECG_RECORD = "ecg_record";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_ecg_measure_result);

		// initViews must run before setData, which uses every view field that initViews assigns.
		initViews();

		setData();
	}

	private void setData() {
		Intent intent = getIntent();

		if (intent == null) {
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
			return;
		}

		EcgRecord record = intent.getParcelableExtra(ECG_RECORD);

		if (record == null) {
			Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show();
			return;
		}

		// measure_time must hold at least 16 characters: substring(0, 16) keeps the first 16 and
		// throws StringIndexOutOfBoundsException on a shorter string.
		tv_time.setText("测量时间：" + record.measure_time.substring(0, 16));

		tv_result.setText("平均心率：" + record.average_heart_rate + "bpm");

		dp_hr.setText(record.average_heart_rate + "bpm");
		dp_hr_percent.setText(record.normal_heart_rate + "%");
		// The ring's progress takes the same percentage shown as its text, so the fill matches the
		// number.
		dp_hr_percent.setProgress(record.normal_heart_rate);
		dp_rhythm_percent.setText(record.normal_rhythm + "%");
		dp_rhythm_percent.setProgress(record.normal_rhythm);

		final int rate = KUtil.getHeartRateLevel(record.average_heart_rate);
		// Only levels 0, 1 and 2 set a stroke color and a label; any other value leaves both
		// unchanged.
		switch (rate) {
		case 0:
			dp_hr.setFinishedStrokeColor(0xFF68B3FF);
			tv_heart_rate_lv.setText("心率过缓");
			break;
		case 1:
			dp_hr.setFinishedStrokeColor(0xFFB5DB47);
			tv_heart_rate_lv.setText("心率正常");
			break;
		case 2:
			dp_hr.setFinishedStrokeColor(0xFFFF7575);
			tv_heart_rate_lv.setText("心率过快");
			break;

		default:
			break;
		}

		final String file = record.data_file_location;
		// A null or empty path skips loading, which leaves the browser cleared and the seek bar at
		// its default max.
		if (!TextUtils.isEmpty(file)) {
			try {
				EcgDataSource dataSourceReader = EcgFile.read(new File(file));
				final int sec = dataSourceReader.getSeconds();
				// The bar runs from 0 to the file length in seconds, so one step is one second,
				// and its progress is passed straight to setOffsetTimeTo.
				sb_seconds.setMax(sec);
				// Replaces the 500 set in initViews with the file's own sample value before the
				// reader is attached.
				dataSourceBrowser.setSample(dataSourceReader.getSample());
				dataSourceBrowser.setDataSourceReader(dataSourceReader);
			} catch (IOException e) {
				// A read failure is only logged, so the summary values stay on screen but no
				// waveform is drawn.
				e.printStackTrace();
			}
		}
	}

	private void initViews() {
		k_header_iv_return = findViewById(R.id.k_header_iv_return);
		k_header_iv_return.setOnClickListener(this);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("测量结果");
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_result = (TextView) findViewById(R.id.tv_result);
		dp_hr = (DonutProgress) findViewById(R.id.dp_hr);
		dp_hr_percent = (DonutProgress) findViewById(R.id.dp_hr_percent);
		dp_rhythm_percent = (DonutProgress) findViewById(R.id.dp_rhythm_percent);
		tv_heart_rate_lv = (TextView) findViewById(R.id.tv_heart_rate_lv);
		dataSourceBrowser = (DataSourceEcgBrowser) findViewById(R.id.dataSourceBrowser);
		sb_seconds = (SeekBar) findViewById(R.id.sb_seconds);
		sb_seconds.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		dataSourceBrowser.setEcgBrowserInteractive(mEcgBrowserInteractive);
		dataSourceBrowser.setDataSourceIndex(mDataSourceIndex);

		dataSourceBrowser.setSpeedAndGain(25, 10);
		dataSourceBrowser.setSample(500);
		dataSourceBrowser.showFps(false);// 不显示fps
		dataSourceBrowser.clearEcg(); // 清空画布
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Only releasing a drag moves the browser. onProgressChanged does nothing, so the waveform
	 * does not follow the thumb during a drag, and setProgress calls from updateIndex do not feed
	 * back into the browser.
	 */
	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			dataSourceBrowser.setOffsetTimeTo(seekBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

	};

	EcgBrowserInteractive mEcgBrowserInteractive = new EcgBrowserInteractive() {

		@Override
		public void onChangeGainAndSpeed(int gain, int speed) {

		}

	};

	DataSourceEcgBrowser.DataSourceIndex mDataSourceIndex = new DataSourceEcgBrowser.DataSourceIndex() {

		@Override
		public void updateIndex(int indexSecond, int startSecond, int endSecond) {
			// 仅当进度条位置不在当前显示范围内时才同步
			int index = sb_seconds.getProgress();
			// Example: with the bar at 3 and a window of 10 to 15, the bar jumps to indexSecond.
			// With the bar at 12 it is left alone, so a position inside the window is not
			// overwritten.
			if (index < startSecond || index > endSecond) {
				sb_seconds.setProgress(indexSecond);
			}
		}

	};

	static final int MSG_DISPLAY_INDEX_SECOND = 1; // 显示当前为第多少秒
	static final int MSG_DISPLAY_INDEX_PAGE = 2; // 显示当前为第几页
}
