/*
 * Shows the logged-in user's profile as read-only text. onCreate binds thirteen TextViews and then
 * sends a "queryUserData" request with the account and password held in AppContext.userInfo. When
 * the response's "type" is true, parse copies each field into its view and adds units to age,
 * height and weight. A field whose JSON value is null arrives from optString as the literal "null"
 * and is shown blank, and a missing key arrives as an empty string, which also shows blank.
 */
package com.example.administrator.zhongyi.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity {
    /**
     * Same endpoint as the password screens; "action" selects the profile query.
     */
    private final String URL = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
    private TextView tv_nickname, tv_name, tv_age, tv_gender, tv_stature, tv_weight, tv_email,
            tv_qq, tv_phone_number, tv_address, tv_linkman, tv_link_phone, tv_mobile_phone;

    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDefaultTitle(R.layout.activity_personal_info, 1, 0);
        setTitle("个人资料", "", 0);
        mAppContext = (AppContext) getApplicationContext();
        // The views must be bound before get() runs, because the response callback writes into
        // them.
        initViews();
        get();
    }

    private void initViews() {
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_stature = (TextView) findViewById(R.id.tv_stature);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_linkman = (TextView) findViewById(R.id.tv_linkman);
        tv_link_phone = (TextView) findViewById(R.id.tv_link_phone);
        tv_mobile_phone = (TextView) findViewById(R.id.tv_mobile_phone);

    }

    /**
     * Expects AppContext.userInfo to be non-null, meaning a login has filled in the account and
     * password before this screen opens.
     */
    private void get() {
        Tips.showProgress(this, getString(R.string.pro_load));
        RequestParams params = Params.getParams(mAppContext, "GET", URL)
                .put("action", "queryUserData")
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("userpassword", AppContext.userInfo.getUserPassWord())
                .commit();

        mAppContext.getNets().get(URL, params, true, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                if (response.optBoolean("type", false)) {
                    parse(response);
                }
                // The progress dialog closes whether or not "type" is true; on a rejection the
                // views keep the text from the layout.
                Tips.dismissProgress();
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                Tips.dismissProgress();
            }
        });
    }

    /**
     * optString turns a JSON null into the string "null", which each check below maps to an empty
     * label.
     */
    private void parse(JSONObject response) {
        String nikename = response.optString("usernickname");

        if (nikename.equals("null")) {
            tv_nickname.setText("");
        } else
            tv_nickname.setText(nikename);

        String address = response.optString("useraddress");
        if (address.equals("null")) {
            tv_address.setText("");
        } else
            tv_address.setText(address);

        String userage = response.optString("userage");
        if (userage.equals("null")) {
            tv_age.setText("");
        } else
            tv_age.setText(userage + "岁");

        String useremail = response.optString("useremail");
        if (useremail.equals("null")) {
            tv_email.setText("");
        } else
            tv_email.setText(useremail);

        String contactermobile = response.optString("contactermobile");
        if (contactermobile.equals("null")) {
            tv_link_phone.setText("");
        } else
            tv_link_phone.setText(contactermobile);

        String contacter = response.optString("contacter");
        if (contacter.equals("null")) {
            tv_linkman.setText("");
        } else
            tv_linkman.setText(contacter);

        String userphone = response.optString("userphone");
        if (userphone.equals("null")) {
            tv_phone_number.setText("");
        } else
            tv_phone_number.setText(userphone);

        String userqq = response.optString("userqq");
        if (userqq.equals("null")) {
            tv_qq.setText("");
        } else
            tv_qq.setText(userqq);

        String height = response.optString("height");
        if (height.equals("null")) {
            tv_stature.setText("");
        } else
            tv_stature.setText(height + "cm");

        String weight = response.optString("weight");
        if (weight.equals("null")) {
            tv_weight.setText("");
        } else
            tv_weight.setText(weight + "kg");

        String username = response.optString("username");
        if (username.equals("null")) {
            tv_name.setText("");
        } else
            tv_name.setText(username);

        String usermobile = response.optString("usermobile");
        if (usermobile.equals("null")) {
            tv_mobile_phone.setText("");
        } else
            tv_mobile_phone.setText(usermobile);

        // A value of 1 or 2 picks one of two labels. A JSON null gives optInt 0 and optString
        // "null", so the label is cleared. A missing key gives 0 and an empty string, and any
        // other number such as 3 matches no branch, so in both cases tv_gender is left unchanged.
        if (response.optInt("usergender") == 1) {
            tv_gender.setText("男");
        } else if (response.optInt("usergender") == 2) {
            tv_gender.setText("女");
        } else if (response.optString("usergender").equals("null")) {
            tv_gender.setText("");
        }
    }

}
