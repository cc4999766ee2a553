/*
 * Lists device ids with a button on each row. Clicking the button stores the current user's count
 * and that row's device id in the bindDevice shared preferences. It then notifies the single
 * registered ButtonOnclickListener, which can read the chosen device from those preferences.
 */
package com.example.administrator.zhongyi.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.common.Constant;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private ButtonOnclickListener buttonOnclickListener;
    private List<String> devices;
    private Context context;

    public DeviceListAdapter(List<String> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }
    @Override
    public int getCount() {
        // devices must not be null; this adapter has no null check.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_bind_item,null);
        }
        // recycled rows are rebound to the current position
        Button button = convertView.findViewById(R.id.btn_unbind);
        button.setText("查看");
        // A new listener is attached on every bind, so the captured position always matches the
        // row's current item, even for a recycled view.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = context.getSharedPreferences(Constant.SP_DEVICE_NAME,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // AppContext.userInfo and the listener must both be set before the first click, or
                // this handler throws a NullPointerException. commit writes synchronously, so the
                // values are stored before the listener runs.
                editor.putString(Constant.SP_KEY_USER_COUNT, AppContext.userInfo.getUserCount());
                editor.putString(Constant.SP_DEVICE_KEY,devices.get(position));
                editor.commit();
                buttonOnclickListener.onClick();
            }
        });
        TextView tv_device_id = convertView.findViewById(R.id.tv_device_id);
        tv_device_id.setText(devices.get(position));
        return convertView;
    }

    public void setButtonOnclicListener(ButtonOnclickListener buttonOnclickListener){
        this.buttonOnclickListener = buttonOnclickListener;
    }

    /**
     * The callback carries no arguments; the receiver learns the selected device from the
     * preferences written just before it fires.
     */
    public interface ButtonOnclickListener{
        public void onClick();
    }
}
