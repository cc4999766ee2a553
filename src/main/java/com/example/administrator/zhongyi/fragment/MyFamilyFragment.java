/*
 * Family health screen that swaps a blood-pressure fragment and a blood-glucose fragment into one
 * container, driven by a radio group. The add button opens the entry activity for whichever tab is
 * checked. The delete button first asks for confirmation, then sends a delete request for the id
 * the shown child returns from getFirstId. When the server reports success, that child's refresh
 * reloads its data. Both children are created anew each time the view is created.
 */
package com.example.administrator.zhongyi.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.activity.AddBloodGlucoseActivity;
import com.example.administrator.zhongyi.activity.AddBloodPressActivity;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.example.administrator.zhongyi.widget.dialog.CustomIosDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**我的家人界面
 */

public class MyFamilyFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private MyFamilyBPFragment mBPFragment;
    /**
     * Public, unlike the blood-pressure child, so code outside this class can reach the glucose
     * fragment.
     */
    public MyFamilyBSFragment mBSFragment;
    public static final int TYPE_USER_FRAGMENT_BP = 0;
    public static final int TYPE_USER_FRAGMENT_BS = 1;
    private RadioGroup mRadioGroup;
    private TextView btn_add;//添加按钮
    private TextView btn_delete;//删除按钮
    private AppContext mAppContext;
    private RadioButton rb_my_family1;
    private RadioButton rb_my_family2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MyFamilyFragment", "----oncrete");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("MyFamilyFragment", "----onCreateView");
        // Fresh child instances are made on every view creation. Showing the blood-pressure child
        // first matches rb_my_family1, which initView checks.
        mBPFragment = new MyFamilyBPFragment();
        mBSFragment = new MyFamilyBSFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, mBPFragment);
        fragmentTransaction.commit();
        // Taken from the host activity here because both delete requests need it for building
        // parameters and sending the request.
        mAppContext = (AppContext) getActivity().getApplicationContext();
        return initView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("MyFamilyFragment", "----onResume");
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_my_family, container, false);
        mRadioGroup = view.findViewById(R.id.radioGroup);
        // The button is checked before the listener is set, so this check does not start a second
        // replace transaction.
        mRadioGroup.check(R.id.rb_my_family1);
        view.findViewById(R.id.tv_history).setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        btn_add = (TextView) view.findViewById(R.id.btn_add);
        btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        btn_add.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        rb_my_family1 = (RadioButton) view.findViewById(R.id.rb_my_family1);
        rb_my_family2 = (RadioButton) view.findViewById(R.id.rb_my_family2);

        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each change replaces the container's content. An id that matches neither case still
        // commits, leaving the content unchanged.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        switch (checkedId) {
            case R.id.rb_my_family1:
                fragmentTransaction.replace(R.id.container, mBPFragment);
                break;
            case R.id.rb_my_family2:
                fragmentTransaction.replace(R.id.container, mBSFragment);
                break;
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_add:
                // The tab that is checked, not the child currently shown, decides which entry
                // activity opens.
                if (rb_my_family1.isChecked()) {
                    intent = new Intent(getActivity(), AddBloodPressActivity.class);
                    startActivity(intent);
                } else if (rb_my_family2.isChecked()) {
                    intent = new Intent(getActivity(), AddBloodGlucoseActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_delete:

                // The delete request runs only from the positive button. Cancel just closes the
                // dialog.
                if (rb_my_family1.isChecked()) {
                    new CustomIosDialog(getActivity()).setMessage("确定删除该条血压数据？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BloodPressDeleteRequest();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).createDialog().show();
                } else if (rb_my_family2.isChecked()) {
                    new CustomIosDialog(getActivity()).setMessage("确定删除该条血糖数据？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BloodGlucoseDeleteRequest();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).createDialog().show();
                }
                break;
        }
    }


    /**
     * Sends action delglucose with the id from mBSFragment.getFirstId, which is null if no reading
     * has loaded yet. When "type" is true, the glucose child's delayed refresh is scheduled.
     */
    private void BloodGlucoseDeleteRequest() {
        Tips.showProgress(getActivity(), getString(R.string.pro_submit));
        String id = mBSFragment.getFirstId();
        RequestParams params = Params
                .getParams(mAppContext, "GET",
                        "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "delglucose")
                .put("id", id).commit();
        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true,
                true, new Https.OnResponseListener() {

                    @Override
                    public void onSuccess(boolean isCache, JSONObject response) {
                        if (response.optBoolean("type", false)) {
                            mBSFragment.refresh();
                        }
                        // The server's msg is shown whether or not the delete succeeded. The
                        // failure path dismisses the progress dialog without any toast.
                        Tips.showToast(getActivity(), response.optString("msg"));
                        Tips.dismissProgress();
                    }

                    @Override
                    public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                        Tips.dismissProgress();
                    }
                });
    }

    /**
     * Same flow as the glucose delete but with action delpress. It uses the blood-pressure child's
     * id, and on success refreshes that child.
     */
    private void BloodPressDeleteRequest() {
        Tips.showProgress(getActivity(), getString(R.string.pro_submit));
        String id = mBPFragment.getFirstId();
        RequestParams params = Params
                .getParams(mAppContext, "GET",
                        "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "delpress")
                .put("id", id).commit();
        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params, true,
                true, new Https.OnResponseListener() {

                    @Override
                    public void onSuccess(boolean isCache, JSONObject response) {
                        if (response.optBoolean("type", false)) {
                            mBPFragment.refresh();
                        }
                        Tips.showToast(getActivity(), response.optString("msg"));
                        Tips.dismissProgress();
                    }

                    @Override
                    public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                        Tips.dismissProgress();
                    }
                });
    }
}
