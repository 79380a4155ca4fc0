/*
 * Shows paged blood-pressure records as an expandable list: each record is a group, its
 * recommendations are the children, and every group is expanded and cannot collapse. myThread
 * loads one page. Online and logged in, a worker thread fetches JSON and posts it to mHandler,
 * which parses it on the main thread; offline, the page is read from the local database. Both
 * paths fill healthGroups, call initListview, then null it. freshTag (0 first load, 1
 * pull-to-refresh, 2 load more) and page are set by the refresh callbacks before myThread, and
 * they decide whether new nodes replace or extend the list.
 */
package com.talmelia.meatureresult;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.meatureresult.adapter.TreeViewAdapter;
import com.talmelia.meatureresult.bean.HealthMeatureResultCommend;
import com.talmelia.meatureresult.data.MeatureResultDataUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.ShowHintUtil;
import com.talmelia.utils.expanrefresh.PullToRefreshLayout;
import com.talmelia.utils.expanrefresh.PullableExpandableListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MeatureResultActivity extends CommonActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener{
	protected static final String TAG = "MeatureResultActivity";
	private FrameLayout btnBack;
	private TextView tvTitle;

	private ViewGroup view;//标题栏
	private ViewGroup viewMRMy;//我的列表层
	private ArrayList<HealthMeatureResultCommend> childs;
	private ArrayList<HealthRecord> healthGroups;
	private TextView date_null_tag;
	private TreeViewAdapter adapter;
	private ArrayList<TreeViewAdapter.TreeNode> treeNode;
	private DBManager dbManager;
	private MeatureResultDataUtil meatureResultDataUtil;//数据处理工具类
	private PullToRefreshLayout pullToRefreshLayout;//自定义refresh load layout for List
	private PullableExpandableListView expandableListView;
	private int page = 1;//加载页数
	private int freshTag = 0;//刷新加载更多标记
	/**
	 * Index of the last group before a load-more, used to keep the view there after new groups are
	 * appended; 0 means no repositioning.
	 */
	private int lastPagePos = 0;//最后分页所在位置
	private int curPagePos = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_meature_result_activity);
		dbManager = new DBManager(getApplicationContext());
		initView();
		setListner();
		myThread();
	}
	
	/**
	 * 数据展示列表
	 */
	private void initListview() {
		// On a refresh that brings records, the node list is cleared and rebuilt from the new
		// page. A refresh that brings no records keeps the previous nodes, because clearing
		// happens only inside the non-empty check.
		if (freshTag == 1) {
			if (healthGroups != null) {
				if (!healthGroups.isEmpty()) {
					treeNode.clear();
					for(int i=0;i<healthGroups.size();i++){
						TreeViewAdapter.TreeNode group = new TreeViewAdapter.TreeNode();
						group.parent = healthGroups.get(i);
						if (healthGroups.get(i).getCommendlist() != null) group.childs.addAll(healthGroups.get(i).getCommendlist());
						treeNode.add(group);//刷新数据, 不变数据更新实际数据
					}
				}
			}
		}
		// Requires healthGroups to be non-null. Groups are built again here but appended only on
		// first load or load more. Those modes extend the list, while refresh relies on the
		// rebuild above.
		for(int i=0;i<healthGroups.size();i++){
			TreeViewAdapter.TreeNode group = new TreeViewAdapter.TreeNode();
			group.parent = healthGroups.get(i);
			childs = healthGroups.get(i).getCommendlist();
			if (childs != null) {
				if (!childs.isEmpty()) {
					for (int j = 0; j < childs.size(); j++) {
						group.childs.add(healthGroups.get(i).getCommendlist().get(j));
					}
				}
			}
			if (freshTag != 1){//非刷新状态添加数据
				treeNode.add(group);//非刷新数据新加数据
			}
		}
		if (treeNode != null && !treeNode.isEmpty()) {
			adapter.updateTreeNode(treeNode);
			expandableListView.setAdapter(adapter);
			// Consuming group clicks keeps every group expanded.
			expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					return true;//返回true不能缩放列表项，返回false可以点击展开item
				}
			});
			// Expands every index counted before the loop, so children show without tapping.
			int groupCount = expandableListView.getCount();
			for (int i=0; i<groupCount; i++) {
				expandableListView.expandGroup(i);
			}
		}else{
			date_null_tag.setVisibility(View.VISIBLE);
		}
		if (freshTag == 0) {//首页显示
			if (treeNode != null) {
				if(!treeNode.isEmpty()){
					expandableListView.setSelectedGroup(0);
				}
			}
		}
		// After a load-more, selecting the former last group keeps the view where it was. With 20
		// groups loaded before, lastPagePos is 19.
		if(lastPagePos != 0 && freshTag == 2){
			expandableListView.setSelectedGroup(lastPagePos);
		}
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		meatureResultDataUtil = new MeatureResultDataUtil();
		date_null_tag = (TextView) findViewById(R.id.date_null_tag);
		view = (ViewGroup) findViewById(R.id.meature_result_activity_header);
		btnBack = (FrameLayout) view.findViewById(R.id.k_header_iv_return);
		tvTitle = (TextView) view.findViewById(R.id.k_header_tv_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getResources().getString(R.string.k_wizard_act_four_get_meature_result));
		viewMRMy = (ViewGroup) findViewById(R.id.k_meature_result_myself);
		pullToRefreshLayout = (PullToRefreshLayout) viewMRMy.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		expandableListView = (PullableExpandableListView) viewMRMy.findViewById(R.id.meature_result_listview);
		healthGroups = new ArrayList<HealthRecord>();
		adapter = new TreeViewAdapter(this,38,expandableListView);
		adapter.removeAll();
		adapter.notifyDataSetChanged();
		treeNode = adapter.getTreeNode();
	}
	
	private void setListner(){
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return://返回按钮
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 与网络请求简化
	 */
	private void myThread(){
		// mHandler is created along with the activity on the main thread. So the worker's message
		// is handled there, and list updates happen on the UI thread.
		if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				if (ifUserLogin()) {
					//请求网络数据
					new Thread(){
						@Override
						public void run() {
							Message msg = Message.obtain();
							msg.what = 0xd0;
							// Online requests use KApplication.curShowDataID, while the offline
							// path uses the logged-in user's id.
							msg.obj = meatureResultDataUtil.parseHealthData(KApplication.curShowDataID,page);
							mHandler.sendMessage(msg);
						}			
					}.start();
					
				}else{
					ShowHintUtil.showToast("请先登录", getApplicationContext());
				}
		}else{
			//网络异常，读取sqlite数据
			healthGroups = dbManager.findHealthMeatures(LoginUtil.getCurrentUserId()+"",page);
			initListview();
			healthGroups = null;
			// Ends the pull indicator with 1 here, where the online path passes 0.
			if (freshTag == 1) {
				pullToRefreshLayout.refreshFinish(1);
			}
			else if (freshTag == 2) {
				pullToRefreshLayout.loadmoreFinish(1);
			}
			ShowHintUtil.showToast("请检查网络", getApplicationContext());
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 0xd0 is the only message handled; its obj is the JSON page built by the worker
			// thread.
			case 0xd0:
				JSONObject json = (JSONObject) msg.obj;
				healthGroups = meatureResultDataUtil.getMeatureRecords(MeatureResultActivity.this, KApplication.curShowDataID, json);
				initListview();
				healthGroups = null;
				if (freshTag == 1) {
					pullToRefreshLayout.refreshFinish(0);
				} else if (freshTag == 2) {
					pullToRefreshLayout.loadmoreFinish(0);
				}
				break;
			default:
				break;
			}
		}
	};

	//下拉刷新
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		freshTag = 1;//刷新标志
		lastPagePos = 0;//最后分页位置
		page = 1;//刷新加载数
		myThread();
	}

	//上拉加载
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		freshTag = 2;
		page = page + 1;//加载更多
		// Taken before the new page arrives, so it points at the last group of the old list.
		lastPagePos = treeNode.size()-1;
		myThread();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		lastPagePos = 0 ;
		analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MEASURE_MY_RESULT_LIST);
	}
}
