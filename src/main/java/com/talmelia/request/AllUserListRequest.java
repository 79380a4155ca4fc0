/*
 * Fetches family members, friends, the family member count and wards from the server, and parses
 * the JSON replies into beans or into caller-supplied lists. Each public method looks up a path in
 * the string resources and joins it with the caller's parameter string through getPostUrl. It then
 * fetches the body synchronously with Util.getContent and passes the text to a private parser.
 * Fetch and parse errors are printed, not thrown, and come back as null, -1 or partly filled
 * lists. The two ward lists are held in fields only for the length of one getBeiJHRen call.
 */
package com.talmelia.request;

import android.content.Context;

import com.talmelia.R;
import com.talmelia.base.KLog;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//查询家庭成员、联系人及被监护人信息
public class AllUserListRequest extends BaseRequest {
	
	/**
	 * Application context taken from the base class; it is used only to resolve URL paths from
	 * string resources.
	 */
	private Context mContext;
	public AllUserListRequest(Context context) {
		super(context);
		mContext = getContext();
	}

	/**
	 * Pairs a status code with a family member list. ErrorCode defaults to 0, which equals
	 * RESULT_OK, until setResultCode is called.
	 */
	public static class ResultCode {
		public static final int RESULT_OK				      = 0;				 
		public static final int	RESULT_ErrorUnknown	          = -1;			 //未知错误 
		public static final int	RESULT_ErrorException       = 101;		 //异常			   
		public static final int	RESULT_ErrorFmt				      = 102;		 //服务器数据格式异常	    
		public static final int	RESULT_ErrorDirection	      = 104;		 //流程方向不对		  
		public static final int	RESULT_ErrorParameter	      = 105;		 //请求参数不对		   
		public static final int	RESULT_ErrorEmpty			      = 106;     //数据为空未能查询到指定数据（不包括多行查询数据为空） 
		public static final int	RESULT_ErrorExternal        = 107;		 //外部错误：执行流程过程中，第三方返回错误
		public static final int	RESULT_ErrorNotAllowed      = 108;		 //不允许的操作：比如不允许谁关注谁（主要指用于控制的功能）
		public static final int	RESULT_ErrorDBOp            = 1003;    //SQL操作异常		    			 
		
		int ErrorCode;
		ArrayList<FamilyDataBean> userList = new ArrayList<FamilyDataBean>();

		public int getResultCode() { return ErrorCode;}
		public void setResultCode(int code) {ErrorCode = code;}

		public ArrayList<FamilyDataBean> getUserList() {return userList;}
		/**
		 * Replaces the list reference and does not copy entries, so later changes to the passed
		 * list show through getUserList.
		 */
		public void setAppList(ArrayList<FamilyDataBean> userList) {
			this.userList = userList;
		}
	}	

