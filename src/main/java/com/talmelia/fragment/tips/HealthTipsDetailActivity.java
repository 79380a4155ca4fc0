/*
 * Shows the detail of one health tip, identified either by a HealthTipsBean in the launching
 * intent or by a push id. onCreate binds the views, and each onResume starts a GetDataTask. The
 * task reads the cached <id>.json file from the tips cache directory and falls back to the network
 * only when that file is missing and a connection is available. It hands its result to the
 * main-thread handler as a Message, which fills the views. When the activity was opened with a
 * bean, the handler also writes the response to the cache file and records it in the database.
 * getNetworkAvailable and showNetConfigTip check connectivity and offer a one-time prompt on
 * mobile data.
 */
package com.talmelia.fragment.tips;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.bean.HealthTipsBean;
import com.talmelia.db.DBManager;
import com.talmelia.utils.FileUtil;
import com.talmelia.utils.JsonUtil;
import com.talmelia.utils.LoginUtil;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;

import java.io.File;

import org.json.JSONObject;

@SuppressLint("InflateParams") public class HealthTipsDetailActivity extends CommonActivity implements View.OnClickListener {
    private static final String TAG = HealthTipsDetailActivity.class.getSimpleName();
    /**
     * Message codes sent by GetDataTask: success when NetUtils accepts the response, error when it
     * does not; any other code falls to the handler's default branch.
     */
    private static final int LOADING_OK = 413102;
    private static final int LOADING_ERROR = 413103;

    private FrameLayout k_top_left_btn;
    private TextView k_top_center_title;


    private TextView health_tips_title, health_tips_time, health_tips_content, health_tips_source;

