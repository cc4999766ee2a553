/*
 * Loads the signed-in user's profile from the server into editable fields when the screen opens,
 * and sends the edited values back when the title bar's right button is pressed. onCreate builds
 * the views and attaches listeners before get() runs, so the gender radio listener is already in
 * place when parse checks a button from the response. Both requests send the account and password
 * held in AppContext.userInfo, so that object must be set before this screen opens. The gender
 * field is the only state carried from the radio group to save; every other value is read straight
 * from the views at save time.
 */
package com.example.administrator.zhongyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.example.administrator.zhongyi.widget.dialog.AreaPickerDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class EditeMyInfoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
    private EditText et_nickname,et_name,et_age,et_stature,et_weight,et_email,et_qq,et_phone_number,et_link_phone,et_linkman,et_mobile_phone,et_address_detail;
    private TextView tv_address;
    private RadioGroup rg_gender;
    private AppContext mAppContext;
    /**
     * Holds the code sent as usergender: "1" or "2" once a button is checked. It stays empty if no
     * button is ever checked, and save then sends an empty string.
     */
    private String gender = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDefaultTitle(R.layout.activity_edite_myinfo,1,1);
        setTitle("完善个人资料","保存",0);
        initViews();
        get();
    }

    private void initViews()
    {
        mAppContext = (AppContext) getApplicationContext();
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_name = (EditText) findViewById(R.id.et_name);
        et_age = (EditText) findViewById(R.id.et_age);
        et_stature = (EditText) findViewById(R.id.et_stature);
        et_weight = (EditText) findViewById(R.id.et_weight);
        et_email = (EditText) findViewById(R.id.et_email);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setOnClickListener(this);
        et_linkman = (EditText) findViewById(R.id.et_linkman);
        et_link_phone = (EditText) findViewById(R.id.et_link_phone);
        rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
        et_mobile_phone = (EditText) findViewById(R.id.et_mobile_ohone);
        et_address_detail = (EditText) findViewById(R.id.et_address_detail);
        rg_gender.setOnCheckedChangeListener(this);
        // The right button of the default title bar is the only trigger for save().
        getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }
    /**
     * Sends every field as one updateUserData request. Trimmed text is sent as is, so empty boxes
     * go up as empty strings rather than being left out. The address is the tv_address text joined
     * directly to the detail text with no separator, so picker text A and detail B are sent as AB.
     */
    private void save()
    {
        Tips.showProgress(this,getString(R.string.pro_load));
        String url = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
        RequestParams params = Params.getParams(mAppContext,"GET",url)
                .put("action","updateUserData")
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("userpassword",AppContext.userInfo.getUserPassWord())
                .put("username",et_name.getText().toString().trim())
                .put("userage",et_age.getText().toString().trim())
                .put("usergender",gender)
                .put("height",et_stature.getText().toString().trim())
                .put("weight",et_weight.getText().toString().trim())
                .put("usernickname",et_nickname.getText().toString().trim())
                .put("useremail",et_email.getText().toString().trim())
                .put("userqq",et_qq.getText().toString().trim())
                .put("userphone",et_phone_number.getText().toString().trim())
                .put("useraddress",tv_address.getText().toString().trim() + et_address_detail.getText().toString().trim())
                .put("contacter",et_linkman.getText().toString().trim())
                .put("usermobile",et_mobile_phone.getText().toString().trim())
                .put("contactermobile",et_link_phone.getText().toString().trim())
                .commit();
        // The progress dialog is dismissed on every callback. The screen closes only when the
        // response's type flag is true; a false flag leaves the form open with no message.
        mAppContext.getNets().get(url, params, true, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                Tips.dismissProgress();
                if(response.optBoolean("type",false))
                {
                    Tips.showToast(EditeMyInfoActivity.this,"保存成功");
                    finish();
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                Tips.dismissProgress();
            }
        });
    }
    /**
     * Queries the stored profile with action queryUserData. Only a response whose type flag is
     * true reaches parse; any other outcome just clears the progress dialog.
     */
    private void get()
    {
        Tips.showProgress(this,getString(R.string.pro_load));
        String url = "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp";
        RequestParams params = Params.getParams(mAppContext,"GET",url)
                .put("action","queryUserData")
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("userpassword",AppContext.userInfo.getUserPassWord())
                .commit();
        mAppContext.getNets().get(url,params,true,true,new Https.OnResponseListener() {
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
     * Copies profile values from the top level of the response into the views. optString yields
     * the text "null" for a JSON null, and each field turns that into an empty box. A missing key
     * yields an empty string, which is set as is.
     */
    private void  parse(JSONObject response)
    {
        // optInt gives 0 for a missing or non-numeric value, so only 1 or 2 select a button.
        // Checking a button fires onCheckedChanged, which sets gender to match, so saving without
        // touching the group resends the loaded value.
        if(response.optInt("usergender") ==1)
        {
            rg_gender.check(R.id.rb_man);
        }
        else if(response.optInt("usergender") == 2)
        {
            rg_gender.check(R.id.rb_woman);
        }
        else if(response.optString("usergender").equals("null"))
        {

        }
        String nikename = response.optString("usernickname");
        if(nikename.equals("null"))
        {
            et_nickname.setText("");
        }else {
            et_nickname.setText(nikename);
        }
        // The whole stored address goes into tv_address, and et_address_detail is not filled here.
        // On the next save, whatever the detail box then holds is appended to this text.
        String address = response.optString("useraddress");
        if(address.equals("null"))
        {
            tv_address.setText("");
        }else {
            tv_address.setText(address);
        }
        String userage = response.optString("userage");
        if(userage.equals("null"))
        {
            et_age.setText("");
        }else {
            et_age.setText(userage);
        }
        String useremail = response.optString("useremail");
        if(useremail.equals("null"))
        {
            et_email.setText("");
        }else {
            et_email.setText(useremail);
        }
        String contactermobile = response.optString("contactermobile");
        if(contactermobile.equals("null"))
        {
            et_link_phone.setText("");
        }else {
            et_link_phone.setText(contactermobile);
        }
        String contacter = response.optString("contacter");
        if(contacter.equals("null"))
        {
            et_linkman.setText("");
        }else {
            et_linkman.setText(contacter);
        }
        String userphone = response.optString("userphone");
        if(userphone.equals("null"))
        {
            et_phone_number.setText("");
        }else {
            et_phone_number.setText(userphone);
        }
        String userqq = response.optString("userqq");
        if(userqq.equals("null"))
        {
            et_qq.setText("");
        }else {
            et_qq.setText(userqq);
        }
        String height = response.optString("height");
        if(height.equals("null"))
        {
            et_stature.setText("");
        }else {
            et_stature.setText(height);
        }
        String weight = response.optString("weight");
        if(weight.equals("null"))
        {
            et_weight.setText("");
        }else {
            et_weight.setText(weight);
        }
        String username = response.optString("username");
        if(username.equals("null"))
        {
            et_name.setText("");
        }else {
            et_name.setText(username);
        }
        String usermobile = response.optString("usermobile");
        if(usermobile.equals("null"))
        {
            et_mobile_phone.setText("");
        }else {
            et_mobile_phone.setText(usermobile);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button id to the server's gender code: rb_man becomes 1 and rb_woman
        // becomes 2. Any other id leaves gender unchanged.
        switch (checkedId)
        {
            case R.id.rb_man:
                gender = "1";
                break;
            case R.id.rb_woman:
                gender = "2";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_address:

                // The picker is given tv_address as its target view. save later reads that view's
                // text as the start of the address.
                AreaPickerDialog dialog = new AreaPickerDialog(this,tv_address);
                dialog.showAlertDialog();
                break;
        }
    }
}
