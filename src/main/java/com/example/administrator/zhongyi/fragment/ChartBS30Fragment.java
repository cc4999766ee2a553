/*
 * Fetches a user's recent blood glucose readings from a server and draws them as two line series,
 * before-meal and after-meal, beneath a pull-to-refresh header, with a text summary of one
 * reading. Data flows from init, which auto-refreshes the header, to onRefreshBegin and get, which
 * sends the request, to parse, which builds the chart data and the summary. Tapping a point calls
 * onValueSelected, which reads the BloodGloodData attached to that entry and rewrites the time and
 * value text. The chart, header and text views are only assigned in initView, so init and parse
 * need the view to exist.
 */
package com.example.administrator.zhongyi.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.entity.BloodGloodData;
import com.example.administrator.zhongyi.entity.BloodGloodDayData;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartBS30Fragment extends BaseFragment implements OnChartValueSelectedListener, PtrHandler {

    /**
     * Assigned in onAttach and used by initView, get and parse for strings, colours and network
     * access.
     */
    private AppContext mAppContext;
    private String mDeviceId = "";
    private PtrClassicFrameLayout mPtrLayout;
    private boolean mInit = true;
    private Handler mHandler;
    private JSONArray mJsonArray;
    private TextView mTime,mTimes;
    private TextView mBreakfastBefore, mBreakfastAfter, mLunchBefore, mLunchAfter, mDinnerBefore, mDinnerAfter, mSleepBefore;
    private LineChart mLineChart;
    /**
     * beforeEatDatas and afterEatDatas are replaced on every parse; readings whose timetype is
     * neither "0" nor "1" go into neither list.
     */
    private List<BloodGloodDayData> dayDatas;
    private ArrayList<BloodGloodData> beforeEatDatas;
    private ArrayList<BloodGloodData> afterEatDatas;
    private TextView bs_data,tv_text_time;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = (AppContext) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The device id comes from the "arg_device_id" argument and stays empty when no
            // arguments are set.
            mDeviceId = bundle.getString("arg_device_id");
        }
        // The handler is created here or lazily in init, whichever runs first.
        if (mHandler == null){
            mHandler = new Handler();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_chart_bs_30, container, false);
        mPtrLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrLayout);
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.disableWhenHorizontalMove(true);
        // Keeps the refresh header visible for at least 1000 ms even if the response comes back
        // sooner.
        mPtrLayout.setLoadingMinTime(1000);
        mTimes  = (TextView) rootView.findViewById(R.id.tv_times);
        mTime = (TextView) rootView.findViewById(R.id.tv_time);
        bs_data = (TextView) rootView.findViewById(R.id.tv_bs_data);
        tv_text_time = (TextView)rootView.findViewById(R.id.tv_text_time);
        mLineChart = (LineChart) rootView.findViewById(R.id.lineChart);
        mLineChart.setDrawGridBackground(false);
        mLineChart.setHighlightEnabled(true);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(false);
        // The left axis is not pinned to zero, so its range follows the readings.
        mLineChart.getAxisLeft().setStartAtZero(false);
        mLineChart.getAxisLeft().setTextSize(16);
        mLineChart.getAxisRight().setEnabled(false);
        mLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mLineChart.getXAxis().setTextSize(16);
        mLineChart.setDescription("");
        // This text shows until parse supplies data; the empty branch of parse replaces it.
        mLineChart.setNoDataText(mAppContext.getString(R.string.pro_load));
        // Selecting a point routes to onValueSelected; the header's handler is this fragment too.
        mLineChart.setOnChartValueSelectedListener(this);
        mPtrLayout.setPtrHandler(this);
        return rootView;
    }

    /**
     * Starts a load: after 500 ms the header auto-refreshes, which calls onRefreshBegin and then
     * get.
     */
    public void init() {

        if (mHandler == null){
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrLayout.autoRefresh();
            }
        }, 500);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Returning false means a pull gesture never starts a refresh, so loading happens only
        // through autoRefresh in init.
        return false;
    }

    /**
     * Each refresh, automatic or not, sends one request through get.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        get();
    }
    //获取服务器数据
    public void  get(){
        // Identifies the data by the logged-in account and by HistoryFragment.userId, which must
        // be set before this runs.
        RequestParams params = Params.getParams(mAppContext, "GET", "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action","getBloodGlucoseFifty")
                .put("useraccount",AppContext.userInfo.getUserCount())
                .put("userflag",HistoryFragment.userId)
                .commit();
        // Both callbacks close the refresh header. On success parse runs only when "type" is true;
        // otherwise, and on failure, the chart keeps whatever it showed before.
        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp",params,true,true,new Https.OnResponseListener(){
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                mPtrLayout.refreshComplete();

                if (response.optBoolean("type",false)){
                    parse(response);
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                mPtrLayout.refreshComplete();
            }
        });
    }

    private void parse(JSONObject response) {
        // Fresh lists, so readings from an earlier response are not shown again.
        beforeEatDatas = new ArrayList<>();
        afterEatDatas = new ArrayList<>();
        mJsonArray = response.optJSONArray("jsonarray");
        // A missing or empty "jsonarray" falls to the else branch, which shows an empty chart.
        if (mJsonArray != null && mJsonArray.length() > 0) {
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject jsonObject = mJsonArray.optJSONObject(i);
                BloodGloodData bloodGloodData = new BloodGloodData();
                bloodGloodData.setBg_id(jsonObject.optString("bg_id"));//id
                String object_time = jsonObject.optString("bg_measure_time");
                // The stored time drops the last two characters of the server string.
                bloodGloodData.setBg_measure_time(object_time.substring(0,object_time.length() - 2));//时间
                // The raw value is divided by 10 before storing, so "56" becomes 5.6 and is stored
                // as "5.6".
                Double object_glucose = Double.parseDouble(jsonObject.optString("bloodglucose"))/10;
                bloodGloodData.setBloodglucose(String.valueOf(object_glucose));//血糖值
                // Timetype decides the series: "0" before meal, "1" after meal.
                bloodGloodData.setTimetype(jsonObject.optString("timetype")); //0餐前、1餐后
                //以时间的类型分开集合
                 if(bloodGloodData.getTimetype().equals("0")){
                     beforeEatDatas.add(bloodGloodData);
                 }else if(bloodGloodData.getTimetype().equals("1")){
                     afterEatDatas.add(bloodGloodData);
                 }
            }
            // 创建x轴
            ArrayList<String> xVals = new ArrayList<String>();
            // The x axis always has 52 labels, "0" to "51", whatever the number of readings.
            for (int i = 0; i < 52; i++) {
                // x轴显示的数据，这里默认使用数字下标显示
                xVals.add(i + "");
            }
            // 创建两条折线的y轴数据集合
            ArrayList<ArrayList<Entry>> yVals = new ArrayList<ArrayList<Entry>>();
            for (int i=0;i < 2;i++){
                yVals.add(new ArrayList<Entry>());
            }
            // 创建第一条折线的y轴数据
            for (int i = 0; i < beforeEatDatas.size(); i++) {
                // Each series is indexed from x = 1 on its own, so the third before-meal and third
                // after-meal readings share x = 3. The entry carries its BloodGloodData so
                // onValueSelected can read it back.
                Entry entry = new Entry(Float.parseFloat(beforeEatDatas.get(i).getBloodglucose()),  i+1);
                entry.setData(beforeEatDatas.get(i));
                yVals.get(0).add(entry);
            }
            // 创建第二条折线的y轴数据
            for (int i = 0; i < afterEatDatas.size(); i++) {
                Entry entry = new Entry(Float.parseFloat(afterEatDatas.get(i).getBloodglucose()),  i+1);
                entry.setData(afterEatDatas.get(i));
                yVals.get(1).add(entry);
            }
            // 创建两条折线的名称描述
            String[] lineNames = new String[]{
                    mAppContext.getString(R.string.chart_bs_eat_before),//餐前
                    mAppContext.getString(R.string.chart_bs_eat_after)//餐后
            };
            // 两条折线的颜色
            int[] colors = new int[]{
                    mAppContext.getResources().getColor(R.color.material_orange),
                    mAppContext.getResources().getColor(R.color.material_green)
            };

            // 创建折线图的数据集合
            ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
            // Index 0 pairs the before-meal entries, the first name and orange; index 1 pairs the
            // after-meal entries, the second name and green.
            for (int i = 0; i < colors.length; i++) {
                // 创建折线
                LineDataSet lineDataSet = new LineDataSet(yVals.get(i), lineNames[i]);
                lineDataSet.setLineWidth(2.5f);
                lineDataSet.setCircleSize(4.5f);
                lineDataSet.setColor(colors[i]);
                lineDataSet.setCircleColor(colors[i]);
                lineDataSet.setHighLightColor(Color.MAGENTA);
                // Values are not printed on points; a reading is read by selecting it.
                lineDataSet.setDrawValues(false);
                // 将当前折线放进折线图集合
                lineDataSets.add(lineDataSet);
            }

            // 创建折线图里面的所有数据
            LineData data = new LineData(xVals, lineDataSets);
            // The chart redraws with the new data only after invalidate below.
            mLineChart.setData(data);

            mLineChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            mLineChart.getLegend().setTextSize(10);
            mLineChart.getLegend().setFormToTextSpace(1f);
            mLineChart.invalidate();
            // The summary always describes the first array element, in the order the server sent,
            // not a selected point.
            JSONObject textjsonObject = mJsonArray.optJSONObject(0);
            String timeobject_time = textjsonObject.optString("bg_measure_time");
            mTime.setText(timeobject_time.substring(0,timeobject_time.length() - 2));//时间
            if("0".equals(textjsonObject.optString("timetype"))){
                Double text_object_glucose = Double.parseDouble(textjsonObject.optString("bloodglucose"))/10;
                String text = "";
                // Before-meal band: 3.89 to 6.1 inclusive is 正常, below is 偏低, above is 偏高; for
                // example raw "56" gives 5.6 and 正常.
                if(text_object_glucose >=3.89 && text_object_glucose <=6.1){
                    text = "正常";
                }else if(text_object_glucose < 3.89){
                    text = "偏低";
                }else if(text_object_glucose >6.1){
                    text = "偏高";
                }
                bs_data.setText("餐前血糖值为："+text_object_glucose + "mmol/L "+text);//血糖值
            }else if("1".equals(textjsonObject.optString("timetype"))){
                Double text_object_glucose = Double.parseDouble(textjsonObject.optString("bloodglucose"))/10;
                String text = "";
                // After-meal band has a higher ceiling of 7.8; for example 7.0 is 正常 here but
                // would be 偏高 before a meal.
                if(text_object_glucose >=3.89 && text_object_glucose <=7.8){
                    text = "正常";
                }else if(text_object_glucose < 3.89){
                    text = "偏低";
                }else if(text_object_glucose >7.8){
                    text = "偏高";
                }
                bs_data.setText("餐后血糖值为："+text_object_glucose + "mmol/L "+text);//血糖值
            }
        }else {
            // An empty data set list with the same 52 labels clears the old lines.
            ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
            ArrayList<String> xVals = new ArrayList<String>();
            for (int i = 0; i < 52; i++) {
                // x轴显示的数据，这里默认使用数字下标显示
                xVals.add(i + "");
            }
                    // 创建折线图里面的所有数据
            LineData data = new LineData(xVals, lineDataSets);
            mLineChart.setData(data);
            // This no-data text replaces the loading text set in initView.
            mLineChart.setNoDataText(mAppContext.getString(R.string.none));
            mLineChart.invalidate();
        }
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {

        // The value stored on the entry was already divided by 10 in parse, so it is compared
        // directly.
        BloodGloodData bloodGloodData = (BloodGloodData) entry.getData();
        if(bloodGloodData.getTimetype().equals("0")){

            mTime.setText(bloodGloodData.getBg_measure_time());
            String text_object_glucose= bloodGloodData.getBloodglucose();
            String text = "";
            // The same bands as parse: 6.5 with timetype "0" gives 偏高, with "1" it gives 正常.
            if(Double.parseDouble(text_object_glucose) >=3.89 && Double.parseDouble(text_object_glucose)  <=6.1){
                text = "正常";
            }else if(Double.parseDouble(text_object_glucose)  < 3.89){
                text = "偏低";
            }else if(Double.parseDouble(text_object_glucose) >6.1){
                text = "偏高";
            }
            // The time and value text now describe the selected point instead of the first
            // reading.
            bs_data.setText("餐前血糖值为：" +bloodGloodData.getBloodglucose() + "mmol/L   "+text);//血糖值
        }else if (bloodGloodData.getTimetype().equals("1")){

            mTime.setText(bloodGloodData.getBg_measure_time());
            String text_object_glucose= bloodGloodData.getBloodglucose();
            String text = "";
            if(Double.parseDouble(text_object_glucose) >=3.89 && Double.parseDouble(text_object_glucose)  <=7.8){
                text = "正常";
            }else if(Double.parseDouble(text_object_glucose)  < 3.89){
                text = "偏低";
            }else if(Double.parseDouble(text_object_glucose) >7.8){
                text = "偏高";
            }
            bs_data.setText("餐后血糖值为："+ bloodGloodData.getBloodglucose() + "mmol/L "+text);//血糖值
        }
    }

    @Override
    public void onNothingSelected() {

    }
}
