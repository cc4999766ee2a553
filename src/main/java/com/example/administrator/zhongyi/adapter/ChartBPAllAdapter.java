/*
 * Binds blood-pressure readings, each a string map with time, high, low and bpm entries, to list
 * rows. getView reuses rows through a ViewHolder kept in the view tag, fills the four text fields,
 * and shows "--" for any reading that parses to zero or less. It then colours the high, low and
 * bpm texts by testing high and low against four ascending bands.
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

import java.util.ArrayList;
import java.util.HashMap;

public class ChartBPAllAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> mList;
    private LayoutInflater mInflater;
    private Context context;

    public ChartBPAllAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        mList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they do not follow an item if the list changes.
        return mList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_chart_bp_all_list_item, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.high = (TextView) convertView.findViewById(R.id.tv_high);
            holder.low = (TextView) convertView.findViewById(R.id.tv_low);
            holder.bpm = (TextView) convertView.findViewById(R.id.tv_bpm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The band checks below only ever set a colour and never clear one, so a row reused
            // from a banded reading would keep that colour without this reset.
            holder.high.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.low.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.bpm.setTextColor(context.getResources().getColor(R.color.main_text));
        }

        final HashMap<String, String> mapListItem = mList.get(position);
        holder.time.setText(mapListItem.get("key_time"));
        String highString = mapListItem.get("key_high");
        // A missing key gives null, and a null or non-numeric value throws NumberFormatException
        // here, so every map must hold integer strings for high, low and bpm.
        if (Integer.parseInt(highString) > 0) {
            holder.high.setText(highString);
        } else {
            holder.high.setText("--");
        }

        String lowString = mapListItem.get("key_low");
        if (Integer.parseInt(lowString) > 0) {
            holder.low.setText(lowString);
        } else {
            holder.low.setText("--");
        }

        String bpmString = mapListItem.get("key_bpm");
        if (Integer.parseInt(bpmString) > 0) {
            holder.bpm.setText(bpmString);
        } else {
            holder.bpm.setText("--");
        }

        // The four checks are separate ifs in ascending order, so the last matching band wins. For
        // high 150 and low 105, the second check sets dark green and the third then overrides it
        // with red. A reading of 120 over 80 matches no band and keeps the default colour. bpm is
        // coloured by high and low only, never by its own value.
        if ((Integer.parseInt(highString) >= 130 && Integer.parseInt(highString) < 140) || (Integer.parseInt(lowString) >= 85 && Integer.parseInt(lowString) < 90)) {
            holder.high.setTextColor(Color.rgb(0, 255, 0));
            holder.low.setTextColor(Color.rgb(0, 255, 0));
            holder.bpm.setTextColor(Color.rgb(0, 255, 0));
        }
        if ((Integer.parseInt(highString) >= 140 && Integer.parseInt(highString) < 160) || (Integer.parseInt(lowString) >= 90 && Integer.parseInt(lowString) < 100)) {
            holder.high.setTextColor(Color.rgb(0, 128, 0));
            holder.low.setTextColor(Color.rgb(0, 128, 0));
            holder.bpm.setTextColor(Color.rgb(0, 128, 0));
        }
        if ((Integer.parseInt(highString) >= 160 && Integer.parseInt(highString) < 180) || (Integer.parseInt(lowString) >= 100 && Integer.parseInt(lowString) < 110)) {
            holder.high.setTextColor(Color.rgb(225, 0, 0));
            holder.low.setTextColor(Color.rgb(225, 0, 0));
            holder.bpm.setTextColor(Color.rgb(225, 0, 0));
        }
        // The top band has no upper limit: any high of 180 or more, or any low of 110 or more,
        // ends as dark red whatever matched before.
        if ((Integer.parseInt(highString) >= 180) || (Integer.parseInt(lowString) >= 110)) {
            holder.high.setTextColor(Color.rgb(128, 0, 0));
            holder.low.setTextColor(Color.rgb(128, 0, 0));
            holder.bpm.setTextColor(Color.rgb(128, 0, 0));
        }

        return convertView;
    }

    /**
     * Caches the text views once per inflated row so that rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView time;
        TextView high;
        TextView low;
        TextView bpm;
    }
}
