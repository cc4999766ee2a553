/*
 * Profile page: inflates its layout, then wires five views to one click handler. Four of them open
 * other screens: personal info, product introduction, about us and edit-my-info. The exit button
 * asks for confirmation before clearing the stored "userInfo" preferences, opening the login
 * screen and finishing the host activity.
 */
package com.example.administrator.zhongyi.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.activity.AboutUsActivity;
import com.example.administrator.zhongyi.activity.EditeMyInfoActivity;
import com.example.administrator.zhongyi.activity.LoginActivity;
import com.example.administrator.zhongyi.activity.MyPruductIntroActivity;
import com.example.administrator.zhongyi.activity.PersonalInfoActivity;
import com.example.administrator.zhongyi.widget.dialog.CustomIosDialog;

/**我的首页
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    private View mView;
    private TextView tv_complete_info;//完善个人信息
    private LinearLayout ll_image;
    private TextView tv_product_intro;
    private TextView tv_contact_us;
    private TextView tv_text_shop;
    private Button btn_exit;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params are taken from the container. The root is
        // kept in mView so initViews can find its children.
        mView = inflater.inflate(R.layout.fragment_my, null);
        initViews();
        return mView;

    }

    private void initViews() {
        tv_product_intro = (TextView) mView.findViewById(R.id.tv_product_intro);
        tv_contact_us = (TextView) mView.findViewById(R.id.tv_contact_us);
        tv_complete_info = (TextView) mView.findViewById(R.id.tv_complete_info);
        ll_image = (LinearLayout) mView.findViewById(R.id.ll_image);
        btn_exit = (Button) mView.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        ll_image.setOnClickListener(this);
        tv_product_intro.setOnClickListener(this);
        tv_contact_us.setOnClickListener(this);
        tv_complete_info.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the product-intro branch uses this shared variable; the other branches declare
        // their own local intents.
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_image:
                Intent intent_personal_info = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent_personal_info);
                break;
            case R.id.tv_product_intro:
                intent = new Intent(getActivity(), MyPruductIntroActivity.class);//产品介绍
                startActivity(intent);
                break;
            case R.id.tv_contact_us:
                Intent intent_contact_us = new Intent(getActivity(), AboutUsActivity.class);//关于我们
                startActivity(intent_contact_us);
                break;
            case R.id.tv_complete_info:
                Intent intent_complete_info = new Intent(getActivity(), EditeMyInfoActivity.class);//完善个人信息
                startActivity(intent_complete_info);
                break;
            case R.id.btn_exit:
                // The negative button only closes the dialog and leaves the login state untouched.
                new CustomIosDialog(getActivity(), R.style.Style_CustomIosDialog)
                        .setMessage(getString(R.string.personal_info_dialog_msg_logout))
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        // commit writes synchronously, so the stored user info is gone before the
                        // login screen starts.
                        sp.edit().clear().commit();
                        Intent intent_exit = new Intent(getActivity(), LoginActivity.class);
                        // If a LoginActivity is already in the task, CLEAR_TOP removes the
                        // activities above it instead of stacking a new screen on top.
                        intent_exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent_exit);
                        // Finishing the host activity means pressing back from the login screen
                        // does not return to this logged-in page.
                        getActivity().finish();
                        dialog.dismiss();
                    }
                }).createDialog().show();
                break;
        }
    }
}
