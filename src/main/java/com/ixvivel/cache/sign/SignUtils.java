/*
 * Builds request signatures from the URL parameters of an HttpParams. Keys are sorted, only the
 * first value of each key is used, and the resulting string is passed to Md5Utils.getMD5. File
 * parameters are not part of either signature.
 */
package com.ixvivel.cache.sign;

import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class SignUtils {
	/**
	 * 第一种传参加密方式
	 */
	public static String getSignature(String mKey,String mKeySecret,HttpParams params) {
		// Builds key=value& for each sorted key and then appends mKey; e.g. {b=2, a=1} with key K
		// gives "a=1&b=2&K", which is hashed and lower-cased.
		Set<String> urlParams = params.urlParamsMap.keySet();
		String[] keys = new String[urlParams.size()];

		Iterator<String> it = urlParams.iterator();
		int len = 0;
		while (it.hasNext()) {
			keys[len++] = it.next();
		}
		Arrays.sort(keys);
		StringBuilder signBuilder = new StringBuilder();
		for (int i = 0; i < len; i++) {
			String value = params.urlParamsMap.get(keys[i]).get(0);
			signBuilder.append(keys[i]).append("=").append(value).append("&");
		}
		String signStr = signBuilder.append(mKey).toString();
		return Md5Utils.getMD5(signStr).toLowerCase();
	}

	/**
	 * 第二种传参加密方式
	 */
	public static String getSignatureWithSecret(String mKey,String mKeySecret,HttpParams params) {
		Set<String> urlParams = params.urlParamsMap.keySet();
		String[] keys = new String[urlParams.size()];

		Iterator<String> it = urlParams.iterator();
		int len = 0;
		while (it.hasNext()) {
			keys[len++] = it.next();
		}
		Arrays.sort(keys);
		StringBuilder signBuilder = new StringBuilder();
		// Starts with mKey, joins each key and value with no separators while skipping empty ones,
		// and ends with mKeySecret; e.g. {b=2, a=1, c=} with key K and secret S gives "Ka1b2S",
		// which is hashed and upper-cased.
		signBuilder.append(mKey);
		for (int i = 0; i < len; i++) {
			String value = params.urlParamsMap.get(keys[i]).get(0);
			if(!TextUtils.isEmpty(keys[i])&&!TextUtils.isEmpty(value)) {
				signBuilder.append(keys[i]).append(value);
			}
		}
		String signStr = signBuilder.append(mKeySecret).toString();

		return Md5Utils.getMD5(signStr).toUpperCase();
	}


}
