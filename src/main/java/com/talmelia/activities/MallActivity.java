/*
 * Shows a shopping screen with a rotating three-slot banner pager and five fixed product images,
 * each opening a web address from a server response. On every resume, refreshData fetches the mall
 * info off the main thread; parseJsonData fills advertiseList and the imageUrl/advertisementUrl
 * fields, and notifyDataSetChanged pushes them into the pager and image views. The handler then
 * advances the banner on a timer while the activity is resumed, and onPause stops it. Clicks on
 * banners and product images log an analytics event and open the matching address with
 * ACTION_VIEW.
 */
package com.talmelia.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.fragment.tips.MyViewPager;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MallActivity extends CommonActivity implements View.OnClickListener {
	
	/**
	 * Banner pager; its pages come from advertiseList through AdvertisementAdapter, and the
	 * handler advances it.
	 */
	private MyViewPager vp_top_ad;
	
	private ImageView iv_device_1_2;
	private ImageView iv_device_1_4;
	private ImageView iv_device_2;
	private ImageView iv_medicine;
	private ImageView iv_nutrition;
	
	/**
	 * Image addresses for the five fixed product slots, set only by parseJsonData and read by
	 * notifyDataSetChanged.
	 */
	private String imageUrl4;
	private String imageUrl5;
	private String imageUrl6;
	private String imageUrl7;
	private String imageUrl8;
	
	/**
	 * Click targets for the same five slots, matched in onClick (4 to iv_device_2, 5 to
	 * iv_device_1_4, 6 to iv_device_1_2, 7 to iv_medicine, 8 to iv_nutrition).
	 */
	private String advertisementUrl4;
	private String advertisementUrl5;
	private String advertisementUrl6;
	private String advertisementUrl7;
	private String advertisementUrl8;
	
	/**
	 * Holds either the three parsed banners or one empty placeholder, so the pager never has zero
	 * pages after the first refresh.
	 */
	private List<AdvertiseBean> advertiseList = new ArrayList<AdvertiseBean>();
	
	private AdvertisementAdapter advertisementAdapter;
	
	private static final int NEXT_PAGE = 1;
	private static final long DELAYMILLIS = 3500;
	
	/**
	 * True between onResume and onPause; keeps a fetch that finishes after onPause from starting
	 * the banner timer.
	 */
	private boolean resumed;
	
	/**
	 * Banner timer: each NEXT_PAGE moves to the next page modulo 3, then posts the next NEXT_PAGE
	 * after DELAYMILLIS.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == NEXT_PAGE) {
				int nextPage = (vp_top_ad.getCurrentItem() + 1) % 3;
				vp_top_ad.setCurrentItem(nextPage);
				// Clearing pending messages before reposting means extra NEXT_PAGE sends from
				// repeated refreshes collapse into a single timed chain.
				handler.removeMessages(NEXT_PAGE);
				handler.sendEmptyMessageDelayed(NEXT_PAGE, DELAYMILLIS);
			}
		};
	};
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_mall);
		initViews();
	}

	private View k_header_iv_return;
	private TextView tv_title;
	private void initViews() {
		k_header_iv_return = findViewById(R.id.k_header_iv_return);
		
		tv_title = (TextView)findViewById(R.id.k_header_tv_title);
		tv_title.setText("商城");
		tv_title.setVisibility(View.VISIBLE);
		
		vp_top_ad = (MyViewPager) findViewById(R.id.vp_top_ad);
		
		iv_device_2 = (ImageView) findViewById(R.id.iv_device_2);
		iv_device_1_4 = (ImageView) findViewById(R.id.iv_device_1_4);
		iv_device_1_2 = (ImageView) findViewById(R.id.iv_device_1_2);
		iv_medicine = (ImageView) findViewById(R.id.iv_medicine);
		iv_nutrition = (ImageView) findViewById(R.id.iv_nutrition);
		
		// Slot heights come from the full display height, so the layout scales with the screen,
		// not with the parent view.
		int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		int height = displayHeight;
		
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_device_2.getLayoutParams();
		// For a 1280 px tall display this gives 355 px for the large device image.
		params.height = (int) (height * 0.27734375);
		iv_device_2.setLayoutParams(params);
		
		// the two small images share the large one's height, minus an 8dp gap
		int halfHeight = (int) ((params.height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())) / 2f);
		
		params = (LinearLayout.LayoutParams) iv_device_1_2.getLayoutParams();
		params.height = halfHeight;
		iv_device_1_2.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) iv_device_1_4.getLayoutParams();
		params.height = halfHeight;
		iv_device_1_4.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) iv_medicine.getLayoutParams();
		params.height = (int) (height * 0.140625);
		iv_medicine.setLayoutParams(params);
		// iv_nutrition is given the same LayoutParams object as iv_medicine, so both get the
		// height set here (180 px on a 1280 px display).
		iv_nutrition.setLayoutParams(params);
		
		
		
		setListeners();
	}
	
	private void setListeners() {
		
		iv_device_2.setOnClickListener(this);
		iv_device_1_4.setOnClickListener(this);
		iv_device_1_2.setOnClickListener(this);
		iv_medicine.setOnClickListener(this);
		iv_nutrition.setOnClickListener(this);
		
		k_header_iv_return.setOnClickListener(this);
	}

	/**
	 * Runs the download in doInBackground and all list and view updates in onPostExecute on the
	 * main thread; a failed request returns null.
	 */
	private void refreshData() {
		new AsyncTask<String, String, JSONObject>() {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				
				if (NetUtils.isSuccessful(result)) {
					parseJsonData(result);
				}
				// When nothing has ever been parsed, one placeholder bean with null fields makes
				// the pager show a single default image.
				if (advertiseList.size() == 0) {
					advertiseList.add(new AdvertiseBean());
				}
				notifyDataSetChanged();
			}
			
			
			@Override
			protected JSONObject doInBackground(String... params) {
				String url = NetUtils.getServiceUrl(MallActivity.this, R.string.get_mall_info_url, true);
				try {
					return Util.getContent(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute("");
	}
	
	/**
	 * Creates the adapter on first use and notifies it afterwards, resets to page 0, loads the
	 * five product images, and starts the timer.
	 */
	protected void notifyDataSetChanged() {
		if (advertisementAdapter == null) {
			advertisementAdapter = new AdvertisementAdapter();
			vp_top_ad.setAdapter(advertisementAdapter);
		} else {
			advertisementAdapter.notifyDataSetChanged();
		}
		// This reset runs on every refresh, which follows every resume, so the banner restarts
		// from the first page.
		vp_top_ad.setCurrentItem(0);
		
		// 加载底部五个商品图片
		Util.getImageLoader(imageUrl4, iv_device_2, R.drawable.mall_device_2_default);
		Util.getImageLoader(imageUrl5, iv_device_1_4, R.drawable.mall_device_1_4_default);
		
		Util.getImageLoader(imageUrl6, iv_device_1_2, R.drawable.mall_device_1_2_default);
		Util.getImageLoader(imageUrl7, iv_medicine, R.drawable.mall_medicine_default);
		Util.getImageLoader(imageUrl8, iv_nutrition, R.drawable.mall_nutrition_default);
		
		// A single placeholder page never rotates; with three pages the first NEXT_PAGE fires at
		// once, moving from page 0 to page 1 right away.
		if (resumed && advertisementAdapter != null && advertisementAdapter.getCount() > 1) {
			handler.sendEmptyMessage(NEXT_PAGE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing queued NEXT_PAGE messages stops the rotation while the activity is not visible.
		resumed = false;
		handler.removeMessages(NEXT_PAGE);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Data is fetched again on each resume, not just once in onCreate.
		refreshData();
	}

	
	/**
	 * Reads only the "mallInfo" object; when it is missing, advertiseList and the slot fields keep
	 * their previous values.
	 */
	protected void parseJsonData(JSONObject result) {
		JSONObject mallInfoObj = result.optJSONObject("mallInfo");
		if (mallInfoObj != null) {
			AdvertiseBean bean1 = new AdvertiseBean();
			AdvertiseBean bean2 = new AdvertiseBean();
			AdvertiseBean bean3 = new AdvertiseBean();
			bean1.imageUrl = mallInfoObj.optString("imageUrl1");
			bean1.adUrl = mallInfoObj.optString("advertisementUrl1");
			bean1.title = mallInfoObj.optString("title1");
			
			bean2.imageUrl = mallInfoObj.optString("imageUrl2");
			bean2.adUrl = mallInfoObj.optString("advertisementUrl2");
			bean2.title = mallInfoObj.optString("title2");
			
			bean3.imageUrl = mallInfoObj.optString("imageUrl3");
			bean3.adUrl = mallInfoObj.optString("advertisementUrl3");
			bean3.title = mallInfoObj.optString("title3");
			
			// The list is replaced as a whole, so it always holds exactly three beans after a
			// successful parse; optString turns missing keys into empty strings.
			advertiseList.clear();
			advertiseList.add(bean1);
			advertiseList.add(bean2);
			advertiseList.add(bean3);
			
			
			// 底部五个
			imageUrl4 = mallInfoObj.optString("imageUrl4");
			advertisementUrl4 = mallInfoObj.optString("advertisementUrl4");
			
			imageUrl5 = mallInfoObj.optString("imageUrl5");
			advertisementUrl5 = mallInfoObj.optString("advertisementUrl5");
			imageUrl6 = mallInfoObj.optString("imageUrl6");
			advertisementUrl6 = mallInfoObj.optString("advertisementUrl6");
			imageUrl7 = mallInfoObj.optString("imageUrl7");
			advertisementUrl7 = mallInfoObj.optString("advertisementUrl7");
			imageUrl8 = mallInfoObj.optString("imageUrl8");
			advertisementUrl8 = mallInfoObj.optString("advertisementUrl8");
		}
	}
	
	
	private class AdvertisementAdapter extends PagerAdapter {

		/**
		 * Builds a page from the bean at position; a bean with an empty image address shows the
		 * default image and gets no title or click handler.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(MallActivity.this, R.layout.mall_advertise_viewpager_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_advertise_image);
			TextView tv = (TextView) view.findViewById(R.id.tv_title);
			final AdvertiseBean bean = advertiseList.get(position);
			
			if (!TextUtils.isEmpty(bean.imageUrl)) {
				tv.setText(bean.title);
				Util.getImageLoader(bean.imageUrl, imageView, R.drawable.mall_top_default);
				view.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AnalyticsFactory.getAnalyser().onEvent(MallActivity.this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MARQUEE_ADVERTISEMENT));
						if (!TextUtils.isEmpty(bean.adUrl)) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.adUrl));
							// Starting only when an activity resolves the intent avoids an
							// exception for addresses no installed app can open.
							if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
								startActivity(intent);
							}
						}
					}
				});
			} else {
				imageView.setImageResource(R.drawable.mall_top_default);
			}
			
			// The page is added to the container here and removed again in destroyItem, paired
			// through the returned view.
			container.addView(view, 0);
			
			return view;
		}

		@Override
		public int getCount() {
			return advertiseList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view == object;
		}
		
	}
	/**
	 * Banner entry with the image address, the click target address and the caption text.
	 */
	private class AdvertiseBean {
		public String imageUrl;
		public String adUrl;
		public String title;
	}


	/**
	 * Each product case logs its analytics event before checking the address, so the event is
	 * recorded even when nothing opens; the three device images share one event type.
	 */
	@Override
	public void onClick(View v) {
		System.out.println("!!!!!!!!!");
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			onBackPressed();
			break;
		
		case R.id.iv_device_2:
			AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MALL_DEVICE));
			if (!TextUtils.isEmpty(advertisementUrl4)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl4));
				if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
			
		case R.id.iv_device_1_4:
			AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MALL_DEVICE));
			if (!TextUtils.isEmpty(advertisementUrl5)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl5));
				if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
			
		case R.id.iv_device_1_2:
			AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MALL_DEVICE));
			if (!TextUtils.isEmpty(advertisementUrl6)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl6));
				if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
			
		case R.id.iv_medicine:
			AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MALL_MEDICINE));
			if (!TextUtils.isEmpty(advertisementUrl7)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl7));
				if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
		
		case R.id.iv_nutrition:
			AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MALL_NUTRITION));
			if (!TextUtils.isEmpty(advertisementUrl8)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl8));
				if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

}
