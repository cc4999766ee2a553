/*
 * Runs the last step of a password reset. It receives the account and verification code as intent
 * extras, lets the user type a new password with a checkbox that shows or masks it, and sends a
 * "resetpassword" request. On success it opens LoginActivity with CLEAR_TOP and finishes itself a
 * second later. Otherwise it re-enables the button and shows the server's message.
 */
package com.example.administrator.zhongyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PasswordSetActivity extends BaseActivity implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
    /**
     * Same endpoint as the other screens; the "action" parameter picks the reset operation.
     */
    private final String SET = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
    /**
     * Set from the "userCount" extra; it is null if the activity is started without that extra.
     */
    private String mUserCount;
    /**
     * Set from the "code" extra and sent back to the server as "smscode".
     */
    private String mCode;
    private Button mRegister;
    private EditText mPassword;
    private CheckBox mSee;
    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDefaultTitle(R.layout.activity_password_set, 1, 0);
        setTitle("输入新密码", "", 0);
        initView();
    }


    private void initView() {
        mUserCount = getIntent().getStringExtra("userCount");
        mCode = getIntent().getStringExtra("code");
        mAppContext = (AppContext) getApplicationContext();
        mPassword = (EditText) findViewById(R.id.et_password);
        mRegister = (Button) findViewById(R.id.btn_ok);
        mSee = (CheckBox) findViewById(R.id.cb_see);
        mSee.setOnCheckedChangeListener(this);
        mPassword.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                get();
                break;
        }
    }

    /**
     * Disables the button first to block duplicate submissions; it is re-enabled on rejection or
     * on network failure. The password is trimmed, so leading and trailing spaces are never sent.
     */
    private void get() {
        mRegister.setEnabled(false);
        RequestParams params = Params.getParams(mAppContext, "GET", SET)
                .put("action", "resetpassword")
                .put("useraccount", mUserCount)
                .put("userpassword", mPassword.getText().toString().trim())
                .put("smscode", mCode)
                .commit();

        mAppContext.getNets().get(SET, params, true, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                if (response.optBoolean("type", false)) {
                    Tips.showToast(PasswordSetActivity.this, "密码重置成功，将返回登录页面");
                    Intent intent = new Intent(PasswordSetActivity.this, LoginActivity.class);
                    // With CLEAR_TOP, if LoginActivity is already in the task, every activity
                    // above it is removed, including the earlier reset screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // The activity finishes only after a 1000 ms delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } else {
                    mRegister.setEnabled(true);
                    // optString returns an empty string when "msg" is absent, so the toast can be
                    // blank.
                    Tips.showToast(PasswordSetActivity.this, response.optString("msg"));
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                mRegister.setEnabled(true);
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: a password of only spaces trims to length 0, which disables both the checkbox
        // and the submit button.
        int passwordLength = mPassword.getText().toString().trim().length();
        if (passwordLength < 1) {
            mSee.setEnabled(false);
            mRegister.setEnabled(false);
        } else {
            mSee.setEnabled(true);
            mRegister.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches between visible and masked password input while keeping the text class.
        if (isChecked) {
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Places the cursor after the text; because the length is taken after trimming, trailing
        // spaces end up after the cursor.
        mPassword.setSelection(mPassword.getText().toString().trim().length());
    }
}
