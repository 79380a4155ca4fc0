/*
 * Shows the user's system messages in a swipe-to-delete list, fetching new ones from the server
 * when the user has opted in and always drawing them from the local database. onResume reads the
 * saved opt-in flag into receiveSystemMessage and calls initData. initData's worker thread may
 * fetch and store new messages through DBManager, then posts the database contents to mHandler as
 * what 2100. The handler swaps messagesList and calls initUI, which picks MessagesAdapter or the
 * single-row NoDataAdapter. Deleting a row runs a confirm dialog and a worker that removes the
 * database record, then posts 2104 or 0 to update the list or show a failure toast.
 */
package com.talmelia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talmelia.R;
import com.talmelia.auth.MyProfileActivity;
import com.talmelia.base.KLog;
import com.talmelia.bean.MessageBean;
import com.talmelia.db.DBManager;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息Activity
 */
public class MessagesActivity extends CommonActivity implements View.OnClickListener {
    private SwipeMenuListView k_messages;
    private View k_activity_messages_header;
    private View im_header_return;
    private ToggleButton k_message_toggle;
    /**
     * Replaced wholesale by each 2100 message and shrunk in place by 2104. MessagesAdapter reads
     * it directly, so it must be non-null before that adapter is attached, which initUI ensures by
     * checking its size first.
     */
    private List<MessageBean> messagesList;// 消息对象List
    private MessagesAdapter messageAdapter; //消息Adapter
    private NoDataAdapter noDataAdapter;//没有消息时候的Adapter
    private TextView tv_title;
    private DBManager db_mgr;
    /**
     * Built once in onCreate; initData appends a refreshTime query parameter to a copy of it on
     * every fetch.
     */
    private String get_sys_message_url = null;//获取系统消息url
    /**
     * Mirrors the stored preference: loaded in onResume, changed by the header toggle, and read by
     * the worker thread in initData to decide whether to go to the network.
     */
    private boolean receiveSystemMessage;//是否接受系统消息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_messages);

        initViews();
        setListeners();

        // Resolved in onCreate, which always runs before onResume, so it is already set when
        // initData's worker reads it.
        get_sys_message_url = NetUtils.getServiceUrl(this, R.string.get_system_message_list, true);
        if (getIntent() != null) {
            // Stores MyProfileActivity's class name on this activity's own intent under
            // "from_page_qualified_class_name", so any later read of that extra from getIntent()
            // returns the profile screen.
            getIntent().putExtra(
                    "from_page_qualified_class_name",
                    MyProfileActivity.class.getName());
        }
        // db_mgr and messageAdapter are created here, before onResume starts initData, because
        // both the worker thread and mHandler use them without null checks.
        db_mgr = new DBManager(this);
        if (messageAdapter == null) messageAdapter = new MessagesAdapter();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        k_messages = (SwipeMenuListView) findViewById(R.id.k_messages);
        k_activity_messages_header = View.inflate(getApplicationContext(), R.layout.k_activity_messages_header, null);
        k_message_toggle = (ToggleButton) k_activity_messages_header.findViewById(R.id.k_message_toggle);
        // The toggle sits in a non-selectable header view, so it scrolls with the list and
        // survives swapping the adapter between MessagesAdapter and NoDataAdapter.
        k_messages.addHeaderView(k_activity_messages_header, null, false);

        tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        tv_title.setText("我的消息");
        tv_title.setVisibility(View.VISIBLE);
        im_header_return = findViewById(R.id.k_header_iv_return);
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        im_header_return.setOnClickListener(this);
        k_message_toggle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.k_header_iv_return:
                onBackPressed();
                break;

            case R.id.k_message_toggle:
                // Turning the toggle on saves the choice and reloads at once. Turning it off only
                // saves it, so the rows already shown stay until the next reload reads from the
                // database alone.
                if (k_message_toggle.isChecked()) receiveSystemMessage = true;
                else receiveSystemMessage = false;
                SharedPreferencesUtil.saveReceiveSystemMessage(this, receiveSystemMessage);
                if (receiveSystemMessage)
                    initData();
                break;

