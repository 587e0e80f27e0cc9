package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.AppParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务端地址: 图片和第三方登录页
 */
public class ZhiyueUrl {
	static String baseUrl = AppParams.SERVER_URL;

	/**
	 * Changes the host for every URL built after this call, including image URLs.
	 */
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static String genImageUrl(String imageId, int width, int height) {
		return baseUrl + "/img/" + encode(imageId) + "?w=" + width + "&h=" + height;
	}

	public static String getSnsLoginUrl(String tag, String appId, String deviceId) {
		return baseUrl + "/sns/login?tag=" + encode(tag) + "&appId=" + encode(appId) + "&deviceId="
				+ encode(deviceId);
	}

	/**
	 * A null value becomes an empty parameter, and spaces encode as '+'.
	 */
	static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
