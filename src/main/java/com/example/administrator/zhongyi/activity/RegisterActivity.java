/*
 * Runs the sign-up screen: the account field gates the other inputs, a verification code is
 * requested from the server, submitting first checks that code and only then sends the register
 * request. `code()`, `checkCode()` and `register()` each disable their buttons while a request is
 * in flight and re-enable them on a negative answer or failure. A successful code request starts a
 * 60-tick countdown on the get-code button. `mCounting` records that countdown, so every path that
 * re-enables the button checks it. `onTextChanged` recomputes which controls are enabled after
 * every edit of the three fields.
 */
package com.example.administrator.zhongyi.activity;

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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
	private EditText mUsername, mPassword, mCode;
	private Button mCodeGet, mRegister;
	private CheckBox mSee;
	/**
	 * Seconds left in the get-code countdown; the tick that brings it to zero resets it to 60 for
	 * the next request.
	 */
	private int mCount = 60;
	private AppContext mAppContext;
	/**
	 * Replaced by a fresh Timer on each successful code request, so `onDestroy` cancels only the
	 * most recent one.
	 */
	private Timer mTimer;
	/**
	 * True while the countdown runs; the text watcher and the failure paths read it so they never
	 * re-enable the get-code button early.
	 */
	private boolean mCounting;
	/**
	 * Created in `onCreate` on the main thread; timer ticks post through it so the button text
	 * changes run on the UI thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithDefaultTitle(R.layout.activity_register, 1, 0);
		setTitle("注册", "", 0);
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
		mPassword = (EditText) findViewById(R.id.et_password);
		mCode = (EditText) findViewById(R.id.et_code);
		mCodeGet = (Button) findViewById(R.id.btn_code);
		mRegister = (Button) findViewById(R.id.btn_ok);
		mSee = (CheckBox) findViewById(R.id.cb_see);

		// All three text fields share this activity's `onTextChanged`, so any edit re-evaluates
		// the whole form.
		mSee.setOnCheckedChangeListener(this);
		mCode.addTextChangedListener(this);
		mUsername.addTextChangedListener(this);
		mPassword.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the confirm button verifies the code, the code button requests
		// one, and the login link closes this screen.
		switch (v.getId()) {
			case R.id.btn_ok:
				checkCode();
				break;
			case R.id.btn_code:
				code();
				break;
			case R.id.tv_register_login:
				finish();
				break;
		}
	}

	/**
	 * Requests a verification code for the trimmed account text; the button stays disabled while
	 * the request runs, so it cannot be sent twice.
	 */
	private void code() {
		Tips.showProgress(this, getString(R.string.pro_load));
		mCodeGet.setEnabled(false);
		RequestParams params = Params.getParams(mAppContext, "GET",
				"http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
				.put("action", "getmessage")
				.put("useraccount", mUsername.getText().toString().trim()).commit();
		mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp",
				params, true, true, new Https.OnResponseListener() {
			@Override
			public void onSuccess(boolean isCache, JSONObject response) {
				Tips.dismissProgress();
				if (response.optBoolean("type", false)) {
					mCodeGet.setEnabled(false);
					mCounting = true;
					// A cancelled `java.util.Timer` cannot be scheduled again, so each countdown
					// needs a new instance.
					mTimer = new Timer();
					// Count down once per second until the code can be requested again
					mTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							// Trace: the first tick comes after 1000 ms and shows 59; the sixtieth
							// tick reaches 0, cancels the timer, restores 60 and the button label,
							// and re-enables the button.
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
	 * Verifies the entered code before registering; the progress dialog stays up on success
	 * because `register()` dismisses it when the chained request ends.
	 */
	private void checkCode() {
		Tips.showProgress(this, getString(R.string.pro_register));
		mRegister.setEnabled(false);
		mCodeGet.setEnabled(false);
		RequestParams params = Params.getParams(mAppContext, "GET",
				"http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
				.put("action", "modifymessage")
				.put("useraccount", mUsername.getText().toString().trim())
				.put("password", mPassword.getText().toString().trim())
				.put("message", mCode.getText().toString().trim()).commit();
		mAppContext.getNets().post("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp",
				params, true, new Https.OnResponseListener() {
			@Override
			public void onSuccess(boolean isCache, JSONObject response) {
				// A positive answer chains straight into `register()`; the buttons stay disabled
				// until that request finishes.
				if (response.optBoolean("type", false)) {
					Tips.showToast(RegisterActivity.this, response.optString("msg"));
					register();
				} else {
					Tips.dismissProgress();
					mRegister.setEnabled(true);
					// The code button comes back only if no countdown is running.
					mCodeGet.setEnabled(!mCounting);
				}
			}

			@Override
			public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
				Tips.dismissProgress();
				mRegister.setEnabled(true);
				mCodeGet.setEnabled(!mCounting);
			}
		});
	}

	/**
	 * Second step of sign-up, reached only from a successful code check; it sends the field text
	 * untrimmed.
	 */
	private void register() {
		RequestParams params = Params.getParams(mAppContext, "GET",
				"http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
				.put("action", "register")
				.put("useraccount", mUsername.getText().toString())
				.put("userpassword", mPassword.getText().toString()).commit();
		mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp",
				params, true, true, new Https.OnResponseListener() {
			@Override
			public void onSuccess(boolean isCache, JSONObject response) {
				Tips.dismissProgress();
				// Reads `type` as a string; `optString` turns a JSON boolean true into "true", so
				// a boolean or a string value both pass.
				if ("true".equals(response.optString("type"))) {
					Tips.showToast(RegisterActivity.this, "注册成功 请登录");

					// Closes the screen 2000 ms later so the success toast is visible first.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							finish();
						}
					}, 2000);
				} else {
					mRegister.setEnabled(true);
					mCodeGet.setEnabled(!mCounting);
					Tips.showToast(RegisterActivity.this, response.optString("msg"));
				}
			}

			@Override
			public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
				Tips.dismissProgress();
				mRegister.setEnabled(true);
				mCodeGet.setEnabled(!mCounting);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the current countdown so no more ticks post updates after the activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Three checks run in order, each overriding the one before. The code controls need at least
	 * 11 account characters. The password field needs that plus a code of 4 or more. The
	 * show-password box and register button also need a non-empty password. Example: 11
	 * characters, code "123", password "ab": the first check enables everything, and the second
	 * disables the password field, box and button.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int usernameLength = mUsername.getText().toString().trim().length();
		int passworldLength = mPassword.getText().toString().trim().length();
		int codeLength = mCode.getText().toString().trim().length();
		if (usernameLength < 11) {
			mCodeGet.setEnabled(false);
			mCode.setEnabled(false);
			mPassword.setEnabled(false);

			mSee.setEnabled(false);
			mRegister.setEnabled(false);
		} else {
			mCode.setEnabled(true);
			mCodeGet.setEnabled(!mCounting);
			mPassword.setEnabled(true);

			mSee.setEnabled(true);
			mRegister.setEnabled(true);

		}
		if (!(usernameLength >= 11 && codeLength >= 4)) {
			mPassword.setEnabled(false);
			mSee.setEnabled(false);
			mRegister.setEnabled(false);
		} else {
			mPassword.setEnabled(true);
			mSee.setEnabled(true);
			mRegister.setEnabled(true);
		}
		if (!(usernameLength >= 11 && passworldLength >= 1 && codeLength >= 4)) {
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
		// Switches between visible and masked password input.
		if (isChecked) {
			mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Moves the cursor to the trimmed text length, which is the end unless the password ends
		// in whitespace.
		mPassword.setSelection(mPassword.getText().toString().trim().length());
	}

}
