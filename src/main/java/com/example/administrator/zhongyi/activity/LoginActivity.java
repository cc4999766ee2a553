/*
 * Signs a user in against the app's JSON endpoint, then routes to the main screen or the binding
 * screen depending on whether the account has devices. A successful login request stores the
 * entered account and password in AppContext.userInfo and chains into getDevice, whose result is
 * handled by parse. Credentials are written to SharedPreferences only once a non-empty device list
 * comes back. onCreate reads them back to refill the fields and log in again automatically. One
 * progress dialog spans both requests.
 */
package com.example.administrator.zhongyi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.entity.UserInfo;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private EditText mUsername,mPassword;
    private AppContext mAppContext;
    private Button mLogin;
    private CheckBox mSee;
    /**
     * Preferences file holding the last account and password that got as far as a non-empty device
     * list, under the keys userCount and userPassward.
     */
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        sp = getSharedPreferences("userInfo",MODE_PRIVATE);
        String userCount = sp.getString("userCount","");
        String userPassward = sp.getString("userPassward","");
        // An empty stored account means no earlier login reached a device list, so the form is
        // left for manual entry.
        if(!"".equals(userCount))
        {
            mUsername.setText(userCount);
            mPassword.setText(userPassward);
            get();
        }
    }
    private void initView()
    {
        mAppContext = (AppContext) getApplicationContext();
        mUsername = (EditText) findViewById(R.id.et_username);
        mPassword = (EditText) findViewById(R.id.et_password);
        mLogin = (Button) findViewById(R.id.btn_ok);
        mSee = (CheckBox) findViewById(R.id.cb_see);
        mSee.setOnCheckedChangeListener(this);
        mPassword.setEnabled(true);
        mSee.setEnabled(true);
        mLogin.setEnabled(true);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_ok:
                get();
                break;
            case R.id.tv_register:
                Intent register = new Intent(this,RegisterActivity.class);
                startActivity(register);
                break;
            case R.id.tv_forget:
                Intent forget = new Intent(this,PasswordFindActivity.class);
                startActivity(forget);
                break;
        }
    }
    private void get()
    {
        Tips.showProgress(this,getString(R.string.pro_login));
        String url = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
        RequestParams params = Params.getParams(mAppContext,"GET",url)
                .put("action","login")
                .put("useraccount",mUsername.getText().toString())
                .put("userpassword",mPassword.getText().toString())
                .commit();
        // On login success the progress dialog stays up because getDevice's callbacks dismiss it.
        // It is dismissed here only on a false type flag or a failure.
        mAppContext.getNets().get(url, params, false, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                if(response.optBoolean("type",false)) {
                    AppContext.userInfo = new UserInfo();
                    AppContext.userInfo.setUserCount(mUsername.getText().toString());
                    AppContext.userInfo.setUserPassWord(mPassword.getText().toString());
                    getDevice();
                }
                else
                {
                    Tips.dismissProgress();
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                Tips.dismissProgress();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked)
        {
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else
        {
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type resets the cursor, so it is moved to the length of the trimmed
        // text. That is the end of the field unless the password ends in spaces.
        mPassword.setSelection(mPassword.getText().toString().trim().length());
    }
    private void saveUserInfo()
    {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userCount",mUsername.getText().toString());
        editor.putString("userPassward",mPassword.getText().toString());
        editor.commit();
    }
    /**
     * Asks for the devices bound to the account typed in mUsername, using action mydevice. A true
     * type flag hands the response to parse.
     */
    public void getDevice()
    {
        String url = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
        RequestParams params = Params.getParams(mAppContext,"GET",url)
                .put("action","mydevice")
                .put("useraccount", mUsername.getText().toString())
                .commit();
        mAppContext.getNets().get(url, params, true, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                Tips.dismissProgress();
                if(response.optBoolean("type",false))
                {
                    parse(response);
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                Tips.dismissProgress();
            }
        });
    }
    /**
     * Expects the devices under jsonresult.devices. With at least one entry, the credentials are
     * saved and AppContext.devices is emptied and refilled with only the deviceSequence values
     * containing SZYBXT; then MainActivity opens. A missing or empty array opens BindActivity
     * instead, and either way this screen finishes. Example: sequences SZYBXT01 and ABC02 leave
     * only SZYBXT01 in the list. If no sequence matches, the list is empty but MainActivity still
     * opens.
     */
    private void parse(JSONObject response)
    {
        JSONArray array = response.optJSONObject("jsonresult").optJSONArray("devices");
        if(array != null && array.length() > 0)
        {
            saveUserInfo();
            AppContext.devices.clear();
            for(int i = 0;i<array.length();i++) {
                String deviceId = array.optJSONObject(i).optString("deviceSequence");
                if(deviceId.contains("SZYBXT"))
                {
                    AppContext.devices.add(deviceId);
                }
            }
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else
        {
            Intent intent = new Intent(this,BindActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
