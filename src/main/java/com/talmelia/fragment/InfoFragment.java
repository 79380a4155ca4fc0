/*
 * A health-tips screen fragment that shows the newest tips in an auto-advancing picture carousel
 * above a pull-to-refresh list of the rest, both read from one shared LinkedList. On being shown
 * it reloads that list from the local database and asks the server for page 1. Pulling down asks
 * for tips newer than the last request time and puts them at the front; pulling up asks for the
 * page after the last item's page and appends. Each GetDataTask fetches JSON off the main thread
 * and posts the result to the handler, which parses it, skips tips already stored, saves new ones
 * and refreshes both adapters. The same handler drives the carousel timer, which is started and
 * stopped with visibility and lifecycle.
 */
package com.talmelia.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.HealthTipsBean;
import com.talmelia.db.DBManager;
import com.talmelia.fragment.tips.HealthTipsDetailActivity;
import com.talmelia.fragment.tips.MyViewPager;
import com.talmelia.fragment.tips.ScreenUtils;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;
import com.talmelia.utils.Util;
import com.talmelia.utils.refresh.PullToRefreshBase;
import com.talmelia.utils.refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, refresh and list-item listener; the header back button, the
 * list's pull gestures and row taps all come back to methods below.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "InflateParams" })
public class InfoFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private ImageView k_top_left_btn; // 返回按钮
	private TextView k_top_center_title; // 标题栏
	private ListView mListView;
	private Context _context;
	
	private DBManager dbManager;
	// Formats request times and the last-updated label; the pattern keeps a space between date and
	// time, which obtainHealthTipsUrl escapes.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// Static, so it is shared by every instance; it holds the time of the previous request and is
	// sent as the refresh time on the next pull-down.
	public static String currentRefeshTime;
	
	// The values 1, 2 and 3 serve both as handler message codes and as the refresh status passed
	// through GetDataTask into HanderData.
	private final int PULL_UP_TO_REFRESH_OK = 1;
	private final int NEXT_PAGE = 2;
	private final int PULL_DOWN_TO_REFRESH_OK = 3;
	
	// The first num tips of the list fill the carousel and the list view shows the ones after
	// them.
	private int num = 3;// 轮播图个数
	private MyViewPagerAdapter viewPagerAdapter;// 轮播图
	private MyViewPager viewPager;
	private PopularRouteAdapter popularRouteAdapter;
	private List<View> viewIndicatiors;
	private static boolean ifItemInfo;
	private LinearLayout viewPagerIndicatorLayout;

	private PullToRefreshListView pullToRefreshListView;

	// Milliseconds between automatic carousel steps.
	private int autoTime = 3500;
	private ViewStub vStub = null;
	// True until the loading stub has been inflated once; a ViewStub can be inflated only a single
	// time.
	private boolean isInflate = true;
	private LinkedList<HealthTipsBean> healthTipsList = null;
	// 0 for a reload on showing, 1 for pull-down and 2 for pull-up; HanderData uses it to choose
	// where new tips go.
	private int refreshstatus = 0;
	private View convertView;
	
	
	// _context must be set before findViewById runs, because MyViewPagerAdapter's constructor
	// builds its inflater from it.
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.k_activity_health_tips2, null);
		super.onCreate(savedInstanceState);
		_context = this.getActivity();
		findViewById(view);
		return view;
	}
	
	// On showing, the list is replaced by the stored tips so the screen has content before the
	// network answers, then page 1 is requested afresh; on hiding, the carousel timer is stopped.
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (!hidden){//显示
			// Created here on first showing; HanderData and onItemClick use it to check, store and
			// update tips.
			if (dbManager==null)
				dbManager = new DBManager(_context);
			
			if (healthTipsList==null)
				healthTipsList = new LinkedList<HealthTipsBean>();
			
			// Both adapters read the healthTipsList field directly, so assigning the queried list
			// is enough for them to see it once notified.
			healthTipsList = dbManager.queryHealthTips();
				viewPagerAdapter.notifyDataSetChanged();
				popularRouteAdapter.notifyDataSetChanged();
			// A reload starts over from page 1 with status 0, so HanderData appends any tips not
			// already stored.
			pageNum = 1;
			refreshstatus = 0;
			SharedPreferencesUtil.saveHealthTipsPage(_context, pageNum);
			if(getNetworkAvailable(_context)){
				new GetDataTask(pageNum, refreshstatus, null).execute();
				long currentTime=System.currentTimeMillis();
				Date currentDate=new Date(currentTime);
				// Stamped after the request starts, so the next pull-down asks for tips newer than
				// this moment.
				currentRefeshTime=sdf.format(currentDate);
			}else{
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}
			// Removing before sending keeps a single pending NEXT_PAGE, so the carousel never
			// steps twice per interval.
			if(handler != null){
				handler.removeMessages(NEXT_PAGE);
				handler.sendEmptyMessageDelayed(NEXT_PAGE, autoTime);
			}
		}
		else{//隐藏
			if(handler != null)
				handler.removeMessages(NEXT_PAGE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(handler != null){
			if(!isHidden()){
				// Only a visible fragment restarts the timer; a hidden one waits for
				// onHiddenChanged.
				handler.removeMessages(NEXT_PAGE);
				handler.sendEmptyMessageDelayed(NEXT_PAGE, autoTime);
			}
		}
		
	}
	// Returns whether a network is usable and shows an error toast when it is not; any exception
	// while asking is logged and counts as no network.
	public static boolean getNetworkAvailable(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				// A network counts if it reports available, or if it is connected with state
				// CONNECTED.
				result = networkInfo != null
						&& (networkInfo.isAvailable() || (networkInfo
								.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED));
				// On mobile data the switch-to-WLAN dialog is shown only while the application
				// flag is set, and the flag is cleared first so it appears once.
				if ((result)
						&& (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
					if (KApplication.getSharedApplication()
							.isNotifyMobileNet()) {
						KApplication.getSharedApplication()
								.setNotifyMobileNet(false);
						showNetConfigTip(context);
					}
				}
			}
		} catch (Exception e) {
			KLog.v("NETWORK", "获取网络状态失败!" + e.toString());
		}
		if (!result) {
			Toast.makeText(context, R.string.neterror, Toast.LENGTH_LONG).show();
		}
		return result;
	}

	// Offers to open the system settings; the positive button picks the settings screen by
	// platform level and the negative one just closes the dialog.
	private static void showNetConfigTip(final Context context) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle("网络设置");
		builder.setMessage("您正在使用2G/3G网络,是否需要切换到WIFI?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Above API level 10 the general settings screen is opened, otherwise the wireless
				// settings screen.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					context.startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				} else {
					context.startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}
	
	// Wires up every view: the header button, the pull-to-refresh list, the carousel with its
	// indicators as the list header, the row adapter and the loading stub, and starts the carousel
	// timer.
	@SuppressLint("InflateParams")
	private void findViewById(View v) {
		
		View headerView = LayoutInflater.from(_context).inflate(
				R.layout.k_common_header, null);
		k_top_left_btn = (ImageView) headerView
				.findViewById(R.id.k_header_iv_return);
		k_top_left_btn.setImageResource(R.drawable.k_btn_back_selector);
		k_top_left_btn.setOnClickListener(this);
		k_top_center_title = (TextView) headerView
				.findViewById(R.id.k_header_tv_title);
		k_top_center_title.setText(getResources().getString(
				R.string.k_health_tips));

		healthTipsList = new LinkedList<HealthTipsBean>();

		pullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pullToRefreshListView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullLoadEnabled(true);
		// Scroll loading lets reaching the list end trigger onPullUpToRefresh as well as an
		// explicit pull.
		pullToRefreshListView.setScrollLoadEnabled(true);
		
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.color.gray_one));
		mListView.setDividerHeight(1);
		convertView = LayoutInflater.from(getActivity()).inflate(
				R.layout.scroll_main2, null);
		viewPager = (MyViewPager) convertView
				.findViewById(R.id.home_viewpager);
		
		// The adapter reads healthTipsList, which must already exist, so it is created above.
		viewPagerAdapter = new MyViewPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		MyPagerChangeListener listener = new MyPagerChangeListener();
		
		viewPager.setOnPageChangeListener(listener);

		initViewPagerIndicatiors();
		
		// Called by hand to mark indicator 0 blue; it must follow initViewPagerIndicatiors because
		// it indexes the indicator list.
		listener.onPageSelected(viewPager.getCurrentItem());
		
		// The header is added before setAdapter, as older ListView versions require, and is not
		// selectable, so taps on it never reach onItemClick.
		mListView.addHeaderView(convertView, null, false);
		popularRouteAdapter = new PopularRouteAdapter();
		mListView.setAdapter(popularRouteAdapter);

		mListView.setOnItemClickListener(this);
		vStub = (ViewStub) v.findViewById(R.id.stub_load);
		// First carousel step after autoTime milliseconds; each NEXT_PAGE then schedules the next.
		handler.sendEmptyMessageDelayed(NEXT_PAGE, autoTime);// 适当延迟
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("tipPause()");
		handler.removeMessages(NEXT_PAGE);
	}

	// Builds num equal-width bars 2dp high, all gray; every bar but the last gets a 2dp right
	// margin so the gaps stay even.
	private void initViewPagerIndicatiors() {
		viewPagerIndicatorLayout = (LinearLayout) convertView
				.findViewById(R.id.home_viewpager_indicator_layout);
		viewIndicatiors = new ArrayList<View>();

		for (int i = 0; i < num; i++) {
			View v = new View(getActivity());
			viewIndicatiors.add(v);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					ScreenUtils.dp2px(getActivity(), 2.0F), 1.0F);
			if (i != num - 1) {
				params.setMargins(0, 0, ScreenUtils.dp2px(getActivity(), 2.0F), 0);
			}
			v.setLayoutParams(params);
			v.setBackgroundResource(R.drawable.viewpager_indicatior_gray);
			viewPagerIndicatorLayout.addView(v);
		}
	}

	// Page last marked blue, so onPageSelected can turn it gray again.
	private int oldPosition;

	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The modulo keeps indices within 0..num-1; for example, moving from page 2 to page 0
			// grays bar 2 and colors bar 0.
			viewIndicatiors.get(oldPosition % num).setBackgroundResource(
					R.drawable.viewpager_indicatior_gray);
			viewIndicatiors.get(position % num).setBackgroundResource(
					R.drawable.viewpager_indicatior_bule);
			oldPosition = position;
		}
	}

	// Pages are the first tips of healthTipsList; instantiateItem inflates one view per position
	// and destroyItem removes it from the container.
	private class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Number of pages still to be reported as changed after the last notifyDataSetChanged.
		 */
		private int mChildCount = 0;
		private LayoutInflater inflater;

		public MyViewPagerAdapter() {
			inflater = LayoutInflater.from(_context);
		}

		/**
		 * Records the page count so the following getItemPosition calls can force each live page
		 * to be rebuilt.
		 */
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		/**
		 * ViewPager asks this for each live page on a data change; returning POSITION_NONE for the
		 * first mChildCount calls makes it destroy and re-instantiate them, so new titles and
		 * images show.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		/**
		 * Caps the carousel at num pages: 9 tips give 3 pages, 2 tips give 2, an empty list gives
		 * none.
		 */
		@Override
		public int getCount() {
			if (healthTipsList.size() > 0) {
				return (healthTipsList.size() > num) ? num : healthTipsList
						.size();
			} else {
				return 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.home_viewpager_item, null);
			TextView textView = (TextView) view.findViewById(R.id.viewpager_title);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.viewpager_item_imageview);

			if (healthTipsList.size() > 0) {
				// Tapping the image opens the detail screen with this tip serialized in a bundle
				// under the same keys onItemClick uses.
				final HealthTipsBean htb = healthTipsList.get(position);
				if (htb != null) {
					textView.setText(htb.getTitle());
					Util.getImageLoader(htb.getHeaderImage(), imageView,
							R.drawable.about_logo);
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("healthTipsBean", htb);
							intent.putExtra("TipsBean", bundle);
							intent.setClass(_context, HealthTipsDetailActivity.class);
							intent.putExtra("from_page_qualified_class_name",
									HostFragmentActivity.class.getName());
							startActivity(intent);
						}
					});
				}
			}
			((ViewPager) container).addView(view, 0);
			return view;
		}
	}

	private void setLastUpdateTime() {

		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshListView.setLastUpdatedLabel(text);
	}

	// A zero time gives an empty label instead of a formatted date.
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return sdf.format(new Date(time));
	}

	// Builds the list request: the server template filled with the server address, then the token
	// (empty when null), the page number, a page size of 9 and category 1.
	public String obtainHealthTipsUrl(int pageNo,String refreshTime) {
		String token = LoginUtil.getToken();
		String ip = NetUtils.getServerUrl(getActivity());
		String url_common =String.format(getResources().getString(R.string.obtain_health_tips_url_v2),ip);
		// The refresh time is appended only for pull-down requests, with its space escaped as %20
		// so the query string stays valid.
		String url = refreshTime!=null?(url_common+(token==null?"":token)+"&pageNo="+pageNo+"&pageSize=9&categoryID=1&refreshTime="+refreshTime.replace(" ", "%20")):
			(url_common+(token==null?"":token)+"&pageNo="+pageNo+"&pageSize=9&categoryID=1");
		return url;

	}

	// Page most recently requested; HanderData stamps it on every parsed tip.
	private int pageNum = 1;

	// Requests page 1 newer than the previous request time with status 1, which HanderData puts at
	// the front; without a network the refresh indicators are simply closed.
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (getNetworkAvailable(_context)) {
			pageNum = 1;
			refreshstatus = PULL_UP_TO_REFRESH_OK;
			new GetDataTask(pageNum, refreshstatus,currentRefeshTime).execute();
			// GetDataTask has already captured the old time in its constructor, so overwriting the
			// field only affects the next pull-down.
			currentRefeshTime=sdf.format(new Date(System.currentTimeMillis()));
		} else {
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
		}
	}

	// Asks for the page after the one recorded on the last tip, with status 2, so HanderData
	// appends the results.
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A null list returns without closing the refresh indicators.
		if(healthTipsList==null){
			return;
		}
		// 列表为空时没有可接续的页码
		if(healthTipsList.isEmpty()){
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			return;
		}
		
		// Example: if the last tip was stored from page 2, page 3 is requested.
		pageNum = healthTipsList.getLast().getPageNo();
		if (getNetworkAvailable(_context)) {
			pageNum = pageNum + 1;
			refreshstatus = 2;
			new GetDataTask(pageNum, refreshstatus,null).execute();
		} else {
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
		}
	}

	// Fetches one page; the parsed result goes to the handler as a message rather than through
	// onPostExecute, and the return value is always null.
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private int page;
		private int status;
		private String refeshTime;
		public GetDataTask(int page,int status,String refeshTime){
			this.page= page;
			this.status = status;
			this.refeshTime = refeshTime;
		}
		
		@Override
		protected void onPreExecute() {
			// Only page-1 requests show the loading stub; appending further pages keeps the list
			// visible.
			if (page == 1) {
				// The first time the stub is inflated; afterwards setVisibility on the stub
				// applies to the view it inflated.
				if (isInflate) {
					vStub.inflate();
					isInflate = false;
				} else {
					vStub.setVisibility(View.VISIBLE);
				}
			}

			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			
			JSONObject result = null;
			try {
				// Runs on the background thread; if the request throws, result stays null and the
				// message becomes LOADING_ERROR when NetUtils.isSuccessful rejects it.
				result = JsonUtil.getContent(obtainHealthTipsUrl(page,refeshTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Message msg = Message.obtain();
			msg.obj = result;
			// arg1 carries the refresh status so HanderData knows where to place new tips.
			msg.arg1 = status;
			
			// Only a successful page is saved as the current page in shared preferences.
			if (NetUtils.isSuccessful(result)) {// 加载成功
				msg.what = LOADING_OK;
				SharedPreferencesUtil.saveHealthTipsPage(_context,
						page);
			} else {// 加载失败
				msg.what = LOADING_ERROR;
			}
			
			// Hands the result to the handler so parsing and view updates happen on the handler's
			// thread instead of the background one.
			handler.sendMessage(msg);
			return null;
		}

		/**
		 * Updates the last-updated label after every fetch, successful or not.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	// These codes differ from 1, 2 and 3, so they cannot collide with the other messages in the
	// same switch.
	private static final int LOADING_OK = 201314;
	private static final int LOADING_ERROR = 402628;

	// Bound to the looper of the thread that constructs the fragment; it receives fetch results
	// and the carousel's NEXT_PAGE ticks.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOADING_OK:

				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				KLog.d("ZDY", "加载成功！");
				vStub.setVisibility(View.GONE);
				HanderData((JSONObject) msg.obj,msg.arg1);
				break;
			case LOADING_ERROR:
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				vStub.setVisibility(View.GONE);
				// After the screen was left there is no activity to show the toast in.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "数据加载失败，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case NEXT_PAGE:

				int current = 0;
				// Steps through pages 0, 1, 2 and back to 0.
				if (viewPager.getCurrentItem() == 2) {
					current = 0;
				} else {
					current = viewPager.getCurrentItem() + 1;
				}
				viewPager.setCurrentItem(current);
				// The next tick is rescheduled here, so the carousel keeps running until a pause
				// or hide removes NEXT_PAGE.
				handler.removeMessages(NEXT_PAGE);
				handler.sendEmptyMessageDelayed(NEXT_PAGE, autoTime);

				break;
			case PULL_UP_TO_REFRESH_OK:
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				break;
			case PULL_DOWN_TO_REFRESH_OK:
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				// 继续执行 default，其余消息同样结束刷新状态
			default:
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				break;
			}
		}

		// Turns the posts array into tips, keeps only ids not yet in the database, places them by
		// status, stores them and refreshes both adapters.
		private void HanderData(JSONObject body,int status) {
			
			// For pull-up the page number is saved again from pageNum.
			if(status == 2){
				SharedPreferencesUtil.saveHealthTipsPage(_context, pageNum);
			}
			
			JSONArray postsArray = JsonUtil.getJSONArrayInJSON(body, "posts");

			if (postsArray != null && postsArray.length() > 0) {

				for (int i = 0; i < postsArray.length(); i++) {

					HealthTipsBean bean = new HealthTipsBean();
					JSONObject jsonObject = null;
					try {
						jsonObject = postsArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					int id = JsonUtil.getIntValueInJSON(jsonObject, "id");
					bean.setId(id);
					// The page number stamped here is what onPullUpToRefresh later reads from the
					// last tip to choose the next page.
					bean.setPageNo(pageNum);
					bean.setTitle(JsonUtil.getStringValueInJSON(jsonObject,
							"title"));
					bean.setSource(JsonUtil.getStringValueInJSON(jsonObject,
							"source"));
					bean.setHeaderImage(JsonUtil.getStringValueInJSON(
							jsonObject, "headerImage"));
					bean.setTipTime(JsonUtil.getStringValueInJSON(jsonObject, "tipTime"));
					bean.setInMyFav(JsonUtil.getBooleanValueInJSON(jsonObject, "inMyFav"));
					
					// Tips already stored are skipped, so a reload on showing does not duplicate
					// the ones loaded from the database.
					if(!dbManager.healthTipsIsExist(id)){
						
						// Adding each new tip at the front reverses the batch: posts a, b, c end
						// up as c, b, a before the older tips.
						if(status == PULL_UP_TO_REFRESH_OK)
							healthTipsList.addFirst(bean);
						else if(status == 2)
							healthTipsList.addLast(bean);
						else
							healthTipsList.add(bean);

						long ret = dbManager.insertHealthTips(bean);
						if (ret > 0) {
							KLog.d("ZDY", "数据保存成功！");
						} else {
							KLog.d("ZDY", "数据保存失败！");
						}
					}else{
						if(status == PULL_UP_TO_REFRESH_OK)
							Toast.makeText(_context, "暂无更新！", Toast.LENGTH_SHORT).show();
						else if(status == 2)
							Toast.makeText(_context, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_SHORT).show();
					}
				}
				
				// Both adapters read the same list, so both are told: the carousel for its first
				// num tips, the list for the rest.
				viewPagerAdapter.notifyDataSetChanged();
				popularRouteAdapter.notifyDataSetChanged();
				
			}else{
				// An empty or missing posts array only gives feedback for pulls; a reload with
				// status 0 stays silent.
				if(status == PULL_UP_TO_REFRESH_OK)
					Toast.makeText(_context, "暂无更新！", Toast.LENGTH_SHORT).show();
				else if(status == 2)
					Toast.makeText(_context, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Holds a row's child views in its tag so recycled rows skip the lookups.
	private static class ViewHolder {

		ImageView imageView;
		TextView concent;
		TextView tab;
	}

	// Shows the tips after the carousel; positions are shifted by num whenever the list is longer
	// than num.
	@SuppressLint("InflateParams")
	private class PopularRouteAdapter extends BaseAdapter {

		public PopularRouteAdapter() {
		}

		/**
		 * Example: with 9 tips the carousel takes 3 and 6 rows are shown; with num or fewer tips
		 * every tip is shown here too.
		 */
		@Override
		public int getCount() {

			if (healthTipsList.size() > 0) {
				return (healthTipsList.size() > num) ? (healthTipsList.size() - num)
						: healthTipsList.size();
			} else {
				return 0;
			}
		}

		/**
		 * Position 0 maps to tip num when the list is longer than num, otherwise to tip 0,
		 * matching getCount and getView.
		 */
		@Override
		public Object getItem(int position) {
			if (healthTipsList.size() > 0) {
				return (healthTipsList.size() > num) ? healthTipsList
						.get(position + num) : healthTipsList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(_context).inflate(
						R.layout.home_popular_route_listview_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_imageView);
				holder.concent = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.tab = (TextView) convertView.findViewById(R.id.item_tab);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HealthTipsBean healthTipsBean = null;
			if (healthTipsList.size() > 0) {
				healthTipsBean = (healthTipsList.size() > num)?healthTipsList.get(position + num):healthTipsList.get(position);
			}

			if (healthTipsBean != null) {
				// Tips marked read show in light gray, unread ones in dark gray.
				if(healthTipsBean.isRead()){
					holder.concent.setTextColor(Color.rgb(174, 174, 174));
				}else{
					holder.concent.setTextColor(Color.rgb(80, 80, 80));
				}
				Util.getImageLoader(healthTipsBean.getHeaderImage(),
						holder.imageView, R.drawable.about_logo);
				holder.concent.setText(healthTipsBean.getTitle());
				holder.tab.setText(healthTipsBean.getTipTime());
			}

			return convertView;
		}
	}

	// The header back button opens HostFragmentActivity.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			Intent intent = new Intent(getActivity(), HostFragmentActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter from parent wraps the row adapter together with the list header, so position
		// is mapped past the header before getItem is reached.
		final HealthTipsBean item = (HealthTipsBean) parent.getAdapter().getItem(position);
		
		// Marks the tip read in memory and in the database before opening the detail screen, so
		// the row turns gray when it is drawn again.
		item.setRead(true);
		KLog.d("ZDY", "isRead==>> "+dbManager.updateHealthTipsIsRead(item));
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("healthTipsBean", item);
		intent.putExtra("TipsBean", bundle);
		intent.setClass(_context, HealthTipsDetailActivity.class);
		intent.putExtra("from_page_qualified_class_name",
				HostFragmentActivity.class.getName());
		startActivity(intent);
	}
}
