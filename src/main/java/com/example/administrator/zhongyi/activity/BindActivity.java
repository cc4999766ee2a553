/*
 * Binds a measuring device to the logged-in account by an ID that is typed in or scanned. The scan
 * icon starts CaptureActivity with request code 100, and onActivityResult puts the returned
 * "result" text into the ID field. The bind button checks the ID and sends a "bind" GET request
 * with device type "02". On type true it adds the ID to the shared AppContext.devices list, stores
 * the account and password in the "userInfo" preferences, opens MainActivity and finishes.
 */
package com.example.administrator.zhongyi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.example.administrator.zhongyi.zxing.CaptureActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class BindActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_scan;
    private EditText et_device_id;
    private Button btn_bind;
    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDefaultTitle(R.layout.activity_bind, 1, 0);
        setTitle("绑定设备", "", 0);
        initViews();
    }

    private void initViews() {
        mAppContext=(AppContext)getApplicationContext();
        et_device_id = (EditText) findViewById(R.id.et_device_id);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        btn_bind.setOnClickListener(this);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        iv_scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                Intent intent_code = new Intent(BindActivity.this, CaptureActivity.class);
                // Request code 100 is what onActivityResult matches to recognise the scan result.
                startActivityForResult(intent_code, 100);
                break;
            case R.id.btn_bind:
                sendBindRequest();
                break;
        }
    }


    private void sendBindRequest() {
        String device_id=et_device_id.getText().toString().trim();
        // Empty input is checked first, and then the format check runs.
        if ("".equals(device_id)){
            Tips.showToast(this,"请输入设备号");
        }else if (!device_id.contains("SZYBXT")){
            Tips.showToast(this,"设备号不是正确的格式");
        }else {
            Tips.showProgress(this,getString(R.string.pro_submit));
            RequestParams params= Params.getParams(mAppContext,"GET","http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                    .put("action","bind")
                    .put("useraccount", AppContext.userInfo.getUserCount())
                    .put("device_type", "02")
                    .put("device_sequence",et_device_id.getText().toString().trim())
                    .commit();
            mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true, true, new Https.OnResponseListener() {
                @Override
                public void onSuccess(boolean isCache, JSONObject response) {
                    // A reply with type false only hides progress, so no message is shown.
                    if (response.optBoolean("type",false)){
                        Tips.dismissProgress();
                        Tips.showToast(BindActivity.this,"绑定成功");
                        saveBindDivice(et_device_id.getText().toString().trim());
                        saveUserInfo();
                        Intent intent=new Intent(BindActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Tips.dismissProgress();
                    }

                }

                @Override
                public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                    Tips.dismissProgress();
                }
            });
        }
    }


    private void saveBindDivice(String deviceId) {
        // Appends to the shared static list that ChangeBindActivity displays. Duplicates are not
        // filtered, so binding the same ID twice lists it twice.
        AppContext.devices.add(deviceId);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                String result=data.getStringExtra("result");
                et_device_id.setText(result);
                //光标移动到文本最后
                et_device_id.setSelection(result.length());
            }
        }
    }
    private void saveUserInfo() {
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userCount", AppContext.userInfo.getUserCount());
        editor.putString("userPassward", AppContext.userInfo.getUserPassWord());
        // commit() writes the preferences synchronously on the calling thread, here the UI thread.
        editor.commit();
    }
}
