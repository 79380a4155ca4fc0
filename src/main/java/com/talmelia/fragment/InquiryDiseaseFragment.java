/*
 * Shows two pull-to-refresh question lists behind a pair of radio buttons, a newest-question list
 * and an editor-picked list, each with its own backing list, adapter, page counter and refresh
 * status. A load starts from initData or a pull callback, which calls myThread; it fetches one
 * page of JSON on a background thread and posts a Message (what 203 on success, 204 on failure) to
 * the handler, which merges the reply into that tab's list through CommunityUtil and updates the
 * adapter. Without a network, initData reads the cached page from DBManager instead. After a user
 * pull, getshowInfo compares the first or last item before and after the merge and tells the user
 * when nothing changed.
 */
package com.talmelia.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KLog;
import com.talmelia.community.CommunityDetailActivity;
import com.talmelia.community.adapter.HypertensionChoicenessAdapter;
import com.talmelia.community.adapter.HypertensionQAAdapter;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.db.DBManager;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.refresh.PullToRefreshBase;
import com.talmelia.utils.refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "InflateParams" })
public class InquiryDiseaseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RadioGroup.OnCheckedChangeListener {

	private String TAG = InquiryDiseaseFragment.class.getSimpleName();
	// One year-first pattern with seconds is shared by the refresh-time fields and the
	// last-updated label.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ViewGroup viewGroup;
	// Loading placeholder; both the 203 and 204 replies hide it, while other message types leave
	// it as is.
	private ViewStub vStub = null;
	
	private int refreshstatus = 0;//1为下拉，2为上拉
	// Same meaning as refreshstatus but for the second tab; 0 marks a first load or tab switch,
	// for which the handler takes no before/after snapshots.
	private int refreshstatusTwo = 0;
	
	// Backs the newest tab; it is replaced by whatever parseCommunityInfos returns, or by the
	// cached page when offline.
	private LinkedList<CommunityInfo> communityInfoList = null;
	private LinkedList<CommunityInfo> choicenessList = null;

	private HypertensionQAAdapter hypertensionQAAdapter;
	private HypertensionChoicenessAdapter hypertensionChoicenessAdapter;
	
	private CommunityUtil communityUtil;
	private DBManager dbManager;
	
	private View head;
	private ImageView btnBack;
	private TextView headTitle;
	private ListView mListView;
	private ListView mListView2;
	private PullToRefreshListView pullToRefreshListView;
	private PullToRefreshListView pullToRefreshListViewTwo;
	private RadioGroup radioGroup;
	private RadioButton radioBtnOne;
	private RadioButton radioBtnTwo;
	// Page requested for the first tab: reset to 1 on create, tab switch and pull-down, and
	// derived from the last item's page on pull-up.
	private int pageNum = 1;
	private int pageNumTwo = 1;

	// The 1 fields hold the first or last item's id and comment count before a reply is merged,
	// the 2 fields the same values after, and getshowInfo compares the pairs.
	private int idFirst1 = 0;
	private int idFirst2 = 0;
	private int idLast1 = 0;
	private int idLast2 = 0;
	
	private int countFirst1 = 0;
	private int countFirst2 = 0;
	private int countLast1;
	private int countLast2 = 0;
	
	// Static, so the value outlives this fragment instance; it is set only when a reply's
	// errorCode is 0.
	public static String currentRefeshTime;
	public static String currentRefeshTimeTwo;
	