            default:
                break;
        }
    }

    /**
     * 初始换数据
     */
    private void initData() {
        // Runs off the main thread because both the network call and the database query block;
        // results reach the UI only through mHandler.
        new Thread() {


            public void run() {
                /* 1.判断是否有网络 没有网络就读取本地 直接显示界面   2.有网络 判断是否允许接受系统消息 如不允许 就直接读取本地 显示界面   3.有网络 去网上获取*/
                if (NetUtils.getNetworkIsAvailable(MessagesActivity.this) && receiveSystemMessage) {
                    // The time saved after the last successful fetch is sent as refreshTime. It is
                    // URL-encoded because the stamp holds a space and colons: a value shaped
                    // yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd+HH%3Amm%3Ass.
                    String lastReceiveSystemMessage = SharedPreferencesUtil.getLastReceiveSystemMessage(MessagesActivity.this);
                    String requestUrl = get_sys_message_url;
                    try {
                        requestUrl += "&refreshTime=" + URLEncoder.encode(lastReceiveSystemMessage, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObj = NetUtils.getContent(requestUrl);
                    KLog.p("获取系统消息:" + requestUrl);
                    KLog.p("收到的系统消息:" + jsonObj);

                    Message message = Message.obtain();
                    message.what = 2100;
                    // Only a successful reply is stored and moves the saved fetch time forward; a
                    // failed one leaves the old stamp, so the next attempt asks from the same
                    // point again.
                    if (NetUtils.isSuccessful(jsonObj)) {
                        db_mgr.insertSystemMessage(jsonObj);//插入系统消息到数据库

                        // The stamp is written in the same yyyy-MM-dd HH:mm:ss pattern that is
                        // read back and encoded on the next fetch.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        SharedPreferencesUtil.saveLastReceiveSystemMessage(MessagesActivity.this,
                                format.format(calendar.getTime()));
                    }
                    // 获取失败时也显示本地系统消息
                    message.obj = db_mgr.querySystemMessage();
                    // Both branches post the full database list under what 2100, so the screen
                    // shows stored messages whether the fetch succeeded, failed or was skipped.
                    mHandler.sendMessage(message);
                } else {
                    //显示本地系统消息
                    Message message = Message.obtain();
                    message.what = 2100;
                    message.obj = db_mgr.querySystemMessage();
                    mHandler.sendMessage(message);
                }
            }
        }.start();

    }

    /**
     * 更新界面
     */
    private void initUI() {
        // Nothing is drawn for a user who is not logged in, and the list gets no adapter from this
        // call.
        if (!ifUserLogin()) {
            return;
        }
        // A non-empty list gets the real adapter and the swipe menu; a null or empty list gets a
        // single placeholder row instead.
        if (messagesList != null && messagesList.size() > 0) {
            k_messages.setAdapter(messageAdapter);

            //设置侧滑菜单样式start ----
            // create "delete" item
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                // Every row gets exactly one delete item, at menu index 0, 77 dp wide; at a
                // display density of 2.0 dp2px turns that into 154 pixels.
                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                            63, 37)));
                    // set item width
                    deleteItem.setWidth(dp2px(77));
                    // set a icon
                    deleteItem.setIcon(R.drawable.btn_delete_friend_selector);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            // set creator
            k_messages.setMenuCreator(creator);
            k_messages.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                    // Index 0 is the only menu item the creator adds, the delete action.
                    switch (index) {
                        case 0:
                            new AlertDialog.Builder(MessagesActivity.this)
                                    .setTitle("删除系统消息")
                                    .setIcon(R.drawable.kk_friends_delete)
                                    .setMessage("您确定要删除此条消息吗?")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MessagesActivity.this.showProgress("正在删除...");
                                            // The progress dialog opens before the worker starts.
                                            // Every path of that worker posts either 2104 or 0,
                                            // and both handler cases close the dialog.
                                            thread(position);
                                            dialog.dismiss();
                                        }

                                        public void thread(final int position) {
                                            new Thread() {
                                                public void run() {
                                                    try {
                                                        // position comes from the swipe menu and indexes
                                                        // messagesList directly; an out-of-range index
                                                        // throws inside the try and is reported as a failed
                                                        // delete.
                                                        MessageBean messageBean = messagesList.get(position);
                                                        // A row without a positive database id is not
                                                        // deleted and is reported as a failure through what
                                                        // 0.
                                                        if (messageBean.getId() <= 0) {
                                                            mHandler.sendEmptyMessage(0);
                                                            return;
                                                        }

                                                        // Only the database record is removed here. The
                                                        // in-memory list is changed later by the 2104
                                                        // handler case on the main thread, which keeps list
                                                        // edits off this worker thread.
                                                        db_mgr.deleteSystemMessage(messageBean.getId());
                                                        KLog.p("执行删除命令:" + messageBean.getId());
                                                    } catch (Exception e) {
                                                        mHandler.sendEmptyMessage(0);
                                                        e.printStackTrace();
                                                        return;
                                                    }
                                                    Message msg = Message.obtain();
                                                    msg.what = 2104;
                                                    // The position is boxed into msg.obj so the handler
                                                    // removes the same row from messagesList.
                                                    msg.obj = position;
                                                    mHandler.sendMessage(msg);
                                                }
                                            }.start();
                                        }

                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    }
                }
            });
            //设置侧滑菜单样式end ----
        } else {
            // Created lazily and reused on later reloads that also find no messages.
            if (noDataAdapter == null) noDataAdapter = new NoDataAdapter();
            k_messages.setAdapter(noDataAdapter);
        }

        k_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics, truncating
     * the result; 77 dp at density 1.5 gives 115.5, returned as 115.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * 消息Adapter
     */
    private class MessagesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads messagesList live, so every change to that list must be followed by
            // notifyDataSetChanged on the main thread, as mHandler does.
            return messagesList.size();
        }

        @Override
        public MessageBean getItem(int position) {
            return messagesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The database id doubles as the row id; it is the same id the delete worker passes to
            // DBManager.
            return messagesList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageBean msgBean = getItem(position);
            ViewHolder holder;

            // A new row is inflated and its two TextViews are looked up once; recycled rows reuse
            // the ViewHolder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.k_activity_messages_item, null);
                holder.tv_type = (TextView) convertView.findViewById(R.id.k_tv_type);
                holder.tv_content = (TextView) convertView.findViewById(R.id.k_tv_content);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // An empty type or content is not written, so that TextView keeps the text it already
            // holds.
            if (!TextUtils.isEmpty(msgBean.getTypeStr()))
                holder.tv_type.setText(msgBean.getTypeStr());
            if (!TextUtils.isEmpty(msgBean.getContent()))
                holder.tv_content.setText(msgBean.getContent());

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * 没有数据Adapter
     */
    private class NoDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Always reports one row so the placeholder layout appears with no data behind it;
            // getItem returns null and getItemId 0 for that row.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh placeholder view is inflated on every call; convertView is not reused.
            return View.inflate(getApplicationContext(), R.layout.k_activity_messages_no_data_item, null);
        }
    }

    /**
     * Created with the activity on the main thread, so its cases run there and may touch the list
     * and adapters that the worker threads leave alone.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2104://删除成功
                    // what 2104 carries the deleted row's position; removing it and notifying
                    // refreshes the list without another database query.
                    int delete_message_position = (Integer) msg.obj;
                    messagesList.remove(delete_message_position);
                    messageAdapter.notifyDataSetChanged();
                    MessagesActivity.this.closeProgressDialog();
                    break;
                case 2100://获取系统消息成功
                    // what 2100 carries the full list read from the database; initUI then rebinds
                    // the adapter and swipe menu according to whether that list is empty.
                    messagesList = (List<MessageBean>) msg.obj;
                    messageAdapter.notifyDataSetChanged();
                    initUI();
                    break;
                case 2105://删除失败
                    Toast.makeText(MessagesActivity.this.getApplicationContext(), "删除系统消息失败", Toast.LENGTH_SHORT).show();

                    MessagesActivity.this.closeProgressDialog();
                    break;
                case 0://删除消息失败
                    // what 0 is what the delete worker sends both for a non-positive id and for
                    // any exception.
                    Toast.makeText(getApplicationContext(), "删除系统消息失败", Toast.LENGTH_SHORT).show();
                    MessagesActivity.this.closeProgressDialog();
                    break;
            }
        }
    };

    /**
     * ListView的Item的ViewHolder
     */
    final static class ViewHolder {
        public TextView tv_type;
        public TextView tv_content;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the toggle and the list reflect the stored
        // preference and the database each time the activity comes to the front.
        receiveSystemMessage = SharedPreferencesUtil.getReceiveSystemMessage(this);
        k_message_toggle.setChecked(receiveSystemMessage);
        initData();// 获取系统消息

    }



}
