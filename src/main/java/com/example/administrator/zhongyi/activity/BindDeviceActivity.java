/*
 * Shows the bind-device layout under the shared title bar, with the back button visible, the right
 * button hidden and the title "绑定设备".
 */
package com.example.administrator.zhongyi.activity;

import android.os.Bundle;

import com.example.administrator.zhongyi.R;

public class BindDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDefaultTitle(R.layout.activity_bind_device, 1, 0);
        setTitle("绑定设备","",0);
    }
}
