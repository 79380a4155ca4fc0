/*
 * Shows one reminder's details from the intent extra reminder_config_text, a comma-separated list
 * of key=value fields read by position: field 6 holds the type id, 11 the remark and 5 the time.
 * The heading addresses the user by real name, or 主人 when logged out or the name is empty, and
 * names the reminder type. The confirm button and the back header both go to HostFragmentActivity
 * when KApplication.isload is set, otherwise LogoActivity, and finish this screen.
 */
package com.talmelia.remindalarm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.activities.LogoActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.ui.CircularImageView;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.Util;

/**
 * 提醒详情界面
 */
public class RemindAlarmActivity extends CommonActivity implements
		View.OnClickListener {
	private CircularImageView civ_headimg;
	private TextView tv_reminder_remark=null;
	private TextView tv_reminder_content=null;
	private TextView tv_reminder_time=null;
	private TextView btn_confirm=null;
	private FrameLayout k_header_iv_return=null;
	private TextView k_header_tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_remind_alarm_detail);
		initViews();
		setListeners();
	}
	
	private void setListeners() {
		k_header_iv_return.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	private void initViews() {
		k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText("提醒");
		civ_headimg=(CircularImageView)findViewById(R.id.civ_headimg);
		tv_reminder_content=(TextView)findViewById(R.id.tv_reminder_content);
		tv_reminder_remark=(TextView)findViewById(R.id.tv_reminder_remark);
		tv_reminder_time=(TextView)findViewById(R.id.tv_reminder_time);
		btn_confirm=(TextView)findViewById(R.id.btn_confirm);
		// A 1dp border width converted to pixels for the current screen density.
		civ_headimg.setBorderWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		civ_headimg.setBorderColor(Color.WHITE);
		civ_headimg.addShadow();
		
		Intent intent = getIntent();
		// The extra must be present with at least 12 comma-separated fields, or the reads below
		// throw.
		if(intent == null)
		{
			throw new RuntimeException("必须携带提醒数据！！！！");
		}
		String remind_text = intent.getStringExtra("reminder_config_text");
		KLog.d(getClass(),remind_text);
		Util.getImageLoader(LoginUtil.getHeadimgUrl(),civ_headimg,R.drawable.k_btn_default_head_pic);
		String[] split = remind_text.split(",");
		// Each field is trimmed and its value taken after the first '=', so " x=3" gives 3.
		// Without '=', type_id stays -1 and the heading text stays empty.
		String type_str=split[6].trim();
		int type_index=type_str.indexOf("=");
		int type_id=-1;
		if(type_index>=0)
		{
			type_id=Integer.valueOf(type_str.substring(type_index+1));
		}
		String typeString = "";
		if(type_id>=0)
		{
			// Real name only when logged in; an empty name falls back to 主人.
			String realString = KApplication.getSelf().isLogin()?LoginUtil.realName():"";
			typeString = (TextUtils.isEmpty(realString)?"主人":realString) + ",";
			typeString+="该"+ReminderCenter.getTypeFromBean(type_id)+"了";
		}
		tv_reminder_content.setText(typeString);
		
		// The remark keeps everything after the first '=', so an '=' inside it survives; without
		// any '=' it is empty.
		String remark_str=split[11].trim();
		int remark_index=remark_str.indexOf("=");
		String remark="";
		if(remark_index>=0)
		{
			remark=remark_str.substring(remark_index+1);
		}
		tv_reminder_remark.setText(remark);
		
		String time_str=split[5].trim();
		int time_index=time_str.indexOf("=");
		String time="";
		if(time_index>=0)
		{
			// Same padding as the friend list: "7:3" becomes "07:03".
			String time_hour = time_str.substring(time_index + 1);
			//字符串拆分补0
			String []timeStrings = time_hour.split(":");
			StringBuilder builder = new StringBuilder();
			for (String temp : timeStrings) {
				if(temp.length() == 1)
				{
					builder.append("0");
				}
				builder.append(temp).append(":");
			}
		    time = builder.substring(0, builder.length()-1);
		}
		tv_reminder_time.setText(time);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
		case R.id.k_header_iv_return:
			KApplication application = (KApplication) getApplication();
			Intent intent;
			if(KApplication.isload)
			{
				intent = new Intent(this, HostFragmentActivity.class);
			}else {
				intent = new Intent(this, LogoActivity.class);
			}
			startActivity(intent);
			// Finishing drops this detail screen, so back from the started screen does not return
			// here.
			finish();
			break;
		default:
			break;
		}
	}
}
