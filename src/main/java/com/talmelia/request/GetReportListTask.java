/*
 * Loads a health report on an AsyncTask. onPreExecute can show a modal progress dialog.
 * doInBackground fetches the URL when the network is up and parses the step, week, month and
 * 24-hour sections into a HealthReportBean. onPostExecute dismisses the dialog and hands the bean
 * to the activity chosen by fromPage and the shown user id. A null result shows a failure toast.
 * The context must be an Activity: for page 1 it must be a HealthDataChartActivity, and for page 2
 * an FMReportActivity.
 */
package com.talmelia.request;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talmelia.base.KApplication;
import com.talmelia.bean.HealthReportBean;
import com.talmelia.bean.MonthReport;
import com.talmelia.bean.StepReport;
import com.talmelia.bean.WeekReport;
import com.talmelia.healthreport.HealthDataChartActivity;
import com.talmelia.healthreport.bean.Hour24Report;
import com.talmelia.hrfriends.FMReportActivity;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

//获取报告信息 
public class GetReportListTask extends AsyncTask<Void, Void, HealthReportBean> {

	private static final String TAG = "GetReportListTask";
	private String url = "";
	private Context context;
	/**
	 * Page 1 delivers to HealthDataChartActivity and page 2 to FMReportActivity.
	 */
	private int fromPage;
	private ProgressDialog pBar;
	/**
	 * This flag controls both creating the dialog here and dismissing it in onPostExecute.
	 */
	private boolean isShowLoad;
	
	public GetReportListTask(Context c, int fromPage, String u, boolean isShowLoad) {
		this.context = c;
		this.fromPage = fromPage;
		this.url = u;
		this.isShowLoad = isShowLoad;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		try {
			if (isShowLoad) {
				pBar = new ProgressDialog(context);
				pBar.setMessage("正在获取健康数据，请稍候！");
				pBar.setIndeterminate(true);
				// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
				pBar.setCancelable(false);
				pBar.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected HealthReportBean doInBackground(Void... arg0) {
		HealthReportBean reportBean = new HealthReportBean();
		
		// Page 1 (own report) and page 2 (family report) fetch data. Any other fromPage returns
		// an empty, non-null bean with no reports set.
		if (fromPage == 1 || fromPage == 2) {
			String result = null;
			// With no network the fetch is skipped, result stays null, and the null return below
			// leads to the failure toast.
			if(Util.getNetworkIsAvailable(context)){
				try {
					result = Util.getContent(url).toString();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "解析异常");
				}
			}
			
			// Only an empty or missing body returns null. A body that fails to parse still yields
			// a non-null bean with no reports set, so no toast is shown for it.
			if (TextUtils.isEmpty(result)) {
				return null;
			}
			
			if (result != null) {
				reportBean = parseReportListData(result);
			}
		}
		return reportBean;
	}

	private HealthReportBean parseReportListData(String response) {

		// Each report section is set on this bean only after it parses; a nonzero errorCode
		// returns it empty.
		HealthReportBean heBean = new HealthReportBean();

		if (response != null && response.length() > 0) {
			try {
				JSONObject o = new JSONObject(response);
				
				if (o.getInt("errorCode") == 0) {
					// getJSONObject and getInt throw when a key is missing, which jumps to the
					// catch. Sections already set stay, and later ones are skipped. For example, a
					// missing weekReport keeps only the step report.
					JSONObject stepReport = o.getJSONObject("stepReport");

					if (stepReport != null && !stepReport.toString().isEmpty()) {
						StepReport s = new StepReport();
						s.setTodayStep(stepReport.getInt("todayStep"));
						s.setTodayEnergy(stepReport.getInt("todayEnergy"));
						s.setStepDays(stepReport.getInt("stepDays"));
						s.setAvgStep(stepReport.getInt("avgStep"));
						heBean.setStepReport(s);
					}

					JSONObject weekReport = o.getJSONObject("weekReport");
					if (weekReport != null && !weekReport.toString().isEmpty()) {

						WeekReport res = new WeekReport();
						res.setWeekOrdinal(weekReport.getInt("weekOrdinal"));
						res.setNextReportDays(weekReport.getInt("nextReportDays"));
						res.setRiskAll(weekReport.getInt("riskAll"));
						res.setRisk0(weekReport.getInt("risk0"));
						res.setRisk1(weekReport.getInt("risk1"));
						res.setRisk2(weekReport.getInt("risk2"));
						res.setRisk3(weekReport.getInt("risk3"));
						res.setRisk4(weekReport.getInt("risk4"));
						res.setRisk5(weekReport.getInt("risk5"));
						heBean.setWeekReport(res);
					}

					JSONObject monthReport = o.getJSONObject("monthReport");
					if (monthReport != null && !monthReport.toString().isEmpty()) {

						MonthReport mres = new MonthReport();
						mres.setMonthOrdinal(monthReport.getInt("monthOrdinal"));
						mres.setNextReportDays(monthReport.getInt("nextReportDays"));

						mres.setRiskAll(monthReport.getInt("riskAll"));
						mres.setRisk0(monthReport.getInt("risk0"));
						mres.setRisk1(monthReport.getInt("risk1"));
						mres.setRisk2(monthReport.getInt("risk2"));
						mres.setRisk3(monthReport.getInt("risk3"));
						mres.setRisk4(monthReport.getInt("risk4"));
						mres.setRisk5(monthReport.getInt("risk5"));
						heBean.setMonthReport(mres);
					}
					
					JSONObject report24 = o.getJSONObject("report24");
					if (report24 != null && !report24.toString().isEmpty()) {
						// The 24-hour section uses optString and optInt, so missing fields become
						// an empty string or 0 instead of aborting the parse.
						Hour24Report hbean=new Hour24Report();
						hbean.setDate(report24.optString("date"));
						hbean.setTimes(report24.optInt("times"));
						
						hbean.setRisk0(report24.optInt("risk0"));
						hbean.setRisk1(report24.optInt("risk1"));
						hbean.setRisk2(report24.optInt("risk2"));
						hbean.setRisk3(report24.optInt("risk3"));
						hbean.setRisk4(report24.optInt("risk4"));
						hbean.setRisk5(report24.optInt("risk5"));
						hbean.setRiskAll(report24.optInt("riskAll"));
						heBean.setHour24Report(hbean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "解析异常");
			}
		}
		return heBean;

	}
	
	@SuppressLint("ShowToast")
	@Override
	protected void onPostExecute(HealthReportBean result) {
		super.onPostExecute(result);
		
		if (isShowLoad) {
			pBar.dismiss();
		}
		
		if (result != null) {
			// The chart screen gets data only when the shown id is the current user and fromPage
			// is 1. For another user only fromPage 2 delivers. Any other combination drops the
			// result without a message.
			if (KApplication.curShowDataID == LoginUtil.getCurrentUserId()) {
				if (fromPage == 1) {
					((HealthDataChartActivity)context).setReportData(result);
				}
			} else {
				if (fromPage == 2) {
					((FMReportActivity)context).setReportData(result);
				}
			}
		} else {
			// Reached only when doInBackground returned null, meaning there was no network or an
			// empty response.
			Toast.makeText(context, "获取报告列表失败，请确定网络是否连接 ！", Toast.LENGTH_LONG).show();	
		}
	}
}
