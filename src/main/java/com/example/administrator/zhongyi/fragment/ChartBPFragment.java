/*
 * Hosts the two blood pressure views, the recent-readings chart and the full history list, in one
 * container and switches between them with a radio group using hide and show. Both children are
 * added together, with the history list hidden. Later tab changes show one child and call its init
 * to reload it. refresh and get let outside code reload both children at once.
 */
package com.example.administrator.zhongyi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.example.administrator.zhongyi.R;

public class ChartBPFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private ChartBP30Fragment mChartBP30Fragment;
    private ChartBPAllFragment mChartBPAllFragment;
    private RadioGroup mRadioGroup;
    private View view;
    private String mDeviceId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_chart_bs_bp, null);
        initData();
        initView();
        Log.i("ChartBPFragment","------onCreateView--");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ChartBPFragment","------onResume--");
    }

    /**
     * If the child manager already holds the tagged fragments, for example after recreation, they
     * are reused rather than added twice; otherwise both are added in one transaction, with the
     * history child hidden.
     */
    private void initData() {
        mChartBP30Fragment = (ChartBP30Fragment) getChildFragmentManager().findFragmentByTag("ChartBP30Fragment");
        if (mChartBP30Fragment != null) {
            mChartBPAllFragment = (ChartBPAllFragment) getChildFragmentManager().findFragmentByTag("ChartBPAllFragment");
            return;
        }
        mChartBP30Fragment = new ChartBP30Fragment();
        mChartBPAllFragment = new ChartBPAllFragment();
        getChildFragmentManager().beginTransaction()
                .add(R.id.container, mChartBP30Fragment, "ChartBP30Fragment")
                .add(R.id.container, mChartBPAllFragment, "ChartBPAllFragment")
                .hide(mChartBPAllFragment)
                .show(mChartBP30Fragment)
                .commit();
    }

    private void initView() {
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        mRadioGroup.setOnCheckedChangeListener(this);
        // The commit above is asynchronous, so this child may not have a view yet; its init keeps
        // retrying until it does.
        mChartBP30Fragment.init();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fallback instances are created only if the fields are null; initData normally sets both.
        if (mChartBP30Fragment == null)
            mChartBP30Fragment = new ChartBP30Fragment();
        if (mChartBPAllFragment == null)
            mChartBPAllFragment = new ChartBPAllFragment();
        switch (checkedId) {
            case R.id.rb_bp_bs_history1:
                getChildFragmentManager().beginTransaction()
                        .hide(mChartBPAllFragment)
                        .show(mChartBP30Fragment)
                        .commit();
                // Each time a tab is selected, that child's data is fetched again.
                mChartBP30Fragment.init();
                break;
            case R.id.rb_bp_bs_history3:
                getChildFragmentManager().beginTransaction()
                        .hide(mChartBP30Fragment)
                        .show(mChartBPAllFragment)
                        .commit();
                // The history child reloads from page 1, because autoRefresh resets mPage in
                // onRefreshBegin.
                mChartBPAllFragment.init();
                break;
            default:
                break;
        }
    }
    /**
     * Starts a delayed autoRefresh on both children, including the hidden one.
     */
    public void refresh() {
        if (mChartBP30Fragment == null)
            mChartBP30Fragment = new ChartBP30Fragment();
        if (mChartBPAllFragment == null)
            mChartBPAllFragment = new ChartBPAllFragment();
        mChartBP30Fragment.init();
        mChartBPAllFragment.init();

    }

    /**
     * Calls each child's get directly, with no delay and no refresh animation; both children must
     * already be attached, because get uses their mAppContext.
     */
    public void get() {
        if (mChartBP30Fragment == null)
            mChartBP30Fragment = new ChartBP30Fragment();
        if (mChartBPAllFragment == null)
            mChartBPAllFragment = new ChartBPAllFragment();
        mChartBP30Fragment.get();
        mChartBPAllFragment.get();

    }
}
