/*
 * Shows one week of blood glucose readings for a single device as a table with seven date columns
 * and seven time-of-day rows. onCreate reads the device id from the fragment arguments. init()
 * waits until the view exists and then starts one pull-to-refresh, whose onRefreshBegin calls
 * get(). get() sends a GET request through the app's network helper, and a successful response
 * goes to parse(), which writes the date headers and places each reading in its column by matching
 * date strings. The mInit flag is shared by all three steps: it limits cached responses to the
 * first load and stops init() from refreshing again once data has arrived.
 */
package com.example.administrator.zhongyi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 血糖一周数据fragment
 */
public class ChartBS7Fragment extends BaseFragment implements PtrHandler {

    //刷新控件
    private PtrClassicFrameLayout mPtrLayout;

    //七个时间段的日期，早餐前，早餐后，午餐前，午餐后，晚餐前，晚餐后，睡前血糖
    private TextView[] mTimes = new TextView[7];
    /**
     * Each row array is indexed by day column, the same index as mTimes. parse() writes timetype 1
     * into mBreakfastBefores, 2 into mBreakfastAfters, and so on in declaration order up to 7 into
     * mSleepBefores.
     */
    private TextView[] mBreakfastBefores = new TextView[7];
    private TextView[] mBreakfastAfters = new TextView[7];
    private TextView[] mLunchBefores = new TextView[7];
    private TextView[] mLunchAfters = new TextView[7];
    private TextView[] mDinnerBefores = new TextView[7];
    private TextView[] mDinnerAfters = new TextView[7];
    private TextView[] mSleepBefores = new TextView[7];

    //数据
    private AppContext mAppContext;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it. Here it is used
     * only to delay init()'s check by 500 ms.
     */
    private Handler mHandler;
    /**
     * It stays empty until the arguments supply "arg_device_id". init() skips the automatic
     * refresh while it is empty, and get() sends it as the deviceId parameter.
     */
    private String mDeviceId = "";

