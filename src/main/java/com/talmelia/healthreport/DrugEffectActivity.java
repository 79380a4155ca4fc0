/*
 * Plots two days' systolic blood-pressure readings against time of day in a landscape chart, so a
 * base day can be compared with a compare day. A shaded band marks the drug-effect window.
 * onCreate sets up unit scales and the chart renderer, reads the two dates and the period from the
 * intent, and calls refreshData to fetch both days' records off the main thread. setDataToChart
 * hands the records to fillData, which sorts them by time and builds one time series per day plus
 * the band series. It adds them in the same order in which the three series renderers were
 * registered.
 */
package com.talmelia.healthreport;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.auth.LoginActivity;
import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONObject;

public class DrugEffectActivity extends CommonActivity {
	
	public static final String BASE_TIME = "base_time";
	public static final String COMPARE_TIME = "compare_time";
	public static final String DRUG_EFFECT_PERIOD = "drug_effect_period";
	
	private String baseTime, compareTime;
	/**
	 * Length of the shaded window in hours; defaults to 10 when the extra is absent.
	 */
	private int drugEffectPeriod;
	private LinearLayout rootViewGroup;
	private HealthDataUtilTwo healthDataUtil;
	/**
	 * Pixel size of one dp (and, below, one sp), used as a multiplier for every size in the chart
	 * styling.
	 */
	private float DIP_VALUE;
	private float SP_VALUE;
	
