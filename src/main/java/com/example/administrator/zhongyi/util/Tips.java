/*
 * Logs under Constant.TAG, shows short toasts, and keeps one shared progress dialog. showProgress
 * dismisses any previous dialog before it creates a new one, and dismissProgress closes the dialog
 * and drops the reference.
 */
package com.example.administrator.zhongyi.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.example.administrator.zhongyi.common.Constant;

/**
 * 日志、Toast与进度框
 */
public class Tips {

    /**
     * Shared by every caller, and null whenever no dialog is tracked.
     */
    private static ProgressDialog mProgressDialog;

    public static void d(String msg) {
        Log.d(Constant.TAG, msg);
    }

    public static void i(String msg) {
        Log.i(Constant.TAG, msg);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showProgress(Context context, String message) {
        // Closes a dialog left open by an earlier call, so it is not left on screen without a
        // reference.
        dismissProgress();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        // A tap outside the dialog does not close it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public static void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next show starts fresh.
        mProgressDialog = null;
    }
}
