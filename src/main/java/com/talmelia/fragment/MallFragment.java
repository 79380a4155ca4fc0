/*
 * Shows a mall screen with a banner pager above five image tiles, each tile opening its link
 * through an ACTION_VIEW intent when tapped. Tile heights are set from the screen height once the
 * view is inflated. Each time the fragment is unhidden, refreshData fetches JSON off the main
 * thread, parseJsonData fills the banner list and the tile URL fields, and notifyDataSetChanged
 * binds the pager and loads the tile images. A Handler message loop advances the banner, and it is
 * stopped on pause or hide and restarted on resume.
 */
package com.talmelia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.fragment.tips.MyViewPager;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MallFragment extends Fragment implements OnClickListener {
	private View mainView;
	private MyViewPager vp_top_ad;
	private ImageView iv_device_2, iv_device_1_4, iv_device_1_2;
	private ImageView iv_medicine, iv_nutrition;
	/**
	 * Holds one bean per banner page; the pager adapter reads this list live for its page count.
	 */
	private List<AdvertiseBean> advertiseList = new ArrayList<>();
	private String imageUrl4;
	private String advertisementUrl4;
	private String imageUrl5;
	private String advertisementUrl5;
	private String imageUrl6;
	private String advertisementUrl6;
	private String imageUrl7;
	private String advertisementUrl7;
	private String imageUrl8;
	private String advertisementUrl8;
	private AdvertisementAdapter advertisementAdapter;
	/**
	 * 3000 + 500, so each banner page stays for 3.5 seconds.
	 */
	private static final long DELAYMILLIS = 1000 * 3 + 500;
	private static final int NEXT_PAGE = 1;
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each NEXT_PAGE message moves one page forward and schedules the next one, so a
			// single message keeps the loop running until it is removed.
			if (msg.what == NEXT_PAGE) {
				int currentPageIndex = vp_top_ad.getCurrentItem();
				currentPageIndex++;
				// Wraps after the third page, matching the three beans parseJsonData adds; for
				// example, page 2 becomes 3 and then 0.
				currentPageIndex = currentPageIndex % 3;
				vp_top_ad.setCurrentItem(currentPageIndex);
				// Clearing pending messages before reposting keeps only one chain alive, even when
				// onResume and notifyDataSetChanged both post an immediate message.
				handler.removeMessages(NEXT_PAGE);
				handler.sendEmptyMessageDelayed(NEXT_PAGE, DELAYMILLIS);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.k_fragment_mall, null);
		initViews();
		return mainView;
	}

	private void initViews() {
		vp_top_ad = (MyViewPager) mainView.findViewById(R.id.vp_top_ad);
		iv_device_2 = (ImageView) mainView.findViewById(R.id.iv_device_2);
		iv_device_1_4 = (ImageView) mainView.findViewById(R.id.iv_device_1_4);
		iv_device_1_2 = (ImageView) mainView.findViewById(R.id.iv_device_1_2);
		iv_medicine = (ImageView) mainView.findViewById(R.id.iv_medicine);
		iv_nutrition = (ImageView) mainView.findViewById(R.id.iv_nutrition);

		// Image heights are scaled relative to the screen height
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		LayoutParams layoutParams = (LayoutParams) iv_device_2.getLayoutParams();
		// For example, a 1280-pixel-high screen gives 355 pixels.
		layoutParams.height = (int) (screenHeight * 0.27734375);
		iv_device_2.setLayoutParams(layoutParams);

		// The two small images share the large image's height, minus an 8dp gap
		float gapPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getActivity().getResources().getDisplayMetrics());
		// Continuing the example at density 2, the gap is 16 pixels, so (355 - 16) / 2 = 169.5,
		// which is truncated to 169.
		int halfHeight = (int) ((layoutParams.height - gapPx) / 2.0f);
		layoutParams = (LayoutParams) iv_device_1_2.getLayoutParams();
		layoutParams.height = halfHeight;
		iv_device_1_2.setLayoutParams(layoutParams);

		layoutParams = (LayoutParams) iv_device_1_4.getLayoutParams();
		layoutParams.height = halfHeight;
		iv_device_1_4.setLayoutParams(layoutParams);

		layoutParams = (LayoutParams) iv_medicine.getLayoutParams();
		// 1280 × 0.140625 = 180 pixels.
		layoutParams.height = (int) (screenHeight * 0.140625);
		iv_medicine.setLayoutParams(layoutParams);
		// Both tiles receive the same params object, so they share one height.
		iv_nutrition.setLayoutParams(layoutParams);

		setListeners();
	}

	private void setListeners() {
		iv_device_2.setOnClickListener(this);
		iv_device_1_4.setOnClickListener(this);
		iv_device_1_2.setOnClickListener(this);
		iv_medicine.setOnClickListener(this);
		iv_nutrition.setOnClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Data is fetched only when the fragment is shown again, not when the view is created.
		// Hiding it stops the banner loop.
		if (!hidden) {
			refreshData();
		} else {
			handler.removeMessages(NEXT_PAGE);
		}
	}

	private void refreshData() {
		new AsyncTask<String, String, JSONObject>() {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// If the fetch fails, json stays null. When the result is not reported as
				// successful, the previous list and URL fields are kept.
				if (NetUtils.isSuccessful(result)) {
					parseJsonData(result);
				}
				// An empty list gets one blank bean, so the pager shows a single placeholder page
				// instead of nothing. Its null imageUrl makes instantiateItem use the default
				// image.
				if (advertiseList.size() == 0) {
					advertiseList.add(new AdvertiseBean());
				}
				notifyDataSetChanged();
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				String url = NetUtils.getServiceUrl(getActivity(), R.string.get_mall_info_url, true);
				JSONObject json = null;
				try {
					json = Util.getContent(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			};
		}.execute("");
	};

	/**
	 * The adapter is created on the first call and only notified on later calls. The pager is then
	 * reset to its first page, and the five tile images are loaded from the current URL fields.
	 */
	protected void notifyDataSetChanged() {
		if (advertisementAdapter == null) {
			advertisementAdapter = new AdvertisementAdapter();
			vp_top_ad.setAdapter(advertisementAdapter);
		} else {
			advertisementAdapter.notifyDataSetChanged();
		}
		vp_top_ad.setCurrentItem(0);
		Util.getImageLoader(imageUrl4, iv_device_2, R.drawable.mall_device_2_default);
		Util.getImageLoader(imageUrl5, iv_device_1_4, R.drawable.mall_device_1_4_default);
		Util.getImageLoader(imageUrl6, iv_device_1_2, R.drawable.mall_device_1_2_default);
		Util.getImageLoader(imageUrl7, iv_medicine, R.drawable.mall_medicine_default);
		Util.getImageLoader(imageUrl8, iv_nutrition, R.drawable.mall_nutrition_default);
		// Auto-advance runs only when there is more than one page to move between, and not while
		// paused.
		if (isResumed() && advertisementAdapter != null && advertisementAdapter.getCount() > 1) {
			handler.sendEmptyMessage(NEXT_PAGE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(NEXT_PAGE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null adapter means no data has been loaded yet. In that case notifyDataSetChanged
		// starts the loop later.
		if (advertisementAdapter != null && advertisementAdapter.getCount() > 1) {
			handler.sendEmptyMessage(NEXT_PAGE);
		}
	}

	/**
	 * optString returns "" for a missing key, so a missing imageUrl gives an empty field and that
	 * page falls back to the default image. If mallInfo itself is absent, nothing is changed.
	 */
	protected void parseJsonData(JSONObject result) {
		JSONObject mallInfo = result.optJSONObject("mallInfo");
		if (mallInfo != null) {
			AdvertiseBean ad1 = new AdvertiseBean();
			AdvertiseBean ad2 = new AdvertiseBean();
			AdvertiseBean ad3 = new AdvertiseBean();
			ad1.imageUrl = mallInfo.optString("imageUrl1");
			ad1.adUrl = mallInfo.optString("advertisementUrl1");
			ad1.title = mallInfo.optString("title1");
			ad2.imageUrl = mallInfo.optString("imageUrl2");
			ad2.adUrl = mallInfo.optString("advertisementUrl2");
			ad2.title = mallInfo.optString("title2");
			ad3.imageUrl = mallInfo.optString("imageUrl3");
			ad3.adUrl = mallInfo.optString("advertisementUrl3");
			ad3.title = mallInfo.optString("title3");
			// Clearing the list first keeps it at exactly three beans across repeated refreshes.
			advertiseList.clear();
			advertiseList.add(ad1);
			advertiseList.add(ad2);
			advertiseList.add(ad3);
			imageUrl4 = mallInfo.optString("imageUrl4");
			advertisementUrl4 = mallInfo.optString("advertisementUrl4");
			imageUrl5 = mallInfo.optString("imageUrl5");
			advertisementUrl5 = mallInfo.optString("advertisementUrl5");
			imageUrl6 = mallInfo.optString("imageUrl6");
			advertisementUrl6 = mallInfo.optString("advertisementUrl6");
			imageUrl7 = mallInfo.optString("imageUrl7");
			advertisementUrl7 = mallInfo.optString("advertisementUrl7");
			imageUrl8 = mallInfo.optString("imageUrl8");
			advertisementUrl8 = mallInfo.optString("advertisementUrl8");
		}
	}

	/**
	 * Each page's key object is its own inflated view, so destroyItem and isViewFromObject work
	 * directly on that view.
	 */
	private class AdvertisementAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return advertiseList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(getActivity(), R.layout.mall_advertise_viewpager_item, null);
			ImageView iv_advertise_image = (ImageView) view.findViewById(R.id.iv_advertise_image);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			final AdvertiseBean bean = advertiseList.get(position);
			// A page with no image URL shows only the default image, with no title and no click
			// action.
			if (!TextUtils.isEmpty(bean.imageUrl)) {
				tv_title.setText(bean.title);
				Util.getImageLoader(bean.imageUrl, iv_advertise_image, R.drawable.mall_top_default);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(bean.adUrl)) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.adUrl));
							// The intent is started only when some activity can handle it, so a
							// URL that nothing can open is ignored instead of throwing.
							if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
								startActivity(intent);
							}
						}
					};
				});
			} else {
				iv_advertise_image.setImageResource(R.drawable.mall_top_default);
			}
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class AdvertiseBean {
		public String adUrl;
		public String imageUrl;
		public String title;
	}

	@Override
	public void onClick(View v) {
		System.out.println("!!!!!!!!!");
		switch (v.getId()) {
		case R.id.iv_device_2:
			if (!TextUtils.isEmpty(advertisementUrl4)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl4));
				if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_device_1_4:
			if (!TextUtils.isEmpty(advertisementUrl5)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl5));
				if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_device_1_2:
			if (!TextUtils.isEmpty(advertisementUrl6)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl6));
				if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_medicine:
			if (!TextUtils.isEmpty(advertisementUrl7)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl7));
				if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_nutrition:
			if (!TextUtils.isEmpty(advertisementUrl8)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementUrl8));
				if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}
}
