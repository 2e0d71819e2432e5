/*
 * Writes debug messages to Logcat, all under one fixed tag.
 */
package cc.sylerel.framework.util;

import android.util.Log;

public class AKLogUtil {
	private static final String TAG = "AKSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
