/*
 * Keeps one floating icon model attached to the current activity and drives it from activity
 * lifecycle events. startFloatView builds a GameFloatModel over the activity's root view, stores
 * it in mStateCallbacks under key 0, and picks the icon name from the AK_NOMARKED config value.
 * showFloat creates that model on demand and switches it to the DEFAULT view. The resume, pause,
 * destroy and configuration methods reach the model only while cb is set, and closeFloat releases
 * it and clears cb. Public operations are skipped when SupportAndroidVersion returns false, and
 * exceptions are printed rather than thrown.
 */
package com.obbenex.sdk.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import cc.sylerel.framework.util.PlatformConfig;

public class FloatManager {
    private static FloatManager ourInstance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static FloatManager getInstance() {
        if (ourInstance == null) ourInstance = new FloatManager();
        return ourInstance;
    }

    /**
     * Models keyed by state; startFloatView only uses key 0 and removes the old entry first, so
     * there is at most one entry.
     */
    private SparseArray<StateCallback> mStateCallbacks = new SparseArray<StateCallback>();

    /**
     * Never changed in the shown code, so every model is built with state 0 and startFloatView
     * always returns 0.
     */
    private int mState = 0;

    private final Object obj = new Object();

    /**
     * When false, showFloat does nothing, so floatResume no longer re-shows the icon.
     */
    private boolean isShowFloat = true;// 浮窗显示
    GameFloatModel cb;// 浮窗数据

    private String mIcon = "";

    /**
     * Returns mState even when the context is not an Activity or creation fails, so the result
     * does not signal success.
     */
    public int startFloatView(Context context, boolean isDefaultPositon) {


        if (SupportAndroidVersion()) {
            try {
                if (context instanceof Activity) {
                    ((Activity) context).getIntent().putExtra("com.game.dkmsdk.state_mask", true);
                    byte state = 0;

                    Point mLastPosition = null;
                    // Unless a default position was requested, the old model's last position is
                    // kept so the new icon appears where the old one was; the old model is then
                    // released and removed before the new one is stored.
                    if (mStateCallbacks.get(state) != null) {
                        if (!isDefaultPositon) mLastPosition = ((IFloatModel) mStateCallbacks.get(state)).getLastPosition();
                        mStateCallbacks.get(state).onRelease();
                        mStateCallbacks.remove(state);
                    }
                    if (mLastPosition == null)
                        cb = new GameFloatModel((Activity) context, mState, ((Activity) context).getWindow().getDecorView().getRootView());
                    else
                        cb = new GameFloatModel((Activity) context, mState, ((Activity) context).getWindow().getDecorView().getRootView(), mLastPosition);
                    // Example: AK_NOMARKED "9130" gives dkm_icon9130, "true" gives dkm_icon2, and
                    // empty, "0" or any other value gives dkm_icon.
                    String noMarked = PlatformConfig.getInstance().getData("AK_NOMARKED", "");

                    switch (noMarked) {
                        case "":
                            getInstance().setFloatIcon("dkm_icon");
                            break;
                        case "0":
                            getInstance().setFloatIcon("dkm_icon");
                            break;
                        case "9130":
                            getInstance().setFloatIcon("dkm_icon9130");
                            break;
                        case "true":
                            getInstance().setFloatIcon("dkm_icon2");
                            break;
                        default:
                            getInstance().setFloatIcon("dkm_icon");
                    }

                    mStateCallbacks.append(state, cb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mState;
    }

    /**
     * 启动悬浮窗
     */
    public void startFloatViewService(Activity context) {
        startFloatView(context, true);
    }

    public void dissmiss() {
    }


    public void setFloatIcon(String icon) {
        mIcon = icon;
    }

    public String getFloatIcon() {
        return mIcon;
    }

    public void showFloat(Activity activity) {
        if (SupportAndroidVersion()) {
            try {
                if (isShowFloat) {
                    // Creates the model and keeps any previous position. If creation fails, cb
                    // stays null, and the next line throws a NullPointerException that the catch
                    // below prints.
                    if (cb == null) {
                        startFloatView(activity, false);
                        cb.switchFloatView(StateCallback.DEFAULT, true);

                    } else {
                        cb.switchFloatView(StateCallback.DEFAULT, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void closeFloat() {
        if (SupportAndroidVersion()) {
            try {
                // Only cb is cleared. The key-0 entry stays in mStateCallbacks, so the next
                // startFloatView reads its position and calls onRelease on it again before
                // replacing it.
                if (cb != null) {
                    cb.onRelease();
                    cb = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //保证每个activity生命周期可以正常回调浮标
    public void floatResume(Activity activity) {
        if (SupportAndroidVersion()) {
            try {
                // showFloat runs first, so the icon is switched to DEFAULT before the model gets
                // the resumed activity, unless setFloatClose hid it.
                if (cb != null) {
                    showFloat(activity);
                    cb.onResume(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void floatPause() {
        if (SupportAndroidVersion()) {
            try {
                if (cb != null) {
                    cb.onPause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void floatDestroy() {
        if (SupportAndroidVersion()) {
            try {
                if (cb != null) {
                    cb.onActivityDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void floatConfigurationChanged(Configuration newConfig) {
        if (SupportAndroidVersion()) {
            try {
                if (cb != null) {
                    cb.onConfigurationChanged(newConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void viewMenuDismiss() {
        if (SupportAndroidVersion()) {
        }
    }

    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * true lets showFloat display the icon and false suppresses it; an icon that is already shown
     * is not hidden here.
     */
    public void setFloatClose(boolean isShow) {
        isShowFloat = isShow;

    }

    public interface FloatMangetListener {
        void onFinished(int code, String msg);

    }

    private static FloatMangetListener mListener = null;

    public void setFloatViewListener(FloatMangetListener listener) {
        mListener = listener;

    }

    public FloatMangetListener getFloatViewListener() {
        return mListener;
    }

    /**
     * True from API 14 upward; on API 13 or below, every guarded method returns without effect.
     */
    public boolean SupportAndroidVersion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return false;
        else
            return true;
    }
}
