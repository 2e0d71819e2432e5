package com.obbenex.sdk.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.sylerel.framework.util.ResourcesUtil;

import com.obbenex.sdk.view.floatview.widget.FloatContainer;
import com.obbenex.sdk.view.floatview.widget.GameFloatIcon;
import com.obbenex.sdk.view.floatview.widget.MenuLeft;
import com.obbenex.sdk.view.floatview.widget.MenuRight;

/**
 * The floating icon on one activity: a FloatContainer over the activity's root view holding a
 * GameFloatIcon. mFloatX/mFloatY are the icon's left and top inside that root view.
 */
public class GameFloatModel implements StateCallback, IFloatModel {

    /**
     * Static, so every model writes the same pair and the position outlives the model that set it.
     */
    public static int mFloatX;
    public static int mFloatY;

    private static IFloatModel sInstance;

    private final Activity mActivity;
    private final View mRootView;
    private final FloatContainer mContainer;
    private final GameFloatIcon mIcon;

    /**
     * Keeps the model the newest icon was built with; null only reads it.
     */
    public static IFloatModel getInstance(IFloatModel model) {
        if (model != null) sInstance = model;
        return sInstance;
    }

    public GameFloatModel(Activity activity, int floatFlag, View rootView) {
        // Default start is the left edge, one third down the screen. For example, a 2400 px high
        // screen gives y 800.
        this(activity, floatFlag, rootView,
                new Point(0, activity.getResources().getDisplayMetrics().heightPixels / 3));
    }

    public GameFloatModel(Activity activity, int floatFlag, View rootView, Point lastPosition) {
        mActivity = activity;
        mRootView = rootView;
        // The icon must be added to the container before setPosition. addFloatView gives it the
        // FrameLayout params that setPosition casts to.
        mContainer = new FloatContainer(activity, this);
        mIcon = new GameFloatIcon(activity, floatFlag, this);
        // The icon serves as the float view, the click listener and the layout listener.
        mContainer.addFloatView(mIcon, mIcon, mIcon);
        // Positioned before the container joins the root view, which must be a ViewGroup.
        setPosition(lastPosition.x, lastPosition.y);
        ((ViewGroup) rootView).addView(mContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setPosition(int x, int y) {
        mFloatX = x;
        mFloatY = y;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIcon.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        mIcon.setLayoutParams(lp);
    }

    @Override
    public Point getLastPosition() {
        return new Point(mFloatX, mFloatY);
    }

    /**
     * Keeps the whole icon inside the display frame: an x at or past the right edge docks it there.
     */
    @Override
    public void updateFloatViewXY(int x, int y) {
        Rect frame = getDisplayFrame();
        // Math.max is applied last, so x is 0 if the icon is wider than the frame. For example,
        // right 1080, icon width 120 and x 1100 give 960.
        setPosition(Math.max(0, Math.min(x, frame.right - mIcon.width())),
                Math.max(0, Math.min(y, frame.bottom - mIcon.height())));
    }

    @Override
    public Rect getDisplayFrame() {
        Rect frame = new Rect();
        // The visible frame leaves out the status bar, the navigation bar and an open keyboard.
        mRootView.getWindowVisibleDisplayFrame(frame);
        return frame;
    }

    /**
     * DEFAULT shows the icon with FloatManager's current image and closes the menus; GAMING (2)
     * opens the side menu beside the icon, on the side of the screen it stands on.
     */
    @Override
    public void switchFloatView(int state, boolean flag) {
        if (state == DEFAULT) {
            mContainer.setVisibility(View.VISIBLE);
            // A missing icon name gives resource id 0.
            mIcon.setImageResource(ResourcesUtil.getDrawableId(mActivity, FloatManager.getInstance().getFloatIcon()));
            mIcon.closeMenu();
        } else if (state == GAMING) {
            Rect frame = getDisplayFrame();
            // The menu opens on the side of the icon's centre. For example, right 1080, icon width
            // 120 and x 400 give centre 460, below 540, so the menu opens on the left.
            if (mFloatX + mIcon.width() / 2 < frame.right / 2) {
                // A null argument only reads the menu. One menu is built once and reused.
                MenuLeft menu = MenuLeft.getInstance(null);
                if (menu == null) menu = MenuLeft.getInstance(new MenuLeft(mActivity, null, mIcon, mContainer));
                // Opens just past the icon's right edge, level with its top.
                menu.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP, mFloatX + mIcon.width(), mFloatY);
            } else {
                MenuRight menu = MenuRight.getInstance(null);
                if (menu == null) menu = MenuRight.getInstance(new MenuRight(mActivity, null, mIcon, mContainer));
                // With RIGHT gravity, x counts from the right edge. For example, right 1080 and x
                // 900 give 180, putting the menu's right edge at the icon's left edge.
                menu.showAtLocation(mRootView, Gravity.RIGHT | Gravity.TOP, frame.right - mFloatX, mFloatY);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Menus are closed first, since the positions they were opened at no longer match the new
        // frame.
        mIcon.closeMenu();
        // The new frame is known after the next layout: the icon is then kept inside it.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                updateFloatViewXY(mFloatX, mFloatY);
            }
        });
    }

    @Override
    public void onRelease() {
        mIcon.closeMenu();
        // The parent is null after an earlier release, so releasing twice does nothing.
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if (parent != null) parent.removeView(mContainer);
    }

    @Override
    public void onUserStateChanged(Context context, int state) {
        // flag is not used on this path.
        switchFloatView(state, false);
    }

    @Override
    public void onActivityDestroy() {
        onRelease();
    }

    @Override
    public void onPause() {
        mIcon.closeMenu();
    }

    /**
     * Another activity of the game takes the icon onto its own window, where it was and with the
     * current image.
     */
    @Override
    public void onResume(Activity activity) {
        if (activity != mActivity) {
            FloatManager.getInstance().startFloatView(activity, false);
            FloatManager.getInstance().showFloat(activity);
            return;
        }
        // Keeps the layer above views the game added to the root after it.
        mContainer.bringToFront();
    }
}
