/*
 * Converts dp to pixels by screen density, rounding: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package cc.sylerel.framework.util;

import android.content.Context;

public class CommonUtils {
	/**
	 * dp 转 px，四舍五入
	 */
	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
