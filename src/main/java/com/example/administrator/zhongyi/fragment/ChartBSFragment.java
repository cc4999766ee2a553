/*
 * Hosts three blood glucose history views (30-day, 7-day and all records) as child fragments in
 * one container, and switches between them with a RadioGroup by hiding two and showing one.
 * initData() either reuses children already held by the child fragment manager, found by tag, or
 * adds all three with the 30-day view shown. initView() then wires the radio listener and calls
 * init() on the 30-day child. Each switch calls init() on the child being shown, and refresh() and
 * get() let callers reload from outside.
 */
package com.example.administrator.zhongyi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.example.administrator.zhongyi.R;

/**
 * 血糖历史
 */
public class ChartBSFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{

    private RadioGroup mRadioGroup;
    private ChartBS7Fragment mChartBS7Fragment;
    private ChartBS30Fragment mChartBS30Fragment;
    private ChartBSAllFragment mChartBSAllFragment;
    private View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout_* attributes of the layout's root element
        // are not applied.
        view = inflater.inflate(R.layout.activity_chart_bs_bp, null);
        initData();
        initView();
        return view;
    }


    private void initData() {
        // Only the 30-day tag decides whether the children already exist. When it is found, the
        // other two are taken from their own tags, and no new transaction is made.
        mChartBS30Fragment = (ChartBS30Fragment) getChildFragmentManager().findFragmentByTag("ChartBS30Fragment");
        if (mChartBS30Fragment != null) {
            mChartBS7Fragment = (ChartBS7Fragment) getChildFragmentManager().findFragmentByTag("ChartBS7Fragment");
            mChartBSAllFragment = (ChartBSAllFragment) getChildFragmentManager().findFragmentByTag("ChartBSAllFragment");
            return;
        }
        mChartBS7Fragment = new ChartBS7Fragment();
        mChartBS30Fragment = new ChartBS30Fragment();
        mChartBSAllFragment = new ChartBSAllFragment();
        // All three children are added once, so later switches only hide and show them and each
        // child keeps its loaded data.
        getChildFragmentManager().beginTransaction()
                .add(R.id.container,mChartBS7Fragment,"ChartBS7Fragment")
                .add(R.id.container,mChartBS30Fragment,"ChartBS30Fragment")
                .add(R.id.container,mChartBSAllFragment,"ChartBSAllFragment")
                .hide(mChartBS7Fragment)
                .hide(mChartBSAllFragment)
                .show(mChartBS30Fragment)
                .commit();

    }

    private void initView(){
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        //设置改变监听事件
        mRadioGroup.setOnCheckedChangeListener(this);
        // initData() must run first because it assigns mChartBS30Fragment. The first load of the
        // visible 30-day child starts here.
        mChartBS30Fragment.init();
    }

    // 点击不同的按钮执行不同的操作
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (mChartBS30Fragment == null) {
            mChartBS30Fragment = new ChartBS30Fragment();
        }
        if (mChartBS7Fragment == null) {
            mChartBS7Fragment = new ChartBS7Fragment();
        }
        if (mChartBSAllFragment == null) {
            mChartBSAllFragment = new ChartBSAllFragment();
        }
        // history1 shows the 30-day child, history2 the 7-day child and history3 the all-records
        // child. The 7-day child's init() refreshes only until its first successful load, while
        // the all-records child refreshes on every switch.
        switch (checkedId){
            case R.id.rb_bp_bs_history1:
                getChildFragmentManager().beginTransaction()
                        .hide(mChartBSAllFragment)
                        .hide(mChartBS7Fragment)
                        .show(mChartBS30Fragment)
                        .commit();
                mChartBS30Fragment.init();
                break;

            case R.id.rb_bp_bs_history2:
                getChildFragmentManager().beginTransaction()
                        .hide(mChartBS30Fragment)
                        .hide(mChartBSAllFragment)
                        .show(mChartBS7Fragment)
                        .commit();
                mChartBS7Fragment.init();
                break;

            case R.id.rb_bp_bs_history3:
                getChildFragmentManager().beginTransaction()
                        .hide(mChartBS30Fragment)
                        .hide(mChartBS7Fragment)
                        .show(mChartBSAllFragment)
                        .commit();
                mChartBSAllFragment.init();
                break;
            default:
                break;
        }

    }

    //刷新历史数据
    public void refresh() {
        if (mChartBS30Fragment == null){
            mChartBS30Fragment = new ChartBS30Fragment();
        }
        if (mChartBSAllFragment == null) {
            mChartBSAllFragment = new ChartBSAllFragment();
        }
        // This reloads the 30-day and all-records children but not the 7-day child.
        mChartBS30Fragment.init();
        mChartBSAllFragment.init();
    }

    public void get(){
        if (mChartBS30Fragment == null){
            mChartBS30Fragment = new ChartBS30Fragment();
        }
        if (mChartBSAllFragment == null) {
            mChartBSAllFragment = new ChartBSAllFragment();
        }
        // This fetches directly through the 30-day child's get(), skipping init()'s 500 ms delay.
        mChartBS30Fragment.get();
    }


}
