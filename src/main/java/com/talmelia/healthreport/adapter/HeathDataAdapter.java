/*
 * Binds blood pressure records to list rows showing a date header, time, status icon,
 * systolic/diastolic pressure and pulse rate. The list starts empty, so the adapter can be
 * attached before data arrives. setHeathData swaps in a new list and refreshes, ignoring null.
 * getView sets the header's visibility on both the fresh and recycled paths from each record's
 * day_first_record flag. Every row reports itself as disabled.
 */
package com.talmelia.healthreport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.healthreport.bean.HealthRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压记录
 */
public class HeathDataAdapter extends BaseAdapter {
    /** 上下文 */
    private Context                 context;
    /** 布局filer */
    private LayoutInflater          inflater;
    /** 血压记录列表 */
    private List<HealthRecord>      list;
    /** 分组_标签 */
    private String                  TAG = 
            HeathDataAdapter.class.getSimpleName();

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView date;
        public TextView time;
        public ImageView ivTag;
        public TextView highPress;
        public TextView heartRate;
    }

    public HeathDataAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<HealthRecord>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list by reference and notifies the view. A null result returns early,
     * leaving the current list and skipping the refresh.
     */
    public void setHeathData(List<HealthRecord> result) {
        if (result != null) {
            this.list = result;
        } else {
            return;
        }
        notifyDataSetChanged();
    }
    
    /**
     * 根据项目情况获得count
     */
    @Override
    public int getCount() {
        return list.size();
    }
    
    /**
     * 根据项目情况获得item
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    
    /**
     * 根据项目情况获得getItemId
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 根据项目情况获得getView
     */
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        HealthRecord healthRecord = list.get(position);
        
        // No recycled row: inflate the item layout and look up its children once before storing
        // the holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater
                    .inflate(R.layout.k_activity_heath_data_list_item_one,
                            null);
            // The date text serves as a per-day header, visible only on the first record of a day.
            holder.date = (TextView) convertView.findViewById(R.id.k_activity_heath_data_item_date); // 按天
            //判断是否为第一个
            if (healthRecord.day_first_record) {
                holder.date.setVisibility(android.view.View.VISIBLE);
            } else if(!healthRecord.day_first_record) {
                holder.date.setVisibility(android.view.View.GONE);
            }
            holder.time = (TextView) convertView.findViewById(R.id.k_activity_heath_data_item_date_time); // 血压时间点
            holder.ivTag = (ImageView) convertView
                    .findViewById(R.id.im_activity_heath_data_item_image_tag);
            holder.highPress = (TextView) convertView
                    .findViewById(R.id.k_activity_heath_data_high_press);
            holder.heartRate = (TextView) convertView.findViewById(R.id.k_activity_heath_data_heart_rate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may have shown another record's header state, so visibility must be
            // set again here.
            if (healthRecord.day_first_record) {
                holder.date.setVisibility(android.view.View.VISIBLE);
            } else if(!healthRecord.day_first_record) {
                holder.date.setVisibility(android.view.View.GONE);
            }
        }
        // indicator values 0 through 5 each pick one status drawable. Any other value sets
        // nothing, so a recycled row keeps the icon of the record it showed before.
        if (healthRecord.indicator==0) {//血压状态
            holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_one);
        } else if (healthRecord.indicator ==1) {
            holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_two);
        } else if (healthRecord.indicator ==2) {
            holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_three);
        } else if (healthRecord.indicator ==3) {
            holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_four);
        } else if (healthRecord.indicator ==4) {
            holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_five);
        } else if (healthRecord.indicator ==5) {
            holder.ivTag.setBackgroundResource(R.drawable.k_btn_heath_chart_data_six);
        }
        // The date is set even when the header is hidden, so it is ready if the row is later
        // reused for a first record.
        holder.date.setText(healthRecord.date);//日期
        // Concatenating with an empty string turns the value into text; a null time would show as
        // "null".
        holder.time.setText(healthRecord.time+"");//时间
        // Example: sbp_value 120 and dbp_value 80 give "120/80mmHg". Below, pulse_value 72 gives
        // "72bpm".
        holder.highPress.setText(healthRecord.sbp_value + "/"
                + healthRecord.dbp_value + "mmHg");//血压
        holder.heartRate.setText(healthRecord.pulse_value + "bpm");//脉率
        return convertView;
    }
    
    /**
     * Returning false for every position makes rows ignore clicks and selection.
     */
    @Override
    public boolean isEnabled(int position) {

        return false;
    }
    
    /**
     * Defers to BaseAdapter's default rather than reflecting isEnabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        
        return super.areAllItemsEnabled();
    }
    
    
  
}
