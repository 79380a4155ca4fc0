/*
 * Shows a list of users, one row each with a round head image and a name, inflated from a fixed
 * item layout. The list field starts unset, so setHeathData must be given a non-null list before
 * the list view asks for rows, because getCount reads it directly. getView reuses recycled rows
 * through a holder kept in the view tag. When the head image URL is null or empty it shows a
 * default drawable.
 */
package com.talmelia.healthreport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.ui.RoundImageView;
import com.talmelia.utils.Util;

import java.util.List;

public class HealthdataTwoAdapter extends BaseAdapter {
    /** 上下文 */
    private Context                 context;
    /** 布局filer */
    private LayoutInflater          inflater;
    /** 分组_标签 */
    private static final String     TAG = "HealthdataTwoAdapter";
    /** 好友列表*/
    private List<IComonUserBean> lists;
    /**好友列表bean*/
    private IComonUserBean familyDataBean;
    
    /**
     * Holds the row last bound by getView. It is a shared field that each getView call overwrites,
     * not state kept per row.
     */
    private ViewHolderTwo                viewHolder = null;
    
    /** 头像地址*/
    private String url;
    
    public static class ViewHolderTwo {
        public RoundImageView ivHealthHead;
        public TextView         tv_name;
    }
    
    public HealthdataTwoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        
    }

    /**
     * Keeps the caller's list reference and refreshes observers. A null argument returns early
     * without notifying, so the previous list stays on screen.
     */
    public void setHeathData(List<IComonUserBean> lists) {
        if (lists != null) {
            this.lists = lists;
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
        return lists.size();
    }
    
    /**
     * 根据项目情况获得item
     */
    @Override
    public Object getItem(int position) {
        return lists.get(position);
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
        familyDataBean = lists.get(position);
        
        // A null convertView means there is no recycled row to reuse. The row is inflated, its
        // child views are looked up once and stored in the tag, so later calls skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolderTwo(); 
            convertView = inflater.inflate(R.layout.k_health_data_two_list_view_pop3_item,
                    null);
            viewHolder.ivHealthHead = (RoundImageView) convertView.findViewById(R.id.iv_health_data_two_head);
            viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name_health_two_pop_3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder= (ViewHolderTwo) convertView.getTag();         
        }
        url = familyDataBean.getHeadImg();
        // A null or empty URL sets the default friend-list drawable directly. Otherwise the URL,
        // the image view and that same drawable go to Util.getImageLoader.
        if ((url == null) || url.isEmpty()) {
            viewHolder.ivHealthHead
                    .setImageResource(R.drawable.k_btn_health_data_frieds_list);
        } else {
            Util.getImageLoader(url, viewHolder.ivHealthHead,
                    R.drawable.k_btn_health_data_frieds_list);// 编辑头像
        }
        viewHolder.tv_name.setText(familyDataBean.getName());
        return convertView;
    }
    
}
