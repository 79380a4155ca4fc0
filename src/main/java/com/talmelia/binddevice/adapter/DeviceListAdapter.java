/*
 * Feeds a ListView with device rows. setListData takes a list, appends a fixed "no device" entry
 * built from string resources, and refreshes the view. getView binds each DeviceListBean to a
 * reused row layout. Rows whose bean has type 0 and id -1 show a bundled drawable, and all others
 * load their image from the bean's URL. The adapter keeps the caller's list object itself rather
 * than a copy, so the caller's list gains the extra entry.
 */
package com.talmelia.binddevice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.bean.DeviceListBean;
import com.talmelia.utils.Util;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<DeviceListBean> mDeviceList;

    public DeviceListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The previously held list is cleared before the switch, so passing the same list object again
     * empties it first and leaves only the placeholder. The list passed in must be non-null and
     * modifiable, because add is called on it.
     */
    public void setListData(List<DeviceListBean> list) {
        if (mDeviceList != null) {
            mDeviceList.clear();
        }
        mDeviceList = list;

        // The placeholder is always appended after the caller's items, so it is the last row.
        DeviceListBean noBindDevice = new DeviceListBean(-1, mContext.getResources().getString(R.string.k_associate_device_device_name_no_device), 0,
                "", mContext.getResources().getString(R.string.k_associate_device_device_des_no_device), 0, null);
        mDeviceList.add(noBindDevice);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mDeviceList != null) ? mDeviceList.size() : 0;
    }

    @Override
    public DeviceListBean getItem(int position) {
        return (mDeviceList != null) ? mDeviceList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever setListData replaces the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHolderView deviceHolderView = null;
        // The three child views are inflated and looked up only for new rows. Recycled rows get
        // their holder back from the view tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            deviceHolderView = new DeviceHolderView();
            convertView = mInflater.inflate(R.layout.k_device_adapter_item, null);
            deviceHolderView.device_item_img = (ImageView) convertView
                    .findViewById(R.id.device_item_img);
            deviceHolderView.device_item_name = (TextView) convertView
                    .findViewById(R.id.device_item_name);
            deviceHolderView.device_item_note = (TextView) convertView
                    .findViewById(R.id.device_item_note);
            convertView.setTag(deviceHolderView);
        } else {
            deviceHolderView = (DeviceHolderView) convertView.getTag();
        }

        DeviceListBean deviceBean = getItem(position);
        if (deviceBean != null) {
            // The type 0 and id -1 pair marks the no-device entry, whose image comes from
            // resources. Every other row goes through the image loader, which is given app_icon as
            // its fallback image.
            if (deviceBean.getType() == 0 && deviceBean.getId() == -1) {
                deviceHolderView.device_item_img.setImageResource(R.drawable.k_associate_device_no_device);
            } else {
                Util.getImageLoader(deviceBean.getImageURL(), deviceHolderView.device_item_img, R.drawable.app_icon);
            }
            deviceHolderView.device_item_name.setText(deviceBean.getName());
            deviceHolderView.device_item_note.setText(deviceBean.getNote());
        }
        return convertView;
    }

    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    public class DeviceHolderView {

        private ImageView device_item_img;
        private TextView device_item_name;
        private TextView device_item_note;
    }
}
