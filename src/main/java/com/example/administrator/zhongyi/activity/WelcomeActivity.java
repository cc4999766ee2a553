/*
 * Splash screen that decides where the app starts. It reads the saved account and password from
 * the `userInfo` preferences. With no account it waits 500 ms and opens the login screen.
 * Otherwise it runs a chain: log in, then fetch the account's device list, then parse it. Every
 * negative answer or failure along the chain falls back to the login screen. Parsing fills
 * `AppContext.devices` and opens the main screen, or the bind screen when the server returns no
 * devices.
 */
package com.example.administrator.zhongyi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.entity.UserInfo;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.loopj.android.http.RequestParams;
import com.tellatra.ut.stat.UTStatAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	private AppContext mAppContext;
	private String userCount;
	private String userPassward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mAppContext = (AppContext) getApplicationContext();
		// The statistics agent is initialised before any network work starts.
		UTStatAgent.init(this);
		getUserData();
	}

	private void getUserData() {
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userCount = sp.getString("userCount", "");
		userPassward = sp.getString("userPassward", "");
		// An empty saved account means no earlier login, so the app goes to the login screen after
		// a short delay.
		if (!"".equals(userCount)) {
			// Stored globally before `login()` runs, because `getDevice` reads the account from
			// `AppContext.userInfo` rather than from this activity's fields.
			AppContext.userInfo = new UserInfo();
			AppContext.userInfo.setUserCount(userCount);
			AppContext.userInfo.setUserPassWord(userPassward);
			login();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					toLogin();
				}
			},500);
		}
	}

	private void toLogin() {
		Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
		WelcomeActivity.this.startActivity(intent);
		WelcomeActivity.this.finish();
	}

	private void login() {
		RequestParams params = Params.getParams(mAppContext, "GET",
				"http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp").put("action", "login")
				.put("useraccount", userCount)
				.put("userpassword", userPassward).commit();
		mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp",
				params, false, true, new Https.OnResponseListener() {
			@Override
			public void onSuccess(boolean isCache, JSONObject response) {
				// Device fetching starts only after the server accepts the saved credentials.
				if (response.optBoolean("type", false)) {
					getDevice();
				} else {
					toLogin();
				}
			}

			@Override
			public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
				Tips.dismissProgress();
				toLogin();
			}
		});
	}

	public void getDevice() {
		RequestParams params = Params.getParams(mAppContext, "GET",
				"http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp").put("action", "mydevice")
				.put("useraccount", AppContext.userInfo.getUserCount()).commit();
		mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp",
				params, true, true, new Https.OnResponseListener() {
			@Override
			public void onSuccess(boolean isCache, JSONObject response) {
				if (response.optBoolean("type", false)) {
					parse(response);
				} else {
					toLogin();
				}
			}

			@Override
			public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
				toLogin();
			}
		});
	}

	private void parse(JSONObject response) {
		// The device list sits under `jsonresult.devices` in the response.
		JSONArray array = response.optJSONObject("jsonresult").optJSONArray("devices");
		// The main screen opens whenever the server list is non-empty, even if no entry passes the
		// filter below and `devices` ends up empty; the old list is cleared only on this branch.
		if (array != null && array.length() > 0) {
			AppContext.devices.clear();
			for (int i = 0; i < array.length(); i++) {
				String deviceId = array.optJSONObject(i).optString("deviceSequence");
				// Only sequences containing the `SZYBXT` marker are kept.
				if(deviceId.contains("SZYBXT")){
					AppContext.devices.add(deviceId);
				}
			}
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this,BindActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
