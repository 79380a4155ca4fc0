/*
 * Shows the signed-in user's friend requests, both received and sent, and lets them accept or
 * ignore the pending ones addressed to them. Each onResume fetches the request list on a worker
 * thread, and posts a message to the main-thread handler, which sorts the list and binds it to the
 * ListView adapter. Accepting or ignoring posts to the confirm URL on another worker thread. On
 * success the handler marks the matching request, adds an accepted friend to the application-wide
 * friend list, and reloads everything. Both URLs are built once in onCreate, so initViews and the
 * URLs must exist before onResume triggers the first load.
 */
package com.talmelia.kinship;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.KinshipMessage;
import com.talmelia.ui.RoundImageView;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新的亲友
 *
 */
public class NewKinshipActivity extends CommonActivity implements View.OnClickListener {

    private static KLog kLog = KLog.getLog(NewKinshipActivity.class);

    private ListView lv_kinship_new_list;
    private View emptyView;

    /**
     * Holds the requests shown by the adapter. It stays null until the first successful fetch, and
     * each fetch replaces it with a new list rather than changing the old one.
     */
    private List<KinshipMessage> kinshipList;
    private NewKinshipAdapter newKinshipAdapter;
    private FrameLayout k_header_iv_return;
    private TextView k_header_tv_title;
    /**
     * Both URLs end with the session token, so requests built from them carry it without extra
     * parameters.
     */
    private String confirm_friend_message_url, get_friend_message_list_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_kinship_new);
        // The string resources are format patterns that take the server URL as their argument; the
        // token is then appended raw, and a null token adds nothing.
        String serverUrl = NetUtils.getServerUrl(this);
        String token = getToken();
        confirm_friend_message_url = String.format(getResources().getString(R.string.confirm_friend_message_url), serverUrl);
        get_friend_message_list_url = String.format(getResources().getString(R.string.get_friend_message_list_url), serverUrl);

        confirm_friend_message_url = confirm_friend_message_url + (null == token ? "" : token);
        get_friend_message_list_url = get_friend_message_list_url + (null == token ? "" : token);


        // Views must be looked up before setListeners, which uses the header return button found
        // here.
        initViews();

        setListeners();

    }

    private void setListeners() {

        k_header_iv_return.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after the user returns from another
        // screen.
        initData();
    }

    /**
     * Loads only when a user is logged in and the network is up; otherwise it shows a toast and
     * leaves the current list untouched. The worker posts 2102 after storing the parsed list or
     * 2103 on any exception, and both paths close the progress dialog in the handler.
     */
    private void initData() {
        if (ifUserLogin()){
            if (Util.getNetworkIsAvailable(getApplicationContext())) {
                showProgress("正在加载…");
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            JSONObject getObject = Util.getContent(get_friend_message_list_url);
                            // The list is assigned on the worker thread, and the UI reads it only
                            // after the 2102 message is handled on the main thread.
                            kinshipList = parseJsonToList(getObject);
                            handler.sendEmptyMessage(2102);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(2103);
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                Toast.makeText(NewKinshipActivity.this, "网络不可用，请稍候重试", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(NewKinshipActivity.this, "请登录后再查看新的亲友", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These equal the literals 10000 and 10001 that the handler's switch matches, so the values
     * must change together.
     */
    protected static final int CONFIRMSUCCESS = 10000;
    protected static final int CONFIRMFAILED = 10001;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // The message carries the request id in arg1 and the chosen result, 1 for add or 2
                // for ignore, in arg2. The matching local entry is updated first, so the list is
                // correct even before the reload finishes.
                case 10000:
                    closeProgressDialog();
                    for (KinshipMessage kinshipMessage : kinshipList) {
                        if (kinshipMessage.id==msg.arg1){
                            kinshipMessage.result = msg.arg2;
                        }
                    }
                    if (msg.arg2==1){
                        // The confirm response holds the new friend under "friend"; its myId is
                        // compared against each known friend's common user id to avoid adding a
                        // duplicate.
                        JSONObject object = ((JSONObject) msg.obj).optJSONObject("friend");
                        kLog.d("新添加好友成功：" + object);
                        String myId = object.optString("myId");
                        boolean isContain=false;
                        // The shared friend list is created on demand, so the duplicate check and
                        // add below never see null.
                        if (KApplication.getSelf().getAllFriendsList() == null) KApplication.getSelf().setAllFriendsList(new ArrayList<FriendsDataBean>());
                        for (FriendsDataBean bean : KApplication.getSelf().getAllFriendsList()) {
                            if (bean.getComonUserId().equals(myId)){
                                isContain=true;
                            }
                        }
                        if (!isContain){
                            KApplication.getSelf().getAllFriendsList().add(FriendsDataBean.buildFriend(object));
                        }
                        kLog.d("" + KApplication.getSelf().getAllFriendsList());
                    }
                    // Refetches from the server so the list reflects the server's state, not just
                    // the local result change.
                    initData();
                    break;
                case 10001:
                    closeProgressDialog();
                    Toast.makeText(NewKinshipActivity.this, "操作失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2102:
                    //关闭进度条
                    //更新数据
                    closeProgressDialog();
                    refreshData();
                    break;
                case 2103:
                    //关闭进度条
                    //Toast
                    closeProgressDialog();
                    Toast.makeText(NewKinshipActivity.this, "获取数据失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        };
    };


    /**
     * Sorts the current list in place, then either creates the adapter the first time or tells the
     * existing one to redraw; both read kinshipList directly.
     */
    private void refreshData() {
        // Pending requests (result 0) come first. For example, results 0 and 2 give 0-2 = -2, so
        // the pending one sorts ahead. Between two pending requests from different senders, the
        // one received by the current user comes first. Two pending requests from the same sender
        // compare equal and are returned at once. All other pairs, including two non-pending ones,
        // fall through to the date comparison.
        Collections.sort(kinshipList, new Comparator<KinshipMessage>() {
            @Override
            public int compare(KinshipMessage lhs, KinshipMessage rhs) {
                // The current user id is read on every comparison, because only the receiver rule
                // depends on it.
                int currentUserId = LoginUtil.getCurrentUserId();
                kLog.d("currentUserId:" + currentUserId + "         lhs  send:" + lhs.sendUserId + "         lhs  receive:" + lhs.receiveUserId+
                        "          rhs  send:" + rhs.sendUserId + "          rhs  receive" + rhs.receiveUserId);
                if (lhs.sendUserId==rhs.sendUserId && (lhs.result == 0 || rhs.result == 0)) {
                    return lhs.result-rhs.result ;
                }else if (lhs.sendUserId!=rhs.sendUserId && lhs.result == 0 && rhs.result == 0){
                    if (lhs.receiveUserId == currentUserId && rhs.receiveUserId != currentUserId) {
                        return -1;
                    }else if (rhs.receiveUserId == currentUserId && lhs.receiveUserId != currentUserId) {
                        return 1;
                    }
                }else if (lhs.sendUserId!=rhs.sendUserId && (lhs.result == 0 || rhs.result == 0) ){
                    return lhs.result-rhs.result;
                }

                // Newest first: comparing t2 to t1 reverses the natural order. If either time
                // fails to parse, the pair compares as equal.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date t1 = sdf.parse(lhs.insertTime);
                    Date t2 = sdf.parse(rhs.insertTime);
                    return t2.compareTo(t1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        if (null == newKinshipAdapter) {
            newKinshipAdapter = new NewKinshipAdapter();
            lv_kinship_new_list.setAdapter(newKinshipAdapter);
        } else {
            newKinshipAdapter.notifyDataSetChanged();
        }

        // With the empty view set, the ListView shows it whenever the adapter reports zero items.
        lv_kinship_new_list.setEmptyView(emptyView);
    }


    private void initViews() {
        lv_kinship_new_list = (ListView) findViewById(R.id.lv_kinship_new_list);
        emptyView = findViewById(R.id.kinship_new_list_empty_view);

        k_header_iv_return = (FrameLayout) findViewById(R.id.k_header_iv_return);
        k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        k_header_tv_title.setText("新的亲友");

    }

    /**
     * Returns an empty list, never null, when the response or its "friendMessageList" array is
     * missing, and skips entries that are not objects. Missing fields become 0 or an empty string
     * through optInt and optString, so result defaults to pending.
     */
    private List<KinshipMessage> parseJsonToList(JSONObject jsonObject) {
        List<KinshipMessage> kinshipList = new ArrayList<KinshipMessage>();
        if (jsonObject==null){
            return kinshipList;
        }

        JSONArray friendMessageList = jsonObject.optJSONArray("friendMessageList");
        if (friendMessageList==null){
            return kinshipList;
        }

        for (int i=0;i<friendMessageList.length();i++){
            JSONObject jsonObject1 = friendMessageList.optJSONObject(i);
            if (jsonObject1==null){
                continue;
            }
            KinshipMessage kinshipMessage = new KinshipMessage();
            kinshipMessage.id = jsonObject1.optInt("id");
            kinshipMessage.sendUserId = jsonObject1.optInt("sendUserId");
            kinshipMessage.receiveUserId = jsonObject1.optInt("receiveUserId");
            kinshipMessage.insertTime = jsonObject1.optString("insertTime");
            kinshipMessage.sendNickname = jsonObject1.optString("sendNickname");
            kinshipMessage.sendHeadImg = jsonObject1.optString("sendHeadImg");
            kinshipMessage.receiveNickname = jsonObject1.optString("receiveNickname");
            kinshipMessage.receiveHeadImg = jsonObject1.optString("receiveHeadImg");
            kinshipMessage.result = jsonObject1.optInt("result");
            kinshipList.add(kinshipMessage);
        }

        return kinshipList;
    }


    private class NewKinshipAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return kinshipList.size();
        }

        @Override
        public Object getItem(int position) {
            return kinshipList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the server-side request id as the row id, so equal ids give equal row ids.
            return kinshipList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are recycled; the holder caches the child views so findViewById runs only
            // when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(NewKinshipActivity.this, R.layout.k_activity_kinship_new_list_item, null);
                holder = new ViewHolder();
                holder.headImageView = (RoundImageView) convertView.findViewById(R.id.riv_headimg);
                holder.nickName = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_ignore = (TextView) convertView.findViewById(R.id.tv_ignore);
                holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final KinshipMessage kinshipMessage = kinshipList.get(position);

            // The buttons appear only for pending requests that the current user received. Their
            // listeners are reassigned on every bind, because a recycled row would otherwise still
            // act on the request it last showed.
            if (kinshipMessage.receiveUserId == LoginUtil.getCurrentUserId() && kinshipMessage.result==0) {
                holder.tv_ignore.setVisibility(View.VISIBLE);
                holder.tv_add.setVisibility(View.VISIBLE);
                holder.tv_status.setVisibility(View.GONE);

                holder.tv_ignore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Result code 2 marks the request as ignored; the add button below sends
                        // 1.
                        postToServer(kinshipMessage.id, 2);
                    }
                });
                holder.tv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_NEW_KINSHIP_CLICK_CONFIRM);
                        postToServer(kinshipMessage.id, 1);
                    }
                });

            } else {
                holder.tv_ignore.setVisibility(View.GONE);
                holder.tv_add.setVisibility(View.GONE);
                holder.tv_status.setVisibility(View.VISIBLE);
                // Requests the user sent, or already handled, show a status instead: 0 waiting, 1
                // added, 2 refused.
                switch (kinshipMessage.result) {
                    case 0:
                        holder.tv_status.setText("等待验证");
                        break;
                    case 1:
                        holder.tv_status.setText("已添加");
                        break;
                    case 2:
                        holder.tv_status.setText("已拒绝");
                        break;
                    default:
                        break;
                }
            }


            String headPic = null;

            // Always shows the other party: the receiver when the current user sent the request,
            // otherwise the sender.
            if (kinshipMessage.sendUserId == LoginUtil.getCurrentUserId()) {
                holder.nickName.setText(kinshipMessage.receiveNickname);
                headPic = kinshipMessage.receiveHeadImg;
            } else {
                holder.nickName.setText(kinshipMessage.sendNickname);
                headPic = kinshipMessage.sendHeadImg;
            }

            // With an empty image address, the default head picture is set directly instead of
            // going through the image loader.
            if (TextUtils.isEmpty(headPic)) {
                holder.headImageView.setImageResource(R.drawable.k_btn_default_head_pic);
            } else {
                Util.getImageLoader(headPic, holder.headImageView, R.drawable.k_btn_default_head_pic);
            }

            return convertView;
        }

    }


    /**
     * Static, so it holds no reference to the activity; one instance lives in each inflated row's
     * tag.
     */
    private static class ViewHolder {
        public RoundImageView headImageView;
        public TextView nickName;
        public TextView tv_ignore;
        public TextView tv_add;
        public TextView tv_status;
    }

    /**
     * Sends the request id and the chosen result as string form fields. Without network it only
     * shows a toast and sends nothing, and no progress dialog is opened.
     */
    private void postToServer(final int id, final int type) {

        if (Util.getNetworkIsAvailable(getApplicationContext())) {

            final Map<String,String> params = new HashMap<>();
            params.put("id", id+"");
            params.put("result", type+"");
            showProgress("正在保存…");

            new Thread(){
                public void run() {
                    JSONObject postInfo = Util.postInfo(confirm_friend_message_url, params, null, null, false);
                    kLog.d(""+postInfo);
                    // Only a response judged successful carries the id, result and body on to the
                    // handler; any other outcome, including a null response, sends the bare
                    // failure message.
                    if (Util.isSuccessful(postInfo)) {
                        android.os.Message msg = android.os.Message.obtain();
                        msg.what = CONFIRMSUCCESS;
                        msg.obj = postInfo;
                        msg.arg1 = id;
                        msg.arg2 = type;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(CONFIRMFAILED);
                    }
                };
            }.start();

        } else {
            Toast.makeText(NewKinshipActivity.this, "网络状态不可用，请稍候重试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The return button in the header is the only view registered with this listener, and it
     * behaves like the system back key.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.k_header_iv_return:
                onBackPressed();
                break;

            default:
                break;
        }

    }
}
