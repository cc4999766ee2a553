/*
 * Holds app-wide constants: storage paths under the external storage root, a log tag, and
 * shared-preference file names and keys. For example, the device adapter writes the user count and
 * device id into the bindDevice file under these keys.
 */
package com.example.administrator.zhongyi.common;

import android.os.Environment;

import java.io.File;

public class Constant {
    public static final String MOBILE_TYPE = "1";
    public static final String VERSION_NAME_HEAD = "v";

    /**
     * SD卡根目录
     */
    public static final String PATH_APP = Environment
            .getExternalStorageDirectory()
            + File.separator
            + Constant.PATH_COMPANY;

    /**
     * PATH_APP can use PATH_COMPANY even though it is declared further down. A final String set
     * from a literal is a compile-time constant and is inlined. PATH_IMAGE_SAVE thus ends in
     * Yinhe/image/normal under the external storage root.
     */
    public static final String PATH_IMAGE = PATH_APP + File.separator + "image";
    /**
     * 图片普通保存路径
     */
    public static final String PATH_IMAGE_SAVE = PATH_IMAGE + File.separator
            + "normal";
    /**
     * 一般文件保存路径
     */
    public static final String PATH_FILE_SAVE = PATH_APP + File.separator
            + "file";
    /**
     * 公司文件夹名称
     */
    public static final String PATH_COMPANY = "Yinhe";

    /**
     * apk下载路径
     */
    public static final String PATH_APK_SAVE = PATH_APP + File.separator
            + "apk";

    /**
     * 日志标签名称
     */
    public static final String TAG = "YINHE";


    ////////////////////////////////////////SharedPreferences文件名称
    public static final String SP_USER_INFO_NAME = "userInfo";
    /**
     * Preference file read and written by the device list when a device is chosen.
     */
    public static final String SP_DEVICE_NAME = "bindDevice";

    ////////SP_bindDevice:key
    public static final String SP_KEY_USER_COUNT = "userCount";
    /**
     * Key under which the chosen device id is stored, alongside the user count.
     */
    public static final String SP_DEVICE_KEY = "deviceId";


    /////////SP_userInfo:key
    public static final String SP_KEY_USER_PASSWARD = "userPassward";

}
