/*
 * Collects request parameters into both a key-sorted TreeMap and an async-http RequestParams, and
 * commit() then signs them. Instances come only from getParams, which fixes the method, URL and
 * tag and always adds mobile_type and app_line. Callers chain put() calls and finish with
 * commit(). The signature is an MD5 of the method, the URL, the sorted key=value pairs and the
 * tag.
 */
package com.example.administrator.zhongyi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.example.administrator.zhongyi.common.Constant;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 用以解决参数排序的问题，对MD5加密也有一定应用
 */
public class Params {

	public static final String GET = "GET";
	public static final String POST = "POST";

	private SortedMap<String, Object> mSortedMap;
	private RequestParams mRequestParams;// 用以接受参数用
	private String mMethod;
	private String mUrl;// 地址
	private String mTag;

	/**
	 * 获取带有版本信息的参数列表
	 */

	public static Params getParams(Context context, String method, String url) {
		String version = Constant.VERSION_NAME_HEAD;
		if (context != null) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// A missing PackageInfo appends nothing; if the lookup throws, version stays just
				// the head constant.
				version += info == null ? "" : info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return new Params(method, url, "YINHE").put("mobile_type", Constant.MOBILE_TYPE).put("app_line", version);
	}

	private Params(String method, String url, String tag) {
		mMethod = method;
		mUrl = url;
		mTag = tag;
		// Keys iterate in String natural order, and a repeated key replaces its earlier value in
		// both collections.
		mSortedMap = new TreeMap<String, Object>();// 对传递的参数进行排序 TreeMap的put方法有排序的功能
		mRequestParams = new RequestParams();
		mRequestParams.setAutoCloseInputStreams(true);
	}

	public Params put(String key, Object value) {
		mSortedMap.put(key, value);
		mRequestParams.put(key, value);
		return this;
	}

	public Params put(String key, String value) {
		mSortedMap.put(key, value);
		mRequestParams.put(key, value);
		return this;
	}

	public Params put(String key, int value) {
		mSortedMap.put(key, value);
		mRequestParams.put(key, value);
		return this;
	}

	public Params put(String key, long value) {
		mSortedMap.put(key, value);
		mRequestParams.put(key, value);
		return this;
	}

	/**
	 * Files go only into the request params and not into the sorted map, so they are not part of
	 * the signature; a FileNotFoundException is only printed.
	 */
	public Params put(String key, File value) {
		try {
			mRequestParams.put(key, value);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return this;
	}

	public RequestParams commit() {
		String text = "";
		Set<Map.Entry<String, Object>> set = mSortedMap.entrySet();
		for (Map.Entry<String, Object> entry : set) {
			text = text + entry.getKey() + "=" + entry.getValue() + "&";
		}
		// The map is never empty, because getParams always adds two keys, so this just drops the
		// final '&'. Example: POST, url /x, pairs a=1 and b=2, tag YINHE give "POST/xa=1&b=2YINHE"
		// before hashing.
		text = text.substring(0, text.length() - 1);
		text += mTag;
		text = mMethod + mUrl + text;

		// 添加签名到请求参数中
		Tips.d("[MD5  sign] --> " + Encrypts.MD5StrLower32(text));
		mRequestParams.put("sign", Encrypts.MD5StrLower32(text));
		return mRequestParams;
	}

}
