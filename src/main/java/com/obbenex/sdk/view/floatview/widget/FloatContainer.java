/*
 * Each touch on the float view records where the finger went down and where the model last placed
 * the view. Later moves add the finger's offset from that start to that position. The layout
 * listener is given the float view's bounds after every layout pass. addFloatView is meant to be
 * called once, since it replaces the stored view and listener.
 */
package com.obbenex.sdk.view.floatview.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.obbenex.sdk.view.floatview.IFloatModel;

/**
 * Full-size layer over the game's root view that hosts one float view. Touches outside the float
 * view fall through to the game. Every touch on the float view goes to the click listener with
 * screen coordinates; a move past the touch slop drags the view through the model.
 */
public class FloatContainer extends FrameLayout {

    /**
     * Provides the view itself and the size used for its layout params.
     */
    public interface FloatView<T extends View> {
        int width();

        int height();

        T instance();
    }

    public interface OnFloatViewClickListener {
        /**
         * isFormLong receives the drag flag, so listeners can tell a tap from a drag.
         */
        void onFloatViewClicked(int action, boolean isFormLong, float downX, float downY, float x, float y);
    }

    public interface OnFloatViewLayoutListener {
        void onFloatViewLayout(boolean changed, int l, int t, int r, int b);
    }

    private final IFloatModel mModel;
    private final int mTouchSlop;
    private View mView;
    private OnFloatViewLayoutListener mLayoutListener;

    private float mDownX;
    private float mDownY;
    /**
     * The model's position when the finger went down. Each move is measured from this fixed start,
     * so small rounding losses do not build up.
     */
    private Point mDownPosition;
    private boolean mDragging;

    public FloatContainer(Context context, IFloatModel model) {
        super(context);
        mModel = model;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addFloatView(FloatView<?> floatView, final OnFloatViewClickListener clickListener,
                             OnFloatViewLayoutListener layoutListener) {
        mLayoutListener = layoutListener;
        mView = floatView.instance();
        // Placed at the top-left corner, so the position comes only from the margins the model
        // sets.
        addView(mView, new LayoutParams(floatView.width(), floatView.height(), Gravity.LEFT | Gravity.TOP));
        mView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are measured from the screen, so they stay steady while the view
                // moves under the finger.
                float x = event.getRawX();
                float y = event.getRawY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = x;
                        mDownY = y;
                        mDownPosition = mModel.getLastPosition();
                        mDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag starts once the finger is farther than the slop from the down
                        // point, and stays on until the next down. With a slop of 24, moving 18
                        // across and 24 down gives a distance of 30, which starts it.
                        if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                            mDragging = true;
                        }
                        if (mDragging) {
                            // For example, down at (100,200) with the view at (0,300) and the
                            // finger now at (150,260) asks the model for (50,360).
                            mModel.updateFloatViewXY(mDownPosition.x + (int) (x - mDownX),
                                    mDownPosition.y + (int) (y - mDownY));
                        }
                        break;
                }
                // Reported for every action, including up and cancel. Returning true keeps the
                // whole gesture on this view.
                clickListener.onFloatViewClicked(event.getActionMasked(), mDragging, mDownX, mDownY, x, y);
                return true;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super has placed the child, so the reported bounds are the current ones.
        if (mView != null) {
            mLayoutListener.onFloatViewLayout(changed, mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
        }
    }
}
