/*
 * Shows health measurement records, each with blood pressure and pulse values, as the groups of an
 * ExpandableListView, with each record's comments as its children, keeping one TreeNode per group
 * in treeNodes. getGroupView binds a record and wires its buttons: delete, mark and comment open
 * DialogUtil dialogs that receive mHandler, agree starts myThread, and the marker icon and share
 * button open the chart page or a screenshot share. mHandler handles codes 210 for a comment, 212
 * for an agree, 214 for a mark and 216 for a delete; it sets the static tag and calls updateView.
 * updateView finds the on-screen row by counting every earlier group's children as rows, edits the
 * record or node list according to tag, invalidates the list and resets tag to 0.
 */
package com.talmelia.meatureresult.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.ShareMe;
import com.talmelia.base.KApplication;
import com.talmelia.db.DBManager;
import com.talmelia.healthreport.bean.HealthRecord;
import com.talmelia.hrfriends.FMReportActivity;
import com.talmelia.meatureresult.MeatureResultActivity;
import com.talmelia.meatureresult.MeatureResultItemChartActivity;
import com.talmelia.meatureresult.bean.HealthMeatureResultAgree;
import com.talmelia.meatureresult.bean.HealthMeatureResultCommend;
import com.talmelia.meatureresult.data.MeatureResultDataUtil;
import com.talmelia.ui.RoundImageView;
import com.talmelia.utils.DateUtil;
import com.talmelia.utils.DialogUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.ScreenShot;
import com.talmelia.utils.ShowHintUtil;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's HandlerLeak check is silenced for the two anonymous Handler fields, which hold this
 * adapter and its Context for as long as messages are queued.
 */
@SuppressLint("HandlerLeak")
public class TreeViewAdapter extends BaseExpandableListAdapter 
{

