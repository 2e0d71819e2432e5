/*
 * Lifecycle callbacks for a floating-view model, covering configuration changes, release, user
 * state, pause, resume and activity destruction. It also defines the integer view states used when
 * switching the model's view.
 */
package com.obbenex.sdk.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public interface StateCallback {

    public void onConfigurationChanged(Configuration newConfig);

    public void onRelease();

    public void onUserStateChanged(Context context, int state);

    public void onActivityDestroy();

    public void onPause();

    public void onResume(Activity activity);

    int IDEL = -1;

    /**
     * FloatManager.showFloat passes this value to switchFloatView.
     */
    int DEFAULT = 0;

    int PAYMENT = 1;

    int GAMING = 2;

    int TRIAL = 3;
}
