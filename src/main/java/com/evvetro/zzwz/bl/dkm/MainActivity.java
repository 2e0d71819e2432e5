/*
 * On creation, registers itself with AkSDK and then shows the floating icon. Afterward it forwards
 * resume, pause, destroy and configuration changes to FloatManager. init comes first so that
 * anything reading AkSDK's activity during showFloat gets this one.
 */
package com.evvetro.zzwz.bl.dkm;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.view.floatview.FloatManager;

/**
 * 宿主游戏的 Activity：初始化 SDK，显示浮标，并把生命周期转给浮标。
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AkSDK.getInstance().init(this);
		FloatManager.getInstance().showFloat(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FloatManager.getInstance().floatResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FloatManager.getInstance().floatPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FloatManager.getInstance().floatDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only for the configuration changes the manifest declares as handled.
		// Other changes recreate the activity and go through onDestroy and onCreate instead.
		FloatManager.getInstance().floatConfigurationChanged(newConfig);
	}
}
