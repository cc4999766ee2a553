/*
 * Holds the server endpoints, the manifest metadata keys, the local data file names and the
 * mutable shared settings that UTStatAgent reads and writes.
 */
package com.tellatra.ut.stat;

class UTStatConfig {
    private final static String HTTP = "http://";
    private final static String HOST = "stats.example:8383";

    public final static String URL_INIT = HTTP + HOST + "/init";
    public final static String URL_UPLOAD = HTTP + HOST + "/click";

    public final static String APP_ID = "ut_appid";
    public final static String CHANNEL_ID = "ut_channelid";
    public final static String DEF_CHANNEL = "ut_default";

    public final static String NAME_UTSTAT_FILE = "ut_stat_data";
    public final static String NAME_UTSTAT_FILE_TEMP = "ut_stat_data_temp";

    public static String appId;
    /**
     * Logging and stack traces stay on until setDebug(false) is called.
     */
    public static boolean isDebug = true;
    public static String channelId = "ut_default";
}
