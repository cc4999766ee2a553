/*
 * Records a manual blood pressure reading of systolic, diastolic and pulse values plus a
 * measurement time and an optional remark. Date and time come from Time.selectDay and
 * TextTimePickerDialog, which write into their TextViews. The right "确认" title button calls
 * sendRequest. sendRequest checks the required fields and sends an "addpress" GET request through
 * AppContext's network helper. If the reply has type true, the screen closes, and the server's msg
 * is shown as a toast either way.
 */
package com.example.administrator.zhongyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Time;
import com.example.administrator.zhongyi.util.Tips;
import com.example.administrator.zhongyi.widget.dialog.TextTimePickerDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AddBloodPressActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_blood_press_hign;
    private EditText et_blood_press_low;
    private EditText et_pulse;
    private TextView tv_date;
    private TextView tv_time;
    private EditText et_remark;
    private AppContext mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDefaultTitle(R.layout.activity_add_blood_press, 1, 1);
        setTitle("手动输入", "确认", 0);
        initViews();
        // This is assigned after initViews, which works because mAppContext is read only when the
        // confirm button is tapped later.
        mAppContext = (AppContext) getApplicationContext();
    }

    private void initViews() {
        et_blood_press_hign = (EditText) findViewById(R.id.et_blood_press_hign);
        et_blood_press_low = (EditText) findViewById(R.id.et_blood_press_low);
        et_pulse = (EditText) findViewById(R.id.et_pulse);

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_date.setOnClickListener(this);
        tv_time.setOnClickListener(this);

        getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });

        et_remark = (EditText) findViewById(R.id.et_remark);
    }

    private void sendRequest() {
        String bp_sbp = et_blood_press_hign.getText().toString().trim();
        String bp_dbp = et_blood_press_low.getText().toString().trim();
        String bp_pulse = et_pulse.getText().toString().trim();
        String day = tv_date.getText().toString().trim();
        String time = tv_time.getText().toString().trim();
        // The date and time texts are joined with a single space into the measurement time field.
        String bp_measuretime = day + " " + time;
        String remark = et_remark.getText().toString().trim();
        // All three readings plus date and time must be non-empty, but no numeric range is checked
        // here. The remark may be empty.
        if (!"".equals(bp_sbp) && !"".equals(bp_dbp) && !"".equals(bp_pulse) && !"".equals(time) && !"".equals(day)) {
            Tips.showProgress(this, getString(R.string.pro_submit));
            RequestParams params = Params.getParams(mAppContext, "GET", "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                    .put("useraccount", AppContext.userInfo.getUserCount())
                    .put("bp_sbp", bp_sbp)
                    .put("bp_dbp", bp_dbp)
                    .put("bp_pulse", bp_pulse)
                    .put("bp_measuretime", bp_measuretime)
                    .put("remark", remark)
                    .put("action", "addpress")
                    .commit();
            mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true, true, new Https.OnResponseListener() {
                @Override
                public void onSuccess(boolean isCache, JSONObject response) {
                    // On type true the screen closes, and the toast and dismiss below still run
                    // because finish() does not return early.
                    if (response.optBoolean("type", false)) {
                        finish();
                    }
                    Tips.showToast(AddBloodPressActivity.this, response.optString("msg"));
                    Tips.dismissProgress();
                }

                @Override
                public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                    // Failure only hides the progress indicator and leaves the form filled for
                    // another try.
                    Tips.dismissProgress();
                }
            });
        } else {
            Tips.showToast(this, "请完整填写测量信息");
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked TextView is passed to each picker so the chosen value lands directly in it.
        switch (v.getId()) {
            case R.id.tv_time:
                TextTimePickerDialog mTextTimePickerDialog = new TextTimePickerDialog(AddBloodPressActivity.this, tv_time);
                mTextTimePickerDialog.showAlertDialog();
                break;
            case R.id.tv_date:
                Time.selectDay(AddBloodPressActivity.this, tv_date);
                break;
        }
    }
}
