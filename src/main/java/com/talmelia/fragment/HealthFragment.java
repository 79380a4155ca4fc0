/*
 * Shows a health screen with an auto-rotating advertisement pager on top and tiles that open
 * WeChat mini programs, a forum screen or external shop pages. When the fragment is shown,
 * refreshData fetches mall info on a background thread. parseJsonData then replaces advertiseList
 * with three entries, and notifyDataSetChanged attaches or refreshes the pager adapter that reads
 * that shared list. The Handler rotates pages by reposting NEXT_PAGE to itself; onPause and hiding
 * remove the pending message, while onResume and a fresh load restart it. onCreateView must run
 * first, since it binds the views and creates the WeChat API object and the request that onClick
 * reuses.
 */
package com.talmelia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.activities.BBSActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginActivity;
import com.talmelia.fragment.tips.MyViewPager;
import com.talmelia.utils.NetUtils;
import com.talmelia.utils.Util;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HealthFragment extends Fragment implements View.OnClickListener {
    /**
     * Message code for the rotation loop; removing messages with this code is what stops rotation.
     */
    private static final int NEXT_PAGE = 1;
    private MyViewPager vp_top_ad;
    private View rl_buy_device;
    private View rl_doctor;
    private View rl_buy_health_products;
    private View rl_buy_medicine;
    /**
     * Shared by the background load and the adapter: after a load it holds three parsed entries,
     * or one blank placeholder if nothing usable arrived.
     */
    private List<AdvertiseBean> advertiseList = new ArrayList<AdvertiseBean>();

    /**
     * One pager page. Its fields stay null on a placeholder and may be empty strings when the
     * server omits a key, since optString returns an empty string for missing keys.
     */
    private class AdvertiseBean {
        public String imageUrl;
        public String adUrl;
        public String title;
    }

    private View mainView;
    private AdvertisementAdapter advertisementAdapter;
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final long DELAYMILLIS = 3500;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NEXT_PAGE:
                    // Wraps forward over three pages: from page 2 the next item is (2 + 1) % 3 =
                    // 0, back to the first.
                    int currentItem = (vp_top_ad.getCurrentItem() + 1) % 3;
                    vp_top_ad.setCurrentItem(currentItem);
                    // Clearing pending copies before reposting keeps a single rotation message
                    // queued even when several starts overlap, so pages advance no faster than
                    // once per delay.
                    handler.removeMessages(NEXT_PAGE);
                    handler.sendEmptyMessageDelayed(NEXT_PAGE, DELAYMILLIS);
                    break;
            }
        }
    };
    /**
     * Created in onCreateView and used by isWeChatAppInstalled and onClick, so both depend on the
     * view having been created.
     */
    private IWXAPI api = null;
    /**
     * One request object shared by both mini program tiles; onClick overwrites its userName before
     * each send.
     */
    private WXLaunchMiniProgram.Req req = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.k_fragment_health, null);
        initViews();
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        // The API object is registered under the same app id it was created with, before any
        // request is sent through it.
        api.registerApp("YOUR_WECHAT_APP_ID");
        req = new WXLaunchMiniProgram.Req();
        return mainView;
    }

    private void initViews() {
        vp_top_ad = (MyViewPager) mainView.findViewById(R.id.vp_top_ad);
        rl_buy_device = mainView.findViewById(R.id.rl_buy_device);
        rl_doctor = mainView.findViewById(R.id.rl_doctor);
        iv_health_bbs = mainView.findViewById(R.id.iv_health_bbs);
        rl_buy_medicine = mainView.findViewById(R.id.rl_buy_medicine);
        rl_buy_health_products = mainView.findViewById(R.id.rl_buy_health_products);
        // Listeners are set only after every view is found, because setListeners dereferences all
        // five view fields.
        setListeners();
    }

    private View iv_health_bbs;

    private void setListeners() {
        rl_buy_device.setOnClickListener(this);
        rl_doctor.setOnClickListener(this);
        rl_buy_health_products.setOnClickListener(this);
        rl_buy_medicine.setOnClickListener(this);
        iv_health_bbs.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Data is reloaded each time the fragment becomes visible; hiding only stops rotation and
        // keeps the current list.
        if (!hidden) {
            refreshData();
        } else {
            handler.removeMessages(NEXT_PAGE);
        }
    }

    private void refreshData() {
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // doInBackground returns null when the request throws, and that null goes to
                // isSuccessful unchanged; on failure the previous list stays as it was.
                if (NetUtils.isSuccessful(result)) {
                    parseJsonData(result);
                }

                // A blank entry keeps the pager at one page when nothing has loaded, so it shows
                // the default image and the count of 1 keeps rotation off.
                if (advertiseList.size() == 0) {
                    advertiseList.add(new AdvertiseBean());
                }
                notifyDataSetChanged();
            }

            protected JSONObject doInBackground(String... params) {
                // Runs off the main thread; the JSON is handed to onPostExecute on the main
                // thread, where the list and views are changed.
                String url = NetUtils.getServiceUrl(getActivity(), R.string.get_mall_info_url, true);
                JSONObject result = null;
                try {
                    result = Util.getContent(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }.execute("");
    }

    protected void notifyDataSetChanged() {
        // The adapter is created on the first load only; later loads just notify it, so vp_top_ad
        // stays bound to one adapter over advertiseList.
        if (advertisementAdapter == null) {
            advertisementAdapter = new AdvertisementAdapter();
            vp_top_ad.setAdapter(advertisementAdapter);
        } else {
            advertisementAdapter.notifyDataSetChanged();
        }
        // Each reload returns to the first page before rotation restarts.
        vp_top_ad.setCurrentItem(0);
        // Rotation runs only when there is more than one page, and not while paused.
        if (isResumed() && advertisementAdapter != null && advertisementAdapter.getCount() > 1) {
            // Sent with no delay, so the first turn happens at once (page 0 to page 1) and later
            // turns follow DELAYMILLIS apart.
            handler.sendEmptyMessage(NEXT_PAGE);
        }
    }

    private class AdvertisementAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Follows the shared list, so it is 1 for the placeholder and 3 after a successful
            // parse.
            return advertiseList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getActivity(), R.layout.mall_advertise_viewpager_item, null);
            ImageView iv_advertise_image = (ImageView) view.findViewById(R.id.iv_advertise_image);
            final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            // Each page is built fresh from the list entry at this position whenever the pager
            // instantiates it.
            final AdvertiseBean bean = advertiseList.get(position);
            // An entry with no image URL, such as the placeholder, gets only the default image,
            // with no title and no click handler.
            if (!TextUtils.isEmpty(bean.imageUrl)) {
                tv_title.setText(bean.title);
                Util.getImageLoader(bean.imageUrl, iv_advertise_image,
                        R.drawable.mall_top_default);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tap is logged as an analytics event even when the entry has no link.
                        AnalyticsFactory.getAnalyser().onEvent(getActivity(),
                                KangAnalyticsEventFactory
                                        .getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MARQUEE_ADVERTISEMENT));
                        if (!TextUtils.isEmpty(bean.adUrl)) {// 点击广告，如果有链接，跳到相应的浏览器上
                            Intent webpage = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.adUrl));
                            // Checked first, so a link that no installed app can handle is
                            // ignored; calling startActivity with such a link would throw.
                            if (webpage.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                                startActivity(webpage);
                            }

                        }

                    }
                });
            } else {
                iv_advertise_image.setImageResource(R.drawable.mall_top_default);
            }
            // The inflated view itself is the page key, which isViewFromObject and destroyItem
            // rely on.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the loop so the handler doesn't turn pages while the fragment isn't in the
        // foreground.
        handler.removeMessages(NEXT_PAGE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A hidden fragment stays stopped on resume. Rotation restarts only for a visible fragment
        // whose adapter holds more than one page.
        if (!isHidden()) {
            if (advertisementAdapter != null && advertisementAdapter.getCount() > 1) {
                handler.sendEmptyMessage(NEXT_PAGE);
            }
        }
    }

    /**
     * Replaces the list only when the response has a mallInfo object; otherwise the current
     * entries stay. Keys ending in 1 to 3 fill one page each. Missing keys become empty strings,
     * which instantiateItem treats as no image or no link.
     */
    protected void parseJsonData(JSONObject result) {
        JSONObject jsonObject = result.optJSONObject("mallInfo");
        if (jsonObject != null) {
            AdvertiseBean bean1 = new AdvertiseBean();
            AdvertiseBean bean2 = new AdvertiseBean();
            AdvertiseBean bean3 = new AdvertiseBean();
            bean1.imageUrl = jsonObject.optString("imageUrl1");
            bean1.adUrl = jsonObject.optString("advertisementUrl1");
            bean1.title = jsonObject.optString("title1");

            bean2.imageUrl = jsonObject.optString("imageUrl2");
            bean2.adUrl = jsonObject.optString("advertisementUrl2");
            bean2.title = jsonObject.optString("title2");

            bean3.imageUrl = jsonObject.optString("imageUrl3");
            bean3.adUrl = jsonObject.optString("advertisementUrl3");
            bean3.title = jsonObject.optString("title3");

            advertiseList.clear();
            advertiseList.add(bean1);
            advertiseList.add(bean2);
            advertiseList.add(bean3);
        }
    }

    public boolean isWeChatAppInstalled(Context context) {
        // Asks the WeChat SDK first. If the SDK reports WeChat as not installed, the method scans
        // all installed packages for the WeChat package name, ignoring case.
        if (api.isWXAppInstalled() && api.isWXAppInstalled()) {
            return true;
        }
        final PackageManager packageManager = context.getPackageManager(); //获取packagemanager
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (null != pinfo) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("from_page_qualified_class_name", HostFragmentActivity.class.getName());
        // Each tile is dispatched by view id; any other id reaches default and does nothing.
        switch (v.getId()) {
            case R.id.rl_buy_device:
                AnalyticsFactory.getAnalyser().onEvent(getActivity(),
                        KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MEDICINE_MALL));
                // If WeChat is missing, a long toast is shown instead of sending the request.
                if (!isWeChatAppInstalled(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.wechat_app_uninstalled_tips), Toast.LENGTH_LONG).show();
                } else {
                    // The shared request gets this tile's mini program id just before it is sent.
                    req.userName = "YOUR_DEVICE_MALL_MINI_PROGRAM_ID";
                    api.sendReq(req);
                }
                break;
            case R.id.iv_health_bbs:
                // The forum tile opens BBSActivity directly, with no analytics event and no WeChat
                // check.
                startActivity(new Intent(getActivity(), BBSActivity.class));
                break;
            case R.id.rl_doctor:
                if (!isWeChatAppInstalled(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.wechat_app_uninstalled_tips), Toast.LENGTH_LONG).show();
                } else {
                    req.userName = "YOUR_DOCTOR_MINI_PROGRAM_ID";
                    api.sendReq(req);
                }
                break;
            case R.id.rl_buy_medicine:
                AnalyticsFactory.getAnalyser().onEvent(getActivity(),
                        KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MALL_MEDICINE));
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.800pharm.com/shop/m/prodSearchList.html?obcid=1&thrbcid=53&twbcid=9&ref=out&from_url=kkapp"));
                // As with ad links, the shop page opens only if some app can handle the intent;
                // otherwise the tap records only the analytics event.
                if (intent1.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent1);
                }
                break;
            case R.id.rl_buy_health_products:
                AnalyticsFactory.getAnalyser().onEvent(getActivity(),
                        KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HEALTH_MALL_NUTRITION));
                // Same pattern as the medicine tile, with its own fixed page address.
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.800pharm.com/shop/m/prodSearchList.html?obcid=25&thrbcid=416&twbcid=570&ref=out&from_url=kkapp"));
                if (intent2.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent2);
                }
                break;
            default:
                break;
        }
    }
}
