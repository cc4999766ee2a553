/*
 * Loads a user's recent blood pressure records from the server and shows them as a three-series
 * line chart with a summary row of text views. Refreshing is driven only from code: init waits
 * until the fragment is attached and has a view, then starts the pull-to-refresh layout's refresh,
 * which reaches get through onRefreshBegin. The network callback passes a successful response to
 * parse, which rebuilds the chart, fills the summary from the first record and keeps the array in
 * mJsonArray. Tapping a chart point then uses that same array in onValueSelected to show the
 * matching record in the summary.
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
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartBP30Fragment extends BaseFragment implements OnChartValueSelectedListener, PtrHandler {
    private View view;
    private Handler mHandler;
    private AppContext mAppContext;
    private PtrClassicFrameLayout mPtrLayout;
    private TextView mTimes, mTime, mLeft, mCenter, mRight;
    private LineChart mLineChart;
    private YAxis yAxis;
    /**
     * The last parsed server array, shared with onValueSelected so a highlighted x index can be
     * mapped back to its record; it is null until the first successful parse and is replaced on
     * each one.
     */
    private JSONArray mJsonArray;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application object must be an AppContext or this cast throws; every later network
        // call and resource lookup goes through it.
        mAppContext = (AppContext) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whichever of onCreate or init runs first creates the Handler; both check for null, so
        // the fragment keeps a single Handler.
        if (mHandler == null) mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_chart_bp_30, container, false);
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.disableWhenHorizontalMove(true);
        // The refresh header stays visible for at least 1000 ms, even when a response comes back
        // sooner.
        mPtrLayout.setLoadingMinTime(1000);

        mTimes = (TextView) view.findViewById(R.id.tv_times);
        mTime = (TextView) view.findViewById(R.id.tv_time);

        mLeft = (TextView) view.findViewById(R.id.tv_left);
        mCenter = (TextView) view.findViewById(R.id.tv_center);
        mRight = (TextView) view.findViewById(R.id.tv_right);
        // 折线
        mLineChart = (LineChart) view.findViewById(R.id.lineChart);
        mLineChart.setDrawGridBackground(false);
        mLineChart.setBorderColor(Color.rgb(236, 228, 126));
        mLineChart.setHighlightEnabled(true);
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(false);
        mLineChart.getAxisLeft().setStartAtZero(false);
        mLineChart.getAxisLeft().setTextSize(14);

        mLineChart.getAxisRight().setEnabled(false);
        mLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mLineChart.getXAxis().setTextSize(14);
        mLineChart.setDescription("");
        mLineChart.setNoDataText(mAppContext.getString(R.string.pro_load));
        mLineChart.setOnChartValueSelectedListener(this);

        yAxis = mLineChart.getAxisLeft();
        // yAxis is the same left axis set up above, so this later startAtZero(true) wins over the
        // earlier false. With a minimum of 0 and no top or bottom spacing, the scale starts at
        // zero and adds no padding above the data.
        yAxis.setStartAtZero(true);
        yAxis.setAxisMinValue(0f);
        yAxis.setSpaceBottom(0f);
        yAxis.setSpaceTop(0f);
        // Three horizontal reference lines are drawn at values 140, 90 and 60, in red, gray and
        // yellow.
        LimitLine ll_hign1 = new LimitLine(140, "高压警戒线");
        ll_hign1.setLineColor(Color.RED);
        ll_hign1.setLineWidth(1f);
        ll_hign1.setTextColor(Color.GRAY);
        ll_hign1.setTextSize(8f);
        yAxis.addLimitLine(ll_hign1);
        LimitLine ll_hign2 = new LimitLine(90, "高低压警戒线");
        ll_hign2.setLineColor(Color.GRAY);
        ll_hign2.setLineWidth(1f);
        ll_hign2.setTextColor(Color.GRAY);
        ll_hign2.setTextSize(8f);
        yAxis.addLimitLine(ll_hign2);
        LimitLine ll_low1 = new LimitLine(60, "低压警戒线");
        ll_low1.setLineColor(Color.YELLOW);
        ll_low1.setLineWidth(1f);
        ll_low1.setTextColor(Color.GRAY);
        ll_low1.setTextSize(8f);
        yAxis.addLimitLine(ll_low1);
        // The refresh handler is registered only after every view it touches has been looked up.
        mPtrLayout.setPtrHandler(this);
        return view;
    }

    /**
     * Schedules an automatic refresh after 500 ms. The runnable reposts itself every 500 ms until
     * mAppContext is set and the view exists, because autoRefresh needs mPtrLayout from initView
     * and get needs mAppContext. The parent fragment calls this even before its own transaction
     * has attached this fragment.
     */
    public void init() {
        if (mHandler == null)
            mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAppContext == null || getView() == null) {
                    mHandler.postDelayed(this, 500);
                    return;
                }
                // autoRefresh leads to onRefreshBegin and then to get.
                mPtrLayout.autoRefresh();
            }
        }, 500);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Returning false turns off the user's pull gesture, so a refresh can only start from
        // autoRefresh.
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        get();
    }

    /**
     * Sends a GET request with the action name, the logged-in account and HistoryFragment.userId;
     * the response is handled on the listener below. It can also be called directly by the parent,
     * outside any refresh.
     */
    public void get() {
        RequestParams params = Params.getParams(mAppContext, "GET", "http://203.0.113.29:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "getBloodPressFifty")
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("userflag", HistoryFragment.userId)
                .commit();
        mAppContext.getNets().get("http://203.0.113.29:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true,true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                // A response flagged isCache leaves the header spinning; only a non-cached
                // response ends the refresh. Any response with "type" true is parsed, so cached
                // data can fill the chart before the network answer arrives and is then redrawn.
                if (!isCache) mPtrLayout.refreshComplete();
                if (response.optBoolean("type", false)) parse(response);
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                // On failure the refresh ends and the chart and summary keep whatever they last
                // showed.
                mPtrLayout.refreshComplete();
            }
        });
    }

    private void parse(JSONObject response) {
        mJsonArray = response.optJSONArray("jsonarray");
        if (mJsonArray != null && mJsonArray.length() > 0) {
            ArrayList<String> xList = new ArrayList<>();
            // There are always 52 x labels, "0" to "51", whatever the record count. Entries start
            // at x index 1, so index 0 stays empty and records up to index 50 fall on a label.
            for (int i = 0; i < 52; i++) {
                xList.add(i + "");
            }
            ArrayList<ArrayList<Entry>> entryList = new ArrayList<>();
            // There is one entry list per series, in the order bp_sbp, bp_dbp, bp_pulse; the
            // colors and legends arrays below use the same order.
            for (int i = 0; i < 3; i++) {
                entryList.add(new ArrayList<Entry>());
            }
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject object = mJsonArray.optJSONObject(i);
                if (object != null) {
                    // Missing fields plot as 0. A null element is skipped but i still advances, so
                    // each x index stays equal to array position + 1, which onValueSelected relies
                    // on. For example, records at positions 0, 1 and 2 land on x indexes 1, 2 and
                    // 3.
                    entryList.get(0).add(new Entry(object.optInt("bp_sbp", 0), i + 1));
                    entryList.get(1).add(new Entry(object.optInt("bp_dbp", 0), i + 1));
                    entryList.get(2).add(new Entry(object.optInt("bp_pulse", 0), i + 1));
                }
            }
            ArrayList<LineDataSet> lineDataSetList = new ArrayList<>();
            int[] colors = new int[]{mAppContext.getResources().getColor(R.color.material_orange), mAppContext.getResources().getColor(R.color.material_green), mAppContext.getResources().getColor(R.color.material_blue)};
            String[] legends= new String[]{mAppContext.getString(R.string.chart_bp_high),mAppContext.getString(R.string.chart_bp_low),mAppContext.getString(R.string.chart_bp_bpm)};
            // Data set i takes entryList i, colors i and legends i, so the three arrays must stay
            // the same length and order.
            for (int i = 0; i < colors.length; i++) {
                LineDataSet lineDataSet = new LineDataSet(entryList.get(i), legends[i]);
                lineDataSet.setLineWidth(2.5f);
                lineDataSet.setCircleSize(4.5f);
                lineDataSet.setColor(colors[i]);
                lineDataSet.setCircleColor(colors[i]);
                lineDataSet.setHighLightColor(Color.MAGENTA);
                // Point values are not drawn as text; a tapped point's record appears in the
                // summary through onValueSelected.
                lineDataSet.setDrawValues(false);
                lineDataSetList.add(lineDataSet);
            }
            LineData lineData = new LineData(xList, lineDataSetList);
            mLineChart.setData(lineData);
            mLineChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            mLineChart.getLegend().setTextSize(14);
            mLineChart.invalidate();

            // After each successful load, the summary shows array position 0, not the last point
            // drawn.
            JSONObject object = mJsonArray.optJSONObject(0);
            if (object != null) {
                String object_time = object.optString("bp_measuretime", "----/--/-- --:--:--");
                // The last two characters of the time are dropped; for a 21-character time string
                // the first 19 are kept. A string shorter than two characters would throw
                // StringIndexOutOfBoundsException.
                String mesureTime = object_time.substring(0, object_time.length() - 2);
                mTime.setText(mesureTime);
                // bp_sbp goes through optInt, so non-numeric text shows as 0, while bp_dbp and
                // bp_pulse are shown exactly as the server sent them.
                mLeft.setText(String.valueOf(object.optInt("bp_sbp", 0)));
                mCenter.setText(object.optString("bp_dbp", "0"));
                mRight.setText(object.optString("bp_pulse", "0"));
            }
        } else {
            // With an empty or missing array, the chart gets the same 52 labels but no data sets,
            // and the summary shows placeholders.
            ArrayList<LineDataSet> lineDataSetList = new ArrayList<>();
            ArrayList<String> xList = new ArrayList<>();
            for (int i = 0; i < 52; i++) {
                xList.add(i + "");
            }
            LineData lineData = new LineData(xList, lineDataSetList);
            mLineChart.setData(lineData);
            // This replaces the loading text set in initView, so an empty result no longer reads
            // as still loading.
            mLineChart.setNoDataText(mAppContext.getString(R.string.none));
            mLineChart.invalidate();

            mTime.setText("----/--/-- --:--:--");
            mLeft.setText("---");
            mCenter.setText("---");
            mRight.setText("---");
        }
    }

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
        // Entries were placed at array position + 1, so index - 1 finds the record. A highlight on
        // any of the three series gives the same record. optJSONObject returns null for an
        // out-of-range index, and the summary is then left as it was.
        int index = highlight.getXIndex();
        JSONObject object = mJsonArray.optJSONObject(index - 1);
        if (object != null) {
            String object_time = object.optString("bp_measuretime", "----/--/-- --:--:--");
            String mesureTime = object_time.substring(0, object_time.length() - 2);
            mTime.setText(mesureTime);
            mLeft.setText(String.valueOf(object.optInt("bp_sbp", 0)));
            mCenter.setText(object.optString("bp_dbp", "0"));
            mRight.setText(object.optString("bp_pulse", "0"));
        }
    }

    /**
     * Clearing the selection leaves the summary showing the last selected record.
     */
    @Override
    public void onNothingSelected() {
    }
}