	private LayoutInflater inflater;
	private Context parentContext;
	/**
	 * One node per group, indexed by group position; the position-based methods and updateView's
	 * row search all read it, and updateTreeNode may replace it with the caller's list.
	 */
	private ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
	protected static final String TAG = "TreeViewAdapter";
	public static final int ItemHeight = 48;
	public static final int PaddingLeft = 38;
	public int myPaddingLeft = 0;
	private MeatureResultDataUtil meatureResultDataUtil;
	/**
	 * The logged-in user's real name, read once at construction; it is matched against agree names
	 * to tell whether this user has agreed to a record, and it is the name put on new agree and
	 * comment entries.
	 */
	private String userName;
	private ShareMe mShareMe;
	int positionScroll;
	/**
	 * Heights measured in the share click: the top section, and the two bottom sections counted
	 * only while visible; they become the start and end passed to ScreenShot.shootView.
	 */
	private  static int view_top_h , view_group_bottom_h0 , view_group_bottom_h1;
	/**
	 * Overwritten by each getGroupView call with the row just bound, so it holds the last bound
	 * row rather than a clicked one; the marker-icon click only uses its context.
	 */
	private View view;
	private ViewHolder viewHolder = null;
	/**
	 * Used to turn a group position into a child index among the visible rows, in updateView and
	 * in the share click.
	 */
	private ExpandableListView listView;
	/**
	 * Shared by every adapter instance because it is static. A click handler sets it before
	 * opening its dialog or request: 1 mark, 2 agree, 3 comment, 4 delete. mHandler sets it again
	 * from the message code before calling updateView, which branches on it and then resets it to
	 * 0, so each result follows its own action.
	 */
	private  static int tag = 0;
	/**
	 * Built with the no-argument Handler constructor during construction, so it runs on the Looper
	 * of the thread that creates the adapter; myThread's worker posts here so that updateView
	 * touches views on that thread.
	 */
	private Handler mHandler = new Handler()
	{
        public void handleMessage(android.os.Message msg) 
		{
            switch (msg.what)
            {
			case 210:
			{
				// The comment result carries the text under "comment" and the group position as a
				// string under "curGroupPos".
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				// A failed comment arrives without a map, and nothing is updated.
				if (map == null) break;
				String str = map.get("comment");
				int localChangeNum = Integer.parseInt(map.get("curGroupPos"));
				tag = 3;
				updateView(localChangeNum,0,"",str);
				break;
			}
			case 212:
			{
				// myThread's 212 message always carries a map with the position as a string, so no
				// null check is made here; arg1 holds the same position but is not read.
				int groupPosition = Integer.parseInt((String) ((HashMap) msg.obj).get("groupPosition"));
				tag = 2;
				updateView(groupPosition ,0, null, null);
				break;
			}
			case 214:
			{
				// Mark results use Integer values that are unboxed into ints, so a missing key
				// throws NullPointerException; marked 1 or 2 selects the label in updateView.
				HashMap<String, Integer> map2 = (HashMap<String, Integer>) msg.obj;
				if (map2 != null)
				{
					int curGroupPos3 = map2.get("curGroupPos");
					int curRecordId3 = map2.get("curRecordId");
					int marked = map2.get("marked");
					tag = 1;
					updateView(curGroupPos3,marked, "", "");
				}
				break;
			}
			case 216:
			{
				// The row is removed from treeNodes through updateView first, then the stored
				// record is deleted from the local database by its id turned into a string; a null
				// map is reported as a failed delete.
				HashMap<String, Integer> map = (HashMap<String, Integer>) msg.obj;
				if (null != map)
				{
					int i = map.get("curGroupPos");
					int id = map.get("curRecordId");
					String uuid = "" + id;
					tag = 4;
					updateView(i,0, "", "");
					new DBManager(parentContext).deleteItemRecord(uuid);
					ShowHintUtil.showToast("删除成功", parentContext);
				} else {
					ShowHintUtil.showToast("删除失败", parentContext);
				}
				break;
			}
			default:
                break;
            }
        };
    };
	/**
	 * context is cast to Activity when sharing, so it must be an Activity; listView must be the
	 * list this adapter feeds, because row lookups index into its children.
	 */
	public TreeViewAdapter(Context context, int paddingLeft, ExpandableListView listView)
	{
		this.listView = listView;
		parentContext = context;
		myPaddingLeft = paddingLeft;
		inflater = LayoutInflater.from(context);
		meatureResultDataUtil = new MeatureResultDataUtil();
		userName = LoginUtil.realName();
	}

	public ArrayList<TreeNode> getTreeNode()
	{
		return treeNodes;
	}

	/**
	 * Replaces the list reference without copying. A null or empty argument is ignored, so this
	 * cannot clear the groups; removeAll does that. updateView passes treeNodes itself, which
	 * leaves the reference unchanged.
	 */
	public void updateTreeNode(ArrayList<TreeNode> nodes)
	{
		if(nodes != null && !nodes.isEmpty())
		{
			treeNodes = nodes;
		}
	}
	/**
	 * Clears in place, so a list previously handed to updateTreeNode is emptied too, because it is
	 * the same object.
	 */
	public void removeAll()
	{
		treeNodes.clear();
	}

