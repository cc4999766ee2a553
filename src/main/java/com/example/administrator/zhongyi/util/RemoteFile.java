/*
 * Fetches apk/version.txt from the API host over HTTP and returns its first line, trimmed. Non-200
 * answers and network errors both surface as IOException, and connecting and reading each time out
 * after 30 seconds.
 */
package com.example.administrator.zhongyi.util;

import com.example.administrator.zhongyi.common.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 读取服务器上的最新版本号(versionCode)，需在子线程调用
 */
public class RemoteFile {

    public static final String URL_VERSION = Urls.URL_API_HOST + "apk/version.txt";

    public static String readFile() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL_VERSION).openConnection();
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(30 * 1000);
        try {
            // Any status other than 200 becomes an IOException that carries the code, so callers
            // handle it like a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            try {
                // Only the first line is used, and trim removes surrounding spaces or a trailing
                // carriage return.
                return reader.readLine().trim();
            } finally {
                reader.close();
            }
        } finally {
            // Runs on every path, including the thrown non-200 case.
            connection.disconnect();
        }
    }
}
