/*
 * Lazily created singleton whose only state is the activity passed to init; getActivity returns
 * null until init has run.
 */
package cc.sylerel.openapi;

import android.app.Activity;

/**
 * SDK 入口：保存游戏的 Activity，游戏启动时先调用 init。
 */
public class AkSDK {
	private static AkSDK instance;

	private Activity mActivity;

	public static AkSDK getInstance() {
		if (instance == null) instance = new AkSDK();
		return instance;
	}

	/**
	 * 游戏主 Activity 创建时调用
	 */
	public void init(Activity activity) {
		// Holds a strong reference to the activity, and a later call replaces it.
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}
}
