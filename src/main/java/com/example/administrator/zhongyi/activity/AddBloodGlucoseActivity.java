/*
 * Records a manual blood glucose reading. The user fills in a value, picks a day with
 * Time.selectDay, picks a time with TextTimePickerDialog and picks a measurement type in the
 * spinner. The title bar's right button calls sendRequest, which checks the fields and sends an
 * "addglucose" GET request through AppContext's network helper. If the server replies with type
 * true, the screen closes.
 */
package com.example.administrator.zhongyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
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

public class AddBloodGlucoseActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Spinner spinner;
    private EditText et_blood_glucose;
    private TextView tv_day;
    private TextView tv_time;
    private EditText et_remark;
    private AppContext mAppContext;

    /**
     * Maps the spinner position to the timetype value sent, so position 0 sends "0" and 1 sends
     * "1". The spinner must offer no more entries than this array has, because onItemSelected
     * indexes it by position.
     */
    private String[] timeType_arry={"0","1"};
    /**
     * Default sent if no selection callback has run before submit.
     */
    private String time_type="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags 1,1 keep both the back button and the right "确认" button visible.
        setContentViewWithDefaultTitle(R.layout.activity_add_blood_glucose, 1, 1);
        setTitle("手动输入","确认",0);
        // The cast works only because the app's Application class is AppContext. The network
        // helper and params builder are reached through it.
        mAppContext=(AppContext)getApplicationContext();
        initViews();
    }

    private void initViews() {
        spinner=(Spinner)findViewById(R.id.spinner_time);
        spinner.setOnItemSelectedListener(this);
        tv_day=(TextView)findViewById(R.id.tv_day);
        tv_day.setOnClickListener(this);
        tv_time=(TextView)findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);
        et_blood_glucose=(EditText)findViewById(R.id.et_blood_glucose);
        getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
        et_remark=(EditText)findViewById(R.id.et_remark);
    }

    private void sendRequest() {
        String bloodglucose=et_blood_glucose.getText().toString().trim();
        String time=tv_time.getText().toString().trim();
        String day=tv_day.getText().toString().trim();

        // Day and time are trimmed separately and joined with one space. For example, day text D
        // and time text T give "D T".
        String bg_measure_time=day+" "+time;
        String remark=et_remark.getText().toString().trim();
        // Value, day and time are required and the remark may be empty. Because time and day are
        // checked separately, an empty picker field still blocks submission even though
        // bg_measure_time is never empty.
        if (!"".equals(bloodglucose) && !"".equals(day) && !"".equals(time)){
            Tips.showProgress(AddBloodGlucoseActivity.this,getString(R.string.pro_submit));
            RequestParams params= Params.getParams(mAppContext,"GET","http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                    .put("action","addglucose")
                    .put("useraccount", AppContext.userInfo.getUserCount())
                    .put("bloodglucose",bloodglucose)
                    .put("timetype",time_type)
                    .put("bg_measure_time",bg_measure_time)
                    .put("remark",remark)
                    .commit();
            mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true, true, new Https.OnResponseListener() {
                @Override
                public void onSuccess(boolean isCache, JSONObject response) {
                    Tips.dismissProgress();
                    // finish() only schedules closing, so the toast that follows still runs. The
                    // server's msg is shown on both success and rejection.
                    if (response.optBoolean("type",false)){
                        finish();
                    }
                    Tips.showToast(AddBloodGlucoseActivity.this,response.optString("msg"));
                }

                @Override
                public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                    // Failure only hides the progress indicator, and no message is shown.
                    Tips.dismissProgress();
                }
            });
        }else {
            Tips.showToast(this,"请完整填写测量信息");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        time_type=timeType_arry[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Both pickers write their choice into the TextView they are given, and sendRequest later
        // reads it from there.
        switch (v.getId()){
            case R.id.tv_day:
                Time.selectDay(this,tv_day);
                break;
            case R.id.tv_time:
                TextTimePickerDialog textTimePickerDialog=new TextTimePickerDialog(this,tv_time);
                textTimePickerDialog.showAlertDialog();
                break;
        }
    }
}
