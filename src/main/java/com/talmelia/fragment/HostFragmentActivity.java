/*
 * Runs the app's main screen, where a bottom RadioGroup of four tabs picks one of four fragments
 * kept in the static mFragments array. The header title, the header buttons and the tab icons are
 * restyled to match the chosen tab. onCreate calls initView to wire views and listeners, then
 * setFragmentIndicator to fill mFragments and show page 0. Each tab change goes through
 * onCheckedChanged into setBtnBackGroup and displayFragment, which hides and shows fragments or
 * replaces them depending on MODE; page 1 also launches a WeChat mini program. Back must be
 * pressed twice within two seconds to finish.
 */
package com.talmelia.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.LogoActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT;
import com.talmelia.auth.LoginActivity;
import com.talmelia.auth.MyProfileActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.igexin.PushService;
import com.talmelia.kinship.NewMessageActivity;
import com.talmelia.ui.BadgeView;
import com.talmelia.utils.DensityUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.PicUtil;
import com.talmelia.utils.ShowHintUtil;
import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * Implements both listener interfaces itself: onClick serves the two header buttons and
 * onCheckedChanged serves the bottom tab group.
 */
public class HostFragmentActivity extends FragmentActivity  implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	
	
	  
    // 定义程序主界面
    public static FragmentTabHost mTabHost;  
    // 定义一个数组来存放Fragment界面
	public static SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
	private TextView tv_title;
	private ImageView btnReturn;
	private ImageView    k_header_iv_confirm;
	private BadgeView    badgeView;
	private FrameLayout k_host_btn_return;
	
	
    private RadioGroup radioGroup;
    private RadioButton rb_blood_pressure, rb_kin_ship, rb_health, rb_news;
    
    
    private Drawable k_btn_blood_pressure;
    private Drawable k_btn_kin_ship;
    private Drawable k_btn_info;
    private Drawable k_btn_blood_pressure_onclick;
    private Drawable k_btn_kin_ship_onclick;
    private Drawable k_btn_info_onclick;
    private Drawable k_btn_back;
    private Drawable k_t_logo;
    private Drawable k_rb_health;
    private Drawable k_rb_health_pressed;
	/**
	 * Set on every tab switch in onCheckedChanged: tab 0 gives isPause=true and isStop=false, tab
	 * 1 gives false and true, and tabs 2 and 3 give true and true.
	 */
	public  static  boolean isPause=true;
	public  static  boolean isStop=false;
	public  static  boolean isHazeRorate =false;//是否开启模糊旋转效果

	
	//个推
	private Class userPushService=PushService.class;  
	/**
	 * HIDE_SHOW toggles the visibility of fragments declared in the layout, while REPLACE swaps
	 * newly created instances into center_frame. MODE is not reassigned in this class, so
	 * hide/show is the path taken.
	 */
	public static final int  FRAGMENT_MODE_HIDE_SHOW=0x00;
	public static final int  FRAGMENT_MODE_REPLACE=0x01;
	private static int  MODE=FRAGMENT_MODE_HIDE_SHOW;
	
	private static final String TAG = "HostFragmentActivity";
	
	/** 当前正在显示的fragment */
	private int showingIndex=-1;
	/**
	 * Holds -1 until the first displayFragment call, which then sets it and showingIndex to the
	 * index on screen.
	 */
	private int currentPage=-1;
	private boolean isExit;
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	/**
	 * At most one dialog is kept; showProgress closes any earlier one before creating a new one.
	 */
	protected  ProgressDialog progressDlg = null;
	
	
	
	/**
	 * Created only at the end of onCreate, so displayFragment(1), which uses both fields, must not
	 * run before that point. The first call shows page 0, which does not touch them.
	 */
	private IWXAPI api=null;
	private WXLaunchMiniProgram.Req req=null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// isload false sends the user to LogoActivity, passing this class name as the page to come
    	// from. finish() only schedules the close, so the rest of onCreate still runs.
    	if (!KApplication.isload){
            KLog.d(TAG, "应用重新加载...............");
			
			Intent intentlogo = new Intent(HostFragmentActivity.this, LogoActivity.class);
			intentlogo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentlogo.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
			startActivity(intentlogo);
			this.finish();
		}  
    	
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//屏幕方向的设置为纵向
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//显示内容缓冲区到Activity的上层     
		setContentView(R.layout.k_fragment_host_activity);
		//个推相关代码
		PushManager.getInstance().initialize(this, userPushService); 
		//初始化界面UI组件
		this.initView();
		
		//初始化主界面Fragment，默认显示第一页
		setFragmentIndicator(0);
		
		// No tab change fires here: the checked state comes from the layout. So the confirm button
		// gets its icon directly, the same way the blood pressure case in onCheckedChanged sets
		// it.
		if(this.rb_blood_pressure.isChecked()){
			this.k_header_iv_confirm.setImageBitmap(null);
			this.k_header_iv_confirm.setBackgroundDrawable(null);
			this.k_header_iv_confirm.setImageBitmap(PicUtil.drawableToBitmap(getApplicationContext().getResources().getDrawable(R.drawable.k_btn_self)));
			this.k_header_iv_confirm.setVisibility(View.VISIBLE);
			
		}else if(this.rb_kin_ship.isChecked()){
			this.k_header_iv_confirm.setVisibility(View.VISIBLE);
		}else if(this.rb_news.isChecked()){
			this.k_header_iv_confirm.setVisibility(View.GONE);
		}
		api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		req = new WXLaunchMiniProgram.Req();
	}
	
    /**
     * In hide/show mode the four fragments are looked up by id in the inflated layout. In replace
     * mode new instances are built. Either way, all four are set to retain their instance before
     * the requested index is shown.
     */
    private void setFragmentIndicator(int index) {
		if(MODE==FRAGMENT_MODE_HIDE_SHOW){
			mFragments.put(0, getSupportFragmentManager().findFragmentById(R.id.fragment_blood_pressure));
			mFragments.put(1, getSupportFragmentManager().findFragmentById(R.id.fragment_mall));
			mFragments.put(2, getSupportFragmentManager().findFragmentById(R.id.fragment_kinship));
			mFragments.put(3, getSupportFragmentManager().findFragmentById(R.id.fragment_info));
		}else{
			mFragments.put(0, new BloodPressureFragment());
			mFragments.put(1, new HealthFragment());
			mFragments.put(2, new KinshipFragment());
			mFragments.put(3, new InfoFragment());
		}
		// Assumes keys 0 to 3 are all present and non-null; a missing layout fragment would fail
		// here.
		for (int i = 0; i < 4; i++){
			mFragments.get(i).setRetainInstance(true);
		}
		displayFragment(index);
	}
    
	@SuppressLint("NewApi")
	private void initView() {
    	
    	this.tv_title =(TextView) this.findViewById(R.id.k_header_tv_title);
    	this.btnReturn = (ImageView) this.findViewById(R.id.k_header_iv_return);
    	btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
    	this.k_host_btn_return=(FrameLayout) this.findViewById(R.id.k_host_btn_return);
    	this.k_host_btn_return.setOnClickListener(this);
    	
    	this.k_header_iv_confirm=(ImageView) this.findViewById(R.id.k_header_iv_confirm);
    	this.k_header_iv_confirm.setOnClickListener(this);
    	// The badge is attached to the header confirm image. It is shown only by setNewMsgCount
    	// and is hidden on every tab change.
    	badgeView=new BadgeView(this, k_header_iv_confirm);  
    	//设置提示区的字体大小
    	badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);//单位为SP
    	//设置提示区的字体颜色
    	badgeView.setTextColor(Color.WHITE);
    	//设置提示区内容边距
    	int pad = DensityUtil.dip2px(this, 2);
    	badgeView.setPadding(pad, 0, pad, 0);
    	//设置提示区外边距
    	badgeView.setBadgeMargin(DensityUtil.dip2px(this, 7), DensityUtil.dip2px(this, 5));
    	
    	this.radioGroup=(RadioGroup) this.findViewById(R.id.btn_bottom_radio_group);
    	this.rb_blood_pressure=(RadioButton) this.findViewById(R.id.rb_blood_pressure);
		this.rb_kin_ship=(RadioButton) this.findViewById(R.id.rb_kin_ship);
		this.rb_health=(RadioButton) this.findViewById(R.id.rb_health);
		this.rb_news=(RadioButton) this.findViewById(R.id.rb_news);
		
		// The listener is attached after inflation, so the layout's initial checked state does not
		// trigger onCheckedChanged. setBtnBackGroup is therefore called explicitly at the end to
		// paint that state.
		this.radioGroup.setOnCheckedChangeListener(this);
		
		this.k_btn_blood_pressure=getResources().getDrawable( R.drawable.k_btn_blood_pressure);
		k_btn_kin_ship=getResources().getDrawable(R.drawable.k_btn_kin_ship);
		k_btn_info=getResources().getDrawable(R.drawable.k_btn_info);
		k_btn_blood_pressure_onclick=getResources().getDrawable(R.drawable.k_btn_blood_pressure_onclick);
		k_btn_kin_ship_onclick=getResources().getDrawable(R.drawable.k_btn_kin_ship_onclick);
		k_btn_info_onclick=getResources().getDrawable(R.drawable.k_btn_info_onclick);
		
		k_btn_back=getResources().getDrawable(R.drawable.k_btn_back);
		k_t_logo=getResources().getDrawable(R.drawable.k_t_logo);	
		
		k_rb_health=getResources().getDrawable(R.drawable.k_rb_health);	
		k_rb_health_pressed=getResources().getDrawable(R.drawable.k_rb_health_pressed);	
		// Needs every drawable above to be loaded first, since it assigns them to the tab buttons.
		this.setBtnBackGroup();
		
	}
	@SuppressLint("NewApi") 
	private void setBtnBackGroup() {
		
		if(this.rb_blood_pressure.isChecked()){
			
			//底部控制
			this.rb_blood_pressure.setCompoundDrawablesWithIntrinsicBounds(null, this.k_btn_blood_pressure_onclick, null, null); 
			
			//顶部控制
			this.btnReturn.setImageBitmap(null);
			// ImageView honours max width and height only when adjustViewBounds is enabled on the
			// view.
			this.btnReturn.setMaxHeight((int) this.getResources().getDimension(R.dimen.common_host_header_btn_01));
			this.btnReturn.setMaxWidth((int) this.getResources().getDimension(R.dimen.common_host_header_btn_01));
			this.btnReturn.setBackgroundDrawable(null);
			this.btnReturn.setImageBitmap(PicUtil.drawableToBitmap(getApplicationContext().getResources().getDrawable(R.drawable.k_t_logo)));  
			
		}else{
			this.rb_blood_pressure.setCompoundDrawablesWithIntrinsicBounds(null, this.k_btn_blood_pressure, null, null); 
		};
		
		if(this.rb_kin_ship.isChecked()){
			this.rb_kin_ship.setCompoundDrawablesWithIntrinsicBounds(null, this.k_btn_kin_ship_onclick, null, null); 
			
			//顶部控制
			this.btnReturn.setMaxHeight((int) this.getResources().getDimension(R.dimen.common_host_header_btn_02));
			this.btnReturn.setMaxWidth((int) this.getResources().getDimension(R.dimen.common_host_header_btn_02));
			this.btnReturn.setImageBitmap(null);
			this.btnReturn.setBackgroundDrawable(null);
			this.btnReturn.setImageBitmap(PicUtil.drawableToBitmap(getApplicationContext().getResources().getDrawable(R.drawable.k_btn_back_02)));  
			
		}else{
			this.rb_kin_ship.setCompoundDrawablesWithIntrinsicBounds(null, this.k_btn_kin_ship, null, null); 
		};
		
		if(this.rb_news.isChecked()){
			this.rb_news.setCompoundDrawablesWithIntrinsicBounds(null, this.k_btn_info_onclick, null, null); 
			
			//顶部控制
			this.btnReturn.setMaxHeight((int) this.getResources().getDimension(R.dimen.common_host_header_btn_02));
			this.btnReturn.setMaxWidth((int) this.getResources().getDimension(R.dimen.common_host_header_btn_02));
			this.btnReturn.setImageBitmap(null);
			this.btnReturn.setBackgroundDrawable(null);
			this.btnReturn.setImageBitmap(PicUtil.drawableToBitmap(getApplicationContext().getResources().getDrawable(R.drawable.k_btn_back_02)));  
			
		}else{
			this.rb_news.setCompoundDrawablesWithIntrinsicBounds(null, this.k_btn_info, null, null); 
		};
		
		if(this.rb_health.isChecked()){
			this.rb_health.setCompoundDrawablesWithIntrinsicBounds(null, this.k_rb_health_pressed, null, null); 
			//顶部控制
			this.btnReturn.setMaxHeight((int) this.getResources().getDimension(R.dimen.common_host_header_btn_02));
			this.btnReturn.setMaxWidth((int) this.getResources().getDimension(R.dimen.common_host_header_btn_02));
			this.btnReturn.setImageBitmap(null);
			this.btnReturn.setBackgroundDrawable(null);
			this.btnReturn.setImageBitmap(PicUtil.drawableToBitmap(getApplicationContext().getResources().getDrawable(R.drawable.k_btn_back_02)));  
			
		}else{
			this.rb_health.setCompoundDrawablesWithIntrinsicBounds(null, this.k_rb_health, null, null); 
		};
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the pause call below so the analytics library can measure the time spent on
		// this screen.
		AnalyticsFactory.getAnalyser().onFragmentActivityResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onFragmentActivityPause(this);
	}
	
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped, so the default back handling does not close the activity; exit decides
		// what happens instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The first press sets isExit, shows a toast and posts a message that clears the flag after
	 * 2000 ms. For example, presses at 0 s and 1.5 s finish the activity, while a second press at
	 * 2.5 s only shows the toast again.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
				finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the application to stop its Bluetooth measurement when this screen is destroyed.
		KApplication.getSelf().quitBTMeasurement();
	}

	@Override
	public void onClick(View v) {
		
		// The confirm button is hidden on the service and info tabs, so this branch runs from the
		// kinship or blood pressure tab. On kinship it needs a network and opens messages when
		// logged in, or login otherwise; on blood pressure it opens the profile.
		if(v.getId()==R.id.k_header_iv_confirm){
			if(this.rb_kin_ship.isChecked()){
				if(NetUtils.getNetworkIsAvailable(getApplicationContext())){
					// Set before leaving so KinshipFragment can react when it resumes.
					KinshipFragment.canOnResume=true;
					if(KApplication.getSharedApplication().isLogin()){
						Intent intent=new Intent(this, NewMessageActivity.class);
						intent.putExtra("from_page_qualified_class_name",HostFragmentActivity.class.getName());
						startActivity(intent);	
					}else{
						Intent intent=new Intent(this,LoginActivity.class);
						intent.putExtra("from_page_qualified_class_name",HostFragmentActivity.class.getName());
						this.startActivity(intent);	
					}
					
				}else{
					ShowHintUtil.showToast("请检查网络",getApplicationContext());
				}
			}else{
				//进入个人主页
				Intent intent=new Intent(HostFragmentActivity.this, MyProfileActivity.class);
				
				intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
				startActivity(intent);	
			}
			
		}else if(v.getId()==R.id.k_host_btn_return){
			///设置回首页，设置回默认页面
			if(!this.rb_blood_pressure.isChecked()){
				if (this.rb_health.isChecked()) {
					this.rb_blood_pressure.setChecked(true);
				}else if (this.rb_kin_ship.isChecked()) {
					this.rb_blood_pressure.setChecked(true);
				}else if (this.rb_news.isChecked()) {
					this.rb_blood_pressure.setChecked(true);
				}
			}
		}
	}
	
	public void closeProgressDialog() {
        if (this.progressDlg != null) {
            this.progressDlg.dismiss();
            this.progressDlg = null;
        }
    }
	
	public void showProgress(String text) {
        this.closeProgressDialog();

        // Uses the parent activity as the dialog context when this activity is embedded in another
        // one.
        this.progressDlg = new ProgressDialog(this.getParent() == null ? this : this.getParent());
        this.progressDlg.setMessage(text);
        this.progressDlg.setIndeterminate(true);
        // The dialog cannot be dismissed by the user, so callers must end it with
        // closeProgressDialog.
        this.progressDlg.setCancelable(false);
        this.progressDlg.show();
    }
	
	/**
	 * 判断是否安装微信
	 */
	public boolean isWeChatAppInstalled(Context context) {
		// The SDK check runs first. If it reports false, the installed packages are scanned for
		// the WeChat package name, compared ignoring case.
		if (api.isWXAppInstalled() && api.isWXAppInstalled()) {
			return true;
		}

		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
		if(packageInfoList != null){
			for(int i = 0; i < packageInfoList.size(); i++){
				String packageName = packageInfoList.get(i).packageName;
				if(packageName.equalsIgnoreCase("com.tencent.mm")){
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		
		// Only the bottom tab group is handled. group.getCheckedRadioButtonId() returns the same
		// id as checkedId once the change has happened.
		if(group.getId()==R.id.btn_bottom_radio_group){
			
			//隐藏消息提醒
			badgeView.hide();
			
			switch (group.getCheckedRadioButtonId()) {
			case R.id.rb_blood_pressure://血压
				analyticsClick( NORMAL_EVENT.PAGE_BLOOD_MAIN);//页面统计
				this.setBtnBackGroup();
				
				// displayFragment assigns the same value again when it runs.
				currentPage=0;
				isPause=true;
				isStop=false;
				
				this.k_header_iv_confirm.setImageBitmap(null);
				this.k_header_iv_confirm.setBackgroundDrawable(null);
				this.k_header_iv_confirm.setImageBitmap(PicUtil.drawableToBitmap(getApplicationContext().getResources().getDrawable(R.drawable.k_btn_self)));
				this.k_header_iv_confirm.setVisibility(View.VISIBLE);
				
				displayFragment(0);
				break;
			case R.id.rb_health://服务
				analyticsClick(NORMAL_EVENT.PAGE_INQUIRY_MAIN);//页面统计
				this.setBtnBackGroup();
				
				currentPage=1;
				isPause=false;
				isStop=true;
				
				// The service page has no header action, so the confirm button is removed from the
				// layout rather than only made invisible.
				this.k_header_iv_confirm.setVisibility(View.GONE);
				
				//服务界面调用小程序
				displayFragment(1);
			
				break;
			case R.id.rb_kin_ship://亲情
				analyticsClick(NORMAL_EVENT.PAGE_KINSHIP_MAIN);//页面统计
				this.setBtnBackGroup();
				
				currentPage=2;
				
				isPause=true;
				isStop=true;
				
				this.k_header_iv_confirm.setImageBitmap(null);
				this.k_header_iv_confirm.setBackgroundDrawable(null);
				// On the kinship tab the confirm button becomes the new message entry that onClick
				// routes to NewMessageActivity.
				this.k_header_iv_confirm.setImageBitmap(PicUtil.drawableToBitmap(getApplicationContext().getResources().getDrawable(R.drawable.btn_new_msg_selector)));
				this.k_header_iv_confirm.setVisibility(View.VISIBLE);
				
				displayFragment(2);
				break;
			case R.id.rb_news://资讯
				analyticsClick(NORMAL_EVENT.PAGE_NEWS_MAIN);//页面统计
				this.setBtnBackGroup();
				
				currentPage=3;
				isPause=true;
				isStop=true;
				
				this.setBtnBackGroup();
				
				this.k_header_iv_confirm.setVisibility(View.GONE);
				
				displayFragment(3);
				
				break;

			default:
				break;
			}
		}
		
	}
	
	
/**
 * Only takes effect while the kinship tab is checked. A count of zero or below hides the badge,
 * and counts are capped at 99: 5 shows "5", while 150 shows "99".
 */
public void setNewMsgCount(int count){
	if(this.rb_kin_ship.isChecked()){
		if(count<=0){
			this.badgeView.hide();
		}else{
			if(count>99){
				count=99;
			}
			this.badgeView.setText(count+"");  
			this.badgeView.show(); 
		}
	}
}
	
	/***
	 * fragment显示控制
	 * @param index
	 */
	private void displayFragment(int index) {
		
		// For page 1 the WeChat request is sent before the fragment switch. If WeChat is missing,
		// a toast appears, but the service fragment is still shown. commitAllowingStateLoss lets
		// the switch go through even after state has been saved, at the cost of that change not
		// being restored. The index is then recorded in the application and in both fields, and
		// the title is updated.
		FragmentTransaction mFragmentTransaction= getSupportFragmentManager().beginTransaction();
		if(index==1){
			if (isWeChatAppInstalled(this)) {
				//此处需要替换成开发者自己的原始ID
				req.userName = "YOUR_MINI_PROGRAM_ID";

				//发送SDK请求	调用
				api.sendReq(req);
			} else {
				Toast.makeText(this, getString(R.string.wechat_app_uninstalled_tips), Toast.LENGTH_LONG).show();
			}
		}
		if (MODE == FRAGMENT_MODE_HIDE_SHOW) {
			changeFragmentVisible(mFragmentTransaction, index);
		} else {
			replaceFragment(mFragmentTransaction, index);
		}
		mFragmentTransaction.commitAllowingStateLoss();
		KApplication.getSharedApplication().showingIndex = index;
		showingIndex = index;
		currentPage = index;
		changeTitle(index);
	}
	
	private void changeFragmentVisible(FragmentTransaction mFragmentTransaction, int index) {
		// Every fragment is hidden and then the chosen one is shown, all in one transaction, so
		// only the final state is applied.
		for (int i = 0; i < mFragments.size(); i++) {
			mFragmentTransaction.hide(mFragments.get(i));
		}
		mFragmentTransaction.show(mFragments.get(index));
	}
	
	private void replaceFragment(FragmentTransaction mFragmentTransaction, int index) {
		// Replace mode removes whatever is in center_frame and adds the fragment for this index.
		mFragmentTransaction.replace(R.id.center_frame, mFragments.get(index));
	}
	/** 根据界面修改标题 */
	private void changeTitle(int index) {
		// Page 0 and any unknown index get the centred default title; pages 1 to 3 get a
		// left-aligned title.
		if (tv_title != null) {
			tv_title.setVisibility(View.VISIBLE);
			switch (index) {
			case 0:
				tv_title.setText("康康血压");
				tv_title.setGravity(Gravity.CENTER);
				break;
			case 1:
				tv_title.setText("服务");
				tv_title.setGravity(Gravity.LEFT);
				
				break;
			case 2:
				tv_title.setText("亲情");
				tv_title.setGravity(Gravity.LEFT);
				break;
			case 3:
				tv_title.setText("资讯");
				tv_title.setGravity(Gravity.LEFT);
				break;
			default:
				tv_title.setText("康康血压");
				tv_title.setGravity(Gravity.CENTER);
				break;
			}
		}

	}
	
	
	/***
	 * 页面事件统计
	 * @param event
	 */
	public void analyticsClick(NORMAL_EVENT event){
		// Converts the enum into the app's event object through KangAnalyticsEventFactory and
		// reports it with the application context.
		AnalyticsFactory.getAnalyser().onEvent(getApplicationContext(), KangAnalyticsEventFactory.getNomalEvent(event));	
	}
	
	
	
}
