/*
 * Shows a user's full blood pressure history as a paged list with pull-to-refresh and load-more. A
 * pull or autoRefresh resets mPage to 1, and reaching the list end through More increments it;
 * both then call get, which requests that page of pn rows. parse uses the server's total count to
 * tell More whether more pages remain, then turns each record into a string map in mList, the list
 * the adapter was built on. On failure or an unsuccessful response, the page number is rolled
 * back, and the empty view is shown only if nothing has loaded yet.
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
import com.example.administrator.zhongyi.adapter.ChartBPAllAdapter;
import com.example.administrator.zhongyi.common.AppContext;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartBPAllFragment extends BaseFragment implements PtrHandler, More.OnLoadMoreListener {
    private Handler mHandler;
    private AppContext mAppContext;
    private View mNone;
    private ChartBPAllAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so rows appear only after mList changes and
     * notifyDataSetChanged is called.
     */
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
    private PtrClassicFrameLayout mPtrLayout;
    private ListView mListView;
    private More mMore;
    /**
     * The page currently requested. It is incremented before a load-more and decremented again
     * when that load fails, so the next load-more retries the same page.
     */
    private int mPage = 1;
    /**
     * Stays true until the first non-empty page arrives; only while it is true do failures switch
     * to the empty view, so rows already loaded remain visible later.
     */
    private boolean mInit = true;
    /**
     * A Double, so count / pn in parse is a floating-point division that Math.ceil can round up.
     */
    private Double pn = 20.0;  //每页条数
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = (AppContext) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mHandler == null) mHandler = new Handler();
        // The adapter is built before any view exists and needs mAppContext, which onAttach has
        // already set.
        mAdapter = new ChartBPAllAdapter(mAppContext, mList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_chart_bp_all, container, false);
        mPtrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrLayout);
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.disableWhenHorizontalMove(true);
        mPtrLayout.setLoadingMinTime(1000);
        mListView = (ListView) view.findViewById(R.id.listView);
        mMore = new More(mListView);
        mListView.setAdapter(mAdapter);
        mNone = view.findViewById(R.id.tv_none);
        mPtrLayout.setPtrHandler(this);
        mMore.setOnLoadMoreListener(this);
        return view;
    }

    public void init() {
        if (mHandler == null)
            mHandler = new Handler();

        // Unlike ChartBP30Fragment, there is no readiness check here; initView must have run
        // within the 500 ms so that mPtrLayout is set.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrLayout.autoRefresh();
            }
        }, 500);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull starts a refresh only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, mListView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        mPage = 1;
        get();
    }

    @Override
    public void onLoadMore() {
        mPage++;
        get();
    }

    public void get() {
        RequestParams params = Params.getParams(mAppContext, "GET", "http://203.0.113.29:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "getBloodPress")
                .put("userflag", HistoryFragment.userId)
                .put("page", mPage)
                .put("pn", pn)
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("", "")
                .commit();
        mAppContext.getNets().get("http://203.0.113.29:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, mPage == 1, true, new Https.OnResponseListener() {
            @Override
            public void onSuccess(boolean isCache, JSONObject response) {
                // isCache is ignored, so a cached response also ends the refresh.
                mPtrLayout.refreshComplete();
                if (response.optBoolean("type", false)) {
                    parse(response);
                } else {
                    // A load-more that returns an unsuccessful response is undone. complete(true)
                    // is the same call parse makes when more pages remain, so loading more stays
                    // possible.
                    if (mPage > 1) {
                        mMore.complete(true);
                        mPage--;
                    }
                    if (mInit) {
                        mListView.setVisibility(View.GONE);
                        mNone.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                mPtrLayout.refreshComplete();
                if (mPage > 1) {
                    mMore.complete(true);
                    mPage--;
                }
                if (mInit) {
                    mListView.setVisibility(View.GONE);
                    mNone.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void parse(JSONObject response) {
        // With count 45 and pn 20, 45 / 20.0 = 2.25 rounds up to 3 pages, and loading more stops
        // once mPage reaches 3. A missing count gives 0 pages, so it stops at once.
        int pagesize = (int) Math.ceil(response.optInt("count") / pn);
        if(mPage < pagesize)  mMore.complete(true);
        else  mMore.complete(false);
        JSONArray array = response.optJSONArray("jsonarray");
        if (array != null && array.length() > 0) {
            // Old rows are cleared only for page 1 and only when the new page has data, so an
            // empty refresh keeps the rows already shown.
            if (mPage == 1) mList.clear();
            mListView.setVisibility(View.VISIBLE);
            mNone.setVisibility(View.GONE);
            mInit = false;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    String object_time = object.optString("bp_measuretime", "----/--/-- --:--:--");
                    // The last two characters of the time are removed and each space becomes a
                    // line break, so each row shows the time on separate lines.
                    item.put("key_time", object_time.substring(0, object_time.length() - 2).replace(" ", "\n"));
                    item.put("key_high", object.optString("bp_sbp", "0"));
                    item.put("key_low", object.optString("bp_dbp", "0"));
                    item.put("key_bpm", object.optString("bp_pulse", "0"));
                    mList.add(item);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (mInit) {
            mListView.setVisibility(View.GONE);
            mNone.setVisibility(View.VISIBLE);
        }
    }
}
