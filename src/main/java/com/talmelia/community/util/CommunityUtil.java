/*
 * Builds paged request URLs for the community question lists, merges each downloaded page of
 * questions into the caller's cached list and saves that list through DBManager, and offers small
 * UI helpers: a dialog that sends the user to system settings, a relative-time label and a test
 * for whether a touch falls outside an EditText. Each URL builder appends the token, the page
 * number and a page size of 9, plus refreshTime when one is given. parseCommunityInfos relies on
 * getlist to spot questions already held, and lazily opens one DBManager per instance.
 */
package com.talmelia.community.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talmelia.base.KLog;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.db.DBManager;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityUtil {
	/**
	 * Log tag for KLog, taken from the class's simple name.
	 */
	private static final String TAG = CommunityUtil.class.getSimpleName();
	  /**
	   * Created on first use by getDBManager and then reused by this instance.
	   */
	  private DBManager dbManager = null;
	  
	/**
	 * Shows a two-button dialog: the positive button opens a system settings screen and the
	 * negative one just cancels the dialog.
	 */
	public static void showNetConfigTip(final Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置");
		builder.setMessage("您正在使用2G/3G网络,是否需要切换到WIFI?");

		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Devices above API level 10 get the general settings screen; older ones get the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 10) {
					context.startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * A non-null refreshTime builds the pull-to-refresh form of the URL, while null builds the
	 * load-more form; a null token is sent as an empty value.
	 */
	public String obtainHypertensionNewListUrl(Context context, int pageNo, String refreshTime) {
		final String token = LoginUtil.getToken();
		final String server_url = NetUtils.getServerUrl(context) + "/service/bbs/get-question-list";
		String resultUrl;
		if (refreshTime != null) {
			// 刷新
			String param = "?token=" + (token == null ? "" : token) + "&pageNo=" + pageNo + "&pageSize=9&refreshTime=" + refreshTime.replace(" ", "%20");
			resultUrl = server_url + param;
		} else {
			// 上拉
			String param = "?token=" + (token == null ? "" : token) + "&pageNo=" + pageNo + "&pageSize=9";
			resultUrl = server_url + param;
		}
		return resultUrl;
	}
	public String obtainHypertensionChoicenesstUrl(Context context, int pageNo, String refreshTime) {
		final String token = LoginUtil.getToken();
		final String server_url = NetUtils.getServerUrl(context) + "/service/bbs/get-recommend-question-list"; 
		String resultUrl;
		if (refreshTime != null) {
			// 刷新
			String param = "?token=" + (token == null ? "" : token) + "&pageNo=" + pageNo + "&pageSize=9&refreshTime=" + refreshTime.replace(" ", "%20");
			resultUrl = server_url + param;
		} else {
			// 上拉
			String param = "?token=" + (token == null ? "" : token) + "&pageNo=" + pageNo + "&pageSize=9";
			resultUrl = server_url + param;
		}
		return resultUrl;
	}
	/**
	 * Merges one JSON page into communityInfoLists in place, saves the whole merged list and
	 * returns that same list. flush 1 puts the page at the head, flush 2 at the tail, and any
	 * other value appends it.
	 */
	public LinkedList<CommunityInfo> parseCommunityInfos(Context context, JSONObject json, LinkedList<CommunityInfo> communityInfoLists, int flush, int PageNum, int tag ) {
		LinkedList<CommunityInfo> list = new LinkedList<CommunityInfo>();
 		LinkedList<CommunityInfo> tep_list =new LinkedList<CommunityInfo>();
 		CommunityInfo communityInfo;
 		// A missing or empty bbsList adds nothing, but the merge and the database save below still
 		// run.
 		JSONArray nearbyviews = JsonUtil.getJSONArrayInJSON(json, "bbsList");
		if (null != nearbyviews && nearbyviews.length() > 0) {
			for (int pop = 0; pop < nearbyviews.length(); pop++) {
				communityInfo = new CommunityInfo();
				JSONObject nearByView = null;
				try {
					nearByView = nearbyviews.getJSONObject(pop);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int questionId = JsonUtil.getIntValueInJSON(nearByView, "id");
				communityInfo.setQuestionId(questionId);
				// These numeric fields may arrive as numbers or integer strings; a missing or empty
				// one reads as 0 instead of losing the whole page.
				communityInfo.setUserId(nearByView.optInt("userId"));
				communityInfo.setAgreeCount(nearByView.optInt("agreeCount"));
				communityInfo.setCommentCount(nearByView.optInt("commentCount"));
				communityInfo.setIsRecommend(nearByView.optInt("isRecommend"));
				communityInfo.setIsHot(nearByView.optInt("isHot"));
				communityInfo.setPageNum(PageNum);
				communityInfo.setTag(tag);
				communityInfo.setHeaderImage(JsonUtil.getStringValueInJSON(nearByView, "headerImage"));
				communityInfo.setQuestionTitle(JsonUtil.getStringValueInJSON(nearByView, "questionTitle"));
				communityInfo.setQuestionContent(JsonUtil.getStringValueInJSON(nearByView, "questionContent"));
				communityInfo.setReal_name(JsonUtil.getStringValueInJSON(nearByView, "real_name"));
				communityInfo.setCurUserComment(JsonUtil.getStringValueInJSON(nearByView, "comment"));
				communityInfo.setInsertTime(JsonUtil.getStringValueInJSON(nearByView, "insertTime")); 
   				
   				// A question id already in the cached list is still added as a new entry; its
   				// older entry is queued for removal.
   				if(!getlist(communityInfoLists, questionId)){
					list.add(communityInfo);
				}else{
					// On a match, the entry already held for this question is queued in tep_list
					// so the new copy replaces it once the page is merged in.
					for (CommunityInfo  info: communityInfoLists) {
  						if (info.getQuestionId() == questionId) tep_list.add(info);
					}
					list.add(communityInfo);
 				}

			}
		}
		
  		// Reversing first and then calling addFirst item by item keeps the server's order: page A,
  		// B, C becomes C, B, A, and the prepends yield A, B, C ahead of the older entries.
  		if (flush == 1) {
			Collections.reverse(list);
		}
		for (CommunityInfo info : list) {
			if (flush == 1) {
 				communityInfoLists.addFirst(info);
 
			} else if (flush == 2) {
				communityInfoLists.addLast(info);
 			} else {
				communityInfoLists.add(info);
			}
		}
		// Runs after the page has been added, so the queued older entries for repeated question
		// ids go and only the new copies stay.
		communityInfoLists.removeAll(tep_list);
		// The whole merged list is handed to the database each time, not only the new page.
		getDBManager(context).insertCommunitys(communityInfoLists);
		return communityInfoLists;
	} 
	/**
	 * Scans the list in order and returns true at the first entry with the same question id; an
	 * empty list gives false.
	 */
	public  boolean  getlist(LinkedList<CommunityInfo> communityInfoLists,int questionId){
		for (CommunityInfo info : communityInfoLists) {
 			if(info.getQuestionId() == questionId){
 				return true;
 			}
		}
		return false;
	}
	/**
	 * Same URL rules as the other builders, but for the user's own questions, and the result is
	 * logged.
	 */
	public String obtainMyQuestionListUrl(Context context, int pageNo, String refreshTime) {
		final String token = LoginUtil.getToken();
		final String server_url = NetUtils.getServerUrl(context) + "/service/bbs/get-my-question";
		String resultUrl;
		if (refreshTime != null) {
			// 刷新
			String param = "?token=" + (token == null ? "" : token) + "&pageNo=" + pageNo + "&pageSize=9&refreshTime=" + refreshTime.replace(" ", "%20");
			resultUrl = server_url + param;
		} else {
			// 上拉
			String param = "?token=" + (token == null ? "" : token) + "&pageNo=" + pageNo + "&pageSize=9";
			resultUrl = server_url + param;
		}
		KLog.e(TAG, "server:" + resultUrl);
		return resultUrl;
	}
	/**
	 * Same URL rules as the other builders, for the user's own comments.
	 */
	public String obtainMyAnwserListUrl(Context context, int pageNo, String refreshTime) {
		final String token = LoginUtil.getToken();
		final String server_url = NetUtils.getServerUrl(context) + "/service/bbs/get-my-comment";
		String resultUrl;
		if (refreshTime != null) {
			// 刷新
			String param = "?token=" + (token == null ? "" : token) + "&pageNo=" + pageNo + "&pageSize=9&refreshTime=" + refreshTime.replace(" ", "%20");
			resultUrl = server_url + param;
		} else {
			// 上拉
			String param = "?token=" + (token == null ? "" : token) + "&pageNo=" + pageNo + "&pageSize=9";
			resultUrl = server_url + param;
		}
		return resultUrl;
	}
	
	/* 
     ①1-59分钟内→“几分钟前” 
    ②大于等于1小时：（24小时内）→“几小时前” 
    ③1天以上→“几天前” 1——30天之间 
     ④1个月以上（超过30天后）→“几个月前”，最多“6个月前”
    */  
    @SuppressLint("SimpleDateFormat")
	public static String getInfoTime(String str) {  
      // Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label; it returns null when str
      // cannot be parsed.
      DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
    	  // Formatting the current time and parsing it back drops the milliseconds, so both dates
    	  // are compared at whole-second precision.
    	  Date  today = format.parse(format.format(new Date()));
    	  Date  oldDay = format.parse(str);
    	    long diff = today.getTime() - oldDay.getTime();
    	 
    	    // The difference is split into whole days, then the hours and minutes left over; 90
    	    // minutes gives days 0, hours 1, minutes 30 and so the label "1小时前".
    	    long days = diff / (1000 * 60 * 60 * 24);

    	    long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
    	    long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
    	    
    	    // Months are counted as 30-day blocks: 45 days falls in the 31 to 60 range and gives
    	    // "1个月前", exactly 30 days gives "30天前", and anything over 180 days stops at "6个月前".
    	    if (days > 6 * 30){
    	    	return  "6个月前";
    	    }else if (days <= 6 * 30 && days > 5 * 30) {
        	    return  "5个月前";
        	}else if (days <= 5 * 30 && days > 4 * 30) {
        	    return  "4个月前";
        	}else if (days <= 4 * 30 && days > 3 * 30) {
        	    return  "3个月前";
        	}else if (days <= 3 * 30 && days > 2 * 30) {
        	    return  "2个月前";
        	}else if (days <= 2 * 30 && days > 1 * 30) {
        	    return  "1个月前";
        	}else if (days <= 1 * 30 && days >= 1 ) {
        	    return  days+"天前";
        	}else if (hours <= 24 && hours >= 1) {
        	    return  hours+"小时前";
        	}else if (minutes<=60 && minutes >0) {
        	    return  minutes+"分钟前";
        	}else{
        	    // Reached when less than a minute has passed or the timestamp lies in the future,
        	    // because then minutes is zero or negative.
        	    return  "1分钟前";
        	}
     
      } catch (ParseException e) {
        e.printStackTrace();
      }
      return null;

 
    }
    
    /**
     * Returns true only when v is an EditText and the touch lies outside its window-position
     * bounds; a null view or any other view returns false.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
	     
		if (v != null && (v instanceof EditText)) {
	 
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
    /**
     * Synchronized so that concurrent callers share a single DBManager; the context from the first
     * call is the one kept.
     */
    private synchronized DBManager getDBManager(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}
}
