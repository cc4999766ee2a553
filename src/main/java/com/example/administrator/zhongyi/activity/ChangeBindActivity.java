/*
 * Lists the bound device IDs from AppContext.devices through a DeviceListAdapter. When the
 * adapter's button callback fires, it opens MainActivity and closes itself. initData runs before
 * initViews so that the adapter is built on the shared list rather than the empty placeholder.
 */
package com.example.administrator.zhongyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.adapter.DeviceListAdapter;
import com.example.administrator.zhongyi.common.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ChangeBindActivity extends BaseActivity implements DeviceListAdapter.ButtonOnclickListener {
    private ListView lv_device;
    private DeviceListAdapter mAdapter;
    private List<String> devices=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDefaultTitle(R.layout.activity_change_device, 1, 0);
        setTitle("绑定设备","",0);
        initData();
        initViews();
    }

    private void initData() {
        // This replaces the placeholder with a reference to the shared static list, so entries
        // added by BindActivity appear here.
        devices=AppContext.devices;
    }

    private void initViews() {
        lv_device=(ListView)findViewById(R.id.lv_device);
        mAdapter=new DeviceListAdapter(devices,this);
        lv_device.setAdapter(mAdapter);
        mAdapter.setButtonOnclicListener(this);
    }

    @Override
    public void onClick() {
        Intent intent=new Intent(ChangeBindActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
