/*
 * Builds screen-wide dialogs for a measurement result list: one adds a reminder, one posts a
 * comment, one tags a record and one confirms a delete. Each factory inflates a layout, widens its
 * root to KApplication.screen_width, wires the button listeners and returns the Dialog without
 * showing it, so the caller must call show(). The comment, tag and delete actions run their
 * network call on a new Thread and report back through the caller's Handler with a fixed what code
 * (210, 214 or 216). They set obj to a HashMap only when NetUtils.isSuccessful accepts the
 * response, so a null obj means failure. The factories also copy their arguments into static
 * fields shared by every call, which bean and myThread read later.
 */
package com.talmelia.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.bean.ReminderBean;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.data.MeatureResultDataUtil;
import com.talmelia.remindalarm.AddRemindActivity;

import java.util.HashMap;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DialogUtil {

	protected static final String TAG = "DialogUtil";
	/**
	 * Group position from the most recent factory call; every factory overwrites it, so it only
	 * reflects the last dialog built.
	 */
	private static int curGroupPos;
	/**
	 * Record id from the most recent commendDialog, tagDialog or deleteDialog call; myThread reads
	 * it when a tag button is pressed.
	 */
	private static int curRecordId;	
	/**
	 * Context from the most recent factory call; bean and the reminder confirm listener read it,
	 * so it must be set before those run.
	 */
	private static Context ctx;
	/**
	 * Set by commendDialog, deleteDialog and myThread, but the worker threads post to their
	 * captured Handler parameter, not to this field.
	 */
	private static Handler handler;
	/**
	 * Tag value chosen in tagDialog: 1 for the two-hour button, 2 for the emotion button; myThread
	 * copies it when it starts.
	 */
	private static int marked;
	/**
	 * Record type from the most recent commendDialog, tagDialog or deleteDialog call; myThread
	 * sends it with the mark.
	 */
	private static int typ;
	/**
	 * One shared instance serves the comment, mark and delete requests from every background
	 * thread.
	 */
	private static MeatureResultDataUtil meatureResultDataUtil = new MeatureResultDataUtil();

	/**
	 * 添加提醒的Dialog
	 */
	@SuppressLint("InflateParams")
	public static Dialog setNotifyDialog(final Context ctx,final int curGroupPos, final HealthRecord healthRecord,
			final Handler handler) {
		// Only the position and context are stored here; the Handler goes straight to saveReminder
		// and is never kept in the static field.
		DialogUtil.curGroupPos = curGroupPos;
		DialogUtil.ctx = ctx;
		LinearLayout.LayoutParams l;
		final Dialog setNotifyDialog = new Dialog(DialogUtil.ctx,
				R.style.commend_dialog);
		LayoutInflater layoutInflater = LayoutInflater.from(DialogUtil.ctx);
		View v = layoutInflater.inflate(R.layout.k_meature_reult_meature_notify_pop, null);
		RelativeLayout main = (RelativeLayout) v.findViewById(R.id.set_dialog_notify_parent);
		// Setting both a minimum width and fixed layout params makes the root exactly as wide as
		// the screen, while WRAP_CONTENT keeps its height at the size of its content.
		main.setMinimumWidth(KApplication.screen_width);
		l = new LinearLayout.LayoutParams(KApplication.screen_width,LayoutParams.WRAP_CONTENT);
		main.setLayoutParams(l);

		Button btn_meature_cancle = (Button) v.findViewById(R.id.btn_meature_cancle);
		Button btn_meature_true = (Button) v.findViewById(R.id.btn_meature_true);
		View dialog_notify_closed=v.findViewById(
				R.id.dialog_notify_closed);
		//点击取消
		btn_meature_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel and the close view only dismiss; no reminder is saved on these paths.
				setNotifyDialog.dismiss();
			}
		});
		dialog_notify_closed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setNotifyDialog.dismiss();
			}
		});
		// 点击确认添加提醒
		btn_meature_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The remind-click analytics event is logged first, before the reminder is built
				// and saved.
				AnalyticsFactory.getAnalyser().
				onEvent(DialogUtil.ctx.getApplicationContext(), KangAnalyticsEventFactory
						.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT
					.EVENT_PAGE_MY_RESULT_LIST_CLICK_REMIND));
				// The record's record_datetime is turned into the reminder time by
				// DateUtil.getTimeMRString, so the new reminder fires at the time this record was
				// measured, on every weekday (see bean).
				String string = healthRecord.record_datetime;
				String date = DateUtil.getTimeMRString(string);
				AddRemindActivity.saveReminder(DialogUtil.ctx, bean(date), handler, false);

				ShowHintUtil.showToast(
						DialogUtil.ctx.getResources().getString(R.string.dialog_add_remind_success),
						DialogUtil.ctx);
				setNotifyDialog.dismiss();
			}
		});

		setNotifyDialog.setContentView(main, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		return setNotifyDialog;
	}

	/**
	 * Posts a comment for one record; the comment text comes from the dialog's EditText.
	 */
	public static Dialog commendDialog(final Context ctx,final int curGroupPos,final int curRecordId ,final int type,final Handler handler) {
		LinearLayout dialog_commend_parent;
		typ =type;
		DialogUtil.ctx = ctx;
		DialogUtil.handler = handler;
		DialogUtil.curRecordId = curRecordId;
		DialogUtil.curGroupPos = curGroupPos;
		// Uses the commend_commet_dialog style, unlike the other three factories, which use
		// commend_dialog.
		final Dialog commendDialog = new Dialog(DialogUtil.ctx,R.style.commend_commet_dialog);
		LayoutInflater layoutInflater = LayoutInflater.from(DialogUtil.ctx);
		View v = layoutInflater.inflate(R.layout.k_meature_reult_commend_pop, null);
		dialog_commend_parent = (LinearLayout) v.findViewById(R.id.dialog_commend_parent);
		dialog_commend_parent.setMinimumWidth(KApplication.screen_width);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(KApplication.screen_width, LayoutParams.WRAP_CONTENT);
		dialog_commend_parent.setLayoutParams(l);

		Button btn_commend_pop_post = (Button) v.findViewById(R.id.btn_commend_pop_post);
		final EditText etContent = (EditText) v.findViewById(R.id.meature_result_commend_pop);
		btn_commend_pop_post.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				final String content = etContent.getText().toString();
				// With empty text the click does nothing: the dialog stays open and no request is
				// sent.
				if(null == content || content.isEmpty()){
					return;
				}
				//点击发布按钮
				commendDialog.dismiss();
				new Thread() {
					@Override
					public void run() {
						Message MSg = Message.obtain();
						MSg.what = 210;
						HashMap<String, String> params = new HashMap<String, String>();
						// Inside the thread, curRecordId, curGroupPos and type are this method's
						// final parameters, which shadow the static fields, so a later factory
						// call cannot change what this request sends.
						params.put("recordId", "" + curRecordId);
						params.put("comment", content);
						params.put("type", "" + type);
						//添加评论，成功的话就通知主页面
						if(NetUtils.isSuccessful(meatureResultDataUtil.getCommenJsonObject(params))){
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("recordId", "" + curRecordId);
							hm.put("comment", content);
							hm.put("curGroupPos", "" + curGroupPos);
							MSg.obj = hm;
						} 
						// The message is sent in both cases, so the handler must check obj for
						// null to tell success from failure.
						handler.sendMessage(MSg);
					}
				}.start();
			}
		});
		commendDialog.setContentView(dialog_commend_parent, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// BOTTOM gravity anchors the comment box at the bottom edge of the screen.
		Window w = commendDialog.getWindow();
		w.setGravity(Gravity.BOTTOM);
		return commendDialog;
	}

	/**
	 * Reuses the notify layout, and its two buttons act as the tag choices; the chosen tag is sent
	 * by myThread.
	 */
	public static Dialog tagDialog(final Context ctx, final int curGroupPos,
			final int curRecordId, final int type,final Handler mHandler) {

		// These statics are set here because myThread reads them instead of taking them as
		// arguments.
		DialogUtil.typ = type;
		DialogUtil.curRecordId = curRecordId;
		DialogUtil.curGroupPos =  curGroupPos;
		DialogUtil.ctx = ctx;
		LinearLayout.LayoutParams l;
		final Dialog tagDialog = new Dialog(DialogUtil.ctx,R.style.commend_dialog);
		LayoutInflater layoutInflater = LayoutInflater.from(DialogUtil.ctx);
		View v = layoutInflater.inflate(R.layout.k_meature_reult_notify_pop, null);
		RelativeLayout main = (RelativeLayout) v.findViewById(R.id.dialog_notify_parent);
		main.setMinimumWidth(KApplication.screen_width);
		l = new LinearLayout.LayoutParams(KApplication.screen_width,LayoutParams.WRAP_CONTENT);
		main.setLayoutParams(l);
		Button btn_meature_two_hour = (Button) v.findViewById(R.id.btn_meature_two_hour);
		Button btn_meature_emotion = (Button) v.findViewById(R.id.btn_meature_emotion);
		View dialog_notify_closed=v.findViewById(
				R.id.dialog_notify_closed);
		btn_meature_two_hour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//餐前2小时
				DialogUtil.marked = 1;
				tagDialog.dismiss();
				myThread(mHandler);
			}
		});
		dialog_notify_closed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//点击关闭
				tagDialog.dismiss();
			}
		});
		btn_meature_emotion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//点击情绪波动
				DialogUtil.marked = 2;
				myThread(mHandler);
				tagDialog.dismiss();
				
			}
		});

		tagDialog.setContentView(main, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		return tagDialog;
	}
	/**
	 * 处理网络请求的方法
	 * @param mHandler
	 */
	public static void myThread(final Handler mHandler) {
		// The stored Handler is not used by the thread below, which posts to the captured
		// mHandler.
		handler = mHandler;
		// The statics are copied into locals before the thread starts. Example: a tag dialog for
		// record 42 followed by a delete dialog for record 7 still sends the mark for 42.
		final int recordId = curRecordId;
		final int mark = marked;
		final int type = typ;
		final int groupPos = curGroupPos;
			new Thread() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 214;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("recordId", "" + recordId);
					params.put("marked", "" + mark);
					params.put("type", ""  + type);
					// On success obj holds Integer values for curGroupPos, curRecordId, marked and
					// type under what 214; on failure obj stays null.
					if(NetUtils.isSuccessful(
						meatureResultDataUtil.marckJson(recordId, mark, type))){
						HashMap<String, Integer> hm = new HashMap<String, Integer>();
						hm.put("curGroupPos", groupPos);
						hm.put("curRecordId", recordId);
						hm.put("marked", mark);
						hm.put("type", type);
						msg.obj = hm;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
	}

	/**
	 * Reuses the tag layout as a confirmation: the title asks for confirmation, the emotion button
	 * becomes OK and the two-hour button becomes Cancel.
	 */
	public static Dialog deleteDialog(final Context ctx,
			final int curGroupPos,final int curRecordId, final int type,final Handler mHandler) {

		DialogUtil.typ = type;
		DialogUtil.curRecordId =curRecordId;
		DialogUtil.handler =mHandler;
		DialogUtil.ctx = ctx;
		LinearLayout.LayoutParams l;
		DialogUtil.curGroupPos =  curGroupPos;
		final Dialog deleteDialog = new Dialog(DialogUtil.ctx,
				R.style.commend_dialog);
		LayoutInflater layoutInflater = LayoutInflater.from(DialogUtil.ctx);
		View v = layoutInflater.inflate(R.layout.k_meature_reult_notify_pop, null);
		RelativeLayout main = (RelativeLayout) v
				.findViewById(R.id.dialog_notify_parent);
		main.setMinimumWidth(KApplication.screen_width);
		l = new LinearLayout.LayoutParams(KApplication.screen_width,LayoutParams.WRAP_CONTENT);
		main.setLayoutParams(l);
		Button btn_meature_two_hour = (Button) v.findViewById(R.id.btn_meature_two_hour);
		Button btn_meature_emotion = (Button) v.findViewById(R.id.btn_meature_emotion);
		View dialog_notify_closed = v.findViewById(R.id.dialog_notify_closed);
		TextView dialog_notify_title = (TextView) v.findViewById(R.id.dialog_notify_title);		
		dialog_notify_title.setText(ctx.getResources().getString(R.string.dialog_are_you_sure_you_want_to_delete_this_data));
		// A plain float passed to TextView.setTextSize is taken in scaled pixels.
		dialog_notify_title.setTextSize(20);
		btn_meature_emotion.setText(ctx.getResources().getString(R.string.dialog_ok));
		btn_meature_two_hour.setText(ctx.getResources().getString(R.string.dialog_cancel));
		//向服务器发送删除命令
		btn_meature_emotion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				deleteDialog.dismiss();
				new Thread(){
					@Override
					public void run() {
						Message msg = Message.obtain();
						// The delete result arrives under what 216; on success obj maps
						// curGroupPos and curRecordId, which are the captured method parameters,
						// so the handler knows which row to drop.
						msg.what = 216;
						if(NetUtils.isSuccessful(meatureResultDataUtil.jsonDeleteHealth(curRecordId, type))){
							//删除成功后，通知主页面
							HashMap<String,Integer> hm = new HashMap<String,Integer>();
							hm.put("curGroupPos", curGroupPos);
							hm.put("curRecordId", curRecordId);
							msg.obj = hm;
						}
						mHandler.sendMessage(msg);
					}
				}.start();
			}
		});
		//cancel点击事件
		btn_meature_two_hour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.dismiss();
			}
		});
		//关闭点击事件
		dialog_notify_closed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog.dismiss();
			}
		});

		deleteDialog.setContentView(main, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return deleteDialog;
	}
	/**
	 * 获取Bean
	 * 
	 * @param reminder_time 提醒时间
	 * @return 提醒
	 */
	private static ReminderBean bean(String reminder_time) {
		// Builds a reminder for the user themselves with reminder type 2 that repeats on every
		// weekday; it reads the static ctx for strings, so a factory must have stored a context
		// first.
		ReminderBean reminderBean = new ReminderBean();
		reminderBean.setPerson_name(ctx.getResources().getString(R.string.dialog_myself));
		reminderBean.setReminder_type(2);
		reminderBean.setReminder_time(reminder_time);
		reminderBean.setWeeks(ctx.getResources().getString(R.string.dialog_date_all_weeks));
		return reminderBean;
	}
}