	/**
	 * Children are HealthMeatureResultCommend objects, as the cast in getChildView requires.
	 */
	public Object getChild(int groupPosition, int childPosition)
	{
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	/**
	 * Ids are the positions, so when a group is removed each later group takes the id of the one
	 * before it.
	 */
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	/**
	 * Child rows show the commenter's name and the comment text, reusing convertView's ViewHolder
	 * when the list recycles a row.
	 */
	public View getChildView(final int posParent, final int posChild, boolean isLastChild, View convertView, ViewGroup parent)
	{
		HealthMeatureResultCommend cmt = (HealthMeatureResultCommend) getChild(posParent, posChild);
		ViewHolder holder = null;
		if (convertView == null)
		{
			// Inflated with no parent, so the layout parameters on the layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.k_meature_result_item_item, null);
			holder = new ViewHolder();
			holder.tvHealthName = (TextView) convertView.findViewById(R.id.meature_result_item_two_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.meature_result_item_two_commend_content);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.posChild = posChild;
		holder.posParent = posParent;
		holder.tvHealthName.setText(cmt.getUserName());
		holder.tvContent.setText(cmt.getComment());

		return convertView;
	}

	public int getChildrenCount(int groupPosition)
	{
		return treeNodes.get(groupPosition).childs.size();
	}

	/**
	 * Each node's parent is cast to HealthRecord by getGroupView and updateView, so nodes must
	 * hold HealthRecord objects there.
	 */
	public Object getGroup(int groupPosition)
	{
		return treeNodes.get(groupPosition).parent;
	}

	public int getGroupCount()
	{
		return treeNodes.size();
	}

	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Binds one record and installs fresh listeners on every call; they capture this groupPosition
	 * and record, so a recycled row acts on the record last bound to it.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		final HealthRecord healthRecord = (HealthRecord) getGroup(groupPosition);
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.k_meature_result_item, null);
			holder = new ViewHolder();
			holder.ivHeader = (RoundImageView) convertView.findViewById(R.id.meature_result_iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_meature_name);
			holder.btnShare = (ImageView) convertView.findViewById(R.id.btn_share);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_meature_date);
			holder.tvSBP = (TextView) convertView.findViewById(R.id.blood_high);
			holder.tvDBP = (TextView) convertView.findViewById(R.id.blood_below);
			holder.tvPulse = (TextView) convertView.findViewById(R.id.blood_hate);
			holder.myLayout = (LinearLayout) convertView.findViewById(R.id.my_self_meature_rl_three);
			holder.tvAgree = (TextView) convertView.findViewById(R.id.meature_result_agree);
			holder.tvContens = (TextView) convertView.findViewById(R.id.meature_result_repl);
			holder.btnDelete = (TextView) convertView.findViewById(R.id.meature_delete);
			holder.btnTag = (TextView) convertView.findViewById(R.id.meature_tag);
			holder.btnTip = (TextView) convertView.findViewById(R.id.meature_notify);
			holder.listName = (TextView) convertView.findViewById(R.id.meature_agree_list_name);
			holder.tvTag = (TextView) convertView.findViewById(R.id.meature_agree_tips_tv);
			holder.ivBloodTag = (ImageView) convertView.findViewById(R.id.meature_blood_tag);
			holder.relSix = (RelativeLayout) convertView.findViewById(R.id.meature_rl_six);
			holder.viewBack = convertView.findViewById(R.id.view_back_item);
			holder.im_agree_back = (ImageView) convertView.findViewById(R.id.meature_result_im_agree_back);
			holder.view_back_top = convertView.findViewById(R.id.view_back_top);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		//隐藏关心，标记，提醒，删除等
		if(KApplication.curShowDataID != LoginUtil.getCurrentUserId())
		{
			holder.myLayout.setVisibility(View.GONE);
		}
		else 
		{
			holder.myLayout.setVisibility(View.VISIBLE);
		}

		// These three fields point at the row being bound, and each later bind overwrites them.
		holder.view = convertView;
		view = holder.view;
		viewHolder = holder;
		holder.posParent = groupPosition;
		Util.getImageLoader(healthRecord.headIM,holder.ivHeader,R.drawable.default_photo);
		// marked values 1 and 2 pick one of two string labels for the mark tip.
		if(healthRecord.marked == 1)
		{
			holder.tvTag.setText(parentContext.getResources().getString(R.string.k_common_two_hours));
		}
		else if(healthRecord.marked == 2)
		{
			holder.tvTag.setText(parentContext.getResources().getString(R.string.k_common_two_em));
		}
		
