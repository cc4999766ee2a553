/*
 * Shows every blood glucose record as a paged list, with pull-to-refresh loading page 1 and a More
 * footer loading later pages. init() starts a refresh after 500 ms. onRefreshBegin resets mPage to
 * 1 and onLoadMore increments it, and both then call get(), which requests page mPage with page
 * size mPn. parse() converts each row and appends it to bloodGloodDatas, the list the adapter was
 * built on, clearing that list first when page 1 brings rows. A failed or rejected page beyond the
 * first is undone by decrementing mPage. mInit decides whether a failure switches to the empty
 * view.
 */
package com.example.administrator.zhongyi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.adapter.ChartBSAllAdapter;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.entity.BloodGloodData;
import com.example.administrator.zhongyi.entity.BloodGloodDayData;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.More;
import com.example.administrator.zhongyi.util.Params;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 血糖全部数据
 */
public class ChartBSAllFragment extends BaseFragment implements PtrHandler ,More.OnLoadMoreListener {

    //刷新
    private PtrClassicFrameLayout mPtrLayout;

    //列表
    private ListView mListView;

    //更多
    private More mMore;

    //适配器
    private ChartBSAllAdapter mAdapter;

    //列表数据
    private ArrayList<HashMap<String, String>> mList = new ArrayList<>();

    private AppContext mAppContext;
    private String mDeviceId = "";
    /**
     * The page number is 1-based. It is changed only by onRefreshBegin, onLoadMore and the
     * rollbacks in get()'s callbacks.
     */
    private int mPage = 1;
	/**
	 * The page size is a double so that count / mPn in parse() is floating-point division before
	 * Math.ceil.
	 */
	private final double mPn = 20d;

    private View mNone;
    private Handler mHandler;

    //初始化
    private boolean mInit = true;

    /**
     * The adapter holds this same list object, created in onCreate, so parse() changes it in place
     * and then calls notifyDataSetChanged().
     */
    private List<BloodGloodData> bloodGloodDatas = new ArrayList<>();
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = (AppContext) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            mDeviceId = bundle.getString("arg_device_id");
        }
        if (mHandler == null){
            mHandler = new Handler();
        }

        // The adapter is built before the view exists. It needs mAppContext, which onAttach has
        // already set because onAttach runs before onCreate.
        mAdapter = new ChartBSAllAdapter(mAppContext, bloodGloodDatas);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    //初始化界面
    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_chart_bs_all, container, false);

        // header 刷新控件
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.disableWhenHorizontalMove(true);
        mPtrLayout.setLoadingMinTime(1000);

        //listView
        mListView = (ListView) view.findViewById(R.id.listView);

        //more
        mMore = new More(mListView);

        // The list gets the adapter created in onCreate, so rows loaded before a view is recreated
        // are shown again without a new request.
        mListView.setAdapter(mAdapter);

        //none view
        mNone = view.findViewById(R.id.tv_none);
        mPtrLayout.setPtrHandler(this);
        // The listener is registered after the adapter and mNone are in place, because get()'s
        // callbacks use both.
        mMore.setOnLoadMoreListener(this);
        return view;
    }


    /**
     * 初始化
     */
    public void init() {
        if (mHandler == null){
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unlike the seven-day fragment, this refreshes on every call and does not check
                // getView(). mPtrLayout is only set in initView, so the view must exist by the
                // time the delay elapses.
                mPtrLayout.autoRefresh();
            }
        },500);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts only when the list is scrolled to its top, so scrolling up through the
        // list does not trigger a refresh.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh always restarts at page 1. parse() then replaces the list instead of appending
        // to it.
        mPage = 1;
        get();
    }

    //加载更多
    @Override
    public void onLoadMore() {
        // The page number is raised before the request. The failure and rejection paths lower it
        // again, so retrying loads the same page.
        mPage ++;
        get();
    }


    private List<BloodGloodDayData > dayDatas;
    /**
     * 向服务器请求数据
     */
    public void get(){
        //parameter
        RequestParams params = Params.getParams(mAppContext, "GET", "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "getBloodGlucose")
                .put("page", mPage)
                .put("pn", mPn)
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("userflag", HistoryFragment.userId)
                .commit();

        //给服务器发送请求，并从服务器接收数据
        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, mPage == 1, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                // Unlike the seven-day fragment, the refresh header is closed on every success,
                // whether or not the response came from cache.
                mPtrLayout.refreshComplete();
                if (response.optBoolean("type", false)){
                    // 解析从服务器返回的数据
					parse(response);
                }else {
                    // Rollback applies only beyond page 1. The footer is completed with true, the
                    // same value parse() uses when more pages remain.
                    if (mPage > 1){
                        mMore.complete(true);
                        mPage--;
                    }
                    // The empty view replaces the list only if no rows have ever been shown. Later
                    // failures leave the loaded list visible.
                    if (mInit){
                        mListView.setVisibility(View.GONE);
                        mNone.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                mPtrLayout.refreshComplete();
                if (mPage > 1){
                    mMore.complete(true);
                    mPage--;
                }
                if (mInit){
                    mListView.setVisibility(View.GONE);
                    mNone.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 解析数据
     * @param response
     */
    private void parse(JSONObject response) {

        //血糖数据
        JSONArray array = response.optJSONArray("jsonarray");
        // If "count" is missing, optInt gives 0 and there are 0 pages. For example, count 45 gives
        // 45 / 20.0 = 2.25, which rounds up to 3 pages.
        int pagesize = (int)Math.ceil(response.optInt("count") / mPn);

        // The footer gets true while pages remain after mPage and false on the last page. For
        // example, with 3 pages, pages 1 and 2 give true and page 3 gives false.
        if (mPage < pagesize){
            mMore.complete(true);
        }else {
            mMore.complete(false);
        }

        if (array != null && array.length() > 0){
            // The list is cleared only when page 1 actually brings rows. An empty first page keeps
            // the old rows.
            if (mPage == 1){
                bloodGloodDatas.clear();
            }
            mListView.setVisibility(View.VISIBLE);
            mNone.setVisibility(View.GONE);
            // Once any rows are shown, later failures no longer switch to the empty view.
            mInit = false;

            for (int i = 0; i < array.length(); i++){
                JSONObject jsonObject = array.optJSONObject(i);
                BloodGloodData bloodGloodData = new BloodGloodData();
                String object_time = jsonObject.optString("bg_measure_time");
                // The last two characters of bg_measure_time are cut off, so a time of length n
                // keeps its first n − 2 characters. A value shorter than two characters makes
                // substring throw.
                bloodGloodData.setBg_measure_time(object_time.substring(0,object_time.length()-2));
                bloodGloodData.setTimetype(jsonObject.optString("timetype"));
                // The server value is divided by 10 for display, so "56" becomes 5.6. A missing or
                // non-numeric value becomes "" from optString, and parseDouble throws
                // NumberFormatException on it.
                Double bloodglucose = Double.parseDouble(jsonObject.optString("bloodglucose"))/10.0;
                bloodGloodData.setBloodglucose(String.valueOf(bloodglucose));
                bloodGloodData.setBg_id(jsonObject.optString("bg_id"));
                bloodGloodDatas.add(bloodGloodData);
            }
            // Rows are appended to the shared list first and then announced to the adapter in one
            // notifyDataSetChanged() call.
            mAdapter.notifyDataSetChanged();
        } else {
            if (mInit){
                mListView.setVisibility(View.GONE);
                mNone.setVisibility(View.VISIBLE);
            }
        }

    }

}
