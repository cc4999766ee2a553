/*
 * Builds the server endpoints by concatenating scheme, host and path with "/" separators, all over
 * plain HTTP. URL is the JSP endpoint under manage/bloodmanage, and DOWN_LOAD_APP is the apk
 * download.
 */
package com.example.administrator.zhongyi.common;

public class Urls {

    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";

    public static final String HOST = "203.0.113.29:8080/zhongyi";
    public static final String URL_SPLITTER = "/";

    public static final String URL_API_HOST = HTTP + HOST + URL_SPLITTER;

    public static final String DOWN_LOAD_APP = HTTP + HOST + URL_SPLITTER +"apk/zhongyi.apk";

    public static final String URL = HTTP + HOST + URL_SPLITTER + "manage/bloodmanage/appjson.jsp";

    public static final String URL_UNDERLINE = "_";
}
