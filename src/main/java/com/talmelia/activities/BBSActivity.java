/*
 * Shows forum posts in two tabs, newest and featured, each a pull-to-refresh list with its own
 * adapter, page number and refresh status. A radio group shows one list and hides the other.
 * myThread fetches a page of JSON off the main thread and posts it to handler, which merges it
 * into the tab's list through CommunityUtil.parseCommunityInfos and gives the result to the
 * adapter. Offline, initData shows that tab's cached posts from DBManager. Around each merge,
 * handler records the first or last post's id and comment count, and getshowInfo compares the two
 * records to tell the user a pull brought nothing new.
 */
package com.talmelia.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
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
import com.talmelia.auth.LoginActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.community.CommunityDetailActivity;
import com.talmelia.community.PostOneMsgActivity;
import com.talmelia.community.adapter.HypertensionChoicenessAdapter;
import com.talmelia.community.adapter.HypertensionQAAdapter;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.db.DBManager;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.ShowHintUtil;
import com.talmelia.utils.refresh.PullToRefreshBase;
import com.talmelia.utils.refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 
 * @ClassName: BBSActivity
 * @Description: 论坛主界面类
 *
 */
public class BBSActivity extends  CommonActivity implements
View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RadioGroup.OnCheckedChangeListener {

    /**
     * Shared by the pull-to-refresh last-updated label and the two static refresh-time strings.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    private PullToRefreshListView pullToRefreshListView;// 整体的下拉刷新控件
    private ListView mListView;// 待更新的LISTVIEW
    private ViewStub vStub = null;// 加载loadding
    private HypertensionQAAdapter hypertensionQAAdapter;// 新帖的适配器
    private LinkedList<CommunityInfo> communityInfoList = null;// 最新问题列表
    private CommunityUtil communityUtil;// 数据请求工具
    /**
     * 0 is set on create and on switching to this tab for a plain load. The value sent with a
     * request is passed to parseCommunityInfos as msg.arg1.
     */
    private int refreshstatus = 0;// 刷新状态 1 = 最新贴 刚刚进入，或下拉刷新 2 = 上拉加载更多
    private int pageNum = 1;// 每次加载的数据最新贴与精华贴页数各自独立
    private ImageView k_header_iv_return;// 顶部左边的图标
    private ImageView k_header_iv_confirm;// 顶部右边的图标
    private TextView tv_title;// 顶部中间显示的文字
    private ListView mListView2;// 待更新精华LISTVIEW
    private PullToRefreshListView pullToRefreshListViewTwo;// 精华的下拉刷新控件
    private LinkedList<CommunityInfo> choicenessList = null;// 精华列表
    private HypertensionChoicenessAdapter hypertensionChoicenessAdapter;// 精华的适配器
    /**
     * Page for the featured tab, kept like pageNum: reset to 1 on pull-down or tab switch and
     * derived from the last loaded post on pull-up.
     */
    private int pageNumTwo = 1;
    private View k_header_return;
    private RadioGroup radioGroup;
    private RadioButton radioBtnOne, radioBtnTwo;
    /**
     * Created lazily by getDBManager and then reused.
     */
    private DBManager dbManager;

	/**
	 * Snapshots of a post's question id and comment count. The first or last post is taken
	 * depending on the refresh status; suffix 1 is taken before a response is parsed and suffix 2
	 * after. getshowInfo compares the pairs, and both tabs write into the same fields.
	 */
	private int idFirst1 = 0;
	private int idFirst2 = 0;
	private int idLast1 = 0;
	private int idLast2 = 0;
	private int countFirst1 = 0;
	private int countFirst2 = 0;
	private int countLast1;
	private int countLast2;
	/**
	 * Set only by a user pull, so getshowInfo's toasts are skipped for the initial load and for
	 * loads after a tab switch.
	 */
	private boolean isPullsh =false;
	/**
	 * Same meaning as refreshstatus, for the featured tab.
	 */
	private int refreshstatusTwo = 0;// 刷新状态 1 = 最新贴 刚刚进入，或下拉刷新 2 = 上拉加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.k_fragment_hypertension_qa);

        // A new activity starts as a non-user load, so no "no update" toast appears for it.
        isPullsh=false;
        initViews();

        // initViews has just created both lists, so these branches always run and replace each
        // list with another empty one.
        if (communityInfoList != null) {
            communityInfoList.clear();
            communityInfoList = new LinkedList<CommunityInfo>();
        }
        if (choicenessList != null) {
            choicenessList.clear();
            choicenessList = new LinkedList<CommunityInfo>();
        }

        // Reset so the next request is a page-1 load with status 0. pageNumTwo keeps its field
        // default of 1.
        refreshstatus = 0;
        refreshstatusTwo = 0;
        pageNum = 1;

        initData();
    }

    /**
     * Finds and wires the header, the tab group and both lists. Must run before any loading,
     * because initData, myThread and the handler use every field set here.
     */
    private void initViews() {

        // Handled in onClick by starting the host screen.
        k_header_return = findViewById(R.id.k_host_btn_return);
        k_header_return.setOnClickListener(this);
        k_header_iv_return = (ImageView) this.findViewById(R.id.k_header_iv_return);
        k_header_iv_return.setImageDrawable(getResources().getDrawable(R.drawable.k_bg_header_btn_return));

        tv_title = (TextView) this.findViewById(R.id.k_header_tv_title);
        tv_title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv_title.setText("论坛");
        tv_title.setVisibility(View.VISIBLE);

        k_header_iv_confirm = (ImageView) this.findViewById(R.id.k_header_iv_confirm);
        k_header_iv_confirm.setImageDrawable(getResources().getDrawable(R.drawable.k_btn_plus));
        k_header_iv_confirm.setOnClickListener(this);
        communityUtil = new CommunityUtil();

        radioGroup = (RadioGroup) findViewById(R.id.radio_group_hypertension);
        radioBtnOne = (RadioButton) findViewById(R.id.btn_radio_newest_qa);
        radioBtnTwo = (RadioButton) findViewById(R.id.btn_radio_edit_choiceness);
        radioGroup.setOnCheckedChangeListener(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hypertension_listview);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setScrollLoadEnabled(true);
        mListView = pullToRefreshListView.getRefreshableView();
        mListView.setCacheColorHint(Color.rgb(255, 255, 255));
        vStub = (ViewStub) findViewById(R.id.k_hypertension_stub_load);
        // The adapter is not built from this list; lists reach the adapters only through setList
        // in initData and the handler.
        communityInfoList = new LinkedList<CommunityInfo>();
        hypertensionQAAdapter = new HypertensionQAAdapter(BBSActivity.this);
        mListView.setAdapter(hypertensionQAAdapter);
        mListView.setOnItemClickListener(this);

        // Both lists share this activity as refresh and click listener, so each callback tells the
        // tabs apart by radioBtnOne.isChecked() rather than by its view argument.
        pullToRefreshListViewTwo = (PullToRefreshListView) findViewById(R.id.hypertension_listview_two);
        pullToRefreshListViewTwo.setOnRefreshListener(this);
        pullToRefreshListViewTwo.setPullLoadEnabled(true);
        pullToRefreshListViewTwo.setScrollLoadEnabled(true);
        mListView2 = pullToRefreshListViewTwo.getRefreshableView();
        mListView2.setCacheColorHint(Color.rgb(255, 255, 255));
        hypertensionChoicenessAdapter = new HypertensionChoicenessAdapter(BBSActivity.this);
        choicenessList = new LinkedList<CommunityInfo>();
        mListView2.setAdapter(hypertensionChoicenessAdapter);
        mListView2.setOnItemClickListener(this);

        // Starts on the newest-post tab; the rest of the class reads this check state to pick a
        // tab.
        radioBtnOne.setChecked(true);
        radioBtnTwo.setChecked(false);

    }

    /**
     * Switches on the group's current checked id, not on checkedId. Each tab case shows its list,
     * hides the other, resets that tab's page and status, clears isPullsh and reloads.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getCheckedRadioButtonId()) {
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
            // With no button checked, falls back to showing the newest list without loading
            // anything.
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
            case R.id.k_host_btn_return:// 返回按钮
                // Starts the host screen instead of finishing this one.
                startActivity(new Intent(BBSActivity.this, HostFragmentActivity.class));
                break;

            // Offline shows a hint. Logged-in users go to the post editor and others to login,
            // both given the host screen's class name as origin.
            case R.id.k_header_iv_confirm:// 点击发布新贴按钮
                if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
                    Intent intent = null;
                    if (KApplication.getSharedApplication().isLogin()) {
                        intent = new Intent(BBSActivity.this, PostOneMsgActivity.class);
                        intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    } else {
                        intent = new Intent(BBSActivity.this, LoginActivity.class);
                        intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    }
                    startActivity(intent);
                } else {
                    ShowHintUtil.showToast("请检查网络", getApplicationContext());
                }
                break;

            default:
                break;
        }

    }

    /**
     * Writes the current time on the list of whichever tab is checked when this runs.
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        if(radioBtnOne.isChecked()){

        pullToRefreshListView.setLastUpdatedLabel(text);
        }else{
            pullToRefreshListViewTwo.setLastUpdatedLabel(text);
        }
    }
    /**
     * Returns an empty string for 0; otherwise formats in yyyy-MM-dd HH:mm:ss with the default
     * locale.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        return sdf.format(new Date(time));
    }

    /**
     * Marks the load as user-initiated, then requests page 1 with status 1 for the checked tab.
     * Offline, it only stops that list's indicators, and the list keeps its contents.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    	isPullsh=true;
        if(radioBtnOne.isChecked()){

        if (NetUtils.getNetworkIsAvailable(this)) {
            pageNum = 1;
            refreshstatus = 1;
            myThread();
        } else {
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
        }else{
            if (NetUtils.getNetworkIsAvailable(this)) {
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
    	isPullsh=true;
        if(radioBtnOne.isChecked()){
        refreshstatus = 2;
        // The next page follows the page stored on the last loaded post, so a last post on page 3
        // requests page 4. An empty or missing list counts as page 0, so page 1 is requested.
        // When offline, pageNum stays at the last page and is not incremented.
        pageNum = (communityInfoList == null || communityInfoList.isEmpty()) ? 0 : communityInfoList.getLast().getPageNum();
        if (NetUtils.getNetworkIsAvailable(this)) {
            pageNum = pageNum + 1;
            myThread();
        } else {
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
        }else{
            refreshstatusTwo = 2;
            // Same derivation for featured posts: if the last featured post came from page 2, page
            // 3 is requested.
            pageNumTwo = (choicenessList == null || choicenessList.isEmpty()) ? 0 : choicenessList.getLast().getPageNum();
            if (NetUtils.getNetworkIsAvailable(this)) {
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
        analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_all_question_open_times);//论坛所有问题点开次数

        Intent intent = new Intent();
        Bundle args = new Bundle();
        if(radioBtnOne.isChecked()){
        CommunityInfo cInfo = communityInfoList.get(position);
        AnalyticsFactory.getAnalyser().onEvent(getApplicationContext(),KangAnalyticsEventFactory.getSingleLabelEvent(KangAnalyticsEventFactory.SINGLE_LABEL_EVENT.COMMUNITY_SINGLE_QUESTION_OPEN_TIMES, cInfo.getQuestionId()+""));//单条问题点开次数

        args.putSerializable("communityinfo", cInfo);
        }else{
            CommunityInfo cInfo = null;
            try{
                if(choicenessList!=null){
                    cInfo = choicenessList.get(position);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            AnalyticsFactory.getAnalyser().onEvent(getApplicationContext(), KangAnalyticsEventFactory.getSingleLabelEvent(KangAnalyticsEventFactory.SINGLE_LABEL_EVENT.COMMUNITY_SINGLE_QUESTION_OPEN_TIMES, cInfo.getQuestionId() + ""));//单条问题点开次数
            args.putSerializable("communityinfo", cInfo);
        }
        intent.setClass(BBSActivity.this, CommunityDetailActivity.class);
        // Here the origin is this activity, whereas the header buttons in onClick name the host
        // screen.
        intent.putExtra("from_page_qualified_class_name", BBSActivity.class.getName());
        intent.putExtra("typertensionqafragment", args);
        startActivity(intent);
    }

    /**
     * Online, loads the checked tab's current page and status through myThread. Offline, it stops
     * the newest list's indicators and logs the tab button event. It then shows the checked tab's
     * cached posts at its current page (type 1 newest, 2 featured) and a network-error toast.
     */
    private void initData() {
        if (NetUtils.getNetworkIsAvailable(this)) {
            myThread();
        } else {
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            if(radioBtnOne.isChecked()){
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_newest_questions);//最新问题Button的点击次数
                // The cached list replaces the field, so a later pull-up derives its page from the
                // cached posts.
                communityInfoList = getDBManager(this).getCommuniyList(pageNum,1);
                hypertensionQAAdapter.setList(communityInfoList);
            }else{
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_editor_recommended);//编辑推荐Button的点击次数
                choicenessList = getDBManager(this).getCommuniyList(pageNumTwo,2);
                hypertensionChoicenessAdapter.setList(choicenessList);
            }

            Toast.makeText(getApplicationContext(), R.string.neterror, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 203 and 204 are the codes myThread sends: 203 when NetUtils.isSuccessful accepts
                // the response, 204 otherwise. 203 completes the refresh indicators of the tab the
                // request was made for, 204 those of the checked tab.
                case 203:
                    vStub.setVisibility(View.GONE);
                    JSONObject resultObj = (JSONObject) msg.obj;
                    // optInt yields 0 when errorCode is absent, and 0 is what lets the refresh
                    // time be stored below.
                    int errorcode = resultObj.optInt("errorCode");
                    // myThread always sets both keys; the defaults only cover a bundle without
                    // them.
                    boolean tabOne = msg.getData().getBoolean("tabOne", true);
                    int page = msg.getData().getInt("page", 1);
                    if(tabOne){
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    // Which end is recorded follows the refreshstatus field at handling time: 1
                    // takes the first post, 2 the last, and 0 records nothing.
                    if (communityInfoList != null && !communityInfoList.isEmpty()) {
                        if (refreshstatus == 1) {
                            idFirst1 = communityInfoList.getFirst().getQuestionId();
                            countFirst1 = communityInfoList.getFirst().getCommentCount();
                        } else if (refreshstatus == 2) {
                        	KLog.print("============链表数量:"+communityInfoList.size());
                            idLast1 = communityInfoList.getLast().getQuestionId();
                            countLast1 = communityInfoList.getLast().getCommentCount();
                        }
                    }
                    // msg.arg1 is the refresh status captured when the request was sent, and
                    // page is the page requested; 1 selects the newest-post list. The returned
                    // list replaces the field, so the adapter is handed that new reference.
                    communityInfoList = communityUtil.parseCommunityInfos(BBSActivity.this, resultObj,
                            communityInfoList, msg.arg1,page,1);
                    // Takes the same snapshot after the merge. Example: a pull-down with first
                    // post id 57 and 3 comments both before and after leaves equal pairs, so
                    // getshowInfo shows "no update".
                    if (communityInfoList != null && !communityInfoList.isEmpty()) {
                        if (refreshstatus == 1) {
                            idFirst2 = communityInfoList.getFirst().getQuestionId();
                            countFirst2 = communityInfoList.getFirst().getCommentCount();
                        } else if (refreshstatus == 2) {
                            idLast2 = communityInfoList.getLast().getQuestionId();
                            countLast2 = communityInfoList.getLast().getCommentCount();
                        }
                    }
                    hypertensionQAAdapter.setList(communityInfoList);
                    if (errorcode == 0) {
                        // Static, so the last successful refresh time can be read without this
                        // instance.
                        currentRefeshTime = sdf.format(new Date(System.currentTimeMillis()));
                    }
                    }
                    else {
                        pullToRefreshListViewTwo.onPullDownRefreshComplete();
                        pullToRefreshListViewTwo.onPullUpRefreshComplete();
                        // The featured branch writes into the same snapshot fields as the newest
                        // branch, keyed by refreshstatusTwo.
                        if (choicenessList != null && !choicenessList.isEmpty()) {
                            if (refreshstatusTwo == 1) {
                                idFirst1 = choicenessList.getFirst().getQuestionId();
                                countFirst1 = choicenessList.getFirst().getCommentCount();
                            } else if (refreshstatusTwo == 2) {
                                idLast1 = choicenessList.getLast().getQuestionId();
                                countLast1 = choicenessList.getLast().getCommentCount();
                            }
                        }
                        // Type 2 selects the featured list; the returned list replaces the field
                        // as in the newest branch.
                        choicenessList = communityUtil.parseCommunityInfos(BBSActivity.this, resultObj, choicenessList, msg.arg1,page,2);
                        if (choicenessList != null && !choicenessList.isEmpty()) {
                            if (refreshstatusTwo == 1) {
                                idFirst2 = choicenessList.getFirst().getQuestionId();
                                countFirst2 = choicenessList.getFirst().getCommentCount();
                            } else if (refreshstatusTwo == 2) {
                                idLast2 = choicenessList.getLast().getQuestionId();
                                countLast2 = choicenessList.getLast().getCommentCount();
                            }
                        }
                        hypertensionChoicenessAdapter.setList(choicenessList);
                        if (errorcode == 0) {
                            currentRefeshTimeTwo = sdf.format(new Date(System.currentTimeMillis()));
                        }
                    }
                    // Only user pulls report "no update" or "no more data". isPullsh is reset in
                    // onCreate and on a tab switch.
                    if(isPullsh){

                    	getshowInfo();
                    }
                    // Runs for every accepted response, whether or not the user pulled.
                    setLastUpdateTime();
                    closeProgressDialog();
                    break;
                // Hides the loading stub and dialog and shows a retry toast; neither list nor any
                // snapshot is changed.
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
                    Toast.makeText(BBSActivity.this, "数据加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
                // myThread sends only 203 or 204; this branch just stops the checked tab's
                // indicators.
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
    /**
     * The request runs off the main thread and the result returns through handler. Which tab, page
     * and status are used is decided when the request is started.
     */
    private void myThread(){
        // Copied into finals, so a later tab switch or pull does not change this request. Example:
        // switching tabs while newest page 2 loads still delivers tabOne=true and page=2 to the
        // handler.
        final boolean tabOne = radioBtnOne.isChecked();
        final int page = tabOne ? pageNum : pageNumTwo;
        final int status = tabOne ? refreshstatus : refreshstatusTwo;
        new Thread() {
            public void run() {
                JSONObject resultObj = null;
                // Any exception leaves resultObj null; a message is still posted, and
                // NetUtils.isSuccessful classifies it.
                try {
                    String url;
                    if(tabOne){
                        url = communityUtil.obtainHypertensionNewListUrl(BBSActivity.this, page, null);
                    }
                    else{
                        url = communityUtil.obtainHypertensionChoicenesstUrl(BBSActivity.this, page, null);
                    }
                    resultObj = JsonUtil.getContent(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Takes a message from Android's message pool rather than allocating one.
                Message msg = Message.obtain();
                msg.obj = resultObj;
                Bundle data = new Bundle();
                data.putBoolean("tabOne", tabOne);
                data.putInt("page", page);
                msg.setData(data);
                msg.arg1 = status; // 刷新状态

                if (NetUtils.isSuccessful(resultObj)) {
                    msg.what = 203;
                } else {
                    msg.what = 204;
                }
                // Queues the message on the handler's main-thread looper, where handleMessage
                // applies it.
                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * Synchronized on the activity; the first call creates the manager and later calls reuse it.
     */
    private synchronized DBManager getDBManager(Context cnt) {
		if (this.dbManager == null) {
			this.dbManager = new DBManager(cnt);
		}
		return this.dbManager;
	}
    /**
     * Shows "no update" after a pull-down that left the first post's id and comment count
     * unchanged, or "no more data" after a pull-up that left the last post unchanged. Example:
     * last post id 88 with 5 comments before and after a pull-up gives the second toast. A zero
     * "before" id never matches.
     */
    private void getshowInfo() {
        if(radioBtnOne.isChecked()){


		// && binds tighter than ||, so a null list alone is enough to show the first toast.
		if (refreshstatus == 1 && idFirst1 != 0 && idFirst1 == idFirst2
				&& countFirst1 == countFirst2
				|| (communityInfoList == null)) {
			Toast.makeText(BBSActivity.this, "暂无更新", Toast.LENGTH_LONG)
			.show();
		} else if (refreshstatus == 2 && idLast1 != 0
				&& idLast1 == idLast2 && countLast1 == countLast2
				|| (communityInfoList == null)) {
			Toast.makeText(BBSActivity.this, "哎呀，别刷了，没有更多数据了！",
					Toast.LENGTH_LONG).show();
		}}
        else{
            // Same tests for the featured list, using refreshstatusTwo but the shared snapshot
            // fields.
            if (refreshstatusTwo == 1 && idFirst1 != 0 && idFirst1 == idFirst2
                    && countFirst1 == countFirst2
                    || (choicenessList == null)) {
                Toast.makeText(BBSActivity.this, "暂无更新", Toast.LENGTH_LONG)
                        .show();
            } else if (refreshstatusTwo == 2 && idLast1 != 0
                    && idLast1 == idLast2 && countLast1 == countLast2
                    || (choicenessList == null)) {
                Toast.makeText(BBSActivity.this, "哎呀，别刷了，没有更多数据了！",
                        Toast.LENGTH_LONG).show();
            }

        }
	}

    /**
     * Static strings that outlive the instance; each stays null until that tab's first accepted
     * response with errorCode 0.
     */
    public static String currentRefeshTime;//最新贴下拉刷新
    public static String currentRefeshTimeTwo;//精华帖下拉刷新
}