	// Bound to the looper of the thread that creates the fragment; all view and list updates for
	// fetched pages happen here, not on the worker thread.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment has left its activity; returning early keeps a
			// null context away from the parser, Toast and views.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 203:
				vStub.setVisibility(View.GONE);
				JSONObject result = (JSONObject) msg.obj;
				// optInt yields 0 when the key is absent, so such a reply counts as a success for
				// the refresh timestamp below.
				int errorCode = result.optInt("errorCode");
				// myThread always stores the page, so the default of 1 only applies to messages
				// from elsewhere.
				int page = msg.getData().getInt("page", 1);
				// The reply is routed by the tab checked when the request was sent. Both tabs share
				// the same idFirst/idLast/count fields.
				if(msg.getData().getBoolean("tabOne", true)){
				// Both completion calls run whatever the pull direction, so whichever indicator is
				// spinning stops.
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				
				// Snapshot before the merge; for status 0 no snapshot is taken and the previous
				// values stay.
				if (communityInfoList != null && !communityInfoList.isEmpty()) {
					if(refreshstatus == 1){
						idFirst1 = communityInfoList.getFirst().getQuestionId();
						countFirst1 = communityInfoList.getFirst().getCommentCount();
					}else if(refreshstatus == 2){//上拉
						KLog.print("============链表数量:"+communityInfoList.size());
						idLast1 = communityInfoList.getLast().getQuestionId();
						countLast1 = communityInfoList.getLast().getCommentCount(); 
					}
				}
				
				// msg.arg1 carries the refresh status captured when the request was sent, so the
				// parser sees this request's direction even if the field has changed since.
				communityInfoList = communityUtil.parseCommunityInfos(getActivity(), result,communityInfoList, msg.arg1, page,1);//1最新问答列表数据，2编辑推荐列表数据
				
				// Snapshot after the merge; e.g. a pull-down where the first item is id 57 with 3
				// comments both before and after leaves idFirst1 == idFirst2 and countFirst1 ==
				// countFirst2.
				if (communityInfoList != null && !communityInfoList.isEmpty()) {
					if(refreshstatus == 1){
						idFirst2 = communityInfoList.getFirst().getQuestionId();
						countFirst2 = communityInfoList.getFirst().getCommentCount(); 
					}else if(refreshstatus == 2){//上拉
						idLast2 = communityInfoList.getLast().getQuestionId(); 
						countLast2 = communityInfoList.getLast().getCommentCount(); 
					}
				}
				
				hypertensionQAAdapter.setList(communityInfoList);
				// A reply with a non-zero errorCode still replaces the list but leaves the stored
				// refresh time unchanged.
				if (errorCode == 0) {
					currentRefeshTime = sdf.format(new Date(System.currentTimeMillis()));
				}
				}else{
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();
					
					if (choicenessList != null && !choicenessList.isEmpty()) {
						if(refreshstatusTwo == 1){
							idFirst1 = choicenessList.getFirst().getQuestionId();
							countFirst1 = choicenessList.getFirst().getCommentCount();
						}else if(refreshstatusTwo == 2){//上拉
							idLast1 = choicenessList.getLast().getQuestionId();
							countLast1 = choicenessList.getLast().getCommentCount(); 
						}
					}
					
					choicenessList = communityUtil.parseCommunityInfos(getActivity(), result,choicenessList, msg.arg1, page,2);//1最新问答列表数据，2编辑推荐列表数据
					
					if (choicenessList != null && !choicenessList.isEmpty()) {
						if(refreshstatusTwo == 1){
							idFirst2 = choicenessList.getFirst().getQuestionId();
							countFirst2 = choicenessList.getFirst().getCommentCount(); 
						}else if(refreshstatusTwo == 2){//上拉
							idLast2 = choicenessList.getLast().getQuestionId(); 
							countLast2 = choicenessList.getLast().getCommentCount(); 
						}
					}
					
					hypertensionChoicenessAdapter.setList(choicenessList);
					if (errorCode == 0) {
						currentRefeshTimeTwo = sdf.format(new Date(System.currentTimeMillis()));
					}
				}
				// isPullsh is true only after a user pull, so first loads and tab switches show no
				// "no update" toast.
				if(isPullsh){
					getshowInfo();
				}
				// The label goes to the tab checked now, which can differ from the tab the reply
				// belongs to.
				setLastUpdateTime();
				closeProgressDialog();
				break;
			
