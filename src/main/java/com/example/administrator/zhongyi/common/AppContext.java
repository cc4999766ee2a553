/*
 * Application subclass that holds process-wide state in static fields: the Https helper, the
 * current user, a device-id list and a user counter. Other classes, such as the device adapter,
 * read these fields directly. The Https instance is created once in onCreate. The two package
 * helpers report the app's own version.
 */
package com.example.administrator.zhongyi.common;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.example.administrator.zhongyi.entity.UserInfo;
import com.example.administrator.zhongyi.util.Https;

import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application {

    private static Https mHttps;
    public static UserInfo userInfo;
    public static List<String> devices = new ArrayList<>();

    public static int userNum = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        if (mHttps == null){
            mHttps = Https.get(this);
        }
    }
    public Https getNets() {

        return mHttps;
    }

    /**
     * Returns "v" followed by the manifest version name. If the package lookup fails, it returns
     * "v" alone.
     */
    public String getVersionName() {
        // 形如v1.0.0
        String versionName = Constant.VERSION_NAME_HEAD;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = Constant.VERSION_NAME_HEAD
                    + (packageInfo == null ? "" : packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns null when the lookup fails, so callers must check the result.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }


}
