/*
 * Shows one blood-pressure record received as the intent extra "health_result_item". It displays
 * the systolic, diastolic and pulse values, the record time, a risk label and advice chosen by
 * indicator, and a chart of the record. Tapping share builds a ShareMe for the record and opens
 * its share page. Activity results and configuration changes are then forwarded to that ShareMe.
 * Analytics events differ depending on whether the shown data belongs to the logged-in user.
 */
package com.talmelia.meatureresult;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.ShareMe;
import com.talmelia.base.KApplication;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.view.MeatureResultChartView;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.LoginUtil;

public class MeatureResultItemChartActivity extends CommonActivity implements View.OnClickListener{
	private static final String TAG="MeatureResultItemChartActivity";
	private MeatureResultChartView mrView;
	private HealthRecord healthRecord;
	private FrameLayout btnBack;
	private TextView tvSDP;
	private TextView tvDBP;
	private TextView tvPulse;
	private TextView tvDaTextView;
	private TextView riskTag;
	private TextView tvSuggest;
	private ImageView share_meature_item_right;
	private TextView tvTitle;
    private ImageView btnRight;
    private ImageView btnShareMeature;
    private ShareMe mShareMe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // onCreate logs the list-page event, while onResume logs the detail event.
        if (KApplication.curShowDataID == LoginUtil.getCurrentUserId()){
            analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MEASURE_MY_RESULT_LIST);
        }else{
            analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MEASURE_FRIEND_RESULT_LIST);
        }
		setContentView(R.layout.k_activity_mearture_result_chart);
		// setListener binds the back button itself, so back still works when initView returns
		// early because no record was passed.
		initView();
		setListener();
	}
	
	private void setListener() {
		btnBack = (FrameLayout) findViewById(R.id.meature_item_title_left);
		btnBack.setOnClickListener(this);	
		
		
	}

	private void initView() {
		// 获取Intent
		Intent intent = getIntent();
		if(intent != null&&intent.getExtras()!=null)
		{
			healthRecord = (HealthRecord) intent.getExtras().get("health_result_item");
			
			// The caller must supply this extra along with a record. If it is missing, the equals
			// call below throws NullPointerException.
			String fromPageClasName = intent.getStringExtra("from_page_qualified_class_name");
			// Without a record, no views are filled and the share button gets no listener.
			if(healthRecord == null)
				return;
			Log.e("healthRecord ", healthRecord.toString());
			
			mrView = (MeatureResultChartView) findViewById(R.id.meture_result_chart);
			btnBack = (FrameLayout) findViewById(R.id.meature_item_title_left);
			tvSDP = (TextView)findViewById(R.id.meature_result_item_sdp);
			tvDBP = (TextView) findViewById(R.id.meature_result_item_dbp);
			tvPulse = (TextView) findViewById(R.id.meature_result_item_pulse);
			tvDaTextView = (TextView) findViewById(R.id.meature_result_item_date);	
			riskTag = (TextView) findViewById(R.id.tv_risk_tag);
			tvSuggest = (TextView) findViewById(R.id.meature_result_item_suggest);
			share_meature_item_right = (ImageView) findViewById(R.id.share_meature_item_right);
			share_meature_item_right.setOnClickListener(this);
			tvTitle = (TextView) findViewById(R.id.meature_title_middle);
			tvTitle.setText(getResources().getString(R.string.k_meature_result_chart_title));
			tvTitle.setVisibility(View.VISIBLE);
			tvSDP.setText(healthRecord.sbp_value+"");
			tvDBP.setText(healthRecord.dbp_value+"");
			tvPulse.setText(healthRecord.pulse_value+"");
			// Records opened from HostFragmentActivity have record_datetime formatted through
			// DateUtil; from other pages the string is shown as is.
			if(fromPageClasName.equals(HostFragmentActivity.class.getName())){
				tvDaTextView.setText(DateUtil.getDateTimeString(healthRecord.record_datetime));
			}else{
				tvDaTextView.setText(healthRecord.record_datetime);
			}
			// indicator 0 to 5 selects both the label and the advice string, from low through
			// normal and high-normal to mild, moderate and severe. Any other value leaves both
			// views at their layout text.
			if (healthRecord.indicator == 0) {
				riskTag.setText("血压偏低");
				tvSuggest.setText(getResources().getString(R.string.k_self_msg_activity_text_blood_one));
			} else if (healthRecord.indicator == 1) {
				riskTag.setText("正常血压");
				tvSuggest.setText(getResources().getString(R.string.k_self_msg_activity_text_blood_two));
			} else if (healthRecord.indicator == 2) {
				riskTag.setText("正常高值");
				tvSuggest.setText(getResources().getString(R.string.k_self_msg_activity_text_blood_three));
			} else if (healthRecord.indicator == 3) {
				riskTag.setText("轻度血压");
				tvSuggest.setText(getResources().getString(R.string.k_self_msg_activity_text_blood_four));
			} else if (healthRecord.indicator == 4) {
				riskTag.setText("中度血压");
				tvSuggest.setText(getResources().getString(R.string.k_self_msg_activity_text_blood_five));
			} else if (healthRecord.indicator == 5) {
				riskTag.setText("重度血压");
				tvSuggest.setText(getResources().getString(R.string.k_self_msg_activity_text_blood_six));
			}
			mrView.setHealthRecord(healthRecord);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.meature_item_title_left:
				finish();
				break;
			case R.id.share_meature_item_right:
		         //分享
			    mShareMe = new ShareMe(this, healthRecord, null, null, null,null);
		        mShareMe.showSharePage();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only if a share page has been opened.
		if (mShareMe != null){
			mShareMe.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only for configuration changes the activity handles itself. Any open share page is
		// closed rather than kept across the change.
		if (mShareMe != null){
			mShareMe.close();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if (KApplication.curShowDataID == LoginUtil.getCurrentUserId()){
            analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MEASURE_MY_RESULT_DETAIL);
        }else{
            analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_SINGLE_MEASURE_FRIEND_RESULT);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
