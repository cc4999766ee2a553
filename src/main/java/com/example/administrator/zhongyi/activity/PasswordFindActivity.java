/*
 * Runs the first half of a password reset: the user enters an account, requests a verification
 * code, then submits that code for checking. Two text watchers enable the buttons in steps. The
 * account field unlocks the code field and the code button, and the code field unlocks the next
 * button. After a code request succeeds, a Timer ticks once per second and posts each tick through
 * mHandler, which shows a 60-second countdown on the code button. mCounting stops the text watcher
 * from re-enabling that button during the countdown. A confirmed code starts PasswordSetActivity
 * with the account and code as extras, and onDestroy cancels the timer.
 */
package com.example.administrator.zhongyi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PasswordFindActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Single server endpoint for both requests; the "action" parameter selects which operation the
     * server performs.
     */
    private final String URL = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
    private EditText mUsername;
    private EditText mCode;
    private Button mNext;
    private Button mCodeGet;
    /**
     * initData creates this timer so onDestroy always has a timer to cancel; each successful code
     * request then replaces it with a fresh one.
     */
    private Timer mTimer;
    /**
     * True while a countdown runs; onTextChanged reads it so that typing cannot re-enable the code
     * button early.
     */
    private boolean mCounting;
    /**
     * Seconds left in the countdown; it is decremented once per tick and reset to 60 when it
     * reaches zero.
     */
    private int mCount = 60;
    /**
     * Created on the main thread in initData; Timer ticks run on the timer's own thread and post
     * through this handler so that button updates happen on the UI thread.
     */
    private Handler mHandler;
    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDefaultTitle(R.layout.activity_password_find, 1, 0);
        setTitle("找回密码", "", 0);
        initData();
        initView();
    }


    private void initData() {
        mAppContext = (AppContext) getApplicationContext();
        mTimer = new Timer();
        mHandler = new Handler();
    }

    private void initView() {
        mUsername = (EditText) findViewById(R.id.et_username);
        mCode = (EditText) findViewById(R.id.et_code);
        mCodeGet = (Button) findViewById(R.id.btn_code);
        mNext = (Button) findViewById(R.id.btn_ok);

        // Both fields share this watcher, and onTextChanged re-reads both fields whichever one
        // changed.
        mCode.addTextChangedListener(this);
        mUsername.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                next();
                break;
            case R.id.btn_code:
                code();
                break;
        }
    }

    /**
     * Disables the code button before sending, so repeated taps cannot send duplicate requests;
     * the button comes back on a network failure or when "type" is not true.
     */
    private void code() {
        Tips.showProgress(this, getString(R.string.pro_load));
        mCodeGet.setEnabled(false);
        String mobilePhone = mUsername.getText().toString().trim();

        RequestParams params = Params.getParams(mAppContext, "GET", URL)
                .put("action", "getmessage")
                .put("useraccount", mobilePhone)
                .commit();

        mAppContext.getNets().get(URL, params, true, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                Tips.dismissProgress();
                // A missing "type" field defaults to false and is handled as a rejection.
                if (response.optBoolean("type", false)) {
                    mCodeGet.setEnabled(false);
                    //开始倒计时
                    mCounting = true;
                    // A new Timer is needed because a java.util.Timer that has been cancelled
                    // throws IllegalStateException if asked to schedule again.
                    mTimer = new Timer();
                    // First tick after 1000 ms: mCount goes from 60 to 59 and the button shows
                    // "59". Ticks continue down to "1", and the 60th tick reaches 0, stops the
                    // timer and restores the button's label and enabled state.
                    mTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCount--;
                                    if (mCount == 0) {
                                        mTimer.cancel();
                                        mCount = 60;
                                        mCounting = false;
                                        mCodeGet.setEnabled(true);
                                        mCodeGet.setText(getString(R.string.register_security_code));
                                    } else {
                                        mCodeGet.setText(String.valueOf(mCount));
                                    }
                                }
                            });
                        }
                    }, 1000, 1000);
                } else {
                    mCodeGet.setEnabled(true);
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                Tips.dismissProgress();
                mCodeGet.setEnabled(true);
            }
        });
    }

    /**
     * Sends the trimmed account and code with action "modifymessage"; on confirmation it passes
     * the same trimmed values as the "userCount" and "code" extras that PasswordSetActivity reads.
     */
    private void next() {
        Tips.showProgress(PasswordFindActivity.this, getString(R.string.pro_load));
        mNext.setEnabled(false);

        RequestParams params =
                Params.getParams(mAppContext, "GET", URL)
                .put("action", "modifymessage")
                .put("useraccount", mUsername.getText().toString().trim())
                .put("message", mCode.getText().toString().trim())
                .commit();
        mAppContext.getNets().post(URL, params, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                Tips.dismissProgress();
                if (response.optBoolean("type", false)) {
                    Intent intent = new Intent(mAppContext, PasswordSetActivity.class);
                    intent.putExtra("userCount", mUsername.getText().toString().trim());
                    intent.putExtra("code", mCode.getText().toString().trim());
                    startActivity(intent);
                } else {
                    mNext.setEnabled(true);
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                Tips.dismissProgress();
                mNext.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, so no Runnable touches the views after the activity is
        // destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: an 11-character account with a 3-character code enables the code field but
        // keeps next disabled; a 10-character account disables all three controls.
        int usernameLength = mUsername.getText().toString().trim().length();
        int codeLength = mCode.getText().toString().trim().length();
        if (usernameLength < 11) {
            mCodeGet.setEnabled(false);
            mCode.setEnabled(false);
            mNext.setEnabled(false);
        } else {
            mCode.setEnabled(true);
            // The code button stays disabled while a countdown runs, even when the account is long
            // enough.
            mCodeGet.setEnabled(!mCounting);
            mNext.setEnabled(true);
            // Next is enabled only when the account has at least 11 characters and the code at
            // least 4, both counted after trimming.
            if (usernameLength >= 11 && codeLength >= 4) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
