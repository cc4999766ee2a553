/*
 * Package-level helpers for the stat code, covering debug-only logging, toasts, Wi-Fi MAC and
 * connectivity lookups, app-private file I/O and a form-encoded HTTP POST. Failures never throw to
 * callers: write errors are swallowed, readFile returns "", and post returns null. Stack traces
 * and log lines appear only when UTStatConfig.isDebug is set. readFile and post share readAll,
 * which drains a stream as UTF-8 and closes it.
 */
package com.tellatra.ut.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class UTStatUtil {

    static void logD(String tag, String msg) {
        // Nothing is logged unless UTStatConfig.isDebug is true.
        if (UTStatConfig.isDebug) {
            Log.d(tag, msg);
        }
    }

    static void toastS(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    static void toastL(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns null when the Wi-Fi service or its connection info is missing; the MAC comes
        // from the application context's Wi-Fi manager.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, or an active network
        // that is not yet connected.
        return info != null && info.isConnected();
    }

    /**
     * 追加到私有文件
     */
    static void appenFile(Context context, String name, String text) {
        // MODE_APPEND adds the text to the end and creates the file if it is absent, whereas
        // writeFile's MODE_PRIVATE replaces the content.
        write(context, name, text, Context.MODE_APPEND);
    }

    static void writeFile(Context context, String name, String text) {
        write(context, name, text, Context.MODE_PRIVATE);
    }

    /**
     * Encodes the text as UTF-8 and closes the stream even if the write throws; any IOException is
     * dropped, so callers cannot tell that a write failed.
     */
    private static void write(Context context, String name, String text, int mode) {
        try {
            OutputStream out = context.openFileOutput(name, mode);
            try {
                out.write(text.getBytes("utf-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            if (UTStatConfig.isDebug) {
                e.printStackTrace();
            }
        }
    }

    static String readFile(Context context, String name) {
        try {
            return readAll(context.openFileInput(name));
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            if (UTStatConfig.isDebug) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * 表单POST，返回响应内容；失败返回null
     */
    static String post(String url, List<BasicNameValuePair> params) {
        try {
            // Builds name=value pairs joined by &, with each part URL-encoded as UTF-8 and a null
            // value sent as empty; ("a","1") and ("b",null) give "a=1&b=".
            StringBuilder form = new StringBuilder();
            for (BasicNameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "utf-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "utf-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            // Output must be enabled before getOutputStream so that the form can be sent as the
            // request body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try {
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("utf-8"));
                out.close();
                // Only a 200 answer is read; any other status returns null, the same as a network
                // error.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK
                        ? readAll(connection.getInputStream()) : null;
            } finally {
                // The connection is closed whether or not the answer was read.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Encoding, connection, timeout and read errors all end here, and they are logged only
            // in debug.
            logD(UTStatAgent.TAG, "post " + url + ": " + e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8, and the finally block closes the input on success and on error.
            return out.toString("utf-8");
        } finally {
            in.close();
        }
    }
}
