/*
 * Lets the user bind and unbind devices for the logged-in account, and shows the bound IDs from
 * the static AppContext.devices list. A pull-to-refresh layout drives the display: autoRefresh, or
 * a pull while the scroll view is at its top, calls onRefreshBegin, and that rebuilds the rows
 * from the list through get(). Binding and unbinding send GET requests with an action parameter to
 * the same endpoint. On success the list is edited locally and the rows are rebuilt, so what is
 * shown follows those local edits rather than a server reload. A device ID can be typed, or filled
 * in from the scan screen through onActivityResult.
 */
package com.example.administrator.zhongyi.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;
import com.example.administrator.zhongyi.util.Https;
import com.example.administrator.zhongyi.util.Params;
import com.example.administrator.zhongyi.util.Tips;
import com.example.administrator.zhongyi.widget.dialog.CustomIosDialog;
import com.example.administrator.zhongyi.zxing.CaptureActivity;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.json.JSONObject;

public class DeviceControlFragment extends Fragment implements View.OnClickListener, PtrHandler {

    private AppContext mAppContext;
    private PtrClassicFrameLayout mPtrLayout;
    private View mView;
    private EditText et_device_id;
    private Button btn_bind;
    private ImageView iv_scan;
    private LinearLayout ll_device_list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_device_control, null);
        initViews();
        init();
        return mView;
    }


    private void initViews() {
        mAppContext = (AppContext) getActivity().getApplicationContext();
        et_device_id = (EditText) mView.findViewById(R.id.et_device_id);
        ll_device_list = (LinearLayout) mView.findViewById(R.id.ll_device_list);
        mPtrLayout = (PtrClassicFrameLayout) mView.findViewById(R.id.ptrLayout);
        // The header's last-update label is tracked against this fragment, and horizontal drags do
        // not start a pull.
        mPtrLayout.setLastUpdateTimeRelateObject(this);
        mPtrLayout.disableWhenHorizontalMove(true);
        // get() finishes synchronously from an in-memory list, so this 1000 ms minimum keeps the
        // refresh header visible for about a second instead of flashing.
        mPtrLayout.setLoadingMinTime(1000);
        mPtrLayout.setPtrHandler(this);
        btn_bind = (Button) mView.findViewById(R.id.btn_bind);
        btn_bind.setOnClickListener(this);
        iv_scan = (ImageView) mView.findViewById(R.id.iv_scan);
        iv_scan.setOnClickListener(this);
    }

    private void init() {
        // Posting the refresh 150 ms later lets onCreateView return first, so getView() is
        // non-null by the time get() runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrLayout.autoRefresh();
            }
        }, 150);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_device_id:
            case R.id.iv_scan:
                // Request code 100 is the one onActivityResult matches to read the scanned ID.
                Intent intent_code = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent_code, 100);
                break;
            case R.id.btn_bind:
                sendBindRequest();
                break;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull may start only while the scroll view sits at its top (scrollY 0 or less), so
        // pulling down inside scrolled content scrolls it instead of refreshing.
        return ViewHelper.getScrollY(mView.findViewById(R.id.scrollView)) <= 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        get();
    }

    private void get() {
        // Skips the rebuild when the fragment has no view, as when a refresh lands after the view
        // was torn down.
        if (getView() == null) {
            return;
        }
        ll_device_list.setVisibility(View.VISIBLE);
        // Rows are rebuilt from scratch each time, so an added or removed ID shows up on the next
        // call without tracking individual rows.
        ll_device_list.removeAllViews();
        List<String> devices = AppContext.devices;
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                final String deviceId = devices.get(i);
                // Null entries are skipped; duplicate IDs in the list produce duplicate rows.
                if (deviceId == null) {
                    continue;
                }
                View view = getActivity().getLayoutInflater().inflate(R.layout.activity_bind_item, null);
                TextView deviceIdTextView = (TextView) view.findViewById(R.id.tv_device_id);
                final Button btn_unbind = (Button) view.findViewById(R.id.btn_unbind);
                btn_unbind.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unbinding asks for confirmation first: the negative button only
                        // dismisses, and the positive one dismisses and then calls unbindRequest
                        // with the ID captured for this row.
                        new CustomIosDialog(DeviceControlFragment.this.getActivity()).
                                setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        unbindRequest(deviceId);
                                    }
                                })
                                .setMessage("确认解绑此设备？").createDialog().show();
                    }
                });
                deviceIdTextView.setText("ID:" + deviceId);
                ll_device_list.addView(view);
                // The header is released here for a non-empty list and in the else branch for an
                // empty one.
                mPtrLayout.refreshComplete();
            }
        } else {
            // With no IDs the whole container is hidden rather than left empty.
            ll_device_list.setVisibility(View.GONE);
            mPtrLayout.refreshComplete();
        }
    }

    private void unbindRequest(final String deviceId) {
        // The progress dialog is dismissed in both callbacks, whatever the response flag says.
        Tips.showProgress(getActivity(), getString(R.string.pro_submit));

        RequestParams params = Params.getParams(mAppContext, "GET",
                "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                .put("action", "unbind")
                .put("useraccount", AppContext.userInfo.getUserCount())
                .put("device_sequence", deviceId)
                .commit();
        mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params,
                true, true, new Https.OnResponseListener() {
                    @Override
                    public void onSuccess(boolean isCache, JSONObject response) {
                        Tips.dismissProgress();
                        // Success is read from the boolean type field; a missing field counts as
                        // failure and leaves the list untouched.
                        if (response.optBoolean("type", false)) {
                            Tips.showToast(getActivity(), response.optString("msg"));
                            mPtrLayout.autoRefresh();
                            // The ID is removed from the shared static list, then get() rebuilds
                            // the rows at once, so the unbound device disappears without waiting
                            // for the auto-refresh started just above.
                            AppContext.devices.remove(deviceId);
                            get();
                        }
                    }

                    @Override
                    public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                        Tips.dismissProgress();
                    }
                });
    }

    private void sendBindRequest() {
        // Input is trimmed, so an ID typed with surrounding spaces is sent without them.
        String device_id = et_device_id.getText().toString().trim();
        if ("".equals(device_id)) {
            Tips.showToast(getActivity(), "请输入设备号");
        } else if (!device_id.contains("SZYBXT")) {
            Tips.showToast(getActivity(), "设备号不是正确的格式");
        } else {
            Tips.showProgress(getActivity(), getString(R.string.pro_submit));
            RequestParams params = Params.getParams(mAppContext, "GET",
                    "http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp")
                    .put("action", "bind")
                    .put("useraccount", AppContext.userInfo.getUserCount())
                    .put("device_type", "02")
                    .put("device_sequence", et_device_id.getText().toString().trim())
                    .commit();
            mAppContext.getNets().get("http://203.0.113.10:8080/zhongyi/manage/bloodmanage/appjson.jsp", params,
                    true, true, new Https.OnResponseListener() {
                        @Override
                        public void onSuccess(boolean isCache, JSONObject response) {
                            if (response.optBoolean("type", false)) {
                                // The new ID goes into the shared list before autoRefresh, whose
                                // onRefreshBegin rebuilds the rows from that list, so the new
                                // device appears there.
                                AppContext.devices.add(device_id);
                                Tips.dismissProgress();
                                Tips.showToast(getActivity(), "绑定成功");
                                mPtrLayout.autoRefresh();
                                // The field is cleared only on success, so a rejected ID stays
                                // editable.
                                et_device_id.setText("");
                            } else {
                                Tips.dismissProgress();
                            }

                        }

                        @Override
                        public void onFailure(boolean hasNetwork, JSONObject cacheResponse) {
                            Tips.dismissProgress();
                        }
                    });

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 100 is handled; a cancelled scan leaves the
        // field as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        String result = data.getStringExtra("result");
                        et_device_id.setText(result);
                        // The cursor is placed after the scanned text, so further typing appends
                        // to it.
                        et_device_id.setSelection(result.length());
                    }
                    break;
            }
        }
    }

}