    private ImageView health_tips_image;
    private Bundle bundle;
    /**
     * Set from the intent bundle in onResume; it stays null when the tip is opened from a push,
     * which also keeps the handler from calling saveData.
     */
    private HealthTipsBean data;
    private boolean isInflate = true;
    private DBManager mgr;
    private ImageView share_btn, collection_btn;
    private Context _context;
    private Intent inte;
    /**
     * Push id string from the intent; parsed to an int only when no bean is present.
     */
    private String id;



    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views even though messages are sent from the task's background thread.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOADING_OK:// 加载成功
                JSONObject obj = (JSONObject)msg.obj;
                HanderData(obj);
                if (data != null) {
                    saveData(obj);
                }
                KLog.d("ZDY", "加载成功!");
                break;
            case LOADING_ERROR:// 返回数据不成功
                Toast.makeText(_context, "网络数据异常,请稍后重试!", Toast.LENGTH_SHORT).show();
                KLog.d("ZDY", "网络数据异常");
                break;
            // Reached by the code GetDataTask uses when it obtained no response object at all.
            default:
                Toast.makeText(_context, "数据加载出错啦,请稍后重试!", Toast.LENGTH_SHORT).show();
                KLog.d("ZDY", "数据加载出错啦,请稍后重试!");
                break;
            }
        }
    };

    /**
     * findViewByID must complete before any task result reaches the handler, because HanderData
     * writes straight into these views; onResume, which starts the task, runs after onCreate.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_health_tips_detail);
        // 页面切换动画
        overridePendingTransition(R.anim.k_activity_in_from_right, R.anim.k_activity_out_to_left);
        _context = this;
        mgr = new DBManager(_context);
        findViewByID();

    }

    /**
     * Runs on every resume, so returning to the screen reloads the tip. The bean takes priority
     * over the push id, and with neither nothing is loaded. Integer.parseInt throws
     * NumberFormatException for a non-numeric push id.
     */
    @Override protected void onResume() {
        inte = getIntent();
        bundle = inte.getBundleExtra("TipsBean");
        if (bundle != null) {
            data = (HealthTipsBean)bundle.get("healthTipsBean");
        }
        // 从推送点击进入
        id = inte.getStringExtra("push_id");

        if (data == null) {
            if (id != null && !id.isEmpty()) {
                int i = Integer.parseInt(id);
                new GetDataTask(i).execute();
            }
        } else {
            new GetDataTask(data.getId()).execute();
        }

        super.onResume();
    }


    /**
     * Reads the nested "tip" object, and a missing object leaves the views untouched. Non-empty
     * content is rendered as HTML, while null or empty content is set as it is.
     */
    private void HanderData(JSONObject obj) {
        if (obj == null)
            return;
        JSONObject jsons = JsonUtil.getJSONObjectInJSON(obj, "tip");
        if (jsons != null) {
            String urlimg = JsonUtil.getStringValueInJSON(jsons, "topimg");
            String content = JsonUtil.getStringValueInJSON(jsons, "content");
            String title = JsonUtil.getStringValueInJSON(jsons, "title");
            String time = JsonUtil.getStringValueInJSON(jsons, "tipTime");
            String source = JsonUtil.getStringValueInJSON(jsons, "source");
            Util.getImageLoader(urlimg, health_tips_image, R.drawable.app_icon);

            health_tips_title.setText(title);
            health_tips_time.setText(time);
            if (content != null && !content.equals("")) {
                health_tips_content.setText(Html.fromHtml(content));
            } else {
                health_tips_content.setText(content);
            }
            health_tips_source.setText("来自：" + source);
        }
    }

    // 将数据写入缓存文件并记录到数据库
    private void saveData(JSONObject jsonobj) {
        // Skips a null response and beans with id 0, so nothing is ever cached under "0.json".
        if (jsonobj == null)
            return;
        if (data.getId() == 0)
            return;
        JSONObject jsons = JsonUtil.getJSONObjectInJSON(jsonobj, "tip");
        // The cache key is "<id>.json", so id 57 gives "57.json", the same key GetDataTask reads
        // first, and the next open of this tip is served from the file. The whole response is
        // written, not just "tip", because cached data goes through the same isSuccessful check
        // and HanderData path as a network response.
        String obj = data.getId() + ".json";
        File dirs = FileUtil.getTipsCacheDataDir();
        String path = dirs.getAbsolutePath() + File.separator + obj;
        FileUtil.writeCache(jsonobj.toString(), obj, dirs);
        int userid = LoginUtil.getCurrentUserId();
        String tag = JsonUtil.getStringValueInJSON(jsons, "title");
        // The database row stores the current user, the id as a string, the tip title as its tag
        // and the cache file path.
        mgr.insertCacheData(userid, data.getId() + "", 1, tag, path, 3000, false, true);
    }

    /**
     * Formats the resource string with the server base URL; GetDataTask appends the numeric tip id
     * directly to the returned string.
     */
    private String obtainHealthTipsUrl() { // 健康贴士详情接口地址
        String base_url = NetUtils.getServerUrl(this);
        return String.format(getResources().getString(R.string.obtain_health_tips_detail_url_v2), base_url);
    }

    /**
     * Binds the header and tip views, and makes the header back button finish the activity through
     * onClick.
     */
    private void findViewByID() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        mInflater.inflate(R.layout.k_pop_header, null);
        k_top_left_btn = (FrameLayout)findViewById(R.id.k_header_iv_return);
        k_top_left_btn.setOnClickListener(this);
        k_top_center_title = (TextView)findViewById(R.id.k_header_tv_title);
        k_top_center_title.setText(getResources().getString(R.string.k_health_tips_detail));

        health_tips_title = (TextView)findViewById(R.id.health_tips_title);
        health_tips_time = (TextView)findViewById(R.id.health_tips_time);
        health_tips_content = (TextView)findViewById(R.id.health_tips_content);
        health_tips_source = (TextView)findViewById(R.id.health_tips_source);
        health_tips_image = (ImageView)findViewById(R.id.health_tips_image);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.k_header_iv_return:
            this.finish();
            break;
        default:
            break;
        }
    }



    // 加载健康贴士详情数据
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        /**
         * The tip id to load, fixed at construction; it is separate from the activity's String id
         * field.
         */
        private int id;

        public GetDataTask(int id_value) {
            this.id=id_value;
        }

        @Override protected void onPreExecute() {
            if (isInflate) {
                isInflate = false;
            }
            super.onPreExecute();
        }

        /**
         * Delivers its result through the handler rather than its return value, which is always
         * null, so onPostExecute has nothing to add.
         */
        @Override protected String doInBackground(Void... params) {
            JSONObject _responseObj = null;
            try {
                File dir = FileUtil.getTipsCacheDataDir();
                String key = id + ".json";
                _responseObj = FileUtil.getCacheJSON(dir, key);
                if (_responseObj == null) { // 离线缓存中不存在数据文件，从网络获取
                    if (getNetworkAvailable(_context)) // 网络可用时获取数据
                        _responseObj = JsonUtil.getContent(obtainHealthTipsUrl() + id);
                }
                int count = _responseObj.length();
                KLog.d("ZDY", "a==> " + count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = Message.obtain();
            if (_responseObj != null) {
                msg.obj = _responseObj;
                // A response that exists but fails NetUtils.isSuccessful, whether cached or
                // fetched, becomes LOADING_ERROR.
                if (NetUtils.isSuccessful(_responseObj)) {
                    msg.what = LOADING_OK;
                } else {
                    msg.what = LOADING_ERROR;
                }
            } else {
                // No response at all, whether because there was no cache and no network or because
                // of an exception, gets a code that matches neither constant and so reaches the
                // handler's default toast.
                msg.what = 614417;
            }
            handler.sendMessage(msg);
            return null;
        }

        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    // 用于本地网络环境与网络状态的判断
    public static boolean getNetworkAvailable(final Context context) {
        // Called from the download task's background thread: the prompt and the toast are shown on
        // the main thread, as dialogs and toasts can only be made on a looper thread.
        Handler ui = new Handler(Looper.getMainLooper());
        // Returns true when the active network reports available, or connected in state CONNECTED.
        // It returns false when there is no connectivity service, no active network, or any
        // exception, and in that case also posts a long toast to the main thread.
        ConnectivityManager connectivity;
        boolean flag = false;
        try {
            connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                boolean available = false;
                if (info != null && (info.isAvailable() || ((info.isConnected()) && (info.getState() == NetworkInfo.State.CONNECTED)))) {
                    available = true;
                }
                if (info != null && available) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // The application-wide flag is cleared before the prompt is posted, so the
                        // mobile-data dialog is not shown again while that flag stays false.
                        if (KApplication.getSharedApplication().isNotifyMobileNet()) {
                            KApplication.getSharedApplication().setNotifyMobileNet(false);
                            ui.post(new Runnable() {
                                public void run() {
                                    showNetConfigTip(context);
                                }
                            });
                        }
                    }
                }
                flag = available;
            }
        } catch (Exception e) {
            KLog.v("NETWORK", "获取网络状态失败!" + e.toString());
        }

        if (!flag) {
            ui.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, R.string.neterror, Toast.LENGTH_LONG).show();
                }
            });
        }
        return flag;
    }

    // 使用移动网络时提示跳转到系统网络设置
    private static void showNetConfigTip(final Context context) {
        // The positive button opens the system settings screen (general settings above API 10,
        // wireless settings on 10 and below), while the negative button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("网络设置");
        builder.setMessage("您正在使用2G/3G网络,是否需要切换到WIFI?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT > 10) {
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Reports the pause to the analytics service after the framework pause has run.
     */
    @Override protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onPause(this);   //统计
    }
}
