/*
 * A square floating icon that, on release, picks the left or right screen edge from the release X.
 * It either glides to that edge 8 pixels per timer tick or, if it is already there, waits and then
 * slides most of its width off the edge while switching to a "hide" drawable. Touches arrive
 * through onFloatViewClicked, which sends releases into startTranslationAnimation. That method
 * posts the edge slide or starts RunToSide, whose last tick calls it again to post the slide.
 * Position lives in the IFloatModel via updateFloatViewXY and is read back from
 * GameFloatModel.mFloatX and mFloatY, while toRightSide, clickCount and the two animators are
 * shared by these methods. When mFloatFlag is 1, a second animator grows or shrinks a point near a
 * top corner.
 */
package com.obbenex.sdk.view.floatview.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import cc.sylerel.framework.util.CommonUtils;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.view.floatview.FloatManager;
import com.obbenex.sdk.view.floatview.GameFloatModel;
import com.obbenex.sdk.view.floatview.IFloatModel;
import com.obbenex.sdk.view.floatview.StateCallback;

import java.util.Timer;
import java.util.TimerTask;

public class GameFloatIcon extends ImageView implements FloatContainer.FloatView<GameFloatIcon>,
        FloatContainer.OnFloatViewClickListener,
        FloatContainer.OnFloatViewLayoutListener {
    public static final String TAG = "GameFloatIcon";

    /**
     * Property names for the two animators; the update listeners read each value back under the
     * same name with getAnimatedValue.
     */
    private static final String OUTCROP = "outcrop";
    private static final String SCALE = "scale";

    /**
     * Start and end of the scale animator; the listeners turn them into mPointScale going from 1
     * to 0 when hiding the point and from 0 to 1 when showing it.
     */
    private static final float PERCENT_SCALE_IN_START = 1.0f;
    private static final float PERCENT_SCALE_IN_END = 0.0f;
    private static final float PERCENT_OUTCROP_IN_START = 0.0f;
    /**
     * The edge slide moves the icon by this fraction of width(): with a 48dp icon at 3x density
     * (144 px), the end translation is 0.7 × 144 ≈ 101 px past the edge.
     */
    private static final float PERCENT_OUTCROP_IN_END = 0.7f;

    /**
     * Milliseconds: the delay before the edge slide starts, the slide length and the point scale
     * length.
     */
    public static final int BEFORE_OUTCROP_DURATION = 3000;
    public static final int OUTCROP_DURATION = 700;
    public static final int SCALE_DURATION = 100;


    private ObjectAnimator mOutCropAnimator;
    private ObjectAnimator mScaleAnimator;

    /**
     * Current scale of the corner point, from 0 to 1, set by the animator listeners and used by
     * onDraw as its scale factor.
     */
    private float mPointScale;

    private int mWidth;
    private int mHeight;
    /**
     * When 1, press and release animate the corner point and a tap never calls switchFloatView;
     * any other value lets a tap switch the float view.
     */
    private int mFloatFlag;

    private IFloatModel mModel;

    /**
     * Set from isFormLong on every touch callback; isShowAnimation returns false while it is true.
     */
    private boolean mLongclick = false;

    /**
     * Edge the icon goes to, chosen by startTranslationAnimation and read by both listeners,
     * RunToSide and onDraw.
     */
    private boolean toRightSide = false;

    /**
     * Set by startScaleAnimation before the scale animator starts, so the listener knows whether
     * to shrink or grow the point.
     */
    private boolean hidePoint = false;

    /*屏幕横向监听，朝左或右自动移动*/
    public Timer mTimer;
    /**
     * Remaining 8-pixel steps of the glide in RunToSide.
     */
    volatile int timeValue = 2;

    Matrix mMatrix;
    /*延时启动边缘隐藏动画*/
    private final Runnable startOutCropAnim = new Runnable() {
        @Override
        public void run() {
            // Kept as one field so startTranslationAnimation can remove a pending start with
            // removeCallbacks before posting a new one.
            mOutCropAnimator.start();
        }
    };

    /**
     * Counts releases that ended in an edge snap. isShowAnimation treats any value above zero as a
     * settled icon, so the next tap switches the view instead of snapping again.
     */
    private int clickCount = 0;

    /**
     * Holds the toRight argument of the last showing call to startScaleAnimation; ACTION_DOWN
     * passes it back when hiding the point.
     */
    private boolean lastShowSideIsLeft = false;

    /**
     * Pixel sizes fixed at construction: the point's padding from the top and side edges, and its
     * diameter, whose center is the scale pivot in onDraw.
     */
    private final int POINT_PADDING;
    private final int POINT_SIZE;

    public GameFloatIcon(Context context) {
        this(context, null);
    }

    public GameFloatIcon(Context context, int floatFlag) {
        this(context, null);
        mFloatFlag = floatFlag;
    }

    public GameFloatIcon(Context context, int floatFlag, IFloatModel model) {
        this(context, null);
        mFloatFlag = floatFlag;
        mModel = model;
        GameFloatModel.getInstance(model);
    }

    public GameFloatIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameFloatIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,
                CommonUtils.dip2px(context, 48),
                CommonUtils.dip2px(context, 48));
    }
    @SuppressLint("NewApi")
    public GameFloatIcon(Context context, AttributeSet attrs, int defStyleAttr, int width, int height) {
        super(context, attrs, defStyleAttr);

        POINT_PADDING = CommonUtils.dip2px(context, 6);
        POINT_SIZE = CommonUtils.dip2px(context, 10);

        // Size fields are set before setFloatImageMatrix and makeParams because both read mWidth
        // and mHeight. initAnimatorObj must run before any touch, since every handler uses the
        // animators.
        mWidth = CommonUtils.dip2px(context, 48);
        mHeight = CommonUtils.dip2px(context, 48);

        setFloatImageMatrix();
        setLayoutParams(makeParams());
        initAnimatorObj();
        mMatrix = new Matrix();
    }

    /**
     * 初始化边缘动画
     */
    public void initAnimatorObj() {

        // Animates a float under OUTCROP from 0 to 0.7; the listener turns each value into
        // translationX.
        mOutCropAnimator = ObjectAnimator.ofFloat(this, OUTCROP,
                PERCENT_OUTCROP_IN_START, PERCENT_OUTCROP_IN_END);
        mOutCropAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null) {
                    Object outcrop = animation.getAnimatedValue(OUTCROP);
                    if (outcrop != null) {
                        if (toRightSide) {
                            // The model position is pinned against the right edge of the display
                            // frame before the view is shifted, so the slide starts from the edge
                            // and not from wherever the icon was dropped.
                            mModel.updateFloatViewXY(mModel.getDisplayFrame().right - width(), GameFloatModel.mFloatY);

                            // Moves right by outcrop × width(): at the end value 0.7 with width
                            // 144 px, about 101 px of the icon lies past the right edge.
                            setTranslationX((float) outcrop * width());

                            // The duration is 700, so 700 <= outcrop × 1000 holds only once
                            // outcrop reaches 0.7, its end value; the hide drawable is swapped in
                            // on that last frame.
                            if (mOutCropAnimator.getDuration() <= (float) outcrop * 1000) {
                                // The AK_NOMARKED config value picks the drawable name: "true" and
                                // "9130" each have their own variant, and an empty string, "0" or
                                // any other value falls back to the plain one.
                                switch (PlatformConfig.getInstance().getData("AK_NOMARKED", "")) {
                                    case "":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                    case "0":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                    case "true":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide2");
                                        break;
                                    case "9130":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide9130");
                                        break;
                                    default:
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                }
                                // The drawable is looked up through the activity by the name just
                                // stored in FloatManager; the overridden setImageResource then
                                // re-fits it with setFloatImageMatrix.
                                setImageResource(ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), FloatManager.getInstance().getFloatIcon()));
                            }
                        } else {
                            // On the left edge the model X is pinned to 0 before the negative
                            // translation is applied.
                            mModel.updateFloatViewXY(0, GameFloatModel.mFloatY);

                            // A negative translation pushes the icon out past the left edge by the
                            // same fraction of width().
                            setTranslationX(- (float) outcrop * width());

                            if (mOutCropAnimator.getDuration() <= (float) outcrop * 1000) {
                                switch (PlatformConfig.getInstance().getData("AK_NOMARKED", "")) {
                                    case "":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                    case "0":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                    case "true":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide2");
                                        break;
                                    case "9130":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide9130");
                                        break;
                                    default:
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                }
                                setImageResource(ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), FloatManager.getInstance().getFloatIcon()));
                            }
                        }

                        // Both side menus are dropped on every frame, so no menu stays open while
                        // the icon slides.
                        closeMenu();

                        invalidate();
                    }
                    Object scale = animation.getAnimatedValue(SCALE);
                    if (scale != null) {
                        if (hidePoint) {
                            // Worked values: with scale running from 1 to 0, hiding gives
                            // mPointScale = 0 + scale (1 down to 0) and showing gives 1 − scale (0
                            // up to 1).
                            mPointScale = PERCENT_SCALE_IN_END + (float) scale;
                        } else {
                            mPointScale = PERCENT_SCALE_IN_START - (float) scale;
                        }

                        invalidate();
                    }
                }
            }
        });
        // AnticipateInterpolator with tension 1 gives fractions below 0 during the first half.
        // Outcrop therefore dips to about −0.026 near t = 1/3, so the icon first pulls slightly
        // inward before sliding out.
        mOutCropAnimator.setInterpolator(new AnticipateInterpolator(1f));
        mOutCropAnimator.setDuration(OUTCROP_DURATION);

        // Animates SCALE from 1 to 0. Its listener repeats the edge logic without the model update
        // and sets mPointScale from the SCALE value.
        mScaleAnimator = ObjectAnimator.ofFloat(this, SCALE,
                PERCENT_SCALE_IN_START, PERCENT_SCALE_IN_END);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null) {
                    Object outcrop = animation.getAnimatedValue(OUTCROP);
                    if (outcrop != null) {
                        if (toRightSide) {

                            setTranslationX((float) outcrop * width());

                            if (mOutCropAnimator.getDuration() <= (float) outcrop * 1000) {
                                switch (PlatformConfig.getInstance().getData("AK_NOMARKED", "")) {
                                    case "":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                    case "0":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                    case "true":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide2");
                                        break;
                                    case "9130":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide9130");
                                        break;
                                    default:
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                }
                                setImageResource(ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), FloatManager.getInstance().getFloatIcon()));
                            }
                        } else {
                            setTranslationX(-(float) outcrop * width());

                            if (mOutCropAnimator.getDuration() <= (float) outcrop * 1000) {
                                switch (PlatformConfig.getInstance().getData("AK_NOMARKED", "")) {
                                    case "":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                    case "0":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                    case "true":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide2");
                                        break;
                                    case "9130":
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide9130");
                                        break;
                                    default:
                                        FloatManager.getInstance().setFloatIcon("dkm_float_hide");
                                        break;
                                }
                                setImageResource(ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), FloatManager.getInstance().getFloatIcon()));
                            }
                        }

                        closeMenu();

                        invalidate();
                    }
                    Object scale = animation.getAnimatedValue(SCALE);
                    if (scale != null) {
                        if (hidePoint) {
                            mPointScale = PERCENT_SCALE_IN_END + (float) scale;
                        } else {
                            mPointScale = PERCENT_SCALE_IN_START - (float) scale;
                        }

                        invalidate();
                    }
                }
            }
        });
        // BounceInterpolator makes the point's size settle with a bounce within the 100 ms
        // duration.
        mScaleAnimator.setInterpolator(new BounceInterpolator());
        mScaleAnimator.setDuration(SCALE_DURATION);
    }

    /**
     * 自动隐藏浮标
     */
    public void RunToSide() {
        /*
         * 到目标边缘的距离，每次移动8像素
         * */
        final int runLen;
        if (toRightSide) {
            // Distance in pixels from the icon's current X to its resting X against the right
            // edge; for example, right 1080, X 700 and width 144 give 236.
            runLen = mModel.getDisplayFrame().right - GameFloatModel.mFloatX - width();
        } else {
            // On the left the distance is the current X itself.
            runLen = GameFloatModel.mFloatX;
        }

        // The timer thread only counts down. Every position update is posted to the UI thread,
        // because views and the model must be touched there. A glide still running is stopped.
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        // Whole 8-pixel steps only: 236 / 8 = 29, and the leftover 4 px is covered by the snap on
        // the final tick.
        timeValue = runLen / 8;

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // timeValue is written on the timer thread and read on the UI thread.
                --timeValue;
                AkSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the left each tick places X at timeValue × 8. From X 100, timeValue
                        // starts at 12, the first tick sets X to 88, and 0 is reached on the
                        // twelfth tick.
                        if (timeValue >= 0) {
                            if (toRightSide) {
                                // On the right, X is the resting position minus the steps still
                                // left, so it approaches right − width() from the left.
                                mModel.updateFloatViewXY(mModel.getDisplayFrame().right - (timeValue * 8) - width(), GameFloatModel.mFloatY);
                            } else {
                                mModel.updateFloatViewXY(timeValue * 8, GameFloatModel.mFloatY);
                            }
                        } else {
                            if (mTimer != null) {
                                mTimer.cancel();
                                mTimer = null;
                            }

                            if (toRightSide) {
                                mModel.updateFloatViewXY(mModel.getDisplayFrame().right - width(), GameFloatModel.mFloatY);
                            } else {
                                mModel.updateFloatViewXY(0, GameFloatModel.mFloatY);
                            }

                            startTranslationAnimation(GameFloatModel.mFloatX);
                        }
                        invalidate();
                    }
                });
            }
        };
        // The first tick comes after 200 ms, then one every 20 ms. At 8 px per tick that is 400 px
        // per second, so the 236 px example needs 30 ticks and ends at about 200 + 29 × 20 = 780
        // ms.
        mTimer.schedule(task, 200, 20);
    }

    /**
     * Every position update goes through this model; while it is null, startTranslationAnimation
     * picks no side and starts nothing.
     */
    public void setModel(IFloatModel model) {
        mModel = model;
    }

    public IFloatModel getModel() {
        return mModel;
    }

    /**
     * Only stores the value; makeParams, setFloatImageMatrix and the edge math read it on their
     * next use, and layout params already applied stay unchanged.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getFloatFlag() {
        return mFloatFlag;
    }

    public void setFloatFlag(int floatFlag) {
        mFloatFlag = floatFlag;
    }

    /**
     * Built from mWidth and mHeight, which are 48dp square after construction.
     */
    public ViewGroup.LayoutParams makeParams() {
        return new ViewGroup.LayoutParams(mWidth, mHeight);
    }

    /**
     * The logical icon size from mWidth, not the measured width; all edge and glide math uses it.
     */
    @Override
    public int width() {
        return mWidth;
    }

    @Override
    public int height() {
        return mHeight;
    }

    /**
     * Every new image, including icon swaps from the listeners and touch handlers, is re-fitted to
     * the icon box.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setFloatImageMatrix();
    }

    /**
     * Fits the drawable into mWidth × mHeight without enlarging it, and centers it.
     */
    private void setFloatImageMatrix() {
        Drawable img = getDrawable();
        // With no drawable nothing changes, so the constructor's call has no effect unless a
        // drawable is already set.
        if (img != null) {
            setScaleType(ImageView.ScaleType.MATRIX);
            int dwidth = img.getIntrinsicWidth();
            int dheight = img.getIntrinsicHeight();

            float scale;
            int dx = 0, dy = 0;

            // Images that already fit keep scale 1; larger ones shrink by the tighter ratio, e.g.
            // 192 × 96 into 144 × 144 gives min(0.75, 1.5) = 0.75.
            if (dwidth <= mWidth && dheight <= mHeight) {
                scale = 1.0f;
            } else {

                scale = Math.min((float) mWidth / (float) dwidth,
                        (float) mHeight / (float) dheight);
            }
            // Centering offsets are rounded to the nearest pixel: that image scales to 144 × 72,
            // so dx = 0 and dy = (144 − 72) × 0.5 + 0.5 = 36.5, truncated to 36.
            dx = (int) ((mWidth - dwidth * scale) * 0.5f + 0.5f);
            dy = (int) ((mHeight - dheight * scale) * 0.5f + 0.5f);
            Matrix matrix = getImageMatrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }
    }


    @Override
    public void onFloatViewClicked(int state, boolean isFormLong,
                                   float downX, float downY, float x, float y) {
        // Every touch state first restores the normal, unhidden icon, chosen from AK_NOMARKED the
        // same way as in the edge listener.
        switch (PlatformConfig.getInstance().getData("AK_NOMARKED", "")) {
            case "":
                FloatManager.getInstance().setFloatIcon("dkm_icon");
                break;
            case "0":
                FloatManager.getInstance().setFloatIcon("dkm_icon");
                break;
            case "true":
                FloatManager.getInstance().setFloatIcon("dkm_icon2");
                break;
            case "9130":
                FloatManager.getInstance().setFloatIcon("dkm_icon9130");
                break;
            default:
                FloatManager.getInstance().setFloatIcon("dkm_icon");
                break;
        }
        setImageResource(ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), FloatManager.getInstance().getFloatIcon()));
        mLongclick = isFormLong;

        switch (state) {
            case MotionEvent.ACTION_DOWN:
                closeMenu();
                // A non-zero translation means the icon is partly hidden. The press resets
                // clickCount, plays the slide backwards and clears the offset, so the icon is
                // fully on screen.
                if (getTranslationX() != 0) {
                    clickCount = 0;
                    mOutCropAnimator.reverse();
                    setTranslationX(0);
                }
                setPressed(true);

                // With flag 1, pressing shrinks the point, using the side kept from the last show.
                if (1 == mFloatFlag) {
                    startScaleAnimation(lastShowSideIsLeft, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The non-short-circuit & makes startTranslationAnimation run on every release, so
                // the side is always re-picked from x. For example, a first release near an edge
                // returns true with clickCount 0, making clickCount 1. A tap before the icon hides
                // then makes isShowAnimation true, so the method returns early and the else branch
                // switches the view.
                if ((clickCount <= 0) & startTranslationAnimation(x)) {
                    if (1 == mFloatFlag) {
                        startScaleAnimation(toRightSide, false);
                    }
                    clickCount++;
                } else {
                    if (1 == mFloatFlag) {
                        startScaleAnimation(toRightSide, false);
                    }

                    // A long press only clears the count, so the next release snaps again instead
                    // of switching.
                    if (isFormLong) {
                        clickCount = 0;
                    } else if (1 != mFloatFlag) {
                        if (mModel != null) {
                            mModel.switchFloatView(StateCallback.GAMING, false);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging stops a running slide and puts the icon back on screen.
                if (mOutCropAnimator.isRunning()) {
                    mOutCropAnimator.cancel();
                    setTranslationX(0);
                }
                closeMenu();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel falls through into default, which does nothing more.
                if (1 == mFloatFlag) {
                    startScaleAnimation(toRightSide, false);
                }
            default:
                break;
        }
    }

    @Override
    public void onFloatViewLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public GameFloatIcon instance() {
        return this;
    }

    /**
     * Destroys both side menus through their static DestoryInstance methods; it is called on
     * press, on drag and on every slide frame.
     */
    public void closeMenu() {
        MenuLeft.DestoryInstance();
        MenuRight.DestoryInstance();
    }

    /**
     * True once a release has snapped the icon, outside a long press, when the flag is not 1 and a
     * model is set. In that case startTranslationAnimation returns before scheduling any hide or
     * glide.
     */
    public boolean isShowAnimation() {
        return clickCount > 0 && !mLongclick && 1 != mFloatFlag && mModel != null;
    }


    /**
     * 边缘动画执行
     */
    public boolean startTranslationAnimation(float x) {
        switch (PlatformConfig.getInstance().getData("AK_NOMARKED", "")) {
            case "":
                FloatManager.getInstance().setFloatIcon("dkm_icon");
                break;
            case "0":
                FloatManager.getInstance().setFloatIcon("dkm_icon");
                break;
            case "true":
                FloatManager.getInstance().setFloatIcon("dkm_icon2");
                break;
            case "9130":
                FloatManager.getInstance().setFloatIcon("dkm_icon9130");
                break;
            default:
                FloatManager.getInstance().setFloatIcon("dkm_icon");
                break;
        }
        setImageResource(ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), FloatManager.getInstance().getFloatIcon()));

        boolean doAnimation = false;

        // Any running or pending slide is dropped and the offset is cleared first, so only the
        // latest release schedules a hide.
        if (mOutCropAnimator.isRunning()) {
            mOutCropAnimator.cancel();
        }
        removeCallbacks(startOutCropAnim);

        setTranslationX(0);
        if (mModel != null) {

            // The checks run in order. With display right 1080 and width 144: x ≤ 144 snaps left,
            // x ≥ 936 snaps right, 144 < x < 540 glides left, 540 < x < 936 glides right, and
            // exactly 540 returns false with no animation.
            if (width() >= x) {
                toRightSide = false;

                doAnimation = true;
                // The pending hide was removed above, so this early return leaves the icon shown
                // with no slide scheduled.
                if (isShowAnimation()) {
                    return doAnimation;
                }

                // Already at an edge: the slide starts after 3000 ms unless a later touch removes
                // it.
                postDelayed(startOutCropAnim, BEFORE_OUTCROP_DURATION);
            } else if (mModel.getDisplayFrame().right - width() <= x) {
                toRightSide = true;

                doAnimation = true;
                if (isShowAnimation()) {
                    return doAnimation;
                }

                postDelayed(startOutCropAnim, BEFORE_OUTCROP_DURATION);
            } else if ((mModel.getDisplayFrame().right / 2) > x) {
                toRightSide = false;

                doAnimation = true;
                if (isShowAnimation()) {
                    return doAnimation;
                }
                // Away from an edge the glide runs first; its last tick calls back here with the
                // edge X to post the slide.
                RunToSide();
            } else if ((mModel.getDisplayFrame().right / 2) < x) {
                toRightSide = true;

                doAnimation = true;
                if (isShowAnimation()) {
                    return doAnimation;
                }
                RunToSide();
            } else {
                toRightSide = false;
            }
        } else {
            // Without a model no side or animation is picked, so false is returned.
            toRightSide = false;
        }
        return doAnimation;
    }

    public void startScaleAnimation(boolean toRight, boolean isHide) {
        // The animator restarts from its start value. hidePoint must be set before start so the
        // first frame reads the right direction.
        if (mScaleAnimator.isRunning()) {
            mScaleAnimator.cancel();
        }
        hidePoint = isHide;
        if (!isHide) {
            // Only a showing call updates the side remembered for the next press.
            lastShowSideIsLeft = toRight;
        }
        mScaleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Builds a matrix from the view's translation and scales it by mPointScale around the
        // point's center. With a 10dp point and 6dp padding at 3x density, that center is 15 + 18
        // = 33 px from the top. It is 33 px from the left when toRightSide is set, and width() −
        // 33 otherwise.
        final int state = canvas.save();

        mMatrix.reset();
        mMatrix.setTranslate(getTranslationX(), getTranslationY());
        if (toRightSide) {
            mMatrix.postScale(mPointScale, mPointScale, (float) (POINT_SIZE >> 1) + POINT_PADDING, (float) (POINT_SIZE >> 1) + POINT_PADDING);
        } else {
            mMatrix.postScale(mPointScale, mPointScale, width() - ((float) (POINT_SIZE >> 1)) - POINT_PADDING, (float) (POINT_SIZE >> 1) + POINT_PADDING);
        }

        // The canvas is restored to the count saved above right after the matrix is set, so it
        // leaves onDraw in the state it entered.
        canvas.setMatrix(mMatrix);
        canvas.restoreToCount(state);
    }
}
