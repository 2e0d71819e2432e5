/*
 * Button-like TextView that paints its own background, a progress bar and an optional border, then
 * lets TextView draw the text on top. State, range and progress are plain fields; every setter
 * calls invalidate so the next onDraw repaints from them. setProgressText keeps the label's
 * percentage in step with the drawn bar by using the same range formula.
 */
package cc.sylerel.framework.updateplugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下载按钮：底色、进度填充、边框和文字都在代码中绘制。
 * 状态 0 空闲, 1 下载中, 2 暂停或等待连接
 */
public class DownloadProgressButton extends TextView {

    private static final int COLOR_IDLE = Color.parseColor("#1565C0");
    private static final int COLOR_BACKGROUND = Color.parseColor("#424242");
    private static final int COLOR_DOWNLOADING = Color.parseColor("#2E7D32");
    private static final int COLOR_PAUSED = Color.parseColor("#A65E00");
    private static final int COLOR_BORDER = Color.parseColor("#FFFFFF");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Two dp turned into pixels once at construction, for example 6 px at density 3.
     */
    private final float mBorderWidth;

    private int mState = 0;
    private float mMinProgress = 0;
    private float mMaxProgress = 100;
    private float mProgress = 0;
    private boolean mShowBorder = false;

    public DownloadProgressButton(Context context) {
        super(context);
        mBorderWidth = 2 * getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(16);
        setClickable(true);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /**
     * 显示文字和百分比，例如 "下载中 42%"
     */
    public void setProgressText(String text, int progress) {
        setProgress(progress);
        // setProgress runs first so the percentage uses the new value. With min 0, max 200 and
        // progress 50, this gives 50 * 100 / 200 = 25, and the float result is truncated toward
        // zero.
        int percent = (int) ((mProgress - mMinProgress) * 100 / (mMaxProgress - mMinProgress));
        setText(text + " " + percent + "%");
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setMinProgress(int minProgress) {
        mMinProgress = minProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        mShowBorder = showBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The paint is shared and the border step leaves it in STROKE mode, so each draw resets it
        // to FILL before the fills.
        mPaint.setStyle(Paint.Style.FILL);
        // Blue only in idle state 0; states 1 and 2 get the dark grey track under the bar.
        mPaint.setColor(mState == 0 ? COLOR_IDLE : COLOR_BACKGROUND);
        canvas.drawRect(0, 0, width, height, mPaint);

        // Fraction of the range filled, for example progress 42 on 0..100 gives 0.42, so the bar
        // covers 42% of the width from the left.
        float share = (mProgress - mMinProgress) / (mMaxProgress - mMinProgress);
        mPaint.setColor(mState == 2 ? COLOR_PAUSED : COLOR_DOWNLOADING);
        canvas.drawRect(0, 0, width * share, height, mPaint);

        if (mShowBorder) {
            // A stroke is centred on the rectangle's edges, so insetting by half its width keeps
            // the whole border inside the view.
            float half = mBorderWidth / 2;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(COLOR_BORDER);
            canvas.drawRect(half, half, width - half, height - half, mPaint);
        }
        // Called last so the label is drawn over the filled rectangles rather than hidden by them.
        super.onDraw(canvas);
    }
}