		//标记和健康建议布局显示与否判断
		ArrayList<HealthMeatureResultAgree> list = healthRecord.getAgreeList();
		// Agree entries take priority. With any agree entries, the agree section is shown and the
		// bottom strip is hidden. With only comments, the strip is shown with its bottom
		// background. With neither, both are hidden.
		if(list != null && !list.isEmpty())
		{
			holder.relSix.setVisibility(View.VISIBLE);
			holder.viewBack.setVisibility(View.GONE);
		}
		else if(healthRecord.getCommendlist() != null && !healthRecord.getCommendlist().isEmpty())
		{
			holder.relSix.setVisibility(View.GONE);
			holder.viewBack.setVisibility(View.VISIBLE);
			holder.viewBack.setBackgroundResource(R.drawable.k_comon_bttom_back_one);
		}
		else 
		{
			holder.relSix.setVisibility(View.GONE);
			holder.viewBack.setVisibility(View.GONE);
		}
		
		// The loop condition also guards a null agree list, leaving names empty; for example,
		// names [A, B] with userName B shows the cancel label and the filled heart.
		ArrayList<String> names = new ArrayList<String>();
		for (int j = 0; list != null && j < list.size(); j++)
		{
			names.add(list.get(j).getAgreeName());
		}

		if (names.contains(userName))
		{
			holder.tvAgree.setText(parentContext.getResources().getString(R.string.k_common_cancle));
			holder.im_agree_back.setBackgroundDrawable(parentContext.getResources().getDrawable(R.drawable.btn_xin2));
		}
		else
		{
			holder.tvAgree.setText(parentContext.getResources().getString(R.string.k_common_agree));
			holder.im_agree_back.setBackgroundDrawable(parentContext.getResources().getDrawable(R.drawable.k_btn_xin));
		}
		// indicator values 0 to 5 each pick one of six marker backgrounds; any other value leaves
		// the background as it was.
		if (0 == healthRecord.indicator)
		{
			holder.ivBloodTag.setBackgroundResource(R.drawable.k_iv_blood_mark_one);
		}
		if (1 == healthRecord.indicator)
		{
			holder.ivBloodTag.setBackgroundResource(R.drawable.k_iv_blood_mark_two);
		}
		if (2 == healthRecord.indicator)
		{
			holder.ivBloodTag.setBackgroundResource(R.drawable.k_iv_blood_mark_three);
		}
		if (3 == healthRecord.indicator)
		{
			holder.ivBloodTag.setBackgroundResource(R.drawable.k_iv_blood_mark_four);
		}
		if (4 == healthRecord.indicator)
		{
			holder.ivBloodTag.setBackgroundResource(R.drawable.k_iv_blood_mark_five);
		}
		if (5 == healthRecord.indicator)
		{
			holder.ivBloodTag.setBackgroundResource(R.drawable.k_iv_blood_mark_six);
		}
		holder.tvName.setText(healthRecord.user_name);
		holder.tvDate.setText(DateUtil.getDateTimeStr(healthRecord.record_datetime));
		holder.tvSBP.setText(healthRecord.sbp_value + "");
		holder.tvDBP.setText(healthRecord.dbp_value + "");
		holder.tvPulse.setText(healthRecord.pulse_value + "");
		holder.listName.setText(healthRecord.getAgreeNames(names));

		// Html.fromHtml with u tags gives underlined labels for delete, mark and remind.
		holder.btnDelete.setText(Html.fromHtml("<u>" + "删除" + "</u>"));
		holder.btnTag.setText(Html.fromHtml("<u>" + "标记" + "</u>"));
		holder.btnTip.setText(Html.fromHtml("<u>" + "提醒" + "</u>"));

