/*
 * Shows up to four friend avatars on an arc menu above a list of the user's locally stored
 * reminders, ordered by which one fires next. Data reloads when the fragment is unhidden, or
 * resumed after one of its own launches: a worker thread fetches the friend list and unread
 * message count, then posts a code to mHandler. mHandler redraws the avatars from the
 * application-wide friend list and requeries reminders from the database. Deleting a friend or a
 * reminder works the same way: a background thread makes the network call, and a main-thread
 * handler closes the host's progress dialog and refreshes. The host activity is cast to
 * HostFragmentActivity throughout, so the fragment must be attached to one.
 */
package com.talmelia.fragment;

import static com.talmelia.analytics.KangAnalyticsEventFactory.getNomalEvent;
import static com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_ADD_FRIEND;
import static com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_ADD_REMIND;
import static com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_CLICK_DEL_REMIND;
import static com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_CLICK_EDIT_REMIND;
import static com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_CLICK_MY_REMINDS;
import static com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_CLICK_REMIND_IN_LIST;
import static com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_DEL_FRIEND;
import static com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT.EVENT_PAGE_KINSHIP_FRIENDS_LIST;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory.NORMAL_EVENT;
import com.talmelia.auth.LoginActivity;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.ReminderBean;
import com.talmelia.db.DBManager;
import com.talmelia.hrfriends.FMReportActivity;
import com.talmelia.kinship.AddKinshipActivity;
import com.talmelia.kinship.KinshipListActivity;
import com.talmelia.remindalarm.AddRemindActivity;
import com.talmelia.remindalarm.ReminderCenter;
import com.talmelia.ui.ArcMenu;
import com.talmelia.ui.BadgeView;
import com.talmelia.ui.BadgeView.OnShowStateChangeListener;
import com.talmelia.ui.CircularImageView;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KinshipFragment extends Fragment implements OnClickListener {
    private static KLog kLog = KLog.getLog(KinshipFragment.class);

    /**
     * Static flag set just before this fragment starts another screen whose work may change
     * friends or reminders. onResume reloads only while it is set and then clears it, so ordinary
     * resumes skip the network round trip. Being static, it is shared by every instance of this
     * fragment.
     */
    public static boolean canOnResume = false;

    private View mainView;
    private ArcMenu am_friend_headimg_list;
    private TextView btn_friend_list;
    private ListView lv_kinship;
    private View ll_add_reminder;

    private String getFriendsListurl;
    /**
     * Copy of the application-wide friend list taken in refreshHeadimgList; the friend-delete
     * thread removes from it and writes it back to the application.
     */
    private List<FriendsDataBean> allFriendsList;

    /**
     * what codes for the reminder-deletion handler. DELETE_NATIVE means the server did not confirm
     * and the bean was flagged for later sync; DELETE_OK means the server confirmed the delete.
     */
    protected static final int DELETE_NATIVE = 1002;
    protected static final int DELETE_OK = 1003;
    /**
     * The reminder action dialog currently open, replaced on each showDialog call.
     */
    private Dialog dialog;
    private TextView text_dialog_delete;
    private TextView text_dialog_edit;
    private ImageView imageView_close;
    private MyRemindAdapter myReminderAdapter;
    private List<ReminderBean> listBeans;
    /**
     * Fallback labels shown when a reminder has no remark. They are indexed by reminder type minus
     * one, in the same order as the icons in types, so the type must be 1 to 5.
     */
    private final String[] reminderTypes = new String[] { "服药提醒", "测量提醒",
            "运动提醒", "睡眠提醒", "起床提醒" };
    /**
     * Never set to false in this class, so every reminder deletion that removes at least one row
     * reloads the list.
     */
    private boolean isMyReminderPageSelected = true;
    private DBManager dbManager;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment has been detached; without this guard the
            // casts and Toast below would run against a null activity.
            if (getActivity() == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
            // The deleting thread has already shortened the application-wide list before posting,
            // so reloading from it drops the removed avatar.
            case 2104:
                // 删除成功
                refreshHeadimgList();
                ((HostFragmentActivity) getActivity()).closeProgressDialog();
                break;
            case 0:
            // Code 0 is posted when the friend-delete request throws; it shows the same failure
            // toast as 2105.
            case 2105:
                Toast.makeText(getActivity().getApplicationContext(), "删除失败", 0)
                        .show();
                ((HostFragmentActivity) getActivity()).closeProgressDialog();
                break;

            // arg1 stays 0 when the message endpoint did not report success, so the host then
            // shows no new messages.
            case 2102:
                // 刷新头像
                // 刷新消息
                int msgCount = msg.arg1;
                ((HostFragmentActivity) getActivity())
                        .setNewMsgCount(msgCount);
                ((HostFragmentActivity) getActivity()).closeProgressDialog();
                refreshHeadimgList();
                refreshBottomData();
                break;
            case 2103: // 只加载本地头像信息，网络状态不对
                ((HostFragmentActivity) getActivity()).closeProgressDialog();
                refreshHeadimgList();
                refreshBottomData();
                break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            ((HostFragmentActivity) getActivity()).closeProgressDialog();
            switch (msg.what) {
            case DELETE_OK:
                if ((Integer) msg.obj > 0) {
                    Util.ToastShow(getActivity(), "删除成功");
                    if (isMyReminderPageSelected) {
                        refreshMyRemindData();
                    }
                } else {
                    Util.ToastShow(getActivity(), "删除失败");
                }
                break;

            case DELETE_NATIVE:
                if ((Integer) msg.obj > 0) {
                    Util.ToastShow(getActivity(), "本地删除成功，应用再次启动时将同步至服务器");
                    if (isMyReminderPageSelected) {
                        refreshMyRemindData();
                    }
                } else {
                    Util.ToastShow(getActivity(), "删除失败");
                }
                break;
            }
        }
    };
    /**
     * Type icons indexed by reminder_type minus one; for example, type 3 selects the sport
     * selector at index 2.
     */
    private final int[] types = { R.drawable.btn_medicine_icon_selector,
            R.drawable.btn_measure_icon_selector,
            R.drawable.btn_sport_icon_selector,
            R.drawable.btn_sleep_icon_selector,
            R.drawable.btn_get_up_icon_selector };

    private String del_friends_url = null;
    private String server_url = null;
    private String del_friends = null;
    private String get_all_message_url;
    /**
     * Every delete badge created by refreshHeadimgList is appended here.
     */
    private List<BadgeView> badgeViewList = new ArrayList<BadgeView>();
    private String delete_reminder_all_url;
    /**
     * Pixel edge of each delete badge, computed in initArcMenu from the arc radius and applied
     * whenever a badge is shown.
     */
    private int badgeViewSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Endpoint bases are built once here. Each request later appends the login token (empty
        // when null) and any id parameter directly onto these strings.
        server_url = NetUtils.getServerUrl(getActivity());
        del_friends_url = String.format(
                getResources().getString(R.string.delete_friends_url_v2),
                server_url);
        delete_reminder_all_url = String.format(
                getResources().getString(R.string.delete_reminder_all_url),
                server_url);
        get_all_message_url = NetUtils.getServiceUrl(getActivity(),
                R.string.get_all_message_url, false);
        getFriendsListurl = String.format(
                getResources().getString(R.string.retrieve_friends_url_v2),
                server_url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.k_fragment_kinship, null);
        initView();
        setonclik();
        return mainView;
    }

    private void initView() {
        // This DBManager serves reminder queries on the main thread and reminder deletions on
        // worker threads.
        dbManager = new DBManager(getActivity());
        View kinship_head = View.inflate(getActivity(),
                R.layout.k_fragment_kinship_list_head, null);
        am_friend_headimg_list = (ArcMenu) kinship_head
                .findViewById(R.id.am_friend_headimg_list);
        ll_add_reminder = kinship_head.findViewById(R.id.ll_add_reminder);
        initArcMenu();
        btn_friend_list = (TextView) kinship_head
                .findViewById(R.id.btn_friend_list);
        lv_kinship = (ListView) mainView.findViewById(R.id.lv_kinship);
        // The header holding the arc menu and buttons scrolls with the reminder rows; passing
        // false makes it non-selectable.
        lv_kinship.addHeaderView(kinship_head, null, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initArcMenu() {
        // The radius is a twelfth of the screen height, rounded. For example, a 1920-pixel screen
        // gives r = 160 and badges of (int)(160 / 3.5 + 0.5) = 46 pixels.
        int r = (int) (KApplication.screen_height / 12.0 + .5);
        badgeViewSize = (int) (r / 3.5f + .5);
        am_friend_headimg_list.setRadiusAndChildSize(r, -1);
        am_friend_headimg_list.setArc(20f, 380f);
        kLog.d("radius=" + r);
        am_friend_headimg_list.setCenterImage(R.drawable.btn_add_kinship_selector);
        // Tapping the centre image starts the add-friend flow with type 0, the only value this
        // class passes.
        am_friend_headimg_list.setCenterOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsClick(EVENT_PAGE_KINSHIP_ADD_FRIEND);
                jumpToAddKinship(0);
            }
        });
    }

    /**
     * Re-reads every reminder from the database, sorts them by next occurrence, then creates the
     * adapter on first use or tells the existing one to redraw. The adapter reads listBeans
     * directly, so replacing the field before notifying is what makes the new rows appear. The
     * my-reminders analytics event is logged on every call, including automatic reloads.
     */
    private void refreshMyRemindData() {
        analyticsClick(EVENT_PAGE_KINSHIP_CLICK_MY_REMINDS);
        listBeans = dbManager.queryReminder();
        refreshNearestReminder();
        if (myReminderAdapter == null) {
            myReminderAdapter = new MyRemindAdapter();
            lv_kinship.setAdapter(myReminderAdapter);
        } else {
            myReminderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts listBeans in place so the reminder that fires soonest comes first. The primary key is
     * the number of days until its next repeat day, and ties fall back to time of day. A null or
     * empty list is left untouched.
     */
    private void refreshNearestReminder() {
        if (listBeans == null || listBeans.size() == 0) {
            return;
        }
        Collections.sort(listBeans, new Comparator<ReminderBean>() {

            // Weekday names starting with Sunday, so index plus one equals Calendar.DAY_OF_WEEK
            // (SUNDAY is 1, SATURDAY is 7).
            private final String[] weeks = new String[] { "日", "一", "二", "三",
                    "四", "五", "六" };

            @Override
            public int compare(ReminderBean lhs, ReminderBean rhs) {
                // Repeat days are stored as weekday names joined by '-', for example '一-三-五'.
                String[] weeks1 = lhs.getWeeks().split("-");
                String[] weeks2 = rhs.getWeeks().split("-");
                String time1 = lhs.getReminder_time();
                String time2 = rhs.getReminder_time();
                int lhsWeekDiff = getNearestWeekDiff(weeks1, time1);
                int rhsWeekDiff = getNearestWeekDiff(weeks2, time2);
                if (lhsWeekDiff != rhsWeekDiff) {
                    return lhsWeekDiff - rhsWeekDiff;
                }
                try {
                    // Reminders the same number of days away are ordered by hour and minute; a
                    // malformed time is logged and treated as equal.
                    return getDate(time1).compareTo(getDate(time2));
                } catch (Exception e) {
                    kLog.d("比较最近的提醒时，时间格式化出错！");
                    e.printStackTrace();
                }
                return 0;
            }

            // Returns the days from today to the reminder's nearest repeat day. An earlier weekday
            // wraps into next week; today counts as 0 unless its time has passed, when it counts
            // as 7; a later weekday is the plain difference. On Wednesday (4), '一-五' parses to [2,
            // 6]: Monday gives 2 + 7 - 4 = 5 and Friday gives 6 - 4 = 2, so 2 is returned. A parse
            // failure, or no recognised day, returns -1, which sorts that reminder ahead of all
            // valid ones.
            private int getNearestWeekDiff(String[] strings, String time1) {
                int dayOfWeek = Calendar.getInstance().get(
                        Calendar.DAY_OF_WEEK);
                Date date;
                try {
                    date = getDate(time1);
                    List<Integer> diff = parseWeekStringToInt(strings);
                    if (diff.size() > 0) {
                        for (int i = 0; i < diff.size(); i++) {
                            Integer j = diff.get(i);
                            if (j <= dayOfWeek) {
                                if (j < dayOfWeek) {
                                    j += 7;
                                    diff.set(i, j - dayOfWeek);
                                } else {
                                    // A reminder set for today counts as a full week away once its
                                    // time today has passed.
                                    if (new Date().after(date)) {
                                        diff.set(i, 7);
                                    } else {
                                        diff.set(i, j - dayOfWeek);
                                    }
                                }
                            } else {
                                diff.set(i, j - dayOfWeek);
                            }
                        }
                    } else {
                        throw new RuntimeException(
                                "设定的提醒的重复日期有错误！");
                    }
                    // Sorting the per-day distances ascending puts the nearest first.
                    Collections.sort(diff);
                    return diff.get(0);
                } catch (Exception e) {
                    kLog.d("比较最近的提醒时，时间格式化出错！");
                    e.printStackTrace();
                    return -1;
                }
            }

            // Builds today's date with the reminder's hour and minute, accepting ':' or '-' as the
            // separator; for example, '7-30' gives 07:30 today. Seconds and milliseconds are left
            // at the moment of the call, and any other format throws NumberFormatException.
            private Date getDate(String time1) {
                Calendar c = Calendar.getInstance();
                if (time1.contains(":")) {
                    c.set(Calendar.HOUR_OF_DAY,
                            Integer.valueOf(time1.split(":")[0]));
                    c.set(Calendar.MINUTE,
                            Integer.valueOf(time1.split(":")[1]));
                } else if (time1.contains("-")) {
                    c.set(Calendar.HOUR_OF_DAY,
                            Integer.valueOf(time1.split("-")[0]));
                    c.set(Calendar.MINUTE,
                            Integer.valueOf(time1.split("-")[1]));
                } else {
                    throw new NumberFormatException("提醒的时间格式又不对啦！");
                }
                return c.getTime();
            }

            // Maps weekday names to 1 to 7 as Calendar numbers them. Unrecognised tokens are
            // dropped and repeated names are kept.
            private List<Integer> parseWeekStringToInt(String[] strings) {
                List<Integer> result = new ArrayList<Integer>();
                for (int i = 0; i < strings.length; i++) {
                    for (int j = 0; j < weeks.length; j++) {
                        if (weeks[j].equals(strings[i])) {
                            result.add(j + 1);
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * Opens the action dialog for a tapped reminder. The dialog is not cancelable, so it closes
     * only through the close icon, edit or delete. The outer dialog lives in the dialog field,
     * which the confirmation's local variable shadows; that is why the delete handler reaches it
     * through KinshipFragment.this.
     */
    private void showDialog(final ReminderBean reminderBean) {
        LayoutInflater inflaterDl = LayoutInflater.from(getActivity());
        View layout = inflaterDl.inflate(R.layout.k_remind_dialog, null);
        dialog = new Dialog(getActivity(), R.style.ok_dialog);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        imageView_close = (ImageView) layout.findViewById(R.id.imageView_close);
        imageView_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        text_dialog_edit = (TextView) layout.findViewById(R.id.text_dialog_edit);
        text_dialog_delete = (TextView) layout.findViewById(R.id.text_dialog_delete);
        text_dialog_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsClick(EVENT_PAGE_KINSHIP_CLICK_EDIT_REMIND);
                Intent intent = new Intent(getActivity(), AddRemindActivity.class);
                Bundle data = new Bundle();
                // 这里显示需要设置一下。
                reminderBean.setPerson_name("自己");
                // The name is set on the same object held in listBeans, then the bean is
                // serialized into the extras under "reminderBean".
                data.putSerializable("reminderBean", reminderBean);
                intent.putExtras(data);
                intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                startActivity(intent);
                // Marks the fragment for a reload when the edit screen returns.
                canOnResume = true;
                dialog.dismiss();
            }
        });
        text_dialog_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsClick(EVENT_PAGE_KINSHIP_CLICK_DEL_REMIND);
                // 弹出对话框确认是否删除
                LayoutInflater inflaterDl = LayoutInflater.from(getActivity());
                View layout = inflaterDl.inflate(R.layout.k_remind_dialog, null);
                // The confirmation reuses the reminder dialog layout: the close icon is hidden and
                // the delete and edit buttons are relabelled as confirm and cancel.
                final Dialog dialog = new Dialog(getActivity(), R.style.ok_dialog);
                dialog.setContentView(layout);
                dialog.setCancelable(false);
                ((ImageView) layout.findViewById(R.id.imageView_close)).setVisibility(View.GONE);
                TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
                TextView btnOK = (TextView) layout.findViewById(R.id.text_dialog_delete);
                TextView btnCancel = (TextView) layout.findViewById(R.id.text_dialog_edit);
                titleView.setText("确定要删除吗？");
                btnOK.setText("确定");
                btnCancel.setText("取消");
                btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除提醒，本地，服务器
                        deleteReminder(reminderBean);
                        dialog.dismiss();
                    }

                });
                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // The options dialog is dismissed only after the confirmation has been shown.
                KinshipFragment.this.dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Deletes a reminder off the main thread and reports through handler. With a connection it
     * first asks the server; if that fails or throws, or there is no connection, the bean is
     * flagged for offline deletion. In every case the local copy is then removed through
     * ReminderCenter, and the removed count goes back in msg.obj.
     */
    private void deleteReminder(final ReminderBean reminderBean) {
        ((HostFragmentActivity) getActivity()).showProgress("正在删除");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // obtainMessage leaves what at 0 until one of the branches below sets it.
                Message msg = handler.obtainMessage();
                if (Util.getNetworkIsAvailable(getActivity())) {
                    JSONObject result;
                    try {
                        String token = CommonActivity.getToken();
                        // The token follows the formatted base URL directly, then the reminder's
                        // server id as the id parameter.
                        result = Util.deleteContent(delete_reminder_all_url
                                + (token == null ? "" : token)
                                + "&id=" + reminderBean.get_serverId());
                        if (Util.isSuccessful(result)) {
                            kLog.d("删除提醒，deleteContent：" + result);
                            msg.what = DELETE_OK;
                        } else {
                            msg.what = DELETE_NATIVE;
                            // The offline flag is set on the bean before it is handed to
                            // ReminderCenter below.
                            reminderBean.setIsOfflineDelete(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = DELETE_NATIVE;
                        reminderBean.setIsOfflineDelete(1);
                    }
                } else {
                    msg.what = DELETE_NATIVE;
                    reminderBean.setIsOfflineDelete(1);
                }
                msg.obj = ReminderCenter.deleteReminder(dbManager,
                        reminderBean, getActivity());
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        kLog.d("onHiddenChanged-" + hidden);
        if (!hidden) {
            getServerData();
        }
    }

    /**
     * 刷新数据，这里都是从网络获取数据，因此需要在线程中进行
     */

    private void getServerData() {
        // Only a logged-in user with a connection hits the network. Otherwise 2103 is posted at
        // once, so the cached friend list and local reminders are still drawn and the progress
        // dialog is closed.
        if (KApplication.getSelf().isLogin()) {
            // 登录后从服务器取出所有亲友数
            if (Util.getNetworkIsAvailable(getActivity())) {
                ((HostFragmentActivity) getActivity())
                        .showProgress("正在加载亲友数据…");
                // The worker fetches friends first and stores them in the application only when
                // that response succeeds, so a failed fetch leaves the earlier list in place. Any
                // exception falls back to 2103.
                new Thread() {
                    public void run() {
                        try {
                            String token = CommonActivity.getToken();
                            // 首先取出所有的好友数据
                            JSONObject friendsListJsonobject = Util
                                    .getContent(getFriendsListurl
                                            + (token == null ? ""
                                                    : token));
                            List<FriendsDataBean> beanList = null;
                            if (Util.isSuccessful(friendsListJsonobject)) {
                                beanList = parseFriendsJson(friendsListJsonobject);
                                KApplication.getSharedApplication()
                                        .setAllFriendsList(beanList);
                            }
                            // 后去消息
                            JSONObject objMessage = Util.getContent(
                                    get_all_message_url
                                    + (token == null ? ""
                                            : token));
                            int newMsgCount = 0;
                            if (NetUtils.isSuccessful(objMessage)){
                                newMsgCount = objMessage.optInt("newMessageNum");
                            }
                            
                            Message msg = Message.obtain();
                            msg.what = 2102;
                            msg.arg1 = newMsgCount;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(2103);
                        }
                    }
                }.start();
            } else {
                mHandler.sendEmptyMessage(2103);
            }
        } else {
            mHandler.sendEmptyMessage(2103);
        }
    }

    /**
     * Returns null for a null or empty object, or for a non-zero errorCode. A JSON error part-way
     * through the array still returns the friends parsed so far, because the list is created
     * before the loop.
     */
    private List<FriendsDataBean> parseFriendsJson(JSONObject obj) {
        List<FriendsDataBean> list = null;
        if (obj != null && obj.length() > 0) {
            try {
                if (obj.getInt("errorCode") == 0) {
                    JSONArray arr = obj.getJSONArray("friends");
                    list = new ArrayList<FriendsDataBean>();
                    for (int i = 0; i < arr.length(); i++) {
                        list.add(FriendsDataBean.buildFriend(arr
                                .getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reloads the reminder list below the header.
     */
    private void refreshBottomData() {
        refreshMyRemindData();
    }

    /**
     * Rebuilds the arc menu from the application-wide friend list, showing at most the first four.
     * Each avatar keeps its open-report listener in its own tag, and its badge keeps a
     * confirm-and-delete listener in the badge's tag. The badge callbacks swap the avatar's click
     * between the two, so while the badge is visible a tap on the avatar deletes that friend.
     */
    private void refreshHeadimgList() {
        am_friend_headimg_list.removeAllViews();
        allFriendsList = KApplication.getSelf().getAllFriendsList();
        if (allFriendsList != null && allFriendsList.size() > 0) {
            // For example, seven friends give index 4; two friends give 2.
            int index = allFriendsList.size() < 4 ? allFriendsList.size() : 4;
            kLog.d("index=" + index);
            for (int i = 0; i < index; i++) {
                final int position = i;
                final FriendsDataBean friendsDataBean = allFriendsList.get(i);
                kLog.d(friendsDataBean.toString());
                CircularImageView imgView = new CircularImageView(getActivity());
                // A friend with no head image gets the default picture directly; otherwise the URL
                // is handed to the loader together with the same default.
                if (friendsDataBean.getHeadImg() == null) {
                    imgView.setImageResource(R.drawable.k_btn_default_head_pic);
                } else {
                    Util.getImageLoader(friendsDataBean.getHeadImg(), imgView,
                            R.drawable.k_btn_default_head_pic);
                }
                // A 1 dp white border, converted to pixels for this screen's density.
                imgView.setBorderWidth((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1f, getResources()
                                .getDisplayMetrics()));
                imgView.setBorderColor(Color.WHITE);
                imgView.addShadow();
                OnClickListener click = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到亲友详情
                        kLog.d("头像被点击======" + friendsDataBean.toString());
                        // Stores the friend id in the application-wide field before the report
                        // screen starts. getComonUserId must hold a decimal integer, or
                        // Integer.valueOf throws.
                        KApplication.curShowDataID = Integer
                                .valueOf(friendsDataBean.getComonUserId());
                        Intent intent = new Intent(getActivity()
                                .getApplicationContext(),
                                FMReportActivity.class);
                        intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                        startActivity(intent);
                        canOnResume = true;
                    }
                };
                // The original click listener is kept in the tag so onHide can restore it.
                imgView.setTag(click);
                am_friend_headimg_list.addItem(imgView, click);
                BadgeView badgeView = new BadgeView(getActivity(), imgView);
                badgeView
                        .setBackgroundResource(R.drawable.btn_delete_kinship_selector);
                badgeView
                        .setOnShowStateChangeListener(new OnShowStateChangeListener() {
                            @Override
                            public void onShow(BadgeView badge) {
                                ViewGroup.LayoutParams params = badge
                                        .getLayoutParams();
                                // badgeViewSize comes from initArcMenu, which must have run first.
                                params.height = badgeViewSize;
                                params.width = badgeViewSize;
                                badge.setLayoutParams(params);
                                // 点击头像时执行删除
                                badge.getTarget().setOnClickListener(
                                        (OnClickListener) badge.getTag());
                            }

                            @Override
                            public void onHide(BadgeView badge) {
                                // 恢复头像原来的点击事件
                                badge.getTarget().setOnClickListener(
                                        (OnClickListener) badge.getTarget()
                                                .getTag());
                            }
                        });

                // Asks for confirmation, then deletes the friend on the server in a worker thread.
                OnClickListener click2 = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analyticsClick(EVENT_PAGE_KINSHIP_DEL_FRIEND);
                        new AlertDialog.Builder(getActivity())
                                .setTitle("删除亲友")
                                .setIcon(R.drawable.kk_friends_delete)
                                .setMessage("您确定要删除此亲友吗！")
                                .setPositiveButton("确认",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                ((HostFragmentActivity) getActivity()).showProgress("正在删除");
                                                new Thread() {
                                                    public void run() {
                                                        JSONObject obj = null;
                                                        try {
                                                            if (null == friendsDataBean
                                                                    || friendsDataBean
                                                                            .getComonUserId() == null)
                                                                return;
                                                            String token = CommonActivity
                                                                    .getToken();
                                                            // The request URL is the formatted base, then the
                                                            // token, then '&id=' and the friend's user id; it is
                                                            // kept in the del_friends field.
                                                            del_friends = del_friends_url
                                                                    + (token == null ? ""
                                                                            : token)
                                                                    + "&id="
                                                                    + friendsDataBean
                                                                            .getComonUserId();
                                                            obj = Util
                                                                    .deleteContent(
                                                                            del_friends);
                                                            kLog.d("执行删除命令:id="
                                                                    + friendsDataBean
                                                                            .getComonUserId());
                                                        } catch (Exception e) {
                                                            mHandler.sendEmptyMessage(0);
                                                            e.printStackTrace();
                                                        }
                                                        Message msg = Message
                                                                .obtain();
                                                        // On success the friend at position is removed from
                                                        // the shared list and written back to the
                                                        // application, so the 2104 refresh draws the menu
                                                        // without it. position is the avatar's index as it
                                                        // was when the menu was built.
                                                        if (Util.isSuccessful(obj)) {
                                                            msg.what = 2104;
                                                            // 更新本地好友数据
                                                            allFriendsList
                                                                    .remove(position);
                                                            KApplication
                                                                    .getSharedApplication()
                                                                    .setAllFriendsList(
                                                                            allFriendsList);
                                                        } else {
                                                            msg.what = 2105;
                                                        }
                                                        mHandler.sendMessage(msg);
                                                    }
                                                }.start();
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    }
                };
                badgeView.setTag(click2);
                badgeView.setOnClickListener(click2);
                badgeViewList.add(badgeView);
            }
        }
    }

    /**
     * Only the friend-list button and the add-reminder area route through this fragment's onClick;
     * the other listeners are anonymous.
     */
    private void setonclik() {
        btn_friend_list.setOnClickListener(this);
        ll_add_reminder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A logged-out user goes to login without canOnResume being set, so returning from login
        // does not make onResume reload.
        case R.id.btn_friend_list:            
            analyticsClick(EVENT_PAGE_KINSHIP_FRIENDS_LIST);
                Intent intentAllKinShip = new Intent();
                if (KApplication.getSelf().isLogin()) {
                    intentAllKinShip.setClass(getActivity().getApplicationContext(),
                            KinshipListActivity.class);
                    intentAllKinShip.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    startActivity(intentAllKinShip);
                    canOnResume = true;
                } else {
                    intentAllKinShip.setClass(getActivity(),
                            LoginActivity.class);
                    intentAllKinShip.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                    startActivity(intentAllKinShip);
                }
            break;
        case R.id.ll_add_reminder:
            // 如果登录，就加载，如果没有登录，需要登录后才能够时
            analyticsClick(EVENT_PAGE_KINSHIP_ADD_REMIND);
            // Adding a reminder requires login; the login path returns without setting
            // canOnResume.
            if (!KApplication.getSelf().isLogin()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
                startActivity(intent);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), AddRemindActivity.class);
            intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
            startActivity(intent);
            canOnResume = true;
            break;
        }
    }

    /**
     * 跳转到添加亲友页面
     */
    private void jumpToAddKinship(int addType) {
        // A logged-out user with no connection only sees a toast. With a connection, a toast
        // explains that login is needed and the login screen opens; unlike the other login paths
        // in this class, this one sets canOnResume so onResume reloads afterwards. addType travels
        // as the "AddKingshipType" extra.
        if (!KApplication.getSelf().isLogin()) {
            if (!Util.getNetworkIsAvailable(getActivity())) {
                Toast.makeText(getActivity(), "当前网络状态不可用，请稍候重试", 0).show();
                return;
            }
            Toast.makeText(getActivity(), "您还没有登录，无法添加亲友", 0).show();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
            startActivity(intent);
            canOnResume = true;
            return;
        }
        Intent intent = new Intent(getActivity().getApplicationContext(),
                AddKinshipActivity.class);
        intent.putExtra("AddKingshipType", addType);
        intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
        startActivity(intent);
        canOnResume = true;
    }

    /**
     * dp转换为px
     * 
     * @param dp
     * @return pixel
     */

    public int dipToPx(int dp) {
        // The float result is truncated: 3 dp at density 1.5 gives 4.5, returned as 4.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        KLog.d("CommonActivity", "density=" + metrics.density);
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
    }

    /**
     * 分析点击事件
     * 
     * @param clickValue
     */
    private void analyticsClick(NORMAL_EVENT clickValue) {
        // Needs an attached activity for its application context.
        AnalyticsFactory.getAnalyser().onEvent(
                getActivity().getApplicationContext(),
                getNomalEvent(clickValue));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume reloads only when one of this fragment's launches set the flag; the flag is
        // cleared once the load has started.
        if (canOnResume) {
            // 从其它页面返回时，在当前页面需要刷新
            getServerData();
            kLog.d("onResume.....");
            canOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Adapter over listBeans, which it reads live, so sorting or replacing that list and then
     * calling notifyDataSetChanged is all a refresh needs. listBeans must be non-null while the
     * adapter is attached, because getCount reads its size.
     */
    private class MyRemindAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return listBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyRemindViewHolder holder;
            View view = null;
            // A recycled row reuses the holder stored in its tag; only new rows inflate the layout
            // and look up children.
            if (convertView == null) {
                holder = new MyRemindViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.k_remnd_list_item, null);
                holder.iv_type = (ImageView) view.findViewById(R.id.iv_type);
                holder.text_item_time = (TextView) view
                        .findViewById(R.id.text_item_time);
                holder.text_item_remark = (TextView) view
                        .findViewById(R.id.text_item_remark);
                holder.text_item_repeat = (TextView) view
                        .findViewById(R.id.text_repeat_weekday);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MyRemindViewHolder) view.getTag();
            }
            final ReminderBean reminderBean = listBeans.get(position);
            // reminder_type must be 1 to 5; it selects both the icon and the fallback label.
            holder.iv_type.setImageResource(types[reminderBean
                    .getReminder_type() - 1]);
            if (!TextUtils.isEmpty(reminderBean.getReminder_remark())) {
                holder.text_item_remark.setText(reminderBean
                        .getReminder_remark());
            } else {
                holder.text_item_remark
                        .setText(reminderTypes[reminderBean.getReminder_type() - 1]);
            }
            String[] times;
            // Normalises the stored time to zero-padded HH:MM whichever separator it uses. For
            // example, '7-5' splits to ['7', '5'], builds '07:05:', and the trailing colon is cut
            // to give '07:05'. A time with neither separator throws out of getView.
            if (reminderBean.getReminder_time().contains(":")) {
                times = reminderBean.getReminder_time().split(":");
            } else if (reminderBean.getReminder_time().contains("-")) {
                times = reminderBean.getReminder_time().split("-");
            } else {
                throw new NumberFormatException("提醒的时间格式又不对啦！");
            }
            StringBuilder timeBuilder = new StringBuilder();
            for (String time : times) {
                if (time.length() == 1) {
                    timeBuilder.append("0");
                }
                timeBuilder.append(time);
                timeBuilder.append(":");
            }
            String timeText = timeBuilder.substring(0, timeBuilder.length() - 1);
            holder.text_item_time.setText(timeText);
            // Repeat days appear with two spaces in place of each '-', so '一-三' shows as '一  三'.
            holder.text_item_repeat.setText(reminderBean.getWeeks().replaceAll(
                    "-", "  "));
            // The listener is set on every bind, so a recycled row opens the dialog for the
            // reminder it now shows.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    analyticsClick(EVENT_PAGE_KINSHIP_CLICK_REMIND_IN_LIST);
                    showDialog(reminderBean);
                }
            });
            return view;
        }
    }

    /**
     * Caches the four child views of a reminder row so rebinding skips findViewById.
     */
    private static class MyRemindViewHolder {
        private ImageView iv_type;
        private TextView text_item_time;
        private TextView text_item_remark;
        private TextView text_item_repeat;

    }

}