	/*
	 * 获取所有家庭成员
	 */
	public ArrayList<FamilyDataBean> getFamilyList(String paramsAfterUrl) {
		// Starts empty so that a failed fetch reaches the length check below and returns null.
		String result = "";
		String url;
		url = mContext.getResources().getString(R.string.user_family_meb);
		try {			
			url = getPostUrl(url, paramsAfterUrl);
			result = Util.getContent(url).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		KLog.print(result);
		// An empty body returns null here. A nonzero errorCode or malformed JSON also gives null,
		// from parseFamilyData.
		if (result.length() == 0) {
			KLog.i("dubo", result);
			return null;
		}
		return parseFamilyData(result);
	}
	
	/**
	 * 获取所有联系人
	 */
	public ArrayList<FriendsDataBean> getFriendsList(String paramsAfterUrl) {
		String result = "";
		String url;
		// Same flow as getFamilyList, but it uses the v2 friends path and the friends parser.
		url = mContext.getResources().getString(R.string.retrieve_friends_url_v2);
		try {			
			url = getPostUrl(url, paramsAfterUrl);
			result = Util.getContent(url).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		KLog.print(result);
		if (result.length() == 0) {
			KLog.i("dubo", result);
			return null;
		}
		return parseFriendsData(result);
	}
	
	//获取家庭成员的数量
	
	public int getFamilyListCount(String paramsAfterUrl) {
		String url;
		url = mContext.getResources().getString(R.string.user_family_count);
		url = getPostUrl(url, paramsAfterUrl);
		try {
			// The fetched body overwrites url. If the fetch throws, url still holds the request
			// URL, which is not JSON, so parseFamilyCount returns -1.
			url = Util.getContent(url).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return parseFamilyCount(url);
	}
	//查询被监护人
	private List<List<Map<String, FamilyDataBean>>> mList;
	private List<Map<String, String>> gList; 
	public void getBeiJHRen(String paramsAfterUrl,
			List<List<Map<String, FamilyDataBean>>> mList, List<Map<String, String>> gList){
		// The caller's lists are kept in fields because parseBeiData appends to them. They are set
		// back to null afterwards so this object does not hold them past the call.
		this.mList = mList;
		this.gList = gList;
		String url;
		url = mContext.getResources().getString(R.string.beijianhuren);
		url = getPostUrl(url, paramsAfterUrl);
		if(url.length() == 0){
			KLog.print("fsadasd"+url);
		}
		try {
			url = Util.getContent(url).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		parseBeiData(url);
		this.mList = null;
		this.gList = null;
	}
	
	/**
	 * Returns the server's errorCode for the modify request, or -1 when the body is empty or
	 * cannot be parsed.
	 */
	public int updateFamilyList(String paramsAfterUrl) {
		String result = "";
		try {
			result = Util.getContent(getPostUrl(mContext.getResources().getString(R.string.user_family_meb_modify), paramsAfterUrl)).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pareseUpdateFamily(result);
	}
	
	private int pareseUpdateFamily(String response) {
		int iRet = -1;
		if (response != null && response.length() > 0) {
			try {
				JSONObject o = new JSONObject(response);
				iRet = o.getInt("errorCode");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		return iRet;
	}
	
	private int parseFamilyCount(String response) {
		// -1 stands for every failure: an empty body, bad JSON, a missing key or a nonzero
		// errorCode.
		int iRet = -1;
		if (response != null && response.length() > 0) {
			try {
				JSONObject o = new JSONObject(response);

				if (o.getInt("errorCode") == 0) {	
					// familyNum is read only when errorCode is 0.
					iRet = o.getInt("familyNum");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		return iRet;
	}
	
	/**
	 * For each entry in wards, adds one group map to gList and one child list to mList, so the two
	 * lists stay index-aligned. For example, a ward with two families adds one group and a child
	 * list of three maps: the ward itself, then both families.
	 */
	private void parseBeiData(String response){
		KLog.e("Tag", "asdasdasdasdasd"+response);
		if (response != null && response.length() > 0) {
			try {
				JSONObject o = new JSONObject(response);
				if (o.getInt("errorCode") == 0) {	
					JSONArray a = o.getJSONArray("wards");
					KLog.print("lenght" + a.length());
					for (int i = 0; i < a.length(); i++) {
						FamilyDataBean familyData = new FamilyDataBean();
						JSONObject item = a.getJSONObject(i);
						familyData.setFid(Util.getString(item, "myId"));
						String realName = Util.getString(item, "real_name");
						familyData.setFamilyName(realName);
						//创建组
						Map<String, String> curGroupMap = new HashMap<String, String>();
				   		// The group label is the fixed prefix followed by the ward's real_name,
				   		// stored under the key groupTextView.
				   		curGroupMap.put("groupTextView", "被监护人:"+realName);
				   		gList.add(curGroupMap);
				   		ArrayList<Map<String, FamilyDataBean>> children = new ArrayList<Map<String, FamilyDataBean>>(); 
				   		// The ward itself is the first child, and its fid comes from myId rather
				   		// than id.
				   		Map<String, FamilyDataBean> curChundrenMap = new HashMap<String, FamilyDataBean>();
				   		curChundrenMap.put("childTextView", familyData);
				   		children.add(curChundrenMap);
				   		JSONArray b = item.getJSONArray("families");
				   		KLog.print("lenght" + b.length());
				   		for (int j = 0; j < b.length(); j++) {
				   			FamilyDataBean familyData2 = new FamilyDataBean();
				   			JSONObject item2 = b.getJSONObject(j);
				   			familyData2.setFid(Util.getString(item2, "id"));
				   			familyData2.setFamilyName(Util.getString(b.getJSONObject(j), "familyName"));
				   			Map<String, FamilyDataBean> curChundrenMap2 = new HashMap<String, FamilyDataBean>();
				   			curChundrenMap2.put("childTextView", familyData2);
				   			children.add(curChundrenMap2);
						}
				   		// The child list is added only after all its families are parsed. An
				   		// exception inside a ward leaves that ward's group in gList without a
				   		// matching child list.
				   		mList.add(children);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for an empty body, a nonzero errorCode or bad JSON. It returns an empty list
	 * when records is empty.
	 */
	private ArrayList<FamilyDataBean> parseFamilyData(String response) {
		ArrayList<FamilyDataBean> userList = null;
		FamilyDataBean familyData = null;
		if (response != null && response.length() > 0) {
			try {
				JSONObject o = new JSONObject(response);
				if (o.getInt("errorCode") == 0) {	
					JSONArray a = o.getJSONArray("records");
					userList = new ArrayList<FamilyDataBean>();
					for (int i = 0; i < a.length(); i++) {
						familyData = new FamilyDataBean();
						JSONObject item = a.getJSONObject(i);
						
						familyData.setFid(Util.getString(item, "id"));
						String uid = Util.getString(item, "userId");
						KLog.i("Tag","userid data:"+uid);
						familyData.setUserId(uid);
						String familyName = Util.getString(item, "familyName");
						KLog.print("familyName data:"+familyName);
						// Gender and age go through Util.getIntValueInJSON; the other fields are
						// read as strings.
						familyData.setSex(Util.getIntValueInJSON(item, "gender"));
						familyData.setFamilyName(familyName);
						familyData.setHeadImg(Util.getString(item, "headImg"));
					    familyData.setWeight(Util.getString(item, "weight"));
					    familyData.setHeight(Util.getString(item, "height"));
					    familyData.setBirthday(Util.getString(item, "birthday"));
					    familyData.setCreateDate(Util.getString(item, "createDate"));
					    familyData.setAge(Util.getIntValueInJSON(item, "age"));
					    userList.add(familyData);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return userList;
	}
	private ArrayList<FriendsDataBean> parseFriendsData(String response) {
		ArrayList<FriendsDataBean> userList = null;
		FriendsDataBean friendsData = null;
		if (response != null && response.length() > 0) {
			try {
				JSONObject o = new JSONObject(response);
				// A missing errorCode key throws and returns null, but its value is not compared,
				// so records are parsed whatever the code is. Each friend gets only fid; userId is
				// logged and not stored.
				o.getInt("errorCode");
				JSONArray a = o.getJSONArray("records");
				userList = new ArrayList<FriendsDataBean>();
				for (int i = 0; i < a.length(); i++) {
					friendsData = new FriendsDataBean();
					JSONObject item = a.getJSONObject(i);
					
					friendsData.setFid(Util.getString(item, "id"));
					String uid = Util.getString(item, "userId");
					KLog.i("Tag","userid data:"+uid);
					userList.add(friendsData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return userList;
	}

}