		holder.btnDelete.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// tag is set before the dialog opens; the dialog gets mHandler, whose case 216
				// carries out the removal through updateView.
				tag = 4;
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_RESULT_LIST_CLICK_DEL);
				DialogUtil.deleteDialog(parentContext, groupPosition, healthRecord.hId, healthRecord.type, mHandler).show();
			}
		});

		holder.btnTag.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The mark dialog receives this position, the record's id and type, and mHandler,
				// whose case 214 applies the chosen mark.
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_RESULT_LIST_CLICK_MARK);
				tag = 1;
				DialogUtil.tagDialog(parentContext, groupPosition, healthRecord.hId, healthRecord.type, mHandler).show();
			}
		});

		holder.btnTip.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Unlike the other dialogs, this one is given the whole record, and no tag is set.
				DialogUtil.setNotifyDialog(parentContext, groupPosition, healthRecord, mHandler).show();
			}
		});

		// The agree label and the heart image run the same toggle. The analytics event depends on
		// whether the shown data belongs to the logged-in user, and without a network only a toast
		// appears and nothing is sent.
		holder.tvAgree.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				if(KApplication.curShowDataID == LoginUtil.getCurrentUserId())
				{
					analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_RESULT_LIST_CLICK_CARE);
				}else
				{
					analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_CARE);
				}
				if (NetUtils.getNetworkIsAvailable(parentContext)) {
					tag = 2;
					myThread(healthRecord.hId + "", groupPosition,healthRecord.type);
				} else {
					ShowHintUtil.showToast("请检查网络", parentContext);
				}
			}
		});

		holder.im_agree_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				if(KApplication.curShowDataID == LoginUtil.getCurrentUserId())
				{
					analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_RESULT_LIST_CLICK_CARE);
				}else
				{
					analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_CARE);
				}
				if (NetUtils.getNetworkIsAvailable(parentContext)) {
					tag = 2;
					myThread(healthRecord.hId + "", groupPosition,healthRecord.type);
				} else {
					ShowHintUtil.showToast("请检查网络", parentContext);
				}
			}
		});

		holder.tvContens.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(KApplication.curShowDataID == LoginUtil.getCurrentUserId())
				{
					analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_RESULT_LIST_CLICK_REMARK);
				}else
				{
					analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_REMARK);
				}
				tag = 3;
				// mHandler's case 210 receives the entered text and appends it as a child through
				// updateView.
				DialogUtil.commendDialog(parentContext, groupPosition, healthRecord.hId, healthRecord.type, mHandler).show();
			}
		});

		holder.ivBloodTag.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_RESULT_LIST_CLICK_MARK_ITEM);
				Intent intent = new Intent();
				// record_datetime is replaced in place with its formatted string, which also
				// changes the record held in treeNodes because the same object is used.
				healthRecord.record_datetime = DateUtil.getDateTimeStr(healthRecord.record_datetime);
				// Putting the record as an extra requires HealthRecord to be Serializable or
				// Parcelable.
				intent.putExtra("health_result_item", healthRecord);
				// The extra names the page the chart was opened from: the user's own results page
				// or the friend report page.
				if(KApplication.curShowDataID == LoginUtil.getCurrentUserId())
				{
					intent.putExtra("from_page_qualified_class_name", MeatureResultActivity.class.getName());
				}else 
				{
					intent.putExtra("from_page_qualified_class_name", FMReportActivity.class.getName());
				}
				intent.setClass(parentContext, MeatureResultItemChartActivity.class);
				// Starts the chart through the context of the view field, which is the last bound
				// row, not the clicked one.
				view.getContext().startActivity(intent);
			}
		});