	private GraphicalView lineChartView;
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	/**
	 * Parsing only "HH:mm" places every reading on the same reference day, so both dates overlay
	 * on one time-of-day axis.
	 */
	private SimpleDateFormat dateFormat;
	private DBManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.k_activity_drug_effect);
 
		// initViews reads these scales and dateFormat, so they must be set before it is called.
		DIP_VALUE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		SP_VALUE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		
		dbManager = new DBManager(this);
		healthDataUtil = new HealthDataUtilTwo(this);
		
		rootViewGroup = (LinearLayout) findViewById(R.id.ll_container);
		
		initViews();
		Intent intent = getIntent();
		if (intent != null) {
			baseTime = intent.getStringExtra(BASE_TIME);
			compareTime = intent.getStringExtra(COMPARE_TIME);
			drugEffectPeriod = intent.getIntExtra(DRUG_EFFECT_PERIOD, 10);
		} else {
			Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
		}
		
		refreshData();
	}
	
	/*
	 * 初始化图表样式
	 */
	private void initViews() {
		mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.WHITE);
		
		mRenderer.setMarginsColor(Color.WHITE);
		mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		mRenderer.setAxesColor(Color.BLACK);
		mRenderer.setAntialiasing(true);
		
		mRenderer.setXTitle("时间");
		mRenderer.setYTitle("血压");
		mRenderer.setAxisTitleTextSize(SP_VALUE * 14);
		mRenderer.setChartTitle("");
		mRenderer.setChartTitleTextSize(SP_VALUE * 24);
		mRenderer.setLabelsTextSize(SP_VALUE * 12);
		mRenderer.setLabelsColor(Color.BLACK);
		mRenderer.setLegendTextSize(SP_VALUE * 14);
		
		mRenderer.setFitLegend(true);
		mRenderer.setPointSize(2 *  DIP_VALUE);
		
		// Fixes the visible blood-pressure range at 40 to 280, whatever the data.
		mRenderer.setYAxisMin(40D);
		mRenderer.setYAxisMax(280);
		mRenderer.setYLabels(5);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		mRenderer.setXLabels(11);
		mRenderer.setXLabelsColor(Color.BLACK);
		
		mRenderer.setGridColor(Color.LTGRAY);
		mRenderer.setGridLineWidth((int)(DIP_VALUE/2));
		mRenderer.setShowGrid(true);
		
		// Margins are given as top, left, bottom, right in achartengine.
		mRenderer.setMargins(new int[] { (int) (20 * DIP_VALUE), (int) (35 * DIP_VALUE), (int) (20 * DIP_VALUE), (int) (30 * DIP_VALUE) });
		mRenderer.setPanEnabled(true, true);
		try {
			// Panning is limited to four hours on either side of the 00:00–23:59 day, and to 0–300
			// vertically.
			mRenderer.setPanLimits(new double[] {
				dateFormat.parse("00:00").getTime() - 4 * 3600*1000,
				dateFormat.parse("23:59").getTime() + 4 * 3600*1000,
				0,
				300
			});
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Renderer 0 draws the drug-effect band: a zero-width line filled below gives a shaded
		// block. It pairs with the first series that fillData adds.
		XYSeriesRenderer firstSeriesRenderer = new XYSeriesRenderer();
		firstSeriesRenderer.setLineWidth(0);
		firstSeriesRenderer.setChartValuesTextAlign(Paint.Align.LEFT);
		XYSeriesRenderer.FillOutsideLine foutl = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
		foutl.setColor(Color.argb(160, 98, 187, 255));
		firstSeriesRenderer.addFillOutsideLine(foutl);
		firstSeriesRenderer.setColor(Color.argb(160, 98, 187, 255));
		mRenderer.addSeriesRenderer(firstSeriesRenderer);
		
		// Renderer 1, in orange, is for the base-day series.
		XYSeriesRenderer leftSeriesRenderer = new XYSeriesRenderer();
		leftSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		leftSeriesRenderer.setFillPoints(true);
		leftSeriesRenderer.setLineWidth(DIP_VALUE * 1);
		leftSeriesRenderer.setDisplayChartValuesDistance((int)(1 * DIP_VALUE));  
        leftSeriesRenderer.setChartValuesTextSize(SP_VALUE * 8);  
        leftSeriesRenderer.setChartValuesTextAlign(Paint.Align.LEFT);
        leftSeriesRenderer.setChartValuesSpacing(DIP_VALUE);
        leftSeriesRenderer.setDisplayChartValues(true);
        leftSeriesRenderer.setColor(getResources().getColor(R.color.comon_health_data_two_orange));
        mRenderer.addSeriesRenderer(leftSeriesRenderer);
		
		// Renderer 2, in green, is for the compare-day series.
		XYSeriesRenderer rightSeriesRenderer = new XYSeriesRenderer();
		rightSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		rightSeriesRenderer.setFillPoints(true);
		rightSeriesRenderer.setLineWidth(DIP_VALUE * 1);
		rightSeriesRenderer.setDisplayChartValuesDistance((int)(1 * DIP_VALUE));  
		rightSeriesRenderer.setChartValuesTextSize(SP_VALUE * 8);  
		rightSeriesRenderer.setChartValuesTextAlign(Paint.Align.LEFT);
		rightSeriesRenderer.setChartValuesSpacing(DIP_VALUE);
		rightSeriesRenderer.setDisplayChartValues(true);
		rightSeriesRenderer.setColor(getResources().getColor(R.color.comon_health_data_two_green));
        mRenderer.addSeriesRenderer(rightSeriesRenderer);
	}

	private void refreshData() {
		if (NetUtils.getNetworkIsAvailable(this)) {
			// Without a login, the user is sent to LoginActivity, which is given this class name
			// through an extra.
			if (KApplication.getSelf().isLogin()) {
				new AsyncTask<Object, Integer, List<HealthRecord>[]>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showProgress("加载数据…");
					}

					@Override
					protected List<HealthRecord>[] doInBackground(Object... params) {
						// Index 0 holds the base-day records and index 1 the compare-day records;
						// onPostExecute relies on that order.
						List<HealthRecord>[] result = new List[2];
						int userId = LoginUtil.getCurrentUserId();
						// Start and end are the same date, so each request covers a single day.
						JSONObject obj1 = healthDataUtil.getHealthdata(userId, baseTime, baseTime, 0, 0);
						JSONObject obj2 = healthDataUtil.getHealthdata(userId, compareTime, compareTime, 0, 0);
						List<HealthRecord> lefts = healthDataUtil.parseHealthRecords(obj1, baseTime, baseTime, userId);
						List<HealthRecord> rights = healthDataUtil.parseHealthRecords(obj2, compareTime, compareTime, userId);
						result[0] = lefts;
						result[1] = rights;
						return result;
					}

					@Override
					protected void onPostExecute(List<HealthRecord>[] result) {
						super.onPostExecute(result);
						closeProgressDialog();
						List<HealthRecord> lefts = result[0];
						List<HealthRecord> rights = result[1];
						setDataToChart(lefts, rights);
					}
				}.execute(new Object[] {null});
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("from_page_qualified_class_name", DrugEffectActivity.class.getName());
				startActivity(intent);
			}
		} else {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void setDataToChart(List<HealthRecord> lefts, List<HealthRecord> rights) {
		// The first call creates the dataset and the chart view and puts the view in the
		// container. Later calls reuse both, refilling and repainting.
		if (mDataset == null) {
			mDataset = new XYMultipleSeriesDataset();
			fillData(lefts, rights);
			lineChartView = (GraphicalView) ChartFactory.getTimeChartView(this, mDataset, mRenderer, "HH:mm");
			rootViewGroup.removeAllViews();
			rootViewGroup.addView(lineChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			for (int i = 0; i < mDataset.getSeriesCount(); i++) {
				mDataset.removeSeries(i);
			}
			fillData(lefts, rights);
			lineChartView.repaint();
		}
	}
	
	private void fillData(List<HealthRecord> lefts, List<HealthRecord> rights) {
		sortData(lefts);
		sortData(rights);
		
		try {
			if (lefts.size() > 0) {
				// The x axis starts three hours before the earliest base-day reading.
				mRenderer.setXAxisMin(dateFormat.parse(lefts.get(0).time).getTime() - 3 * 3600*1000);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		TimeSeries baseTimeSeries = new TimeSeries(baseTime);
		TimeSeries compareTimeSeries = new TimeSeries(compareTime);
		String maxSbpTime = "";
		int maxSbp = -1;
		try {
			if (lefts != null && lefts.size() > 0) {
				for (HealthRecord record : lefts) {
					String recordTime = record.time;
					int sbp_value = record.sbp_value;
					baseTimeSeries.add(dateFormat.parse(recordTime), sbp_value);
					// Tracks the highest base-day systolic value and its time. Because records are
					// sorted and the check below uses <=, a tie goes to the later reading.
					// Example: 130 at 08:00, 150 at 09:00 and 150 at 10:00 give 150 at 10:00.
					if (maxSbp == -1) {
						maxSbp = record.sbp_value;
						maxSbpTime = record.time;
					} else {
						if (maxSbp < record.sbp_value) {
							maxSbp = record.sbp_value;
						}
						if (maxSbp <= record.sbp_value)
							maxSbpTime = record.time;
					}
				}
			}
			
			if (rights != null && rights.size() > 0) {
				for (HealthRecord record: rights) {
					String recordTime = record.time;
					int sbp_value = record.sbp_value;
					compareTimeSeries.add(dateFormat.parse(recordTime), sbp_value);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		TimeSeries firstSeries = new TimeSeries("药效区域");
		// The band is drawn only when base-day readings produced a positive maximum.
		if (maxSbp > 0) {
			try {
				Date maxSbpDate = dateFormat.parse(maxSbpTime);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(maxSbpDate);
				// The band starts two hours before the peak and runs for drugEffectPeriod hours,
				// 10 above the peak value. Example: a peak of 150 at 09:00 with a period of 10
				// gives a band from 07:00 to 17:00 at height 160.
				calendar.add(Calendar.HOUR_OF_DAY, -2);
				firstSeries.add(calendar.getTime(), maxSbp + 10D);
				calendar.add(Calendar.HOUR_OF_DAY, drugEffectPeriod);
				firstSeries.add(calendar.getTime(), maxSbp + 10D);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// The order of addSeries must match the renderer order in initViews: band, then base day,
		// then compare day.
		mDataset.addSeries(firstSeries);
		mDataset.addSeries(baseTimeSeries);
		mDataset.addSeries(compareTimeSeries);
	}

	private void sortData(List<HealthRecord> l) {
		// Orders records by their parsed time of day.
		Collections.sort(l, new Comparator<HealthRecord>() {
			@Override
			public int compare(HealthRecord lhs, HealthRecord rhs) {
				try {
					return dateFormat.parse(lhs.time).compareTo(dateFormat.parse(rhs.time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Times that fail to parse compare as equal to everything.
				return 0;
			}
		});
	}

}
