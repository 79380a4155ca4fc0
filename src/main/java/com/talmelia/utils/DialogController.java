/*
 * Static factories for the app's dialogs. Each one inflates a layout, wires its buttons and sets
 * the dialog_view subtree as the content view. It then returns the dialog unshown, so the caller
 * must call show(). Network actions run on new threads and report back only through the caller's
 * Handler, using fixed what codes. An exception sends no message at all.
 */
package com.talmelia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;

import org.json.JSONObject;

/**
 * 创建各类对话框
 * 
 *
 */
public class DialogController { 

	/**
	 * A message with a single OK button that dismisses the dialog.
	 */
	public static Dialog createOKDialog(final Context context, String message) {  

		final Dialog loadingDialog = new Dialog(context, R.style.ok_dialog);

		// Inflated without a parent; only the dialog_view container found below becomes the
		// content.
		View rootView = (View)LayoutInflater.from(context).inflate(R.layout.ok_dialog,  null); 

		LinearLayout loading_view = (LinearLayout)rootView.findViewById(R.id.dialog_view);

		Button dialog_OK = (Button)rootView.findViewById(R.id.dialog_ok);
		
		TextView tvTip = (TextView)rootView.findViewById(R.id.content_tip);
		tvTip.setText(message);

		dialog_OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		
		// Back dismisses the dialog, but touching outside it does not, because
		// setCanceledOnTouchOutside is not called.
		loadingDialog.setCancelable(true);// 可以用“返回键”取消  

		loadingDialog.setContentView(loading_view, new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.FILL_PARENT,  
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局  

		return loadingDialog;
	} 

	/**
	 * Both buttons only dismiss the dialog. Nothing is reported to the caller about which one was
	 * pressed.
	 */
	public static Dialog createExitDialog(final Context context, String message) {

		final Dialog loadingDialog = new Dialog(context, R.style.ok_dialog);  

		View rootView = (View)LayoutInflater.from(context).inflate(R.layout.exits_dialog,  null); 

		LinearLayout loading_view = (LinearLayout)rootView.findViewById(R.id.dialog_view);

		Button dialog_OK = (Button)rootView.findViewById(R.id.dialog_ok);
		Button dialog_Cancle = (Button)rootView.findViewById(R.id.dialog_cancle);
		
		TextView tvTip = (TextView)rootView.findViewById(R.id.content_tip);
		tvTip.setText(message);
		dialog_OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});

		dialog_Cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		
		loadingDialog.setCancelable(true);// 可以用“返回键”取消  

		loadingDialog.setContentView(loading_view, new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.FILL_PARENT,  
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局  


		return loadingDialog;
	} 
	
