/*
 * Shows one community question with its author, time, optional image, hot or pinned badge and a
 * paged list of replies fetched from the server. Each onResume starts a fresh load through
 * getNetData, which resets paging and fetches page 1 on a background thread. The JSON comes back
 * to mHander on the UI thread, which fills entityBean, appends replies to commentList and calls
 * updateUi to redraw. Later pages go through loadMore, started by tapping the footer or by lifting
 * a finger when the scroll view sits at its bottom. The paging fields pageNum, pageNumTotal and
 * commentTotal are shared by the worker thread, the handler and both listeners.
 */
package com.talmelia.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.community.adapter.ReplyListAdapter;
import com.talmelia.community.bean.BbsReplyBean;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.ui.NoScrollListView;
import com.talmelia.ui.RoundImageView;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.ShowHintUtil;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams", "ClickableViewAccessibility"})
public class CommunityDetailActivity extends CommonActivity implements View.OnClickListener {
	private TextView communityTitle;
	private TextView postByName;
	private TextView postTime;
	private TextView communityContent;
	private TextView replyTotalNum;
	private ImageView communityDescImg;
	private TextView communityStatusImg;
	private NoScrollListView listView;

	private View loadMoreView;
	private TextView loadMoreButton;
	private ProgressBar pg;

	private FrameLayout back;
	private LinearLayout detail_layout;
	private LinearLayout img_layout;
	private LinearLayout reply_num_layout;
	private RoundImageView postBy_photo;
	private TextView replyBt;
	/** 标题 */
	private TextView title;
	private TextView titleTextView;

	private ReplyListAdapter adapter;
	// Holds the replies of every page loaded since the last fresh load; the handler creates it
	// when null, and updateUi wraps the current instance in a new adapter.
	private List<BbsReplyBean> commentList;
	private Activity context;
	private CommunityInfo communityInfo;
	// Filled field by field from each successful response and reused across pages; the reply
	// button reads id, title and name from here, not from communityInfo.
	private CommunityInfo entityBean = new CommunityInfo();
	// 分页：第几页
	private int pageNum = 0;
	// 分页：每次请求数据条数
	private int pageSize = 10;
	// 分页：该问题下评论总条数
	private int commentTotal;
	// 分页：该问题下评论总页数
	private int pageNumTotal;
	// 咨询问题id
	private int communityId = 0;
	// 本人id
	private int myId;

	private ScrollView scrollview;
	protected static final String TAG = "CommunityDetailActivity";
	
