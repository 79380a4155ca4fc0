/*
 * Shows the result of a WeChat Pay payment. It hands each incoming intent to the SDK, which
 * reports back through onResp. onResp records success in the static DeviceRenewActivity.isPayOk
 * flag and switches the screen between its success and failure layouts. onCreate draws the same
 * layouts from that shared flag, reading the order title and number from DeviceRenewActivity. On
 * success it starts the SyncDeviceAssociateInfo service. Both the back control and the button open
 * ValidTermActivity.
 */
package com.talmelia.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.binddevice.ValidTermActivity;
import com.talmelia.pay.DeviceRenewActivity;
import com.talmelia.services.SyncDeviceAssociateInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @功能描述：微信回调
 * @说明：接收微信方回调信息
 */
@SuppressLint("NewApi")
public class WXPayEntryActivity extends CommonActivity  implements IWXAPIEventHandler,View.OnClickListener {

	private static final String TAG = "WXPayEntryActivity";

	/**
	 * Created in onCreate and reused by onNewIntent to hand new intents to the SDK.
	 */
	private IWXAPI api;
	// 标题
	private TextView k_header_tv_title;
	// 返回按钮
	private FrameLayout  k_header_iv_return;
	// 微信客户端按钮
	private Button btn_wx_success;
	// 是否支付成功的标志
	private  ImageView  im_is_pay_ok;
	// 是否支付成功的标签
	private  TextView tv_wx_pay_is_ok;
	// 支付成功，提示用户微信支付是否二次确认的可视化Tag
	private TextView tv_tag_pay_is_ok;
	// 订单信息（标题）
	private TextView tv_order_title;
	// 微信交易流水号
	private TextView tv_order_tron_out_no;
	// 亲，支付成功后会产生订单信息，请查看已付款服务
	private TextView  k_order_info;
	// 分割线
	private View  view_pay_001;
	private View  view_pay_002;
	private View  view_pay_003;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_wxpay);

		// 初始化微信SDK
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// The intent is handed to the SDK before initView runs. onResp calls initView itself, so
		// the views are bound whichever path reaches it.
		api.handleIntent(getIntent(), this);

		initView();

		// The screen is drawn from the static flag, which is shared with DeviceRenewActivity and
		// updated in onResp.
		if (DeviceRenewActivity.isPayOk){
			k_header_tv_title.setText(getResources().getString(R.string.wxpay_entry_activity_pay_successe));
			k_order_info.setVisibility(View.VISIBLE);
			// 支付成功后，开始去同步绑定设备信息
			startServiceItem(SyncDeviceAssociateInfo.class, true);

			// setBackground needs API 16; the class-level NewApi suppression covers this call.
			im_is_pay_ok.setBackground(getResources().getDrawable(R.drawable.k_im_wx_pay_ok));
			tv_wx_pay_is_ok.setText(getResources().getString(R.string.wxpay_entry_activity_pay_successe));
			tv_tag_pay_is_ok.setVisibility(View.VISIBLE);
			tv_order_title.setText(getResources().getString(R.string.wxpay_entry_activity_order_title)+DeviceRenewActivity.order_title);
			tv_order_tron_out_no.setText("\t"+DeviceRenewActivity.order_out_no);

			Toast.makeText(this,getResources().getString(R.string.wxpay_entry_activity_pay_successe),Toast.LENGTH_LONG).show();

		}else {
			// Failure hides the dividers and order title. The transaction-number field is reused
			// to show centred customer-service contact text.
			view_pay_001.setVisibility(View.GONE);
			view_pay_002.setVisibility(View.GONE);
			view_pay_003.setVisibility(View.GONE);
			tv_order_title.setVisibility(View.GONE);
			tv_order_tron_out_no.setText(getResources().getString(R.string.wxpay_entry_activity_customer_service_contact_information));
			tv_order_tron_out_no.setGravity(Gravity.CENTER);
			k_header_tv_title.setText(getResources().getString(R.string.wxpay_entry_activity_pay_faile));
			tv_tag_pay_is_ok.setVisibility(View.GONE);
			tv_wx_pay_is_ok.setText(getResources().getString(R.string.wxpay_entry_activity_pay_faile));
			k_order_info.setVisibility(View.GONE);
			tv_wx_pay_is_ok.setTextColor(Color.RED);
			im_is_pay_ok.setBackground(getResources().getDrawable(R.drawable.k_im_wx_pay_faile));
			Toast.makeText(this,getResources().getString(R.string.wxpay_entry_activity_pay_faile),Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this one rather than the
		// launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests that WeChat sends to the app are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 *  微信客户端跳转后回调的方法
	 */
	@Override
	public void onResp(BaseResp resp) {
		initView();
		PayResp payResp = ((PayResp)resp);
		// errCode 0 is the SDK's success code; every other code takes the failure branch.
		if(resp.errCode== 0){
			// 支付成功后续处理
			DeviceRenewActivity.isPayOk = true;
			k_header_tv_title.setText(getResources().getString(R.string.wxpay_entry_activity_pay_successe));
			k_order_info.setVisibility(View.VISIBLE);
			tv_tag_pay_is_ok.setVisibility(View.VISIBLE);
			// 支付成功后，开始去同步绑定设备信息
			startServiceItem(SyncDeviceAssociateInfo.class, true);

			im_is_pay_ok.setBackground(getResources().getDrawable(R.drawable.k_im_wx_pay_ok));
			tv_wx_pay_is_ok.setText(getResources().getString(R.string.wxpay_entry_activity_pay_successe));
			tv_order_title.setText(getResources().getString(R.string.wxpay_entry_activity_order_title)+DeviceRenewActivity.order_title);
			tv_order_tron_out_no.setText(DeviceRenewActivity.order_out_no);
			Toast.makeText(this,getResources().getString(R.string.wxpay_entry_activity_pay_successe),Toast.LENGTH_LONG).show();
		}else {
			// 支付失败后续处理
			view_pay_001.setVisibility(View.GONE);
			view_pay_002.setVisibility(View.GONE);
			view_pay_003.setVisibility(View.GONE);

			// Clearing the flag keeps a following onCreate from showing a stale success.
			DeviceRenewActivity.isPayOk = false ;
			tv_order_title.setVisibility(View.GONE);
			tv_tag_pay_is_ok.setVisibility(View.GONE);
			tv_order_tron_out_no.setText(getResources().getString(R.string.wxpay_entry_activity_customer_service_contact_information));
			tv_order_tron_out_no.setGravity(Gravity.CENTER);
			k_header_tv_title.setText(getResources().getString(R.string.wxpay_entry_activity_pay_faile));
			tv_wx_pay_is_ok.setText(getResources().getString(R.string.wxpay_entry_activity_pay_faile));
			k_order_info.setVisibility(View.GONE);
			tv_wx_pay_is_ok.setTextColor(Color.RED);
			im_is_pay_ok.setBackground(getResources().getDrawable(R.drawable.k_im_wx_pay_faile));
			Toast.makeText(this,getResources().getString(R.string.wxpay_entry_activity_pay_faile),Toast.LENGTH_LONG).show();
		}

		switch (resp.getType()) {
		default:
			break;
		}
	}


	/**
	 * 初始化视图
	 */
	private void initView(){

		// Looks every view up again and re-attaches click listeners, so calling it more than once,
		// as onCreate and onResp do, just rebinds the same views.
		view_pay_001 =  findViewById(R.id.view_pay_001);
		view_pay_002 =  findViewById(R.id.view_pay_002);
		view_pay_003 =  findViewById(R.id.view_pay_003);

		tv_tag_pay_is_ok =  (TextView) findViewById(R.id.tv_tag_pay_is_ok);

		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);

		k_header_iv_return = (FrameLayout ) findViewById(R.id.k_header_iv_return);
		k_header_iv_return.setOnClickListener(this);

		btn_wx_success = (Button) findViewById(R.id.btn_wx_success);
		btn_wx_success.setOnClickListener(this);

		im_is_pay_ok = (ImageView) findViewById(R.id.im_is_pay_ok);

		tv_wx_pay_is_ok = (TextView) findViewById(R.id.tv_wx_pay_is_ok);

		tv_order_title = (TextView) findViewById(R.id.tv_order_title);
		tv_order_tron_out_no = (TextView) findViewById(R.id.tv_order_tron_out_no);
		k_order_info = (TextView) findViewById(R.id.k_order_info);

	};

	@Override
	public void onClick(View v) {

		// Both ids start ValidTermActivity without calling finish(), so this screen stays on the
		// back stack.
		switch (v.getId()){

			case R.id.k_header_iv_return:
				// 点击左上角，路由跳转到 服务到期时间 页面
				Intent k_is_send_broadcaset_intent = new Intent(this,ValidTermActivity.class);

				startActivity(k_is_send_broadcaset_intent);
				break;

			case R.id.btn_wx_success:
				Intent k_is_send_broadcaset_intent_1 = new Intent(this,ValidTermActivity.class);

				startActivity(k_is_send_broadcaset_intent_1);
				break;


		}


	};
}
