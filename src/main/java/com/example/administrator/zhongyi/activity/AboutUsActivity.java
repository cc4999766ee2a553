/*
 * Shows the installed app version and, when the update row is tapped, fetches a remote version
 * number on a background thread and offers an update if that number is higher. The click handler
 * calls loadData, which shows a progress indicator, creates a Handler and then starts a thread
 * that calls RemoteFile.readFile. The thread posts message 1 with the fetched text or message 2 on
 * any exception. The handler hides the progress indicator and either passes the text to parseData
 * or shows an error toast. parseData compares the installed versionCode with the fetched number
 * and opens the update dialog or a toast.
 */
package com.example.administrator.zhongyi.activity;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.util.RemoteFile;
import com.example.administrator.zhongyi.util.Tips;
import com.example.administrator.zhongyi.util.Util;
import com.example.administrator.zhongyi.widget.dialog.CustomIosDialog;
import com.example.administrator.zhongyi.widget.dialog.MyProgressDialog;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_app_version;
    private LinearLayout ll_check_to_update;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base title bar's content area; 1 keeps the back button and 0
        // hides the right-hand button area.
        setContentViewWithDefaultTitle(R.layout.activity_about_us, 1, 0);
        setTitle("关于我们", "", 0);
        initViews();
    }

    private void initViews() {
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        String version = Util.getVersion(this);
        tv_app_version.setText(version);
        ll_check_to_update=(LinearLayout)findViewById(R.id.ll_check_to_update);
        ll_check_to_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_check_to_update:
                loadData();
                break;
        }
    }

    private void loadData() {
        Tips.showProgress(this,getString(R.string.pro_check_update));
        // A Handler built without a Looper argument binds to the thread that creates it, here the
        // UI thread, so handleMessage may touch views and toasts. It is assigned before the thread
        // starts because run() reads this field to post its result.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 1 carries the fetched version text in obj, and code 2 means the fetch
                // threw. Both cases hide the progress indicator first.
                switch (msg.what){
                    case 1:
                        Tips.dismissProgress();
                        parseData(msg.obj.toString());
                        break;
                    case 2:
                        Tips.dismissProgress();
                        Tips.showToast(AboutUsActivity.this, R.string.unknown);
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg=new Message();
                try {
                    String versionnum=RemoteFile.readFile();
                    msg.what=1;
                    msg.obj=versionnum;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from readFile becomes message 2, so the user sees the generic
                    // R.string.unknown toast.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void parseData(String versionCode) {
        try {
            PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
            // The compare is numeric, so "10" counts as newer than "9". For example, installed 5
            // with remote "6" opens the dialog, while remote "5" gives the up-to-date toast.
            if (info.versionCode<Integer.parseInt(versionCode)){
                showNoticeDialog("应用优化","http://203.0.113.20/LEDTransmit/apk/wisdomcommunity.apk");
            }else {
                Tips.showToast(this,"当前已是最新版本");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog(String updateMsg, final String downloadUrl) {
        // 构造对话框
        CustomIosDialog mCustomIosDialog=new CustomIosDialog(AboutUsActivity.this);
        // "立即更新" closes this dialog and opens a MyProgressDialog, and "暂不更新" only closes it.
        mCustomIosDialog.setMessage("检测到新的版本，是否更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new MyProgressDialog(AboutUsActivity.this).showDialog();
                    }
                }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).createDialog().show();
    }
}
