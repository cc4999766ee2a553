/*
 * Binds blood-glucose records to list rows, showing the measure time, the value, a before-meal or
 * after-meal label, and a normal, low or high state. Rows are recycled through a ViewHolder in the
 * view tag. On reuse, all four texts are reset to the default colour before the record is
 * classified. The timetype picks the upper limit of the normal range. A value below the range
 * colours the whole row green, and a value above it colours the row red.
 */
package com.example.administrator.zhongyi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.entity.BloodGloodData;

import java.util.List;

public class ChartBSAllAdapter extends BaseAdapter {
    private List<BloodGloodData> mList;
    private LayoutInflater mInflater;
    private Context context;

    public ChartBSAllAdapter(Context context, List<BloodGloodData> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public BloodGloodData getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_chart_bs_all_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
            holder.tv_afterOrBefore = (TextView) convertView.findViewById(R.id.tv_afterOrBefore);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Only out-of-range values set a colour. Without this reset, a row reused from a red
            // or green reading would keep that colour for a normal one.
            holder.tv_time.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.tv_data.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.tv_afterOrBefore.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.main_text));
        }

        BloodGloodData item = mList.get(position);
        // The space between date and time becomes a line break, so the two parts stack in the time
        // column; a null measure time throws here.
        holder.tv_time.setText(item.getBg_measure_time().replace(" ", "\n"));
        holder.tv_data.setText(item.getBloodglucose());

        //timetype:餐前、餐后标识,1-餐后 0-餐前
        if ("0".equals(item.getTimetype())){
            holder.tv_afterOrBefore.setText("餐前");
            //3.89--6.1
            if (Double.parseDouble(item.getBloodglucose()) >= 3.89 && Double.parseDouble(item.getBloodglucose()) <= 6.1){
                holder.tv_state.setText("正常");
            }else if (Double.parseDouble(item.getBloodglucose()) < 3.89){
                holder.tv_state.setText("偏低");

                holder.tv_time.setTextColor(Color.GREEN);
                holder.tv_data.setTextColor(Color.GREEN);
                holder.tv_afterOrBefore.setTextColor(Color.GREEN);
                holder.tv_state.setTextColor(Color.GREEN);
            }else if (Double.parseDouble(item.getBloodglucose()) > 6.1){
                holder.tv_state.setText("偏高");

                holder.tv_time.setTextColor(Color.RED);
                holder.tv_data.setTextColor(Color.RED);
                holder.tv_afterOrBefore.setTextColor(Color.RED);
                holder.tv_state.setTextColor(Color.RED);
            }
        }else if ("1".equals(item.getTimetype())){
            holder.tv_afterOrBefore.setText("餐后");
            //3.89--7.8
            if (Double.parseDouble(item.getBloodglucose()) >= 3.89 && Double.parseDouble(item.getBloodglucose()) <= 7.8){
                holder.tv_state.setText("正常");
            }else if (Double.parseDouble(item.getBloodglucose()) < 3.89){
                holder.tv_state.setText("偏低");

                holder.tv_time.setTextColor(Color.GREEN);
                holder.tv_data.setTextColor(Color.GREEN);
                holder.tv_afterOrBefore.setTextColor(Color.GREEN);
                holder.tv_state.setTextColor(Color.GREEN);
            }else if (Double.parseDouble(item.getBloodglucose()) > 7.8){
                holder.tv_state.setText("偏高");

                holder.tv_time.setTextColor(Color.RED);
                holder.tv_data.setTextColor(Color.RED);
                holder.tv_afterOrBefore.setTextColor(Color.RED);
                holder.tv_state.setTextColor(Color.RED);
            }
        }


        return convertView;
    }

    /**
     * Holds the row's four text views so rebinding avoids repeated lookups.
     */
    static class ViewHolder {
        TextView tv_time;
        TextView tv_data;
        TextView tv_afterOrBefore;
        TextView tv_state;
    }
}
