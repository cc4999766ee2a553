/*
 * Reads the system status bar height and the app's version name.
 */
package com.example.administrator.zhongyi.util;

import android.content.Context;

import com.example.administrator.zhongyi.common.AppContext;

public class Util {

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform exposes no status_bar_height dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 应用版本，形如v1.0.0
     */
    public static String getVersion(Context context) {
        // The application context must be an AppContext, or this cast throws ClassCastException.
        return ((AppContext) context.getApplicationContext()).getVersionName();
    }
}
