/*
 * Hosts two chart child fragments in R.id.container and swaps between them from a radio group.
 * Both chart fragments are created once in onCreate and reused, so switching tabs replaces the
 * shown instance rather than building a new one. The blood-pressure chart is committed first as
 * the default.
 */
package com.example.administrator.zhongyi.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.administrator.zhongyi.R;

public class HistoryFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private View mView;
    public static int userId = 0;
    private RadioButton rb_bp;
    private RadioButton rb_bs;
    private RadioGroup rg_chart;
    private ChartBPFragment chartBPFragment;
    private ChartBSFragment chartBSFragment;
    private RadioGroup rg_user_history;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chartBPFragment = new ChartBPFragment();
        chartBSFragment = new ChartBSFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, chartBPFragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        rg_chart = (RadioGroup) view.findViewById(R.id.radioGroup);
        // The default button is checked before the listener is registered, so this initial check
        // does not trigger a second replace of the fragment already placed in onCreate.
        rg_chart.check(R.id.rb_my_family1);
        rg_chart.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // An id matching neither button commits an empty transaction.
        switch (id) {
            case R.id.rb_my_family1:
                transaction.replace(R.id.container, chartBPFragment);
                break;
            case R.id.rb_my_family2:
                transaction.replace(R.id.container, chartBSFragment);
                break;
        }
        transaction.commit();
    }
}
