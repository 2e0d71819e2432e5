/*
 * Builds SDK page URLs from the configured base address plus three URL-encoded query parameters.
 */
package cc.sylerel.framework.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * SDK 网页地址，AK_SDK_URL 来自渠道配置。
 */
public class dkmHttp {

	/**
	 * 打开 SDK 网页：page 为 website、gift、kefuonline、usercenter 等
	 */
	public static String SdkOpenUrl(String userId, String token, String page) {
		String baseUrl = PlatformConfig.getInstance().getData("AK_SDK_URL", "");
		// For example, page gift with user id "1 2" gives ?page=gift&user_id=1+2&token=… after the
		// base. An unset base leaves the URL starting with "?".
		return baseUrl + "?page=" + encode(page) + "&user_id=" + encode(userId) + "&token=" + encode(token);
	}

	private static String encode(String value) {
		try {
			// A null value makes URLEncoder throw NullPointerException. UTF-8 is always supported,
			// so the catch below never runs in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
