/*
 * Shows the newest blood-pressure reading for two family users as two pages of
 * MyFamilyBPBSUserFragment. A radio group and the static AppContext.userNum are kept in step with
 * the selected page. On each onResume, get1 requests the latest reading for userflag 0, and parse
 * copies the first array element into a Bundle that setBundle delivers to page 0. refresh() offers
 * a delayed path to the same request that waits until the fragment is attached and has a view. The
 * pages are created once in onCreate and then replaced by the instances the adapter's
 * FragmentManager actually holds.
 */
package com.example.administrator.zhongyi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFamilyBPFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    private AppContext mAppContext;

    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;

    /**
     * Two slots, one per page; the adapter overwrites them with the fragments it attaches, so
     * parse reaches the attached instances.
     */
    private MyFamilyBPBSUserFragment[] mUserFragments = new MyFamilyBPBSUserFragment[2];
    private Handler mHandler;
    private String firstId;
    private String bp_deviceid;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = (AppContext) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both pages are type 0 cards; only the user type differs, 1 for the first page and 2 for
        // the second.
        Bundle bundle1 = new Bundle();
        bundle1.putInt("arg_fragment_type", 0);
        bundle1.putInt("arg_user_type", 1);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("arg_fragment_type", 0);
        bundle2.putInt("arg_user_type", 2);

        mUserFragments[0] = new MyFamilyBPBSUserFragment();
        mUserFragments[0].setArguments(bundle1);
        mUserFragments[1] = new MyFamilyBPBSUserFragment();
        mUserFragments[1].setArguments(bundle2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_my_family_bp_bs, container, false);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // The stored user index picks the starting radio button. The check happens before the
        // listener is registered, so it does not call onCheckedChanged or move the pager.
        if (AppContext.userNum == 0) {
            mRadioGroup.check(R.id.rb_my_family_user1);
        } else {
            mRadioGroup.check(R.id.rb_my_family_user2);
        }
        // An offscreen limit equal to the page count (2) keeps the views of both pages alive, so
        // setBundle on either page finds a view instead of falling into its retry loop.
        mViewPager.setOffscreenPageLimit(mUserFragments.length);
        mRadioGroup.setOnCheckedChangeListener(this);
        return view;
    }

    public void refresh() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // The runnable reposts itself every 500 ms until mAppContext is set and the view exists,
        // then calls get1 once and stops.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAppContext != null && getView() != null) {
                    get1();
                } else {
                    mHandler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps page 0 current after returning from other screens, at
        // the cost of a progress dialog each time.
        get1();
    }

    private void get1() {
        Tips.showProgress(getActivity(), getString(R.string.pro_load));
        RequestParams params = Params.getParams(mAppContext, "GET",
                "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "getNewBloodPress")
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("userflag", 0)
                .commit();
        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true,
                true, new Https.OnResponseListener() {
                    @Override
                    public void onSuccess(boolean isCache, JSONObject response) {
                        Tips.dismissProgress();
                        if (response.optBoolean("type", false)) {
                            parse(response, "0");
                        }
                    }

                    @Override
                    public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                        Tips.dismissProgress();
                    }
                });
    }

    private void get2() {
        // Same request as get1 but with userflag 1 and without opening a progress dialog; a
        // successful reply is parsed under flag 1.
        RequestParams params = Params.getParams(mAppContext, "GET",
                "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "getNewBloodPress")
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("userflag", 1)
                .commit();
        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true,
                true, new Https.OnResponseListener() {
                    @Override
                    public void onSuccess(boolean isCache, JSONObject response) {
                        Tips.dismissProgress();
                        if (response.optBoolean("type", false)) {
                            parse(response, "1");
                        }
                    }

                    @Override
                    public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                        Tips.dismissProgress();
                    }
                });
    }

    private void parse(JSONObject response, String userFlag) {
        Bundle[] bundles = new Bundle[]{new Bundle(), new Bundle()};
        // Only the first element of jsonarray is read; an absent or empty array leaves both pages
        // unchanged.
        JSONArray dataArray = response.optJSONArray("jsonarray");
        if (dataArray != null && dataArray.length() > 0) {
            JSONObject object = dataArray.optJSONObject(0);
            if (object != null) {
                if (userFlag.equals("0")) {
                    // The record's bp_id is kept, so getFirstId can hand it to callers after a
                    // load.
                    firstId = object.optString("bp_id");
                    String object_time = object.optString("bp_measuretime", "");
                    // The last two characters of bp_measuretime are cut off: a 21-character time
                    // becomes its first 19. A value shorter than two characters is kept whole, so
                    // the substring end cannot go negative.
                    String mesureTime = object_time.length() >= 2
                            ? object_time.substring(0, object_time.length() - 2) : object_time;
                    bundles[0].putString("arg_time", mesureTime);
                    // bp_sbp, bp_dbp and bp_pulse fill the card's left, center and right values,
                    // each empty when its key is missing.
                    bundles[0].putString("arg_left", object.optString("bp_sbp", ""));
                    bundles[0].putString("arg_center", object.optString("bp_dbp", ""));
                    bundles[0].putString("arg_right", object.optString("bp_pulse", ""));
                    mUserFragments[0].setBundle(bundles[0]);
                } else if (userFlag.equals("1")) {
                    // For flag 1 the time is kept untrimmed, and the bundle is filled the same
                    // way.
                    bundles[1].putString("arg_time", object.optString("bp_measuretime", ""));
                    bundles[1].putString("arg_left", object.optString("bp_sbp", ""));
                    bundles[1].putString("arg_center", object.optString("bp_dbp", ""));
                    bundles[1].putString("arg_right", object.optString("bp_pulse", ""));
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio selection writes the chosen index to the static AppContext.userNum and scrolls the
        // pager to the matching page; onPageSelected does the reverse.
        switch (checkedId) {
            case R.id.rb_my_family_user1:
                AppContext.userNum = 0;
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.rb_my_family_user2:
                AppContext.userNum = 1;
                mViewPager.setCurrentItem(1, true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                AppContext.userNum = 0;
                mRadioGroup.check(R.id.rb_my_family_user1);
                break;
            case 1:
                AppContext.userNum = 1;
                mRadioGroup.check(R.id.rb_my_family_user2);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public String getFirstId() {
        return firstId;
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mUserFragments[i];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            // super.instantiateItem may return a fragment the FragmentManager already holds, such
            // as one restored after recreation, rather than the instance built in onCreate.
            // Storing it back keeps mUserFragments pointing at the attached pages.
            mUserFragments[i] = (MyFamilyBPBSUserFragment) super.instantiateItem(container, i);
            return mUserFragments[i];
        }

        @Override
        public int getCount() {
            return mUserFragments.length;
        }
    }
}
