/*
 * Wraps one shared loopj AsyncHttpClient and a per-URL bitmap cache for GET, POST, file download
 * and image loading, with optional toasts and listener callbacks. Callers must first call
 * get(Context), which fills the static context, cache directory, client and bitmap map that every
 * instance method then reads. JSON responses can be stored in and read from files under the app
 * cache directory, each keyed by the URL with its parameters sorted. Images load from the
 * in-memory soft-reference map, then from files under Constant.PATH_IMAGE_SAVE, and otherwise from
 * the network, which fills both caches. The round-image helpers mask any bitmap they load with a
 * rounded rectangle.
 */
package com.example.administrator.zhongyi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class Https {
    /**
     * Values returned by getNetworkType; 0 is returned when none of these three cases applies.
     */
    public static final int NETWORK_TYPE_WIFI = 1;  //WIFI
    public static final int NETWORK_TYPE_CMWAP = 2;  //CMWAP
    public static final int NETWORK_TYPE_CMNET = 3; //CMNET

    /**
     * Folder "async" inside the app cache directory that holds the JSON response cache files; set
     * once by get(Context).
     */
    private static File CACHE_DIR;
    /**
     * Context captured on the first get(Context) call and never replaced, so later calls with a
     * different context still use this one for toasts, strings and connectivity checks.
     */
    private static Context mContext;
    private static Https mHttps;
    private static AsyncHttpClient mAsyncHttpClient;
    /**
     * Maps an image URL to a soft reference, so the garbage collector may clear an entry's bitmap
     * while its key stays in the map.
     */
    private static HashMap<String, SoftReference<Bitmap>> mBitmapCache;

    /**
     * Private so that get(Context) is the only way to obtain the single shared instance.
     */
    private Https() {

    }

    /**
     * Result callback for get and post; isLocal is passed as true only from the HTTP failure
     * callback, and resultBody is null whenever no JSON could be produced.
     */
    public static interface OnResponseListener {
        public void onSuccess(boolean isLocal, JSONObject resultBody);

        public void onFailure(boolean isLocal, JSONObject resultBody);
    }

    /**
     * Lazily builds each shared static field the first time it is found null and returns the same
     * instance on every call; because the fields are static, the first context passed decides the
     * cookie store and the cache folder.
     */
    public static Https get(Context context) {
        if (mContext == null) {
            mContext = context;
        }
        if (CACHE_DIR == null) {
            CACHE_DIR = new File(mContext.getCacheDir(), "async");
        }
        if (mHttps == null) {
            mHttps = new Https();
        }
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
            // Cookies persist across app restarts through loopj's PersistentCookieStore, which is
            // bound to the context of this first call.
            mAsyncHttpClient.setCookieStore(new PersistentCookieStore(context));
            mAsyncHttpClient.setTimeout(30 * 1000);
            mAsyncHttpClient.setConnectTimeout(30 * 1000);
            mAsyncHttpClient.setResponseTimeout(30 * 1000);
            // Each request gets 30-second connect and response timeouts and up to 3 retries with 5
            // seconds between attempts.
            mAsyncHttpClient.setMaxRetriesAndTimeout(3, 5 * 1000);
        }
        if (mBitmapCache == null) {
            mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        }
        return mHttps;
    }

    public HashMap<String, SoftReference<Bitmap>> getBitmapCache() {
        return mBitmapCache;
    }

    public AsyncHttpClient getAsyncHttpClient() {
    	return mAsyncHttpClient;
    }

    // 参数按名称排序后拼接到url，用作缓存文件名
    public String getSortUrl(String url, RequestParams params) {
        // Stays empty when params is null or prints as an empty string, in which case the bare url
        // is returned unchanged.
        String fieldUrl = "";
        if (params != null && params.toString().length() > 0) {
            // A TreeMap orders keys alphabetically, so the same parameters added in any order give
            // the same cache key; a key that appears twice keeps only its last value.
            SortedMap<String, Object> sortedMap = new TreeMap<String, Object>();
            String[] fileds = params.toString().split("&");
            for (String s : fileds) {
                // A piece with exactly one '=' becomes a key and value, a piece with no '='
                // becomes a key with an empty value, and a piece with two or more '=' is skipped.
                String[] f = s.split("=");
                if (f.length == 2) {
                    sortedMap.put(f[0], f[1]);
                } else if (f.length == 1) {
                    sortedMap.put(f[0], "");
                }
            }

            // For params printing as "b=2&a=1&c" the loop builds "a=1&b=2&c=&", and the next line
            // drops the trailing '&' to give "a=1&b=2&c=".
            for (Map.Entry<String, Object> entry : sortedMap.entrySet()) {
                fieldUrl += (entry.getKey() + "=" + entry.getValue() + "&");
            }

            fieldUrl = fieldUrl.substring(0, fieldUrl.length() - 1);
        }
        return url + (fieldUrl.length() > 0 ? "?" + fieldUrl : "");
    }

    /**
     * Returns the JSON stored by setCache for the same URL and parameters, or null when the URL is
     * rejected, params is null, no non-empty file exists, or reading or JSON parsing throws.
     */
    public JSONObject getCache(String url, RequestParams params) {
        JSONObject cacheResponse = null;
        if (url != null && url.length() > 0
                && params != null
                && (url.startsWith("http") || url.startsWith("https"))) {
            String cacheUrl = getSortUrl(url, params);
            Tips.i("[Get - Cache - Url] --> " + cacheUrl);
            // The cache file name is the Encrypts.MD5StrLower16 result for the sorted URL plus
            // ".async", so getCache, setCache and clearCache find the same file for equal inputs.
            File cacheFile = new File(CACHE_DIR, Encrypts.MD5StrLower16(cacheUrl) + ".async");
            if (cacheFile.exists() && cacheFile.length() > 0) {
                try {
                    String cacheText = Files.readTextFile(cacheFile);
                    if (cacheText != null && cacheText.length() > 0) {
                        Tips.i("[Get - Cache - Result] --> " + cacheText);
                        cacheResponse = new JSONObject(cacheText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return cacheResponse;
    }

    /**
     * Writes the JSON text to the same file getCache reads and returns what Files.writeTextFile
     * reports; cacheResponse must be non-null here because toString is called on it.
     */
    public boolean setCache(String url, RequestParams params, JSONObject cacheResponse) {
        boolean isCacheSuccess = false;
        if (url != null && url.length() > 0
                && params != null
                && (url.startsWith("http") || url.startsWith("https"))) {
            String cacheUrl = getSortUrl(url, params);
            Tips.i("[Set - Cache - Url] --> " + cacheUrl);
            File cacheFile = new File(CACHE_DIR, Encrypts.MD5StrLower16(cacheUrl) + ".async");
            isCacheSuccess = Files.writeTextFile(cacheFile, cacheResponse.toString());
        }

        return isCacheSuccess;
    }

    /**
     * Deletes the cache file for this URL and parameter set; returns false when the URL or params
     * are rejected, the file does not exist, or the delete fails.
     */
    public boolean clearCache(String url, RequestParams params) {
        boolean isClearSuccess = false;
        if (url != null && url.length() > 0
                && params != null
                && (url.startsWith("http") || url.startsWith("https"))) {
            String cacheUrl = getSortUrl(url, params);
            Tips.i("[Clear - Cache - Url] --> " + cacheUrl);
            File cacheFile = new File(CACHE_DIR, Encrypts.MD5StrLower16(cacheUrl) + ".async");
            if (cacheFile.exists()) {
                isClearSuccess = cacheFile.delete();
            }
        }

        return isClearSuccess;
    }

    /**
     * Returns null without any callback when the URL is null, empty or not starting with "http";
     * otherwise either starts the request and returns its handle, or reports no network at once
     * and returns null.
     */
    public RequestHandle get(final String url, RequestParams params, 
            boolean isCacheLocal, final boolean useDefaultFailureToast, final OnResponseListener onResponseListener) {
        RequestHandle requestHandle = null;
        if (url != null && url.length() > 0
                && (url.startsWith("http") || url.startsWith("https"))) {
            // With no active connection the request is never sent; the listener gets
            // onFailure(false, null) synchronously, before this method returns.
            if (hasNetwork(mContext)) {
                requestHandle = mAsyncHttpClient.get(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] responseBody) {
                        try {
                            if (responseBody != null) {
                                // The body is decoded as UTF-8 and parsed as a JSON object; a body
                                // that is not a JSON object throws and lands in the catch block
                                // below.
                                String result = new String(responseBody, "utf-8");
                                if (result.length() > 0) {
                                    Tips.i("[Get - Real - Result] --> " + result);
                                    JSONObject response = new JSONObject(result);
                                    // 返回--成功标识 --msg
                                    if (useDefaultFailureToast
                                            && url.startsWith("http://203.0.113.10:8080/zhongyi/")) {
                                        // Only for URLs under the fixed server prefix: a missing
                                        // or false "type" field counts as a failed call, and the
                                        // server's "msg" is shown, falling back to the system_busy
                                        // string.
                                        boolean isSuccess = response.optBoolean("type", false);
                                        if (!isSuccess) {
                                            Tips.showToast(mContext, response.optString("msg",
                                                    mContext.getString(R.string.system_busy)));
                                        }
                                    }
                                    // The listener still gets onSuccess even when "type" was
                                    // false, so callers must inspect the JSON themselves to tell
                                    // business success from failure.
                                    if (onResponseListener != null) {
                                        onResponseListener.onSuccess(false, response);
                                    }
                                } else {
                                    if (useDefaultFailureToast
                                            && url.startsWith("http://203.0.113.10:8080/zhongyi/")) {
                                        Tips.showToast(mContext, R.string.unknown);
                                    }
                                    if (onResponseListener != null) {
                                        onResponseListener.onSuccess(false, null);
                                    }
                                }
                            } else {
                                if (useDefaultFailureToast
                                        && url.startsWith("http://203.0.113.10:8080/zhongyi/")) {
                                    Tips.showToast(mContext, R.string.unknown);
                                }
                                if (onResponseListener != null) {
                                    onResponseListener.onSuccess(false, null);
                                }
                            }
                        } catch (Exception e) {
                            // Decoding or parsing errors are turned into onFailure(false, null);
                            // the isLocal flag is false here even though the HTTP call itself
                            // succeeded.
                            e.printStackTrace();
                            if (useDefaultFailureToast
                                    && url.startsWith("http://203.0.113.10:8080/zhongyi/")) {
                                Tips.showToast(mContext, R.string.unknown);
                            }
                            if (onResponseListener != null) {
                                onResponseListener.onFailure(false, null);
                            }
                        }
                    }

                    // Called by the client for HTTP errors or exhausted retries; this is the only
                    // path that reports isLocal as true.
                    @Override
                    public void onFailure(int status,
                            Header[] headers, byte[] responseBody, Throwable error) {
                        // Unlike the success paths, this toast does not check the server URL
                        // prefix and is shown for any URL when the flag is set.
                        if (useDefaultFailureToast) {
                            Tips.showToast(mContext, R.string.unknown);
                        }
                        if (onResponseListener != null) {
                            onResponseListener.onFailure(true, null);
                        }
                    }
                });
            } else {
                // The no-network toast also ignores the URL prefix; the flag alone decides it.
                if (useDefaultFailureToast) {
                    Tips.showToast(mContext, R.string.no_network);
                }
                if (onResponseListener != null) {
                    onResponseListener.onFailure(false, null);
                }
            }
        }

        return requestHandle;
    }

    /**
     * Post
     * 
     * @param url
     * @param params
     * @param useDefalutToast
     * @param onResponseListener
     */
    public RequestHandle post(final String url, RequestParams params, final boolean useDefalutToast, final OnResponseListener onResponseListener) {
        // Follows the same flow as get(), except that on the server prefix a toast with "msg" is
        // shown on both outcomes and the HTTP failure toast also requires the prefix.
        RequestHandle requestHandle = null;
        if (url != null && url.length() > 0
                && (url.startsWith("http") || url.startsWith("https"))) {
            // Logs the URL with the parameters appended only for tracing; the request itself sends
            // params through loopj's post.
            Tips.i("[Post - Url] --> " + url + "?" + params);
            if (hasNetwork(mContext)) {
                requestHandle = mAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] responseBody) {
                        try {
                            if (responseBody != null) {
                                String result = new String(responseBody, "utf-8");
                                if (result.length() > 0) {
                                    Tips.i("[Post - Real - Result] --> " + result);
                                    JSONObject response = new JSONObject(result);
                                    if (useDefalutToast
                                            && url.startsWith("http://203.0.113.10:8080/zhongyi/")) {
                                        // When "type" is true the server "msg" is shown with the
                                        // unknown string as fallback; when false, the fallback is
                                        // system_busy.
                                        boolean isSuccess = response.optBoolean("type", false);
                                        if (isSuccess) {
                                            Tips.showToast(mContext, response.optString("msg",
                                                    mContext.getString(R.string.unknown)));
                                        } else {
                                            Tips.showToast(mContext, response.optString("msg",
                                                    mContext.getString(R.string.system_busy)));
                                        }
                                    }
                                    // As in get(), onSuccess is called whenever the body parsed,
                                    // whatever the "type" field held.
                                    if (onResponseListener != null) {
                                        onResponseListener.onSuccess(false, response);
                                    }
                                } else {
                                    if (useDefalutToast
                                            && url.startsWith("http://203.0.113.10:8080/zhongyi/")) {
                                        Tips.showToast(mContext, R.string.unknown);
                                    }
                                    if (onResponseListener != null) {
                                        onResponseListener.onSuccess(false, null);
                                    }
                                }
                            } else {
                                if (useDefalutToast
                                        && url.startsWith("http://203.0.113.10:8080/zhongyi/")) {
                                    Tips.showToast(mContext, R.string.unknown);
                                }
                                if (onResponseListener != null) {
                                    onResponseListener.onSuccess(false, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (useDefalutToast
                                    && url.startsWith("http://203.0.113.10:8080/zhongyi/")) {
                                Tips.showToast(mContext, R.string.unknown);
                            }
                            if (onResponseListener != null) {
                                onResponseListener.onFailure(false, null);
                            }
                        }
                    }

                    // HTTP errors call onFailure(true, null); the toast appears only when the flag
                    // is set and the URL has the server prefix.
                    @Override
                    public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
                        if (useDefalutToast
                                && url.startsWith("http://203.0.113.10:8080/zhongyi/")) {
                            Tips.showToast(mContext, R.string.unknown);
                        }
                        if (onResponseListener != null) {
                            onResponseListener.onFailure(true, null);
                        }
                    }
                });
            } else {
                // Without a connection the listener gets onFailure(false, null) before this method
                // returns, and the returned handle is null.
                if (useDefalutToast) {
                    Tips.showToast(mContext, R.string.no_network);
                }
                if (onResponseListener != null) {
                    onResponseListener.onFailure(false, null);
                }
            }
        }

        return requestHandle;
    }

    /**
     * Download callbacks; onProgress receives both raw byte counts and a whole percentage computed
     * from them.
     */
    public static interface OnDownloadListener {
        public void onSuccess(File downloadFile);

        public void onFailure();

        public void onProgress(long bytesWritten, long totalSize, int progress);
    }

    /**
     * Fetches raw bytes with GET and writes them to the given file, or to a file under
     * Constant.PATH_FILE_SAVE named after the URL when file is null; returns null without starting
     * anything for a non-http URL.
     */
    public RequestHandle download(final String url,
            final File file, final boolean useDefalutToast, final OnDownloadListener downloadCallback) {
        RequestHandle requestHandle = null;
        if (url != null && url.length() > 0
                && (url.startsWith("http") || url.startsWith("https"))) {
            Tips.i("[Download - Url] --> " + url);
            // The ".*" pattern makes BinaryHttpResponseHandler accept a response of any content
            // type instead of rejecting unlisted types.
            requestHandle = mAsyncHttpClient.get(url, new BinaryHttpResponseHandler(
                    new String[] {".*"}) {

                @Override
                public void onSuccess(int status, Header[] headers, byte[] binaryData) {
                    boolean isWriteSuccess = false;
                    File writeFile = null;
                    // An empty or missing body leaves isWriteSuccess false, so it is reported as a
                    // failed download.
                    if (binaryData != null && binaryData.length > 0) {
                        if (file == null) {
                            String fileName = url.length() > 0 ? url.substring(url.lastIndexOf(File.separator) + 1, url.length()) : "unknow";
                            writeFile = new File(Constant.PATH_FILE_SAVE, fileName);
                            isWriteSuccess = Files.writeByteFile(binaryData, writeFile);
                        } else {
                            isWriteSuccess = Files.writeByteFile(binaryData, file);
                        }
                    }
                    // When no callback is supplied, neither success nor failure toasts are shown
                    // in this handler, even if the flag is set.
                    if (downloadCallback != null) {
                        if (isWriteSuccess) {
                            if (useDefalutToast) {
                                Tips.showToast(mContext, R.string.download_success);
                            }
                            // Passes back whichever file was actually written: the caller's file,
                            // or the one derived from the URL.
                            downloadCallback.onSuccess(file == null ? writeFile : file);
                        } else {
                            if (useDefalutToast) {
                                Tips.showToast(mContext, R.string.download_failure);
                            }
                            downloadCallback.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure(int status,
                        Header[] headers, byte[] binaryData, Throwable error) {
                    if (useDefalutToast) {
                        Tips.showToast(mContext, R.string.download_failure);
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onFailure();
                    }
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // The float multiplier avoids integer division; 512 of 2048 bytes gives 0.25 *
                    // 100 = 25.
                    int progress = (int) (1f * bytesWritten / totalSize * 100);
                    Tips.i(bytesWritten + " / " + totalSize);
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(bytesWritten, totalSize, progress);
                    }
                }

            });
        }

        return requestHandle;
    }

    /**
     * Returns null when the URL has no entry or when the soft reference has already been cleared
     * by the garbage collector.
     */
    public Bitmap getBitmapFromMemoryCache(String url) {
        Bitmap bitmap = null;
        if (mBitmapCache.containsKey(url)) {
            bitmap = mBitmapCache.get(url).get();
        }

        return bitmap;
    }

    /**
     * 图片下载监听
     */
    public static interface OnDownloadBitmapListener {
        /**
         * onSuccess may receive null when the downloaded bytes cannot be decoded as an image.
         */
        public void onSuccess(Bitmap downloadBitmap);

        public void onFailure();

        public void onProgress(long bytesWritten, long totalSize, int progress);
    }

    /**
     * Downloads an image with no URL checks, hands the decoded bitmap to the listener, then stores
     * it in the memory map and writes the raw bytes to the disk image folder.
     */
    public RequestHandle downloadBitmap(String url, final OnDownloadBitmapListener onDownloadBitmapListener) {
        RequestHandle requestHandle = mAsyncHttpClient.get(url, 
                new BinaryHttpResponseHandler(new String[] {".*"}) {

            @Override
            public void onSuccess(int status, Header[] headers, byte[] binaryData) {
                if (binaryData != null && binaryData.length > 0) {
                    // BitmapFactory returns null for bytes it cannot decode; that null is still
                    // passed to onSuccess and wrapped in the cache entry.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                    if (onDownloadBitmapListener != null) {
                        // The listener runs before the caches are updated, so it cannot rely on
                        // the memory map or disk file already holding this image.
                        onDownloadBitmapListener.onSuccess(bitmap);
                    }
                    // A repeated download of the same URL replaces the earlier soft reference.
                    mBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
                    // The disk name is the Encrypts.MD5StrLower16 result for the URL plus a suffix
                    // from Files.getFileStuffix, the same rule the set*Bitmap methods use to find
                    // the file later.
                    File file = new File(Constant.PATH_IMAGE_SAVE, Encrypts.MD5StrLower16(url) + "." + Files.getFileStuffix(url));
                    // Creates the parent folder and the empty file before writing the bytes into
                    // it.
                    Files.newFolder(new File(file.getParent()));
                    Files.newFile(file);
                    Files.writeByteFile(binaryData, file);
                } else {
                    if (onDownloadBitmapListener != null) {
                        onDownloadBitmapListener.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] binaryData, Throwable error) {
                if (onDownloadBitmapListener != null) {
                    onDownloadBitmapListener.onFailure();
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Same percentage rule as in download: bytesWritten over totalSize, times 100,
                // truncated to an int.
                int progress = (int) (1f * bytesWritten / totalSize * 100);
                Tips.i(bytesWritten + " / " + totalSize);
                if (onDownloadBitmapListener != null) {
                    onDownloadBitmapListener.onProgress(bytesWritten, totalSize, progress);
                }
            }

        });

        return requestHandle;
    }

    /**
     * Looks up the image in three tiers: the memory map, then the disk file, and only then the
     * network, showing the loading placeholder until the download ends.
     */
    public void setBitmap(final ImageView iv, String url) {
        if (url != null && url.length() > 0) {
            if (url.startsWith("http") || url.startsWith("https")) {
                if (iv != null) {
                    // A key whose soft reference was cleared falls through to the disk lookup
                    // instead of returning here.
                    if (mBitmapCache.containsKey(url)) {
                        Bitmap bitmap = getBitmapFromMemoryCache(url);
                        if (bitmap != null) {
                            iv.setImageBitmap(bitmap);
                            return;
                        }
                    }
                    // Must match the file name downloadBitmap writes, or disk hits would never be
                    // found.
                    File file = new File(Constant.PATH_IMAGE_SAVE, Encrypts.MD5StrLower16(url) + "." + Files.getFileStuffix(url));
                    if (file.exists() && file.length() > 0) {
                        // A disk hit is decoded but not put into the memory map, so each later
                        // call for this URL reads the file again until a download refills the map.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());  
                        iv.setImageBitmap(bitmap);
                    } else {
                    	// The placeholder is shown right away so the view does not keep an older
                    	// image while the download runs.
                    	iv.setImageResource(R.mipmap.loading_default);
                        downloadBitmap(url, new OnDownloadBitmapListener() {
                            @Override
                            public void onSuccess(Bitmap downloadBitmap) {
                                if (downloadBitmap != null) {
                                    iv.setImageBitmap(downloadBitmap);
                                }
                            }

                            @Override
                            public void onFailure() {
                                iv.setImageResource(R.mipmap.loading_default);
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize, int progress) {
                            }
                        });
                    }
                }
            } else {
            	// Non-http strings are not loaded at all here; the view just gets the placeholder.
            	iv.setImageResource(R.mipmap.loading_default);
            }
        } else {
        	iv.setImageResource(R.mipmap.loading_default);
        }
    }

    /**
     * Same three-tier lookup as setBitmap, but every bitmap shown, placeholders included, goes
     * through getRoundBitmap.
     */
    public void setRoundBitmap(final ImageView iv, String url) {
        if (url != null && url.length() > 0) {
            if (url.startsWith("http") || url.startsWith("https")) {
                if (iv != null) {
                    if (mBitmapCache.containsKey(url)) {
                        Bitmap bitmap = getBitmapFromMemoryCache(url);
                        if (bitmap != null) {
                            iv.setImageBitmap(getRoundBitmap(bitmap));
                            return;
                        }
                    }
                    File file = new File(Constant.PATH_IMAGE_SAVE, Encrypts.MD5StrLower16(url) + "." + Files.getFileStuffix(url));
                    if (file.exists() && file.length() > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        // A disk file that fails to decode falls back to the rounded user_default
                        // image rather than the loading placeholder.
                        iv.setImageBitmap(bitmap != null ? getRoundBitmap(bitmap) : getRoundBitmap(iv.getContext(), R.mipmap.user_default));
                    } else {
                        // The rounded loading placeholder shows during download; a failed download
                        // switches to the rounded user_default image.
                        iv.setImageBitmap(getRoundBitmap(iv.getContext(), R.mipmap.loading_default));
                        downloadBitmap(url, new OnDownloadBitmapListener() {
                            @Override
                            public void onSuccess(Bitmap downloadBitmap) {
                                if (downloadBitmap != null) {
                                    iv.setImageBitmap(getRoundBitmap(downloadBitmap));
                                }
                            }

                            @Override
                            public void onFailure() {
                                iv.setImageBitmap(getRoundBitmap(iv.getContext(), R.mipmap.user_default));
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize, int progress) {
                            }
                        });
                    }
                }
            } else {
            	iv.setImageBitmap(getRoundBitmap(iv.getContext(), R.mipmap.loading_default));
            }
        } else {
        	iv.setImageBitmap(getRoundBitmap(iv.getContext(), R.mipmap.loading_default));
        }
    }

    /**
     * Kept only as an alias that forwards to setHeadBitmap.
     */
    @Deprecated
    public void setHeadpic(final ImageView iv, String headpic) {
        setHeadBitmap(iv, headpic);
    }

    /**
     * Same three-tier lookup as setBitmap but with user_default as the placeholder and failure
     * image; a non-http string is treated as a local file path and decoded directly.
     */
    public void setHeadBitmap(final ImageView iv, final String headpic) {
        if (headpic != null && headpic.length() > 0) {
            if (headpic.startsWith("http") || headpic.startsWith("https")) {
                if (iv != null) {
                    if (mBitmapCache.containsKey(headpic)) {
                        Bitmap bitmap = getBitmapFromMemoryCache(headpic);
                        if (bitmap != null) {
                            iv.setImageBitmap(bitmap);
                            return;
                        }
                    }
                    File file = new File(Constant.PATH_IMAGE_SAVE, Encrypts.MD5StrLower16(headpic) + "." + Files.getFileStuffix(headpic));
                    if (file.exists() && file.length() > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        iv.setImageBitmap(bitmap);
                    } else {
                        iv.setImageResource(R.mipmap.user_default);
                        downloadBitmap(headpic, new OnDownloadBitmapListener() {
                            @Override
                            public void onSuccess(Bitmap downloadBitmap) {
                                if (downloadBitmap != null) {
                                    iv.setImageBitmap(downloadBitmap);
                                }
                            }

                            @Override
                            public void onFailure() {
                                iv.setImageResource(R.mipmap.user_default);
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize, int progress) {
                            }
                        });
                    }
                }
            } else {
                // Local-path branch: decodeFile returns null for a missing or unreadable file,
                // which leads to the default image.
                Bitmap bitmap = BitmapFactory.decodeFile(headpic);
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageResource(R.mipmap.user_default);
                }
            }
        } else {
        	iv.setImageResource(R.mipmap.user_default);
        }
    }

    /**
     * Rounded form of setHeadBitmap: remote URLs use the memory, disk and network tiers, local
     * paths are decoded directly, and every result or fallback is passed through getRoundBitmap.
     */
    public void setHeadRoundBitmap(final ImageView iv, String headpic) {
        if (headpic != null && headpic.length() > 0) {
            if (headpic.startsWith("http") || headpic.startsWith("https")) {
                if (iv != null) {
                    if (mBitmapCache.containsKey(headpic)) {
                        Bitmap bitmap = getBitmapFromMemoryCache(headpic);
                        if (bitmap != null) {
                            iv.setImageBitmap(getRoundBitmap(bitmap));
                            return;
                        }
                    }
                    File file = new File(Constant.PATH_IMAGE_SAVE, Encrypts.MD5StrLower16(headpic) + "." + Files.getFileStuffix(headpic));
                    if (file.exists() && file.length() > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        // An undecodable disk file falls back to the rounded user_default image.
                        iv.setImageBitmap(bitmap != null ? getRoundBitmap(bitmap) : getRoundBitmap(iv.getContext(), R.mipmap.user_default));
                    } else {
                        iv.setImageBitmap(getRoundBitmap(iv.getContext(), R.mipmap.user_default));
                        downloadBitmap(headpic, new OnDownloadBitmapListener() {
                            @Override
                            public void onSuccess(Bitmap downloadBitmap) {
                                if (downloadBitmap != null) {
                                    iv.setImageBitmap(getRoundBitmap(downloadBitmap));
                                }
                            }

                            @Override
                            public void onFailure() {
                                iv.setImageBitmap(getRoundBitmap(iv.getContext(), R.mipmap.user_default));
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize, int progress) {
                            }
                        });
                    }
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(headpic);
                if (bitmap != null) {
                    iv.setImageBitmap(getRoundBitmap(bitmap));
                } else {
                    iv.setImageBitmap(getRoundBitmap(iv.getContext(), R.mipmap.user_default));
                }
            }
        } else {
        	iv.setImageBitmap(getRoundBitmap(iv.getContext(), R.mipmap.user_default));
        }
    }

    /**
     * Kept only as an alias that forwards to setHeadRoundBitmap.
     */
    @Deprecated
    public void setRoundHeadpic(final ImageView iv, String headpic) {
        setHeadRoundBitmap(iv, headpic);
    }

    /**
     * Decodes a drawable resource and rounds it; the resource must decode to a bitmap, because
     * getRoundBitmap reads its width and height.
     */
    private Bitmap getRoundBitmap(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(
                context.getResources(), resId);
        return getRoundBitmap(bitmap);
    }

    /**
     * Draws a white rounded rectangle onto a transparent ARGB_8888 canvas the size of the source,
     * then draws the source with SRC_IN so only pixels inside that shape remain.
     */
    private Bitmap getRoundBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so everything outside the rounded shape
        // stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The radius is half the larger side, computed in int before widening; a 101x100 bitmap
        // gets 101 / 2 = 50, and a square bitmap becomes a circle.
        float roundPx = bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getWidth() / 2 : bitmap.getHeight() / 2;
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source pixels only where the white shape was drawn, using that shape's
        // alpha as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        
        return output;
    }

    /**
     * 获取网络状态
     * 
     * @return
     */
    public int getNetworkType() {
        // Stays 0 when there is no connectivity service, no active network, a mobile network with
        // empty extra info, or any type other than mobile or Wi-Fi.
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int nType = networkInfo.getType();
                // On mobile networks the APN name in extra info decides the value: "cmnet" in any
                // letter case gives CMNET, and any other non-empty name gives CMWAP.
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    String extraInfo = networkInfo.getExtraInfo();
                    if (extraInfo != null && extraInfo.length() > 0) {
                        if (extraInfo.toLowerCase().equals("cmnet")) {
                            netType = NETWORK_TYPE_CMNET;
                        } else {
                            netType = NETWORK_TYPE_CMWAP;
                        }
                    }
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = NETWORK_TYPE_WIFI;
                }
            }
        }

        return netType;
    }

    /**
     * 判断是否有网络
     * 
     * @param context
     * @return
     */
    public static boolean hasNetwork(Context context) {
        // Static, so it works before get(Context) has been called; it uses the context passed in,
        // not the stored one.
        boolean hasNetwork = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // A network that is still connecting counts as available, so a request may be sent
                // before the link is fully up.
                if (networkInfo.isConnectedOrConnecting()) {
                    hasNetwork = true;
                }
            }
        }

        return hasNetwork;
    }
}
