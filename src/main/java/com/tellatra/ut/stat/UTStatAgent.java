/*
 * Collects app and device details into one shared instance, logs page and custom events as text
 * records in a local file, and sends that file to a server. init must run first. It reads the app
 * and channel ids from manifest metadata, the version, the network type and device identifiers,
 * then posts them to the init endpoint when a network is connected. A successful init reply stores
 * a token and per-app rights and starts the upload, which empties the file before posting and
 * appends the batch back if the post does not succeed. Each record is activity class, name, kind
 * code and millisecond timestamp, ending in a semicolon.
 */
package com.tellatra.ut.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UTStatAgent {
    public static final String TAG = "UTStatAgent";

    /**
     * init later overwrites this with the manifest channel, or with the default when that is
     * missing, so a value set before init does not survive it.
     */
    public static void setChannel(String chanel) {
        UTStatConfig.channelId = chanel;
    }

    /**
     * 设置开启log
     */
    public static void setDebug(boolean debug) {
        UTStatConfig.isDebug = debug;
    }

    /**
     * 判断用户的app是否允许使用
     */
    public static boolean isAllowed(String app) {
        if (mInstance == null) {
            throw new NullPointerException("请在程序入口Activity的onCreate方法中调用UTStatAgent.init(this);");
        }
        // Rights come from the "appright" object of the init reply; before that reply arrives, or
        // for an app key it lacks, the answer is true.
        return mInstance.appRights != null ? mInstance.appRights.optBoolean(app, true) : true;
    }

    /**
     * 初始化统计
     */
    public static void init(Context context) {
        // The instance is created once and reused; calling init again refreshes its context and
        // every collected field.
        if (mInstance == null) {
            mInstance = new UTStatAgent();
        }
        mInstance.context = context;
        mInstance.packageName = context.getPackageName();

        UTStatUtil.logD(TAG, "packageName:" + mInstance.packageName);

        //----------获取APP——ID和渠道ID----------
        Bundle metaData = null;
        try {
            metaData = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            if (UTStatConfig.isDebug) {
                e.printStackTrace();
            }
        }
        // Without a metadata bundle the app id cannot be read, so init stops here with an
        // exception.
        if (metaData == null) {
            throw new NullPointerException("请在AndroidManifest.xml文件中配置您的ut_appid");
        }

        //app_id
        try {
            UTStatConfig.appId = metaData.getString(UTStatConfig.APP_ID);
        } catch (NullPointerException e) {
            if (UTStatConfig.isDebug) {
                e.printStackTrace();
            }
        }
        // A missing or empty ut_appid aborts init, whereas a missing channel only falls back to
        // the default below.
        if (TextUtils.isEmpty(UTStatConfig.appId)) {
            throw new NullPointerException("请在AndroidManifest.xml文件中配置您的ut_appid");
        }
        UTStatUtil.logD(TAG, "appID:" + UTStatConfig.appId);

        //channel_id
        try {
            UTStatConfig.channelId = metaData.getString(UTStatConfig.CHANNEL_ID);

        } catch (NullPointerException e) {
            if (UTStatConfig.isDebug) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(UTStatConfig.channelId)) {
            UTStatConfig.channelId = UTStatConfig.DEF_CHANNEL;
        }
        UTStatUtil.logD(TAG, "channelID:" + UTStatConfig.channelId);

        //获取应用内部版本
        try {
            PackageInfo pkgInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            mInstance.versionName = pkgInfo.versionName;
            mInstance.versionCode = pkgInfo.versionCode;

            UTStatUtil.logD(TAG, "versionName:" + mInstance.versionName);
            UTStatUtil.logD(TAG, "versionCode:" + mInstance.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            if (UTStatConfig.isDebug) {
                e.printStackTrace();
            }
        }

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and -1 records that case;
        // otherwise the ConnectivityManager type is kept, which executeInit sends as wifi when it
        // equals 1 and as mobile otherwise.
        NetworkInfo info = connMgr.getActiveNetworkInfo();

        if (info == null) {
            mInstance.connectType = -1;

        } else {
            mInstance.connectType = info.getType();
        }

        UTStatUtil.logD(TAG, "connectType:" + mInstance.connectType);

        mInstance.mac = UTStatUtil.getLocalMacAddress(context);

        UTStatUtil.logD(TAG, "mac:" + mInstance.mac);

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        mInstance.deviceID = tm.getDeviceId();

        // Each identifier falls back to a fixed string when empty, so the hashCode calls that
        // build the UUID below never see null.
        if (TextUtils.isEmpty(mInstance.deviceID)) {
            mInstance.deviceID = "8ur5765ju5mj8gdrst49kjio57th75h8";
        }

        UTStatUtil.logD(TAG, "deviceID:" + mInstance.deviceID);

        mInstance.serial = tm.getSimSerialNumber();
        if (TextUtils.isEmpty(mInstance.serial)) {
            mInstance.serial = "4c5df8re6er5d98e65d8e52d5d2e5d6s";
        }

        UTStatUtil.logD(TAG, "serial:" + mInstance.serial);

        mInstance.androidID = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(mInstance.androidID)) {
            mInstance.androidID = "2f8fea546a51b8uy2kjyu48nmuy486ol";
        }

        UTStatUtil.logD(TAG, "androidID:" + mInstance.androidID);

        // The high 64 bits are androidID's hash, sign-extended; the low 64 bits put deviceID's
        // hash in the upper half and serial's hash in the lower half. The 0xffffffffL mask
        // matters: a serial hash of -1 becomes 0x00000000ffffffff, not 0xffffffffffffffff, which
        // would overwrite the deviceID half in the OR.
        mInstance.deviceUUID = new UUID(mInstance.androidID.hashCode(),
                ((long) mInstance.deviceID.hashCode() << 32)
                        | (mInstance.serial.hashCode() & 0xffffffffL));

        UTStatUtil.logD(TAG, "deviceUUID:" + mInstance.deviceUUID.toString());

        // 设备信息（拼接后未使用）
        String s = "\n 主板：";
        s += "\n BOARD: " + android.os.Build.BOARD;  // 主板
        s += "\n BOOTLOADER: " + android.os.Build.BOOTLOADER; // bootloader版本
        s += "\n 运营商：";
        s += "\n BRAND: " + android.os.Build.BRAND; // 品牌
        s += "\n CPU_ABI: " + android.os.Build.CPU_ABI; // CPU指令集
        s += "\n CPU_ABI2: " + android.os.Build.CPU_ABI2; // 第二指令集
        s += "\n 驱动：";
        s += "\n DEVICE: " + android.os.Build.DEVICE; // 设备名
        s += "\n 显示：";
        s += "\n DISPLAY: " + android.os.Build.DISPLAY; //显示
        s += "\n 指纹：";
        s += "\n FINGERPRINT: " + android.os.Build.FINGERPRINT; // 指纹
        s += "\n 硬件：";
        s += "\n HARDWARE: " + android.os.Build.HARDWARE; // 硬件
        s += "\n HOST: " + android.os.Build.HOST;
        s += "\n ID: " + android.os.Build.ID;
        s += "\n 生产厂家：";
        s += "\n MANUFACTURER: " + android.os.Build.MANUFACTURER; // 生产厂家
        s += "\n 机型：";
        s += "\n MODEL: " + android.os.Build.MODEL; // 机型
        s += "\n PRODUCT: " + android.os.Build.PRODUCT;
        s += "\n RADIO: " + android.os.Build.RADIO;
        s += "\n RADITAGSO: " + android.os.Build.TAGS;
        s += "\n TIME: " + android.os.Build.TIME;
        s += "\n TYPE: " + android.os.Build.TYPE;
        s += "\n USER: " + android.os.Build.USER;
        s += "\n 固件版本：";
        s += "\n VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;// 固件版本 手机系统版本
        s += "\n VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME; // 手机系统开发版本使用的代号
        s += "\n 基带版本 ：";
        s += "\n VERSION.INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL; // 内部版本号
        s += "\n SDK版本：";
        s += "\n VERSION.SDK: " + android.os.Build.VERSION.SDK; // sdk版本
        s += "\n VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT; // sdk版本

        // The upload only starts after a successful init reply, so without a connection here,
        // events keep accumulating in the file until a later init succeeds.
        if (UTStatUtil.isNetworkConnected(context)) {
            executeInit();
        }
    }

    /**
     * 记录默认页面开始。此方法在Activity的onResume()回调方法中调用
     */
    public static void onResume(Context context) {

        // Unlike the other entry points, this one initialises lazily instead of throwing, then
        // records a default page start with an empty name.
        if (mInstance == null) {
            init(context);
        }
        mInstance.context = context;
        onPageStart("");
    }

    /**
     * 记录默认页面结束。此方法在Activity的onPause()回调方法中调用
     */
    public static void onPause(Context context) {
        if (mInstance == null) {
            throw new NullPointerException("请在程序入口Activity的onCreate方法中调用UTStatAgent.init(this);");
        }
        mInstance.context = context;
        onPageEnd("");
    }

    //-----------页面统计------------
    /**
     * 默认页面起始位置 当用户打开某模块时调用
     */
    public static void onPageStart(String pageName) {
        if (mInstance == null) {
            throw new NullPointerException("请在程序入口Activity的onCreate方法中调用UTStatAgent.init(this);");
        }
        // An empty name picks kind "ss", any other name "fs"; for example an empty name in
        // MainActivity at time 1000 appends "MainActivity,,ss,1000;" with the full class name.
        String s = mInstance.context.getClass().getName() + "," + pageName + ","
                + (TextUtils.isEmpty(pageName) ? "ss," : "fs,") + System.currentTimeMillis()
                + ";";

        UTStatUtil.appenFile(mInstance.context, UTStatConfig.NAME_UTSTAT_FILE, s);
        UTStatUtil.logD(TAG, s);
    }

    /**
     * 默认页面停止位置 当用户离开某个模块时调用
     */
    public static void onPageEnd(String pageName) {
        if (mInstance == null) {
            throw new NullPointerException("请在程序入口Activity的onCreate方法中调用UTStatAgent.init(this);");
        }
        // Mirrors onPageStart with the end codes: "se" for an empty name, "fe" otherwise.
        String s = mInstance.context.getClass().getName() + "," + pageName + ","
                + (TextUtils.isEmpty(pageName) ? "se," : "fe,") + System.currentTimeMillis()
                + ";";
        UTStatUtil.appenFile(mInstance.context, UTStatConfig.NAME_UTSTAT_FILE, s);
        UTStatUtil.logD(TAG, s);
    }

    /**
     * 自定义事件统计 当用户点击某个按钮、执行某个操作时调用
     */
    public static void onEventOccurs(String eventTag) {
        if (mInstance == null) {
            throw new NullPointerException("请在程序入口Activity的onCreate方法中调用UTStatAgent.init(this);");
        }
        // Kind code "c"; the record keeps its comma-separated, semicolon-ended layout only if the
        // tag contains neither character.
        String s = mInstance.context.getClass().getName() + "," + eventTag + "," + "c,"
                + System.currentTimeMillis() + ";";

        UTStatUtil.appenFile(mInstance.context, UTStatConfig.NAME_UTSTAT_FILE, s);
        UTStatUtil.logD(TAG, s);
    }

    private static void executeInit() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... values) {
                // Runs on a background thread and reads the instance fields that init filled in
                // just before.
                LinkedList<BasicNameValuePair> paramList = new LinkedList<>();
                paramList.add(new BasicNameValuePair("appId", UTStatConfig.appId));
                paramList.add(new BasicNameValuePair("channelId", UTStatConfig.channelId));
                paramList.add(new BasicNameValuePair("network", mInstance.connectType == 1 ? "wifi" : "mobile"));
                paramList.add(new BasicNameValuePair("os", "android"));
                paramList.add(new BasicNameValuePair("osVersion", android.os.Build.VERSION.RELEASE));
                paramList.add(new BasicNameValuePair("deviceId", mInstance.deviceUUID.toString()));
                paramList.add(new BasicNameValuePair("sdkVersion", "1.5.1"));
                paramList.add(new BasicNameValuePair("appVersion", mInstance.versionName));
                paramList.add(new BasicNameValuePair("location", ""));
                return UTStatUtil.post(UTStatConfig.URL_INIT, paramList);
            }

            @Override
            protected void onPostExecute(String s) {
                // onPostExecute runs on the main thread, so toasts are allowed. An empty reply
                // shows a long toast and a reply whose "type" is false shows its "msg"; only a
                // true "type" stores the token and rights and starts the upload.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject json = new JSONObject(s);
                        if (json.optBoolean("type", false)) {
                            mInstance.token = json.optString("token");
                            mInstance.appRights = json.optJSONObject("appright");
                            // Called after the token is stored, so the upload request carries it.
                            executeUpload();
                        } else {
                            UTStatUtil.toastS(mInstance.context, json.optString("msg"));
                        }
                    } catch (JSONException e) {
                        if (UTStatConfig.isDebug) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    UTStatUtil.toastL(mInstance.context, "初始化错误，请检查网络设置");
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    private static void executeUpload() {
        String statData = UTStatUtil.readFile(mInstance.context, UTStatConfig.NAME_UTSTAT_FILE);
        // The file is cleared before the post, so events recorded while the request is in flight
        // go into a fresh file instead of being sent twice or lost.
        if (!TextUtils.isEmpty(statData)) {
            UTStatUtil.writeFile(mInstance.context, UTStatConfig.NAME_UTSTAT_FILE, "");
            new AsyncTask<String, String, String>() {
                // Keeps the batch so onPostExecute can write it back on failure.
                String data;

                @Override
                protected String doInBackground(String... values) {
                    data = values[0];
                    LinkedList<BasicNameValuePair> paramList = new LinkedList<>();
                    paramList.add(new BasicNameValuePair("appid", UTStatConfig.appId));
                    paramList.add(new BasicNameValuePair("channelId", UTStatConfig.channelId));
                    paramList.add(new BasicNameValuePair("token", mInstance.token));
                    paramList.add(new BasicNameValuePair("d", data));
                    return UTStatUtil.post(UTStatConfig.URL_UPLOAD, paramList);
                }

                @Override
                protected void onPostExecute(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.optBoolean("type", false)) {
                                // 上传成功，不再写回数据
                                return;
                            } else {
                                UTStatUtil.toastS(mInstance.context, json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            if (UTStatConfig.isDebug) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        UTStatUtil.toastL(mInstance.context, "初始化错误，请检查网络设置");
                    }
                    // 上传失败，将数据写回文件
                    UTStatUtil.appenFile(mInstance.context, UTStatConfig.NAME_UTSTAT_FILE, data);
                    super.onPostExecute(s);
                }
            }.execute(statData);
        }
    }

    /**
     * Shared by every static method; null until init or onResume creates it.
     */
    private static UTStatAgent mInstance;

    private Context context;
    private String packageName;
    private String versionName;
    private int versionCode;
    /**
     * -1 when no network was active during init.
     */
    private int connectType;
    private String mac;
    private String androidID;
    private String deviceID;
    private String serial;
    private UUID deviceUUID;
    private String ip;
    /**
     * Null until a successful init reply sets it; sent with each upload.
     */
    private String token;
    /**
     * Null until the init reply supplies it, and isAllowed treats null as allowing everything.
     */
    private JSONObject appRights;
}
