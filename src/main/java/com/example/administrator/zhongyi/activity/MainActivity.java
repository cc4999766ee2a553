/*
 * Hosts four tab fragments under a radio-group bar and swaps the one shown in fl_content whenever
 * the checked button changes. It also requires a second back press within two seconds to close.
 * The fragments are created once in initData and reused, so each tab switch puts back the same
 * instance rather than a new one.
 */
package com.example.administrator.zhongyi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.fragment.DeviceControlFragment;
import com.example.administrator.zhongyi.fragment.HistoryFragment;
import com.example.administrator.zhongyi.fragment.MyFamilyFragment;
import com.example.administrator.zhongyi.fragment.MyFragment;
import com.example.administrator.zhongyi.util.Tips;

public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener{

    private long mLastTimestamp = 0;
    private boolean mNeedBackKey = false;

    private RadioGroup rg_main;
    private FrameLayout fl_content;

    private Fragment deviceControl,measureFragment,historyFragment,myFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initData();
        initViews();
        FragmentTransaction mFragmentTransaction =getSupportFragmentManager().beginTransaction();
        // The rb_main_measure tab, which shows MyFamilyFragment, is put in place directly.
        // Checking its button afterwards runs onCheckedChanged only if the checked button changes,
        // and that commits the same replacement again.
        mFragmentTransaction.replace(R.id.fl_content, measureFragment);
        mFragmentTransaction.commit();
        rg_main.check(R.id.rb_main_measure);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData()
    {
        measureFragment = new MyFamilyFragment();
        historyFragment = new HistoryFragment();
        deviceControl = new DeviceControlFragment();
        myFragment = new MyFragment();

    }
    private void initViews()
    {
        rg_main = (RadioGroup) findViewById(R.id.rg_main);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        rg_main.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checked id outside the four tabs commits an empty transaction and leaves the current
        // fragment in place.
        FragmentTransaction mFragmentTransaction =getSupportFragmentManager().beginTransaction();
        switch (checkedId)
        {
            case R.id.rb_main_measure:
                mFragmentTransaction.replace(R.id.fl_content, measureFragment);
                break;
            case R.id.rb_main_history:
                mFragmentTransaction.replace(R.id.fl_content, historyFragment);
                break;
            case R.id.rb_main_device_control:
                mFragmentTransaction.replace(R.id.fl_content,deviceControl);
                break;
            case R.id.rb_main_my:
                mFragmentTransaction.replace(R.id.fl_content, myFragment);
                break;
        }
        mFragmentTransaction.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press is handled here. Held-key repeats and key-up
        // events go to the default handling, as does every back press while mNeedBackKey is true.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
            if(!mNeedBackKey) {
                long nCurrent = System.currentTimeMillis();
                // An mLastTimestamp of 0 means there was no earlier press, so the first press only
                // shows the warning. Example: presses at 10000 and 11500 ms are 1500 apart, which
                // is within 2000, so the activity finishes. A second press at 12500 would instead
                // be 2500 apart and start the window over.
                if (mLastTimestamp !=0 && nCurrent - mLastTimestamp <= 2000) {
                    finish();
                } else {
                    Tips.showToast(this, "再按一次，退出程序");
                    mLastTimestamp = nCurrent;
                }
                return true;
            }
        }return super.dispatchKeyEvent(event);
    }
}
