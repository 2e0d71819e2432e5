/*
 * Each method passes a resource type name to Resources.getIdentifier and looks only in the
 * context's own package.
 */
package cc.sylerel.framework.util;

import android.content.Context;

/**
 * 按名字在 context 所在的包里查找资源 id，找不到时为 0。
 */
public class ResourcesUtil {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewID(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	private static int getId(Context context, String name, String type) {
		// The lookup is by name at run time, so a resource that is renamed or missing is not
		// caught at compile time and yields 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
