/*
 * Holds the request path shared by every API call: build ordered form parameters, post them to the
 * base address plus a path, then parse the JSON reply with fastjson.
 */
package com.soltavia.net;

import com.alibaba.fastjson.JSON;
import com.solmevia.http.HttpHelper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求与JSON解析的公共方法。Every request is synchronous, so call it off the UI thread.
 */
public class NetUtils {

	/**
	 * Parses json into cls with fastjson. Null, empty or malformed text gives null.
	 */
	public static <T> T parseJson(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds request parameters from alternating names and values, keeping their order.
	 */
	public static Map<String, String> buildParams(String... namesAndValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Stops before an unpaired trailing name, so ("a", "1", "b") gives {a=1}. A repeated name
		// keeps its first position but takes the later value.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return params;
	}

	/**
	 * Posts params to path under the server's base address and parses the JSON answer into cls.
	 * Returns null on any failure. An HTTP error status also goes to NetErrorHandler.
	 */
	public static <T> T post(String path, Map<String, String> params, Class<T> cls) {
		String url = SoltaviaApi.getBaseUrl() + path;
		try {
			String response = HttpHelper.getInstance().post(url, params);
			return parseJson(NetErrorHandler.decodeResponse(response), cls);
		} catch (HttpStatusException e) {
			NetErrorHandler.handleError(e);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