//		分享点击事件
		final ViewHolder shareHolder = holder;
		holder.btnShare.setOnClickListener(new View.OnClickListener() 
		{

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) 
			{
				if(KApplication.curShowDataID == LoginUtil.getCurrentUserId())
				{
					analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_MY_RESULT_LIST_CLICK_SHARE);
				}else
				{
					analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_SHARE);
				}
				view_top_h = shareHolder.view_back_top.getHeight();
				// The two bottom heights are static and take their view's height while it is
				// visible. A hidden section counts as zero.
				if(shareHolder.relSix.getVisibility() != View.GONE)
				{
					view_group_bottom_h0 = shareHolder.relSix.getHeight();
				}
				else
				{
					view_group_bottom_h0 = 0;
				}
				if(shareHolder.viewBack.getVisibility() != View.GONE)
				{
					view_group_bottom_h1 = shareHolder.viewBack.getHeight();
				}
				else
				{
					view_group_bottom_h1 = 0;
				}
				int start = view_top_h;
				int end = view_group_bottom_h0 + view_group_bottom_h1;
				int listViewFirstPos = listView.getFirstVisiblePosition();	
				int height =0 ;
				// Every child of an earlier group counts as one row, so the index matches the list
				// only when those groups are expanded. Example: group 0 has 2 comments, group 1
				// has none, group 2 is clicked and the first visible position is 1, so height is 2
				// and the index is 2 + 2 - 1 = 3.
				for(int i=0;i<groupPosition;i++)
				{
					if(treeNodes.get(i).childs != null && !treeNodes.get(i).childs.isEmpty())
					{
						height = height + treeNodes.get(i).childs.size();
					}
				}
				int listViewItemIndex =  height + groupPosition - listViewFirstPos; 
				// This local view shadows the field; getChildAt returns null when the index falls
				// outside the visible rows.
				View view = listView.getChildAt(listViewItemIndex);
				ScreenShot.shootView(view,start,end);
				// parentContext is cast to Activity here, so the adapter must be built with an
				// Activity context.
				mShareMe = new ShareMe((Activity) parentContext,
										healthRecord,
										shareHolder.view,
										null, null, null);
				mShareMe.showSharePage();
			}
		});
		return convertView;
	}