	/**
	 * 当前显示的问题标题，供其他页面获取
	 */
	public static String questionTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.community_detail);
		overridePendingTransition(R.anim.k_activity_in_from_right,
				R.anim.k_activity_out_to_left);
		this.context = this;
		// When the extra or its key is absent, communityInfo stays null and communityId stays 0;
		// communityInfo is otherwise only used to draw the page when the network is down.
		Bundle bundle = this.getIntent().getBundleExtra(
				"typertensionqafragment");
		if (bundle != null) {
			if (bundle.containsKey("communityinfo")) {
				this.communityInfo = (CommunityInfo) bundle
						.getSerializable("communityinfo");
				communityId =communityInfo.getQuestionId();
			}
		}
		scrollview = (ScrollView) this.findViewById(R.id.scrollview);
		initResource();
		setOnClickListener();
	}

	private void initResource() {
		titleTextView = (TextView) findViewById(R.id.k_header_tv_title);
		titleTextView.setSingleLine(true);
		titleTextView.setText("详情");
		communityTitle = (TextView) findViewById(R.id.detail_title);
		postByName = (TextView) findViewById(R.id.real_name);
		postTime = (TextView) findViewById(R.id.postedby_time);
		communityContent = (TextView) findViewById(R.id.detail_content);
		replyTotalNum = (TextView) findViewById(R.id.reply_total);
		replyBt = (TextView) findViewById(R.id.reply);
		postBy_photo = (RoundImageView) findViewById(R.id.post_user_head);
		communityDescImg = (ImageView) findViewById(R.id.detail_img);
		back = (FrameLayout) findViewById(R.id.k_header_iv_return);
		communityStatusImg = (TextView) findViewById(R.id.detail_status_img);

		listView = (NoScrollListView) findViewById(R.id.reply_listview);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.smoothScrollTo(0, 0);
		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
		img_layout = (LinearLayout) findViewById(R.id.img_layout);
		reply_num_layout = (LinearLayout) findViewById(R.id.reply_num_layout);
		// Inflated without a parent; the handler attaches it as the list footer only once it finds
		// more than one page of replies.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.loadMoreButton);
		pg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		myId = LoginUtil.getCurrentUserId();
		// adapter is still null at this point; updateUi builds and sets a real one after each
		// load.
		listView.setAdapter(adapter);
	}

	private void setOnClickListener() {
		try {
			replyBt.setOnClickListener(this);
			back.setOnClickListener(this);
			// Only ACTION_UP is handled, so paging is checked once per gesture, after the finger
			// lifts.
			scrollview.setOnTouchListener(new View.OnTouchListener() {
				private int lastY = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						lastY = scrollview.getScrollY();
						// The view is at its bottom when scrollY equals the content height minus
						// the viewport, e.g. a 2400 px layout in a 1600 px scroll view is at its
						// bottom at exactly 800; away from the bottom, a lift still loads when
						// pageNum is 0, that is, before any page has been fetched.
						if (lastY == detail_layout.getHeight()
								- scrollview.getHeight()) {
							if (pageNum < pageNumTotal)
								loadMore(loadMoreButton);
							else
								Toast.makeText(context, "亲，没有更多信息了！",
										Toast.LENGTH_SHORT).show();
						} else if (pageNum == 0)
							loadMore(loadMoreButton);
						break;
					}
					// Returning false leaves the event to the ScrollView, so normal scrolling
					// still works.
					return false;
				}
			});
			loadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pageNum counts pages already requested, so with 3 pages in total the footer
					// loads while pageNum is 1 or 2 and is removed once it reaches 3.
					if (pageNum < pageNumTotal)
						loadMore(loadMoreButton);
					else {
						Toast.makeText(context, "亲，别点了，没有更多信息了！",
								Toast.LENGTH_SHORT).show();
						listView.removeFooterView(loadMoreView);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载更多数据
	 * 
	 * @param v
	 */
	public void loadMore(View v) {
		try {
			// Shows the busy state at once; the request itself starts 500 ms later on mHander.
			loadMoreButton.setText("正在加载...");
			pg.setVisibility(View.VISIBLE);
			// 延迟500毫秒
			mHander.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Any first value other than 0 keeps pageNum and commentList, so this fetches
					// the next page and the handler appends it.
					getNetData(communityId, -1);
					// The spinner is hidden as soon as the worker thread starts, not when its data
					// arrives.
					pg.setVisibility(View.GONE);
					loadMoreButton.setText("更多");
					loadMoreButton.setVisibility(View.VISIBLE);
				}
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateUi(CommunityInfo bean) {
		try {
			// String concatenation turns a null title into the text "null", which is what other
			// pages then read from questionTitle.
			questionTitle = "" + bean.getQuestionTitle();
			communityTitle.setText(""+bean.getQuestionTitle());
			postByName.setText(""+bean.getReal_name());
			postTime.setText(""+CommunityUtil.getInfoTime(bean.getInsertTime()));
			communityContent.setText(bean.getQuestionContent()!=null?""+bean.getQuestionContent():"");
			replyTotalNum.setText(bean.getCommentCount()+ "个回答");
			Util.getImageLoader(bean
					.getHeaderImage(), postBy_photo, R.drawable.default_photo);
			// 如果没有图片则隐藏
			if(bean.getAttachAdress()!=null && !bean.getAttachAdress().isEmpty() && bean.getAttachAdress().length()>10)
			{
				// Reached only for addresses longer than 10 characters; an 8-character address
				// hides the image row.
				img_layout.setVisibility(View.VISIBLE);
				Util.getImageLoader(bean.getAttachAdress(), communityDescImg,R.drawable.bbs_detail_default);
			}
			else
				img_layout.setVisibility(View.GONE);
			// 回复列表
			adapter = new ReplyListAdapter(context,
					commentList, communityId,mHander,myId);
			// A new adapter is built on every update and gets the handler and myId along with the
			// list.
			listView.setAdapter(adapter);
			adapter.notifyDataSetInvalidated();
			// The pinned check runs second, so when both flags are non-zero the badge ends up
			// showing the pinned style and text.
			if (bean.getIsHot() != 0) {
				communityStatusImg
						.setBackgroundResource(R.drawable.k_community_heat_is_hot);
				communityStatusImg.setText("热帖");
				communityStatusImg.setVisibility(View.VISIBLE);
			}
			if (bean.getIsRecommend() != 0) {
				communityStatusImg
						.setBackgroundResource(R.drawable.k_community_heat_is_stick);
				communityStatusImg.setText("置顶");
				communityStatusImg.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getNetData(final int questionId, final int first) {
		try {
			// Offline, no request is made; a fresh load falls back to the info passed in the
			// intent.
			if (NetUtils.getNetworkIsAvailable(this)) {
				ShowHintUtil.showProgress("正在获取信息...", this);
				new Thread() {
					public void run() {
						// A fresh load clears the counters; commentTotal back at 0 lets the
						// handler recompute pageNumTotal.
						if (first == 0) {
							pageNum = 0;
							commentTotal = 0;
							pageNumTotal = 0;
							// The list is replaced only when it already has items; a null or empty
							// list is kept.
							if (commentList != null && !commentList.isEmpty())
								commentList = new ArrayList<BbsReplyBean>();
						}
						// Incremented before the request, so a fresh load asks for pageNo=1 and
						// the next loadMore for pageNo=2.
						pageNum ++;
						String token = LoginUtil.getToken();
						String path = NetUtils.getServerUrl(getApplicationContext())+"/"+getApplicationContext().getResources().getString(R.string.get_bbs_detail);
						// The token is appended straight after the path with no separator, and a
						// null token adds nothing; page 2 adds "&pageNo=2&pageSize=10&questionId="
						// plus the id.
						JSONObject result = JsonUtil
								.obtainQuestionDetail(path+ (token == null ? "" : token)+"&pageNo="+pageNum+"&pageSize="+pageSize+"&questionId="+questionId);
						Message msg = new Message();
						msg.obj = result;
						if (NetUtils.isSuccessful(result))
							msg.what = 5035;
						else
							msg.what = 5036;
						// Views may only be touched on the UI thread, so the result travels
						// through the handler.
						mHander.sendMessage(msg);
					};
				}.start();
			} else {
				Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT)
						.show();
				if (first == 0 && communityInfo != null) {
					updateUi(communityInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Created without a looper argument on the main thread, so handleMessage runs on the UI thread
	// and may update views.
	private Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				/**获取QA详情成功**/
				if (msg.what == 5035) {
					ShowHintUtil.closeProgressDialog();
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						try {
							// Responses without a bbsQuestion object close the dialog and leave
							// the page unchanged.
							if (!json.toString().isEmpty()
									&& json.toString().contains("bbsQuestion")) {
								JSONObject obtainZixunObject = json.optJSONObject("bbsQuestion");
								if (obtainZixunObject != null) {
									entityBean.setId(obtainZixunObject.optInt("id"));
									entityBean.setQuestionTitle(obtainZixunObject.optString("questionTitle"));
									entityBean.setQuestionContent(obtainZixunObject.optString("questionContent"));
									entityBean.setUserId(obtainZixunObject.optInt("userId"));
									entityBean.setAgreeCount(obtainZixunObject.optInt("agreeCount"));
									// Page counts are computed only on the first success after a
									// reset, so later pages cannot change pageNumTotal.
									if (commentTotal == 0) {
										entityBean.setCommentCount(obtainZixunObject.optInt("commentCount"));
										commentTotal = obtainZixunObject.optInt("commentCount");
										if (commentTotal > 0){
											if (commentTotal%pageSize > 0){
												// Rounds up: 25 replies at 10 per page leave a
												// remainder of 5, giving 25 / 10 + 1 = 3 pages,
												// while 20 gives exactly 2.
												pageNumTotal = commentTotal/pageSize + 1;
												System.out.println("pageNumTotal:"+pageNumTotal);
												}
											else {
												pageNumTotal = commentTotal/pageSize;
												System.out.println("pageNumTotal2:"+pageNumTotal);
												}
											// 如果评论总页数大于1，添加“加载更多”布局到list
											if (pageNumTotal > 1){
												// Removing first keeps a repeated fresh load from
												// adding a second footer.
												listView.removeFooterView(loadMoreView);
												listView.addFooterView(loadMoreView);
											}
										}
									}
									entityBean.setHeaderImage(obtainZixunObject.optString("headerImage"));
									entityBean.setAttachAdress(obtainZixunObject.optString("attachAdress"));
									entityBean.setIsRecommend(obtainZixunObject.optInt("isRecommend"));
									entityBean.setIsHot(obtainZixunObject.optInt("isHot"));
									entityBean.setInsertTime(obtainZixunObject.optString("insertTime"));
									entityBean.setReal_name(obtainZixunObject.optString("real_name"));
									
									JSONArray commentArray = obtainZixunObject.optJSONArray("commentList");
									// A fresh load has already cleared the list, so each page's
									// comments are appended to the earlier ones.
									if (commentList == null)
										commentList = new ArrayList<BbsReplyBean>();
									// Null or empty arrays add nothing, but updateUi still redraws
									// the header fields.
									if(commentArray != null && commentArray.length() > 0){
										for(int i = 0; i < commentArray.length();i++){
											JSONObject obj = commentArray.optJSONObject(i);
											if(obj != null){
												BbsReplyBean reply = new BbsReplyBean();
												// list item数据
												reply.setId(obj.optInt("id"));
												reply.setComment(obj.optString("comment"));
												reply.setUserId(obj.optInt("userId"));
												reply.setAgreeCount(obj.optInt("agreeCount"));
												reply.setReportCount(obj.optInt("reportCount"));
												reply.setHeaderImage(obj.optString("headerImage"));
												reply.setInsertTime(obj.optString("insertTime"));
												reply.setReal_name(obj.optString("real_name"));
												commentList.add(reply);
											}
										}
									}
									updateUi(entityBean);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				
				}
				/**获取QA详情失败**/
				else if (msg.what == 5036) {
					// Shows the server's requestStatus text when present, otherwise a fixed
					// message; a null result only closes the dialog.
					ShowHintUtil.closeProgressDialog();
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						Toast.makeText(
								context,
								json.optString("requestStatus").isEmpty() ? "获取详细信息失败！"
										: json.optString("requestStatus"),
								Toast.LENGTH_SHORT).show();
					}
				} 
				/**举报成功**/
				else if (msg.what == 5041) {
					// Codes 5041 and 5042 are never posted by this class; the handler is also
					// handed to ReplyListAdapter.
					ShowHintUtil.closeProgressDialog();
					JSONObject json = (JSONObject) msg.obj;	
					if (json != null) {
						((CommonActivity) context).closeProgressDialog();
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(context, "举报成功，等待系统审核", 0).show();
					}
				} 
				/**举报失败**/
				else if (msg.what == 5042) {
					ShowHintUtil.closeProgressDialog();
					JSONObject json = (JSONObject) msg.obj;
					if (json != null) {
						Toast.makeText(
								context,
								json.optString("requestStatus").isEmpty() ? "举报失败，请检查网络连接是否正常！"
										: json.optString("requestStatus"),
								Toast.LENGTH_SHORT).show();
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Every resume reloads from page 1, so returning from the reply screen shows the new
			// reply.
			getNetData(communityId, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.k_header_iv_return:
				this.onBackPressed();
				break;
			case R.id.reply://回复
				try {
					String token = LoginUtil.getToken();
					// Posting a reply needs a login token; without one only a toast is shown.
					if (token != null) {
						Intent intent = new Intent(context,ReplyOneMsgActivity.class);
						// These values come from the last successful response, not from the intent
						// extras.
						intent.putExtra("questionId", entityBean.getId());
						intent.putExtra("questionTitle", ""+entityBean.getQuestionTitle());
						intent.putExtra("real_name", ""+entityBean.getReal_name());
						intent.putExtra("from_page_qualified_class_name", CommunityDetailActivity.class.getName());
						startActivity(intent);
					}
					else{
						Toast.makeText(context, "您还没有登录呢，请先登录！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the page directly instead of running the default back handling.
		this.finish();
	}
}
