/*
 * Builds the update dialog's view in code. It is a black vertical panel holding a title row (text
 * plus a close icon), a scrollable feature text, a size text and a download progress button. init
 * runs from the constructor and sizes all paddings and margins in dp through dp2px. Other classes
 * fill and react to the children through the getters. BaseActivity's handler reaches the button
 * and close icon through DialogInfo.
 */
package cc.sylerel.framework.updateplugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

public class CustomDialogView extends LinearLayout implements Serializable {

    /**
     * These are the values returned by getOrientations. As instance field initializers, they are
     * already set when the constructor calls init.
     */
    int ORIENTATION_VERTICAL = 1;
    int ORIENTATION_HORIZONTAL = 2;

    private TextView mTitleView;
    private ImageView mCloseView;//关闭
    private TextView mContentView;//升级内容
    private TextView mSizeView;//游戏大小
    private DownloadProgressButton mDownloadButton;
    private Activity mActivity;

    public CustomDialogView(Context context, Activity activity) {
        super(context);
        mActivity = activity;
        init();
    }


    private void init() {
        removeAllViews();
        int padding = dp2px(15);
        setPadding(padding, padding, padding, padding);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setBackgroundColor(Color.parseColor("#000000"));
        setOrientation(LinearLayout.VERTICAL);


        LinearLayout mTitleLinearLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleLinearLayout.setLayoutParams(linearLayoutParams);
        mTitleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        //标题
        mTitleView = new TextView(getContext());
        mTitleView.setTextSize(20);
        mTitleView.setTextColor(Color.parseColor("#FFFFFF"));
        mTitleView.setText("是否升级到最新的版本？");
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setSingleLine();
        // Zero width with weight 1 lets the title take all the row width left over by the 20 dp
        // close icon.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        mTitleView.setLayoutParams(titleLp);

        //关闭图标
        mCloseView = new ImageView(getContext());
        ViewGroup.LayoutParams closeParams = new ViewGroup.LayoutParams(dp2px(20), dp2px(20));
        mCloseView.setLayoutParams(closeParams);
        // The close icon bitmap is decoded from Base64 data in PictureDatas on each construction.
        byte[] buffer = Base64.decode(PictureDatas.picDatas, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        mCloseView.setImageBitmap(bitmap);


        // Indexes 0 and 1 put the title to the left of the icon.
        mTitleLinearLayout.addView(mTitleView, 0);
        mTitleLinearLayout.addView(mCloseView, 1);
        addView(mTitleLinearLayout);

        //升级内容
        mContentView = new TextView(getContext());
        mContentView.setTextSize(18);
        mContentView.setTextColor(Color.parseColor("#FFFFFF"));
        mContentView.setText("游戏版本新特性：");

        // Portrait allows 10 visible lines of feature text and landscape 5; longer text scrolls
        // through the movement method set below.
        if (getOrientations() == ORIENTATION_VERTICAL) {
            mContentView.setMaxLines(10);
        } else {
            mContentView.setMaxLines(5);
        }

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(0, dp2px(15), 0, 0);
        mContentView.setLayoutParams(contentParams);
        mContentView.setMovementMethod(ScrollingMovementMethod.getInstance()); // 这句是必须要的，为了让TextView滚动起来

        //游戏大小
        mSizeView = new TextView(getContext());
        mSizeView.setTextSize(18);
        mSizeView.setTextColor(Color.parseColor("#FFFFFF"));
        mSizeView.setText("更新大小为：");

        LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sizeParams.setMargins(0, dp2px(5), 0, 0);
        mSizeView.setLayoutParams(sizeParams);


        //下载按钮
        mDownloadButton = new DownloadProgressButton(getContext());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp2px(40));
        // The button is inset 15 dp on each side and sits 10 dp below the size text, at a fixed 40
        // dp height.
        buttonParams.setMargins(dp2px(15), dp2px(10), dp2px(15), 0);
        mDownloadButton.setLayoutParams(buttonParams);


        addView(mContentView);
        addView(mSizeView);
        addView(mDownloadButton);
    }

    /**
     * 获取窗口方向
     *
     * @return ORIENTATION_VERTICAL = 1 ; //竖屏
     * ORIENTATION_HORIZONTAL = 2 ;//横屏
     */
    public int getOrientations() {
        // Decides by the raw display size, not the configuration. Width less than height is
        // vertical, so 1080x1920 gives 1, and a square display counts as horizontal.
        int orientation = 0;
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = manager.getDefaultDisplay().getWidth();
        int screenHeight = manager.getDefaultDisplay().getHeight();
        if (screenWidth < screenHeight) {
            orientation = ORIENTATION_VERTICAL; //竖屏
        } else {
            orientation = ORIENTATION_HORIZONTAL; //横屏
        }
        return orientation;
    }

    public TextView getTitleView() { //获取标题
        return mTitleView;
    }

    public DownloadProgressButton getDownloadButton() { //获取下载按钮
        return mDownloadButton;
    }

    public ImageView getCloseView() { //获取关闭图标
        return mCloseView;
    }

    public TextView getSizeView() {//游戏更新大小
        return mSizeView;
    }

    public TextView getContentView() //升级内容
    {
        return mContentView;
    }

    /**
     * Scales by the display density and truncates, so 15 dp at density 2.75 gives 41 px (41.25 cut
     * down).
     */
    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, getResources().getDisplayMetrics());
    }
}