//	关心点击事件
	private void myThread(final String recordId, final int groupPosition,final int type) 
	{
		new Thread() 
		{
			public void run() 
			{
				JSONObject o = meatureResultDataUtil.jsonAgree(recordId,type);
				if (o != null) 
				{
					try 
					{
						// The message is sent whatever errorCode is. When errorCode is 0, the
						// "action" key is read, and a missing key throws JSONException, which
						// skips the message. A null response posts nothing, so the row stays as it
						// was.
						if (o.getInt("errorCode") == 0) 
						{
							String action = o.getString("action");
							if (action.equals("+")) 
							{

							} 
							else if (action.equals("-")) 
							{

							}
						}

						Message msg = Message.obtain();
						msg.what = 212;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("groupPosition", groupPosition + "");
						msg.arg1 = groupPosition;
						msg.obj = map;
						mHandler.sendMessage(msg);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
			}
		}.start();
	}

	/**
	 * Closes the progress dialog for any message, then shows a toast for the save codes 1001,
	 * 1002, 1003 and 1005; other codes show nothing.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			ShowHintUtil.closeProgressDialog();
			switch (msg.what) 
			{
			case 1001:
				Util.ToastShow(parentContext, "保存成功！");
				break;
			case 1002:
				Util.ToastShow(parentContext, "保存失败！");
				break;
			case 1003:
				Util.ToastShow(parentContext, "本地保存成功,数据将在应用下次启动时同步至服务器");
				break;
			case 1005:
				Util.ToastShow(parentContext, "当前网络不可用，稍后重试");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Applies the result of the action named by tag to group groupPosition: 1 stores the mark, 2
	 * toggles the user's agree entry, 3 appends a comment and 4 removes the group. marked is used
	 * only by 1, and comment only by 3.
	 */
	@SuppressLint("NewApi")
	public void updateView(int groupPosition,int marked,String addressName, String comment)
	{
		//可见查看几个Item
		
		int listViewFirstPos = listView.getFirstVisiblePosition();	
		int height =0 ;
		// This is the same row count as in the share click: each child of an earlier group counts
		// as one row.
		for(int i=0;i<groupPosition;i++)
		{
			if(treeNodes.get(i).childs != null && !treeNodes.get(i).childs.isEmpty())
			{
				height = height + treeNodes.get(i).childs.size();
			}
		}
		int listViewItemIndex =  height + groupPosition - listViewFirstPos; 

		View firstView = listView.getChildAt(listViewFirstPos);
		int firstTop = 0;
		if(firstView != null)
	    {
			firstTop = firstView.getTop();
	    }
		// A negative index means the row lies above the first visible row; then nothing is changed
		// and tag keeps its value.
		if (listViewItemIndex >= 0)
		{
			int top = 0;
			int bottom = 0;
			View v = listView.getChildAt(listViewItemIndex);
			// A row that is off screen has no child view; a detached row is bound instead, so the
			// record and tree node below are still updated.
			if (v == null) v = getGroupView(groupPosition, true, null, listView);
			if(v != null)
			{
			    top = v.getTop();
			}
			if(v != null)
			{
			    bottom = v.getBottom();
			}

			// The holder's views are looked up again from v, while ivBloodTag, im_agree_back and
			// view_back_top keep the references set when v was bound.
			ViewHolder holder = (ViewHolder) v.getTag();
			holder.ivHeader = (RoundImageView) v.findViewById(R.id.meature_result_iv);
			holder.tvName = (TextView) v.findViewById(R.id.tv_meature_name);
			holder.btnShare = (ImageView) v.findViewById(R.id.btn_share);
			holder.tvDate = (TextView) v.findViewById(R.id.tv_meature_date);
			holder.tvSBP = (TextView) v.findViewById(R.id.blood_high);
			holder.tvDBP = (TextView) v.findViewById(R.id.blood_below);
			holder.tvPulse = (TextView) v.findViewById(R.id.blood_hate);
			holder.myLayout = (LinearLayout) v.findViewById(R.id.my_self_meature_rl_three);
			holder.tvAgree = (TextView) v.findViewById(R.id.meature_result_agree);
			holder.tvContens = (TextView) v.findViewById(R.id.meature_result_repl);
			holder.btnDelete = (TextView) v.findViewById(R.id.meature_delete);
			holder.btnTag = (TextView) v.findViewById(R.id.meature_tag);
			holder.btnTip = (TextView) v.findViewById(R.id.meature_notify);
			holder.listName = (TextView) v.findViewById(R.id.meature_agree_list_name);
			holder.tvTag = (TextView) v.findViewById(R.id.meature_agree_tips_tv);
			holder.relSix = (RelativeLayout) v.findViewById(R.id.meature_rl_six);
			holder.viewBack = v.findViewById(R.id.view_back_item);
			final HealthRecord healthRecord = (HealthRecord) getGroup(groupPosition);
			ArrayList<HealthMeatureResultCommend> listNew = new ArrayList<HealthMeatureResultCommend>();
			// A mark other than 1 or 2 clears the label text and is still stored in the record.
			if (tag == 1) {
				String shishi = null;
				if(marked == 1)
				{
					shishi = parentContext.getResources().getString(R.string.k_common_two_hours);
				}else if(marked == 2)
				{
					shishi = parentContext.getResources().getString(R.string.k_common_two_em);
				}
				holder.tvTag.setText(shishi);
				healthRecord.marked = marked;
				treeNodes.get(groupPosition).parent = healthRecord;
				// The node was edited in place, so writing it back at its own index leaves the
				// list unchanged.
				treeNodes.set(groupPosition, treeNodes.get(groupPosition));
			} else if (tag == 2)
			{
				// Toggle example: the agree list [A, me] with userName me loses me, giving [A] and
				// ifMyselfIsAgree false; the list [A] gains a new entry named me, giving [A, me]
				// and ifMyselfIsAgree true.
				ArrayList<HealthMeatureResultAgree> list = healthRecord.getAgreeList();
				ArrayList<String> names = new ArrayList<String>();
				for (int j = 0; j < list.size(); j++)
				{
					names.add(list.get(j).getAgreeName());
				}

				if (names.contains(userName))
				{
					names.remove(userName);
					for (int k = 0; k < list.size(); k++)
					{
						HealthMeatureResultAgree user = list.get(k);
						if (userName.equals(user.getAgreeName()))
						{
							list.remove(user);
						}
					}
					healthRecord.ifMyselfIsAgree = false;
					healthRecord.isAgreeMyself = 0;
				}
				else
				{
					names.add(userName);
					HealthMeatureResultAgree u = new HealthMeatureResultAgree();
					u.setAgreeName(userName);
					list.add(u);
					healthRecord.ifMyselfIsAgree = true;
					healthRecord.isAgreeMyself = 1;
				}
				healthRecord.setStrNames(names);
				healthRecord.setAgreeList(list);
				if(names.contains(userName))
				{
					holder.tvAgree.setText(parentContext.getResources().getString(R.string.k_common_cancle));
					holder.im_agree_back.setBackgroundDrawable(parentContext.getResources().getDrawable(R.drawable.btn_xin2));
					ShowHintUtil.showToast("关心成功", parentContext);
				}else 
				{
					holder.tvAgree.setText(parentContext.getResources().getString(R.string.k_common_agree));
					holder.im_agree_back.setBackgroundDrawable(parentContext.getResources().getDrawable(R.drawable.k_btn_xin));
					ShowHintUtil.showToast("取消关心成功", parentContext);
				}

				treeNodes.get(groupPosition).parent = healthRecord;
				treeNodes.set(groupPosition, treeNodes.get(groupPosition));
				updateTreeNode(treeNodes);
				// notifyDataSetInvalidated makes the list rebind its rows from treeNodes.
				notifyDataSetInvalidated();
			} else if (tag == 3) {
				// The record's comment list is set to a new list holding only this comment, while
				// the node's children, which the child rows show, get it appended; a node with 2
				// comments then shows 3.
				HealthMeatureResultCommend citem = new HealthMeatureResultCommend();
				citem.setUserName(userName);
				citem.setComment(comment);
				listNew.add(citem);
				healthRecord.setCommendlist(listNew);
				treeNodes.get(groupPosition).childs.add(citem);
				updateTreeNode(treeNodes);
				notifyDataSetInvalidated();
			} else if (tag == 4) {
				// TreeNode does not override equals, so remove(Object) removes this exact node,
				// and later groups move up one position.
				treeNodes.remove(treeNodes.get(groupPosition));
				updateTreeNode(treeNodes);
				notifyDataSetInvalidated();
			}
			tag = 0;
		}
	}
	//添加统计
		public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT event)
		{
			AnalyticsFactory.getAnalyser().onEvent(parentContext.getApplicationContext(), KangAnalyticsEventFactory.getNomalEvent(event));
		}
	
	public boolean hasStableIds() 
	{
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	public boolean areAllItemsEnabled() 
	{
		return false;
	}

	/**
	 * A group and its children: parent holds the record, and childs starts as an empty list, so
	 * loops over it see size 0 rather than null unless it is replaced.
	 */
	public static class TreeNode 
	{
		public Object parent;
		public List<HealthMeatureResultCommend> childs = new ArrayList<HealthMeatureResultCommend>();

		public String toString() 
		{
			return "TreeNode [parent=" + parent + ", childs=" + childs + "]";
		}
	}
	
	/**
	 * Used by both row kinds. Group rows fill the record, button and section fields, and child
	 * rows fill only tvHealthName and tvContent; posParent and posChild record the position last
	 * bound.
	 */
	public class ViewHolder 
	{
		RoundImageView ivHeader;
		LinearLayout myLayout;
		TextView tvName;
		ImageView btnShare;
		TextView tvDate;
		TextView tvSBP;
		TextView tvDBP;
		TextView tvPulse;
		TextView tvAgree;
		TextView tvContens;
		TextView btnDelete;
		TextView btnTag;
		TextView btnTip;
		TextView listName;
		TextView tvTag;
		RelativeLayout relSix;
		View viewBack;
		View view;
		ImageView ivBloodTag;
		ImageView im_agree_back;
		
		int posParent;
		int posChild;
		View view_back_top;
		
		TextView  tvHealthName;
		TextView  tvContent;
		
	}
}
