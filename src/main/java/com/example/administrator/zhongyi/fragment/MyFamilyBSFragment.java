/*
 * Shows the latest blood-glucose reading for two family members on two swipeable pages, with a
 * radio group kept in step with the pager. Each onResume calls get1, which fetches the newest
 * reading from the server and hands the first record to parse. parse fills the page bundles and
 * remembers that record's bg_id in firstId, which the parent reads through getFirstId when
 * deleting. The static AppContext.userNum holds the chosen user (0 or 1), so the starting page is
 * restored when this fragment is rebuilt. refresh lets a caller reload the data before this
 * fragment is attached.
 */
package com.example.administrator.zhongyi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.example.administrator.zhongyi.util.Events;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;


public class MyFamilyBSFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private AppContext mAppContext;
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private Handler mHandler;

    /**
     * One page per user: index 0 for user 1 and index 1 for user 2. The array length sets the
     * pager's page count and its offscreen limit, and the adapter swaps in the instances the
     * FragmentManager actually attaches.
     */
    private MyFamilyBPBSUserFragment[] mUserFragments = new MyFamilyBPBSUserFragment[2];
    /**
     * Read from the "bindDevice" preferences on each load; it is "" when no deviceId is stored.
     */
    private String bp_deviceid;
    /**
     * bg_id of the first record in the latest accepted response. It is null until a response with
     * a non-empty jsonarray arrives.
     */
    private String firstId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept in a field because refresh's retry checks it for null to tell whether the fragment
        // has been attached yet.
        mAppContext = (AppContext) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Events.get().register(this);

        // Both pages get fragment type 1; only arg_user_type differs (1 or 2), which tells each
        // page which member it shows.
        Bundle bundle_user1 = new Bundle();
        bundle_user1.putInt("arg_fragment_type", 1);
        bundle_user1.putInt("arg_user_type", 1);

        Bundle bundle_user2 = new Bundle();
        bundle_user2.putInt("arg_fragment_type", 1);
        bundle_user2.putInt("arg_user_type", 2);

        mUserFragments[0] = new MyFamilyBPBSUserFragment();
        mUserFragments[0].setArguments(bundle_user1);
        mUserFragments[1] = new MyFamilyBPBSUserFragment();
        mUserFragments[1].setArguments(bundle_user2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_my_family_bp_bs, container,
                false);
        mRadioGroup = view.findViewById(R.id.radioGroup);

        mViewPager = view.findViewById(R.id.viewPager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // userNum is static, so the last chosen user survives recreation of this view. Any value
        // other than 0 opens page 1.
        if (AppContext.userNum == 0) {
            mRadioGroup.check(R.id.rb_my_family_user1);
            mViewPager.setCurrentItem(0);
        } else {
            mRadioGroup.check(R.id.rb_my_family_user2);
            mViewPager.setCurrentItem(1);
        }
        // A limit of 2 for two pages keeps both pages alive while swiping, so neither page is
        // destroyed and loses the bundle set on it.
        mViewPager.setOffscreenPageLimit(mUserFragments.length);
        // The listener is attached after the initial check, so the check made above does not run
        // onCheckedChanged.
        mRadioGroup.setOnCheckedChangeListener(this);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the newest reading each time the fragment comes back to the foreground.
        get1();
    }

    /**
     * The Handler is created on the first call and reused afterwards. Each call posts its own
     * runnable, so two quick calls lead to two loads.
     */
    public void refresh() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Retry until the fragment is attached and its view exists
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mAppContext == null || getView() == null) {
                    mHandler.postDelayed(this, 500);
                } else {
                    get1();
                }

            }
        }, 500);
    }

    /**
     * Shows a progress dialog, then sends a request with action getNewBloodGlucose for the
     * logged-in account with userflag 0. A response whose "type" is true goes to parse under flag
     * "0". The progress dialog is dismissed on both success and failure.
     */
    private void get1() {
        Tips.showProgress(getActivity(), getString(R.string.pro_load));
        SharedPreferences sp = getActivity().getSharedPreferences("bindDevice",
                Context.MODE_PRIVATE);
        bp_deviceid = sp.getString("deviceId", "");
        RequestParams params = Params
                .getParams(mAppContext, "GET",
                        "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "getNewBloodGlucose")
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("userflag", 0).commit();

        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true,
                true, new Https.OnResponseListener() {

                    @Override
                    public void onSuccess(boolean isCache,
                                          JSONObject response) {
                        Tips.dismissProgress();
                        // When "type" is false or missing, the pages keep the data they already
                        // show.
                        if (response.optBoolean("type", false)) {
                            parse(response, "0");
                        }
                    }

                    @Override
                    public void onFailure(boolean hasNetwork,
                                          JSONObject cacheResponse) {
                        Tips.dismissProgress();
                    }
                });
    }

    /**
     * Sends the same request as get1 but with userflag 1 and parses the result under flag "1". It
     * opens no progress dialog itself, yet it dismisses one when the request finishes.
     */
    private void get2() {
        RequestParams params = Params
                .getParams(mAppContext, "GET",
                        "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "getNewBloodGlucose")
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("userflag", 1).commit();

        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true,
                true, new Https.OnResponseListener() {

                    @Override
                    public void onSuccess(boolean isCache,
                                          JSONObject response) {
                        if (response.optBoolean("type", false)) {
                            parse(response, "1");
                        }
                        Tips.dismissProgress();
                    }

                    @Override
                    public void onFailure(boolean hasNetwork,
                                          JSONObject cacheResponse) {
                        Tips.dismissProgress();
                    }
                });
    }

    /**
     * Builds fresh bundles on every call and reads only the first element of jsonarray. A missing
     * or empty array leaves firstId and both pages unchanged.
     */
    private void parse(JSONObject response, String userFlag) {
        Bundle bundle_user1 = new Bundle();
        Bundle bundle_user2 = new Bundle();

        Bundle[] bundles = new Bundle[]{bundle_user1, bundle_user2};
        JSONArray jsonArray = response
                .optJSONArray("jsonarray");
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject jsonObject = jsonArray
                    .optJSONObject(0);
            if (jsonObject != null) {
                // firstId is set for either flag, so whichever response is parsed last decides
                // which record the parent deletes.
                firstId = jsonObject.optString("bg_id");
                if (userFlag.equals("0")) {
                    String object_time = jsonObject.optString(
                            "bg_measure_time", "");
                    // Drops the last two characters: a 21-character time keeps its first 19. The
                    // value needs at least two characters; an empty or missing time makes
                    // substring throw.
                    String mesureTime = object_time.substring(0, object_time.length() - 2);
                    bundles[0].putString("arg_time",
                            mesureTime);
                    // The server value is divided by 10, so "56" becomes 5.6 and is shown as
                    // "5.6". A missing or non-numeric value makes parseDouble throw
                    // NumberFormatException.
                    Double bloodglucose = Double.parseDouble(jsonObject.optString("bloodglucose", "")) / 10;
                    bundles[0].putString(
                            "arg_center",
                            String.valueOf(bloodglucose));
                    // Pushes the bundle into page 0, the only page parse updates.
                    mUserFragments[0].setBundle(bundles[0]);

                } else if (userFlag.equals("1")) {
                    // For flag "1", the time and value are stored as received, without the
                    // trimming and scaling used for flag "0".
                    bundles[1].putString("arg_time",
                            jsonObject.optString("bg_measure_time", ""));
                    bundles[1].putString(
                            "arg_center",
                            jsonObject.optString("bloodglucose", ""));
                }

            }
        }


    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Moves the pager to match the checked button and records the choice in userNum, so the
        // next initView opens the same page.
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
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the radio group in step with a swiped page. Checking the button runs onCheckedChanged,
     * which selects the same page again and writes the same userNum.
     */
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

    /**
     * Pages come from mUserFragments, so the pager shows exactly as many pages as the array has
     * entries.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return mUserFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the FragmentManager may return a restored fragment instead of the
            // one built in onCreate. Writing it back into the array keeps setBundle in parse aimed
            // at the page that is actually shown.
            mUserFragments[position] = (MyFamilyBPBSUserFragment) super.instantiateItem(container, position);
            return mUserFragments[position];
        }

        @Override
        public int getCount() {
            return mUserFragments.length;
        }

    }
    /**
     * MyFamilyFragment reads this id to choose the glucose record to delete. It is null before the
     * first successful load.
     */
    public String getFirstId(){
        return firstId;
    }
}