			// On failure the list is left untouched; only indicators, placeholder and dialog are
			// cleared before the error toast.
			case 204:
				if(radioBtnOne.isChecked()){
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				}else{
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();	
				}
				vStub.setVisibility(View.GONE);
				closeProgressDialog();
				Toast.makeText(getActivity(), "数据加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;

			// myThread sends only 203 or 204, so this branch merely stops the indicators of the
			// checked tab.
			default:
				if(radioBtnOne.isChecked()){
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				}else{
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();	
				}
				break;
			}
		}
	};
	private boolean isPullsh = false;

	public InquiryDiseaseFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root parameters are not resolved against
		// container.
		View root = LayoutInflater.from(getActivity())
				 .inflate(R.layout.k_fragment_hypertension_qa, null);
		isPullsh = false;
		// Builds views, adapters and fresh lists, and checks the first radio button, which
		// initData below reads to choose the tab.
		findViewById(root);
		//更换状态清空
		if(communityInfoList != null){
			communityInfoList.clear();
			communityInfoList = new LinkedList<CommunityInfo>();
		}
		if(choicenessList != null){
			choicenessList.clear();
			choicenessList = new LinkedList<CommunityInfo>();
		}
		// Resetting status and page makes this view's first load an initial load of page 1.
		refreshstatus = 0;
		refreshstatusTwo = 0;
		pageNum = 1;
		initData();
		return root;
	}
	
	@SuppressLint("NewApi") private void findViewById(View paramView){
		head = LayoutInflater.from(getActivity()).inflate(
				R.layout.k_common_header, null);
		communityUtil = new CommunityUtil();
		radioGroup = (RadioGroup) paramView.findViewById(R.id.radio_group_hypertension);
		radioBtnOne = (RadioButton) paramView.findViewById(R.id.btn_radio_newest_qa);
		radioBtnTwo = (RadioButton) paramView.findViewById(R.id.btn_radio_edit_choiceness);
		btnBack = (ImageView) head.findViewById(R.id.k_header_iv_return);
		headTitle = (TextView) head.findViewById(R.id.k_header_tv_title);
		headTitle.setText("问诊");
		// The header's back icon routes to onClick.
		btnBack.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		pullToRefreshListView = (PullToRefreshListView) paramView.findViewById(R.id.hypertension_listview);
		// Both lists share this fragment as refresh listener; the callbacks pick the tab from
		// radioBtnOne, not from the view passed in.
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setScrollLoadEnabled(true);
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(Color.rgb(255, 255, 255));
		vStub = (ViewStub) paramView.findViewById(R.id.k_hypertension_stub_load);
		communityInfoList = new LinkedList<CommunityInfo>();
		hypertensionQAAdapter = new HypertensionQAAdapter(getActivity());
		mListView.setAdapter(hypertensionQAAdapter);
		// Both lists report taps to onItemClick, which picks the backing list from the radio
		// state.
		mListView.setOnItemClickListener(this);
		
		pullToRefreshListViewTwo = (PullToRefreshListView) paramView.findViewById(R.id.hypertension_listview_two);
		pullToRefreshListViewTwo.setOnRefreshListener(this);
		pullToRefreshListViewTwo.setPullLoadEnabled(true);
		pullToRefreshListViewTwo.setScrollLoadEnabled(true);
		mListView2 = pullToRefreshListViewTwo.getRefreshableView();
		mListView2.setCacheColorHint(Color.rgb(255, 255, 255));
		hypertensionChoicenessAdapter = new HypertensionChoicenessAdapter(getActivity());
		choicenessList = new LinkedList<CommunityInfo>();
		mListView2.setAdapter(hypertensionChoicenessAdapter);
		mListView2.setOnItemClickListener(this);
		// The first tab starts checked; initData, the handler and the pull callbacks read this
		// state.
		radioBtnOne.setChecked(true);
		radioBtnTwo.setChecked(false);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Switches on the group's checked id rather than checkId; each branch shows one list,
		// hides the other, resets that tab's status and page, clears isPullsh and reloads, without
		// clearing the tab's existing list.
		switch (group.getCheckedRadioButtonId())   
	    {   
	    case R.id.btn_radio_newest_qa:  
	    	radioBtnOne.setChecked(true);
			radioBtnTwo.setChecked(false);
			pullToRefreshListViewTwo.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			refreshstatus = 0;
			pageNum = 1;
			isPullsh = false;
	    	initData();
	    	break;   
	    case R.id.btn_radio_edit_choiceness:  
	    	radioBtnOne.setChecked(false);
	    	radioBtnTwo.setChecked(true); 
	    	pullToRefreshListViewTwo.setVisibility(View.VISIBLE);
			pullToRefreshListView.setVisibility(View.GONE);
			refreshstatusTwo = 0;
			pageNumTwo = 1;
			isPullsh = false;
	    	initData();
	    	break;
	    
	    // Reached when the checked id matches neither button, e.g. -1 when nothing is checked; it
	    // falls back to the first list.
	    default:
	    	pullToRefreshListViewTwo.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			radioBtnOne.setChecked(true);
			break;
	    }
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			// Goes back by starting HostFragmentActivity with a plain intent, not by finishing the
			// current one.
			Intent intent = new Intent(getActivity(),HostFragmentActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	// Uses the current time rather than the reply's time.
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		if(radioBtnOne.isChecked()){
			pullToRefreshListView.setLastUpdatedLabel(text);
		}else{
			pullToRefreshListViewTwo.setLastUpdatedLabel(text);
		}
	}

	private String formatDateTime(long time) {
		// 0 yields an empty label; the only caller passes the current time, so this branch is not
		// reached from it.
		if (0 == time) {
			return "";
		}
		return sdf.format(new Date(time));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Set before the network check, so an offline pull also marks the state even though no
		// request is sent.
		isPullsh = true;
		if(radioBtnOne.isChecked()){
			if (NetUtils.getNetworkIsAvailable(getActivity())) {
				// Pull-down refetches page 1 with status 1, so the handler snapshots and compares
				// first items.
				pageNum = 1;
				refreshstatus =1;
				myThread();
			} else {
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}
		}else{
			if (NetUtils.getNetworkIsAvailable(getActivity())) {
				pageNumTwo = 1;
				refreshstatusTwo = 1;
				myThread();
			} else {
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();	
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isPullsh = true;
		if (radioBtnOne.isChecked()) {
			// Status is set before the network check, so an offline pull-up still leaves status 2.
			refreshstatus =2;
			// The next page is the last loaded item's page plus one, e.g. a last item from page 3
			// requests page 4. An empty or missing list counts as page 0, so page 1 is requested.
			pageNum = (communityInfoList == null || communityInfoList.isEmpty()) ? 0 : communityInfoList.getLast().getPageNum();
			if (NetUtils.getNetworkIsAvailable(getActivity())) {
				pageNum = pageNum + 1;
				myThread();
			} else {
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}
		} else {
			refreshstatusTwo =2;
			pageNumTwo = (choicenessList == null || choicenessList.isEmpty()) ? 0 : choicenessList.getLast().getPageNum();
			if (NetUtils.getNetworkIsAvailable(getActivity())) {
				pageNumTwo = pageNumTwo + 1;
				myThread();
			} else {
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records a generic open event, then a per-question event labelled with the question id.
		analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_all_question_open_times);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (radioBtnOne.isChecked()) {
			// position indexes the backing list directly, which relies on the adapter's rows
			// matching its order.
			CommunityInfo communityDetail = communityInfoList.get(position);
			AnalyticsFactory.getAnalyser().onEvent(getActivity().getApplicationContext(), 
					KangAnalyticsEventFactory.getSingleLabelEvent(KangAnalyticsEventFactory.SINGLE_LABEL_EVENT.COMMUNITY_SINGLE_QUESTION_OPEN_TIMES, communityDetail.getQuestionId() + ""));
			bundle.putSerializable("communityinfo", communityDetail);
		} else {
			CommunityInfo communityDetail = null;
			// An index outside the list throws, which is caught and logged, leaving
			// communityDetail null.
			try {
				if(choicenessList != null){
					communityDetail = choicenessList.get(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AnalyticsFactory.getAnalyser().onEvent(getActivity().getApplicationContext(), 
					KangAnalyticsEventFactory.getSingleLabelEvent(KangAnalyticsEventFactory.SINGLE_LABEL_EVENT.COMMUNITY_SINGLE_QUESTION_OPEN_TIMES, communityDetail.getQuestionId() + ""));
			bundle.putSerializable("communityinfo", communityDetail);
		}
		intent.setClass(getActivity(), CommunityDetailActivity.class);
		// The detail screen receives the host activity's class name and the bundle holding the
		// tapped CommunityInfo.
		intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
		intent.putExtra("typertensionqafragment", bundle);
		startActivity(intent);
	}
	
	private void initData() {
		
		// Online, only the request is started and the handler fills the list; offline, the tab's
		// analytics event is recorded and the cached page for the tab's current page number
		// replaces its list.
		if (NetUtils.getNetworkIsAvailable(getActivity())) {
			myThread();
		} else {
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			
			if(radioBtnOne.isChecked()){
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_newest_questions);
				communityInfoList = getDBManager(getActivity()).getCommuniyList(pageNum,1);//1代表最新问答数据；2代表编辑推荐数据
				hypertensionQAAdapter.setList(communityInfoList);
			}else{
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_editor_recommended);
				choicenessList = getDBManager(getActivity()).getCommuniyList(pageNumTwo,2);//1代表最新问答数据；2代表编辑推荐数据
				hypertensionChoicenessAdapter.setList(choicenessList);
			}
			Toast.makeText(
					getActivity().getApplicationContext(), R.string.neterror,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void myThread() {
		// Tab, page and status are read here on the calling thread and travel with the message in
		// its Bundle and arg1, so a tab switch or pull during the request does not change how its
		// reply is routed or merged.
		final boolean tabOne = radioBtnOne.isChecked();
		final int page = tabOne ? pageNum : pageNumTwo;
		final int status = tabOne ? refreshstatus : refreshstatusTwo;
		new Thread() {

			@Override
			public void run() {
				JSONObject content = null;
				try {
					// The tab and page are taken when the request is started.
					String url = tabOne ? communityUtil.obtainHypertensionNewListUrl(getActivity(), page,null)	:communityUtil.obtainHypertensionChoicenesstUrl(getActivity(), page,null);
					// Any failure leaves content null; NetUtils.isSuccessful then decides between
					// 203 and 204.
					content = JsonUtil.getContent(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Message.obtain takes a message from the shared pool instead of allocating one.
				Message msg = Message.obtain();
				msg.obj = content;
				Bundle data = new Bundle();
				data.putBoolean("tabOne", tabOne);
				data.putInt("page", page);
				msg.setData(data);
				msg.arg1 = status;
				msg.what = NetUtils.isSuccessful(content) ? 203 : 204;
				// Hands the reply to the handler's thread, where the views may be touched.
				handler.sendMessage(msg);
			}

		}.start();
	}

	private ProgressDialog progressDlg = null;
	
	private void closeProgressDialog() {
		// Clearing the reference makes repeated calls do nothing.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}
	
	// Created once on first use with the context of that first call; synchronized so two callers
	// cannot each create one.
	private synchronized DBManager getDBManager(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}
	
	/**
	 * 判断数据是否需要更新
	 */
	private void getshowInfo() {
		// Pull-down says "no update" when the first item keeps a non-zero id and comment count
		// across the merge, or the list is null; pull-up says "no more data" when the last item is
		// unchanged, e.g. id 40 with 2 comments both times. The non-zero check skips the toast
		// while the fields still hold their starting 0.
		if (radioBtnOne.isChecked()) {
			if ((refreshstatus == 1 && idFirst1 != 0 && idFirst1 == idFirst2 && countFirst1 == countFirst2) || communityInfoList == null) {
				Toast.makeText(getActivity(), "暂无更新", Toast.LENGTH_LONG).show();
				return;
			} else if (refreshstatus == 2 && idLast1 != 0 && idLast1 == idLast2 && countLast1 == countLast2) {
				Toast.makeText(getActivity(),"哎呀，别刷了，没有更多数据了！",Toast.LENGTH_LONG).show();
				return;
			}
		}else{
			if ((refreshstatusTwo == 1 && idFirst1 != 0 && idFirst1 == idFirst2 && countFirst1 == countFirst2) || choicenessList == null) {
				Toast.makeText(getActivity(), "暂无更新", Toast.LENGTH_LONG).show();
				return;
			} else if (refreshstatusTwo == 2 && idLast1 != 0 && idLast1 == idLast2 && countLast1 == countLast2) {
				Toast.makeText(getActivity(),"哎呀，别刷了，没有更多数据了！",Toast.LENGTH_LONG).show();
				return;
			}
		}
	}
	
	// Sends one normal event, using the application context, to the shared analyser.
	private void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT normal_event){
		AnalyticsFactory.getAnalyser().onEvent(getActivity().getApplicationContext(), 
				KangAnalyticsEventFactory.getNomalEvent(normal_event));
	}

}