	/**
	 * Returns the current time in milliseconds, prefixed with type unless type is null. For
	 * example, "img" gives "img" followed by the timestamp.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	/**
	 * Binds or changes a phone number in two requests: fetching a code, then saving. getsmsurl
	 * must contain a {mobile} placeholder. Results reach mHandler as 5025/5026 for the code and
	 * 5027/5028 for the save. The dialog stays open after either request.
	 */
	public static Dialog BindNewMobileDialog(final Context context, final String oldmobile, final String getsmsurl,final String saveUrl,final Handler mHandler) {

		final Dialog loadingDialog = new Dialog(context, R.style.ok_dialog);

		View rootView = (View)LayoutInflater.from(context).inflate(R.layout.bind_newmobile_dialog,  null); 

		LinearLayout loading_view = (LinearLayout)rootView.findViewById(R.id.dialog_view);
		// The container is 100 pixels narrower than the screen.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(KApplication.screen_width - 100, LinearLayout.LayoutParams.WRAP_CONTENT);
		loading_view.setLayoutParams(layoutParam);
		final TextView getYanzhengma = (TextView)rootView.findViewById(R.id.get_yanzhengma);
		TextView bindOk = (TextView)rootView.findViewById(R.id.bind_mobile_ok);
		TextView bindmobiletip = (TextView)rootView.findViewById(R.id.bind_mobiletip);
		final EditText mobile = (EditText)rootView.findViewById(R.id.mobile);
		final EditText yanzhengma = (EditText)rootView.findViewById(R.id.yanzhengma);
		System.out.println("saveUrl:"+saveUrl);
		// A non-empty old number is prefilled, and the tip text switches to the change-number
		// wording.
		if (oldmobile != null && !oldmobile.isEmpty()) {
			mobile.setText(oldmobile);
			bindmobiletip.setText("您申请更换绑定手机号！");
		}else {
			bindmobiletip.setText("您申请绑定手机号！");
		}
		getYanzhengma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newNmber = mobile.getText().toString();
				
				// An empty field does nothing and shows no toast. The same number as the old one
				// stops with a toast before any request.
				if (newNmber != null && !newNmber.isEmpty()) {
					if (newNmber.equals(oldmobile)) {  //新旧手机号一致
						Toast.makeText(context, "新旧手机号一致，无需更新！", Toast.LENGTH_SHORT).show();
						return;
					}else {
						if (LoginUtil.isTelePhoneNumber(newNmber)) {
							Toast.makeText(context, "正在获取验证码...", Toast.LENGTH_LONG).show();
							// The request runs off the UI thread. Replies go through mHandler,
							// which delivers them on its own looper thread.
							new Thread(){
								public void run() {
									JSONObject result;
									try {
										result = Util.getContent(getsmsurl.replace("{mobile}", newNmber));
										KLog.p("获取验证："+getsmsurl.replace("{mobile}", newNmber)+","+result);
										Message msg = new Message();
										msg.obj = result;
										// Either way, msg.obj carries the JSON reply.
										if(NetUtils.isSuccessful(result)) {  //获取验证码成功
											msg.what = 5025;
										} else { //获取验证失败
											msg.what = 5026;
										}
										mHandler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							}.start();
						} else {
							Toast.makeText(context, "您输入的手机号格式不正确，请重新输入",Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
		});

		// Rechecks the number and also requires a non-empty code before saving.
		bindOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newNmber = mobile.getText().toString();
				String yzm = yanzhengma.getText().toString();
				
				if (newNmber != null && !newNmber.isEmpty()) {
					if (newNmber.equals(oldmobile)) {  //新旧手机号一致
						Toast.makeText(context, "新旧手机号一致，无需更新！", Toast.LENGTH_SHORT).show();
						return;
					}else {
						if (LoginUtil.isTelePhoneNumber(newNmber)) {
							if (yzm != null && !yzm.isEmpty()) {
								// Joined with "&", so saveUrl must already contain a query string.
								final String saveurl = saveUrl+"&mobile="+newNmber+"&validateCode="+yzm;
								System.out.println("更改："+saveurl);
								Toast.makeText(context, "正在保存...", Toast.LENGTH_LONG).show();
								new Thread(){
									public void run() {
										JSONObject result;
										try {
											result = Util.getContent(saveurl);
											Message msg = new Message();
											
											// On success msg.obj is the new number as a String. On
											// failure it is the JSON reply, so the handler must
											// check the type for each code.
											if(Util.isSuccessful(result)) {
												msg.obj = newNmber;
												msg.what = 5027;
											} else {
												msg.obj = result;
												msg.what = 5028;
											}
											mHandler.sendMessage(msg);
										} catch (Exception e) {
											e.printStackTrace();
										}
									};
								}.start();
							}else {
								Toast.makeText(context, "验证码不能为空，请输入！", Toast.LENGTH_SHORT).show();
								return;
							}
						}else {
							Toast.makeText(context, "您输入的手机号格式不正确，请重新输入",Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		loadingDialog.setCancelable(true);// 可以用“返回键”取消  

		// Unlike the other dialogs, this one also closes when the user touches outside it.
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setContentView(loading_view, new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.FILL_PARENT,  
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局  

		return loadingDialog;
	}
	/**
	 * Confirms unlinking a third-party account by requesting url. type picks the message codes
	 * reported to mHandler.
	 */
	public static Dialog UnBindThirdDialog(final Context context, String message, final String url,final Handler mHandler,final int type ) {

		final Dialog loadingDialog = new Dialog(context, R.style.ok_dialog);  

		View rootView = (View)LayoutInflater.from(context).inflate(R.layout.unbind_third_dialog,  null); 
		LinearLayout loading_view = (LinearLayout)rootView.findViewById(R.id.dialog_view);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(KApplication.screen_width - 100, LinearLayout.LayoutParams.WRAP_CONTENT);
		loading_view.setLayoutParams(layoutParam);
		TextView tvTip = (TextView)rootView.findViewById(R.id.tv_tip);
		tvTip.setText(message);
		Button dialog_OK = (Button)rootView.findViewById(R.id.dialog_ok);
		Button dialog_Cancle = (Button)rootView.findViewById(R.id.dialog_cancel);

		dialog_OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK does not dismiss the dialog. Only Cancel, back or the caller's handler closes
				// it.
				Toast.makeText(context, "正在解除绑定...", Toast.LENGTH_LONG).show();
				
				new Thread(){
					public void run() {
						JSONObject result;
						try {
							result = Util.getContent(url);
							KLog.p("解除绑定:"+url);
							KLog.p("解除绑定结果:"+result);
							Message msg = new Message();
							if(Util.isSuccessful(result)) {
								msg.obj = result;
								// Success codes are 5031, 5044 and 5046 for types 1–3. Failure
								// codes below are 5032, 5045 and 5047. Each message carries the
								// JSON reply.
								switch (type) {
								case 1:
									msg.what = 5031;
									break;
								case 2:
									msg.what = 5044;
									break;
								case 3:
									msg.what = 5046;
									break;

								default:
									// Any other type sends -1, so the handler cannot tell success
									// from failure.
									msg.what= -1;
									break;
								}
								
							} else {
								msg.obj = result;
								switch (type) {
								case 1:
									msg.what = 5032;
									break;
								case 2:
									msg.what = 5045;
									break;
								case 3:
									msg.what = 5047;
									break;

								default:
									msg.what= -1;
									break;
								}
							}
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});

		dialog_Cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});

		loadingDialog.setCancelable(true);// 可以用“返回键”取消  

		loadingDialog.setContentView(loading_view, new LinearLayout.LayoutParams(  
				LinearLayout.LayoutParams.FILL_PARENT,  
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局  


		return loadingDialog;
	} 
	
	
	/**
	 * 应用市场选择对话框，点击后跳转到对应的市场客户端
	 * @param context
	 * @return
	 */
	public static Dialog createMarketDialog(final Context context) {  
		// Lists six app stores. Tapping one opens that store's client through KUtil.startMarket,
		// then closes the dialog.
		final Dialog loadingDialog = new Dialog(context, R.style.ok_dialog);  

		View rootView = (View)LayoutInflater.from(context).inflate(R.layout.k_dialog_markets,  null); 

		LinearLayout loading_view = (LinearLayout)rootView.findViewById(R.id.k_dialog_market_view);

		ImageView market91 = (ImageView)rootView.findViewById(R.id.k_market_91);
		ImageView market360 = (ImageView)rootView.findViewById(R.id.k_market_360);
		ImageView marketBaidu = (ImageView)rootView.findViewById(R.id.k_market_baidu);
		ImageView marketWandoujia = (ImageView)rootView.findViewById(R.id.k_market_wandoujia);
		ImageView marketXiaomi = (ImageView)rootView.findViewById(R.id.k_market_xiaomi);
		ImageView marketMyapp = (ImageView)rootView.findViewById(R.id.k_market_myapp);

		// One listener shared by all six images, which picks the store package from the tapped
		// view's id.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.k_market_91:
					KUtil.startMarket(context, "com.dragon.android.pandaspace");
					break;
				case R.id.k_market_360:
					KUtil.startMarket(context, "com.qihoo.appstore");
					break;
				case R.id.k_market_baidu:
					KUtil.startMarket(context, "com.baidu.appsearch");
					break;
				case R.id.k_market_wandoujia:
					KUtil.startMarket(context, "com.wandoujia.phoenix2");
					break;
				case R.id.k_market_xiaomi:
					KUtil.startMarket(context, "com.xiaomi.market");
					break;   
				case R.id.k_market_myapp:
					KUtil.startMarket(context, "com.tencent.android.qqdownloader");
					break;   

				// Reached only if the listener is attached to a view with another id. It falls
				// back to the overload without a package.
				default:
					KUtil.startMarket(context);
					break;
				}

				// The dialog is dismissed after every tap, whatever startMarket did.
				loadingDialog.dismiss();
			}
		};

		market91.setOnClickListener(listener);
		market360.setOnClickListener(listener);
		marketBaidu.setOnClickListener(listener);
		marketWandoujia.setOnClickListener(listener);
		marketXiaomi.setOnClickListener(listener);
		marketMyapp.setOnClickListener(listener);

		loadingDialog.setCancelable(true);

		double widthRatio = 0.9;
		// 90% of the screen width, truncated. For example, 1080 gives 972 pixels.
		int width = (int)(KApplication.screen_width *  widthRatio);

		loadingDialog.setContentView(loading_view, new LinearLayout.LayoutParams(  
				width,  
				LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局  


		return loadingDialog;
	} 
}