    //是否是第一次加载
    private boolean mInit = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is cast to AppContext because get() needs it both for Params and
        // for getNets().
        mAppContext = (AppContext) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read once here, so later changes to the Bundle do not reach mDeviceId.
        Bundle bundle = getArguments();
        if (bundle != null){
            mDeviceId = bundle.getString("arg_device_id");
        }
        // The Handler is created here or lazily in init(), whichever runs first. The null check
        // keeps it to a single instance, so both paths post to the same queue.
        if (mHandler == null){
            mHandler = new Handler();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater,container);
    }


    //初始化控件
    private View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager attaches the view that onCreateView
        // returns.
        View view = inflater.inflate(R.layout.fragment_chart_bs_7, container, false);
        //刷新控件
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);
        // header
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        // Horizontal swipes are not treated as a pull gesture, so horizontal scrolling inside the
        // table does not start a refresh.
        mPtrLayout.disableWhenHorizontalMove(true);
        // The refresh header stays visible for at least 1000 ms, even when the response arrives
        // sooner.
        mPtrLayout.setLoadingMinTime(1000);

        //获取七列的控件
        mTimes[0] = (TextView) view.findViewById(R.id.tv_time1);
        mTimes[1] = (TextView) view.findViewById(R.id.tv_time2);
        mTimes[2] = (TextView) view.findViewById(R.id.tv_time3);
        mTimes[3] = (TextView) view.findViewById(R.id.tv_time4);
        mTimes[4] = (TextView) view.findViewById(R.id.tv_time5);
        mTimes[5] = (TextView) view.findViewById(R.id.tv_time6);
        mTimes[6] = (TextView) view.findViewById(R.id.tv_time7);
        // Index 0 to 6 in every array means columns 1 to 7 of the layout. parse() relies on this
        // being the same order as the dates in dayArr.
        mBreakfastBefores[0] = (TextView) view.findViewById(R.id.tv_breakfast_before1);
        mBreakfastBefores[1] = (TextView) view.findViewById(R.id.tv_breakfast_before2);
        mBreakfastBefores[2] = (TextView) view.findViewById(R.id.tv_breakfast_before3);
        mBreakfastBefores[3] = (TextView) view.findViewById(R.id.tv_breakfast_before4);
        mBreakfastBefores[4] = (TextView) view.findViewById(R.id.tv_breakfast_before5);
        mBreakfastBefores[5] = (TextView) view.findViewById(R.id.tv_breakfast_before6);
        mBreakfastBefores[6] = (TextView) view.findViewById(R.id.tv_breakfast_before7);
        mBreakfastAfters[0] = (TextView) view.findViewById(R.id.tv_breakfast_after1);
        mBreakfastAfters[1] = (TextView) view.findViewById(R.id.tv_breakfast_after2);
        mBreakfastAfters[2] = (TextView) view.findViewById(R.id.tv_breakfast_after3);
        mBreakfastAfters[3] = (TextView) view.findViewById(R.id.tv_breakfast_after4);
        mBreakfastAfters[4] = (TextView) view.findViewById(R.id.tv_breakfast_after5);
        mBreakfastAfters[5] = (TextView) view.findViewById(R.id.tv_breakfast_after6);
        mBreakfastAfters[6] = (TextView) view.findViewById(R.id.tv_breakfast_after7);
        mLunchBefores[0] = (TextView) view.findViewById(R.id.tv_lunch_before1);
        mLunchBefores[1] = (TextView) view.findViewById(R.id.tv_lunch_before2);
        mLunchBefores[2] = (TextView) view.findViewById(R.id.tv_lunch_before3);
        mLunchBefores[3] = (TextView) view.findViewById(R.id.tv_lunch_before4);
        mLunchBefores[4] = (TextView) view.findViewById(R.id.tv_lunch_before5);
        mLunchBefores[5] = (TextView) view.findViewById(R.id.tv_lunch_before6);
        mLunchBefores[6] = (TextView) view.findViewById(R.id.tv_lunch_before7);
        mLunchAfters[0] = (TextView) view.findViewById(R.id.tv_lunch_after1);
        mLunchAfters[1] = (TextView) view.findViewById(R.id.tv_lunch_after2);
        mLunchAfters[2] = (TextView) view.findViewById(R.id.tv_lunch_after3);
        mLunchAfters[3] = (TextView) view.findViewById(R.id.tv_lunch_after4);
        mLunchAfters[4] = (TextView) view.findViewById(R.id.tv_lunch_after5);
        mLunchAfters[5] = (TextView) view.findViewById(R.id.tv_lunch_after6);
        mLunchAfters[6] = (TextView) view.findViewById(R.id.tv_lunch_after7);
        mDinnerBefores[0] = (TextView) view.findViewById(R.id.tv_dinner_before1);
        mDinnerBefores[1] = (TextView) view.findViewById(R.id.tv_dinner_before2);
        mDinnerBefores[2] = (TextView) view.findViewById(R.id.tv_dinner_before3);
        mDinnerBefores[3] = (TextView) view.findViewById(R.id.tv_dinner_before4);
        mDinnerBefores[4] = (TextView) view.findViewById(R.id.tv_dinner_before5);
        mDinnerBefores[5] = (TextView) view.findViewById(R.id.tv_dinner_before6);
        mDinnerBefores[6] = (TextView) view.findViewById(R.id.tv_dinner_before7);
        mDinnerAfters[0] = (TextView) view.findViewById(R.id.tv_dinner_after1);
        mDinnerAfters[1] = (TextView) view.findViewById(R.id.tv_dinner_after2);
        mDinnerAfters[2] = (TextView) view.findViewById(R.id.tv_dinner_after3);
        mDinnerAfters[3] = (TextView) view.findViewById(R.id.tv_dinner_after4);
        mDinnerAfters[4] = (TextView) view.findViewById(R.id.tv_dinner_after5);
        mDinnerAfters[5] = (TextView) view.findViewById(R.id.tv_dinner_after6);
        mDinnerAfters[6] = (TextView) view.findViewById(R.id.tv_dinner_after7);
        mSleepBefores[0] = (TextView) view.findViewById(R.id.tv_sleep_before1);
        mSleepBefores[1] = (TextView) view.findViewById(R.id.tv_sleep_before2);
        mSleepBefores[2] = (TextView) view.findViewById(R.id.tv_sleep_before3);
        mSleepBefores[3] = (TextView) view.findViewById(R.id.tv_sleep_before4);
        mSleepBefores[4] = (TextView) view.findViewById(R.id.tv_sleep_before5);
        mSleepBefores[5] = (TextView) view.findViewById(R.id.tv_sleep_before6);
        mSleepBefores[6] = (TextView) view.findViewById(R.id.tv_sleep_before7);
        // The refresh handler is registered last, after every cell has been assigned, because
        // parse() writes to all seven slots of each array.
        mPtrLayout.setPtrHandler(this);
        return view;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull may always start. Unlike the all-data list, there is no check of the content's
        // scroll position.
        return true;
    }

    /**
     * Manual pulls and the autoRefresh() call from init() both end up here.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        get();
    }

    /**
     * 初始化
     */
    public void init() {
        if (mHandler == null){
            mHandler = new Handler();
        }
        // The 500 ms delay lets the parent call init() before this fragment's view exists. While
        // getView() is null, run() calls init() again, which posts another 500 ms check, until the
        // view appears.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null){
                    init();
                }else {
                    // Only the first successful load is automatic. After mInit is cleared, or
                    // while no device id is set, the user has to pull to refresh.
                    if (mInit && mDeviceId.length()>0) {
                        mPtrLayout.autoRefresh();
                    }
                }
            }
        },500);
    }

    /**
     * 获取一周血糖数据
     */
    private void get(){
        //parameter
        RequestParams params = Params.getParams(mAppContext, "GET", "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "YBGetXueTangWeeklist")
                .put("deviceId", mDeviceId)
                .commit();

        //request
        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                // Only a non-cached response ends the refresh animation. A cached result leaves
                // the header spinning until a later callback finishes it.
                if (!isCache){
                    mPtrLayout.refreshComplete();
                }
                // If "type" is false or missing, nothing is parsed and mInit stays true, so a
                // later init() will refresh again.
                if (response.optBoolean("type", false)){
                    // This is the same as "!isCache || mInit": cached data fills the table only
                    // before any successful load. That keeps a cached copy from overwriting rows
                    // already shown from the network.
                    if ((isCache && mInit) || (!isCache)){
                        parse(response);
                    }
                    // mInit is cleared after any accepted response, including a cached one.
                    mInit = false;
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                // On failure the refresh header is closed and the table keeps whatever it showed
                // before.
                mPtrLayout.refreshComplete();
            }
        });

    }

    /**
     * 解析数据
     * @param jsonObject
     */
    private void parse(JSONObject jsonObject){

        //七个时间
        JSONArray dayArray = jsonObject.optJSONArray("dayArr");
        // The list order matches the column order, so dateList.indexOf() turns a reading's date
        // into its column index.
        ArrayList<String> dateList = new ArrayList<>();
        // If dayArr has more than seven entries, the extras are ignored. If it has fewer, the
        // headers keep their old text and dateList stays short, so the size check on readings
        // below skips every reading.
        if (dayArray != null && dayArray.length() >= 7){
            for (int i =0; i < 7; i++){
                //日期
                String date = dayArray.optString(i,"----/--/--");
                // A missing entry becomes the "----/--/--" placeholder, and that placeholder also
                // appears in dateList. A reading without bg_measure_time gets the same default, so
                // it would then match that column.
                dateList.add(date);
                mTimes[i].setText(date);
            }
        }

        //重置表格数据
        for (int i =0; i < 7; i++){
            // Every cell is reset before filling, so readings dropped from the new response do not
            // stay on screen. The reset also runs when dayArr or jsonarray is missing.
            mBreakfastBefores[i].setText("--");
            mBreakfastAfters[i].setText("--");
            mLunchBefores[i].setText("--");
            mLunchAfters[i].setText("--");
            mDinnerBefores[i].setText("--");
            mDinnerAfters[i].setText("--");
            mSleepBefores[i].setText("--");
        }

        //表格数据
        JSONArray dataArray = jsonObject.optJSONArray("jsonarray");
        // Readings are placed only when all seven dates were read. This keeps every index returned
        // by indexOf inside 0 to 6.
        if (dataArray != null && dateList.size() == 7){
            for (int i = 0; i < dataArray.length(); i++){
                JSONObject object = dataArray.optJSONObject(i);
                if (object != null){
                    //下标
                    String date = object.optString("bg_measure_time","----/--/--");
                    // The match is an exact string comparison. For example, a reading whose
                    // bg_measure_time equals the third dayArr string gets index 2. If dayArr
                    // repeats a date, indexOf returns the first column with that date.
                    int index = dateList.indexOf(date);
                    //日期不在这七天内则跳过
                    if (index < 0) {
                        continue;
                    }
                    //时间段类型
                    int type = object.optInt("timetype",0);
                    //血糖
                    float value = (float) object.optDouble("bloodglucose",0d);
                    // A value of zero or less, including a missing bloodglucose that defaults to
                    // 0, leaves the cell at "--". The value is shown through
                    // String.valueOf(float), so 6 appears as "6.0".
                    if (value > 0f) {
                        // A timetype outside 1 to 7, including a missing one that defaults to 0,
                        // is dropped. If two readings share a date and type, the later one in
                        // jsonarray overwrites the earlier one.
                        if (1 == type) {
                            mBreakfastBefores[index].setText(String.valueOf(value));
                        } else if (2 == type) {
                            mBreakfastAfters[index].setText(String.valueOf(value));
                        } else if (3 == type) {
                            mLunchBefores[index].setText(String.valueOf(value));
                        } else if (4 == type) {
                            mLunchAfters[index].setText(String.valueOf(value));
                        } else if (5 == type) {
                            mDinnerBefores[index].setText(String.valueOf(value));
                        } else if (6 == type) {
                            mDinnerAfters[index].setText(String.valueOf(value));
                        } else if (7 == type) {
                            mSleepBefores[index].setText(String.valueOf(value));
                        }
                    }
                }
            }
        }

    }

}
