/*
 * Shows the right-hand pop-up menu of the floating game icon, built from the
 * "dkmnew_floatview_right_bg" layout and following the same flow as MenuLeft. The constructor runs
 * initMenu, which inflates the views, makes this object the click and touch listener, and swaps
 * the head image or hides the gift button according to the "AK_NOMARKED" platform setting. A click
 * on user center, gift or customer service first dismisses the popup and resets the float view to
 * StateCallback.DEFAULT through GameFloatModel, then starts DkmPersoncenter or
 * DkmGoWebsiteActivity. A static slot keeps one shared instance through getInstance and
 * DestoryInstance.
 */
package com.obbenex.sdk.view.floatview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.activity.DkmBaseDialog;
import com.obbenex.sdk.activity.DkmGoWebsiteActivity;
import com.obbenex.sdk.activity.DkmPersoncenter;
import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.floatview.GameFloatModel;
import com.obbenex.sdk.view.floatview.StateCallback;

public class MenuRight extends PopupWindow implements View.OnClickListener ,View.OnTouchListener{

    /**
     * Filled once by getInstance and never reset to null, so DestoryInstance leaves it pointing at
     * the dismissed menu.
     */
    private static MenuRight sDialog = null;

    private  Context mContext;
    private View mMenuView;
    private RadioGroup mGroup;
    private ImageView mFloatView;
    /**
     * Not assigned anywhere in this class, so it is null when initMenu passes it to the inflater.
     */
    private RelativeLayout mParentView ;
    private RadioButton mRbtnHomepage;
    private RadioButton mRbtnGift;
    private RadioButton mRbtnKefu;
    private ImageView dkm_rbtn_float_head;
    private FloatContainer ParentView;

    /**
     * Context, image and container are stored before initMenu because initMenu reads mContext for
     * every resource lookup.
     */
    public MenuRight(Context context, Handler handler, ImageView img, FloatContainer parent){
        mContext = context;
        mFloatView = img;
        ParentView = parent;
        initMenu();
    }

    /**
     * Keeps the first non-null menu ever passed; later arguments, including null, only return that
     * stored menu. The inner null check under the lock stops two racing threads from both storing
     * one.
     */
    public static MenuRight getInstance(MenuRight menu) {

        if (sDialog == null  && menu != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = menu;
                }
            }
        }

        return sDialog;
    }

    /**
     * Dismisses the shared popup if one is stored, without clearing the slot.
     */
    public static void DestoryInstance(){

        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    private void initMenu() {

        // mParentView is null here, so the layout is inflated without a parent and its root gets
        // no layout params from one.
        mMenuView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext,"dkmnew_floatview_right_bg"), mParentView, false);
        mGroup = (RadioGroup) mMenuView.findViewById(ResourcesUtil.getViewID(mContext,"dkm_rg_float_radiogroup_right"));
        mRbtnHomepage = (RadioButton)mMenuView.findViewById(ResourcesUtil.getViewID(mContext,"dkm_rbtn_float_homepage_right"));
        mRbtnGift = (RadioButton)mMenuView.findViewById(ResourcesUtil.getViewID(mContext,"dkm_rbtn_float_gift_right"));
        mRbtnKefu =(RadioButton)mMenuView.findViewById(ResourcesUtil.getViewID(mContext,"dkm_rbtn_float_kefu_right"));
        dkm_rbtn_float_head =(ImageView)mMenuView.findViewById(ResourcesUtil.getViewID(mContext,"dkm_rbtn_float_head"));
        // 设置按钮的点击事件
        mGroup.setOnTouchListener(this);
        mRbtnHomepage .setOnClickListener(this);
        mRbtnGift
                .setOnClickListener(this);
        mRbtnKefu .setOnClickListener(this);
        this.setContentView(mMenuView);

        // A missing key yields the empty default and takes the "" case, leaving the layout as
        // inflated.
        String channel = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        switch (channel){
            case "":
                //不处理
                break;
            case "0":
                //不处理
                break;
            // Channel "9130" hides the gift button entirely, so only user center and customer
            // service can be clicked.
            case "9130":
                dkm_rbtn_float_head.setImageResource(ResourcesUtil.getDrawableId(mContext,"dkm_icon9130"));
                mRbtnGift.setVisibility(View.GONE);
                break;
            // The string "true" only changes the head image; the gift button stays visible.
            case "true":
                dkm_rbtn_float_head.setImageResource(ResourcesUtil.getDrawableId(mContext,"dkm_icon2"));
                break;
        }


        // Popup sized to its content so it wraps the inflated menu.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

    }



    @Override
    public void onClick(final View v) {
        try{

            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    MenuRight.this.dismiss();

                    // getInstance(null) only reads the existing GameFloatModel instance, so the
                    // model must exist before a button is clicked.
                    GameFloatModel.getInstance(null).switchFloatView(StateCallback.DEFAULT, true);
                    if(v == mRbtnKefu){
                        String channel = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
                        // Only channel "9130" opens the web customer service page; every other
                        // value, including the empty default, opens DkmPersoncenter with type
                        // "kefu".
                        if(channel.equals("9130")){
                            String UserId = "";
                            String LoginToken = "";
                            //该渠道点击客服打开web客服
                            DkmUserInfo userinfo = DkmUserModel.getLoginUserInfo();
                            if(userinfo!=null){
                                UserId = userinfo.getUserId();
                                LoginToken = userinfo.getSdkToken();
                            }
                            // Built even with no logged-in user, using empty strings for the id
                            // and token.
                            String url = dkmHttp.SdkOpenUrl(UserId,LoginToken,"kefuonline");
                            Intent intent = new Intent();
                            intent.setClass(mContext, DkmGoWebsiteActivity.class);
                            intent.putExtra("url", url);
                            mContext.startActivity(intent);
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(mContext, DkmPersoncenter.class);
                            intent.putExtra("type", "kefu");
                            mContext.startActivity(intent);
                        }

                    }else if(v == mRbtnHomepage){
                        Intent intent = new Intent();
                        intent.setClass(mContext, DkmPersoncenter.class);
                        intent.putExtra("type", "usercenter");
                        mContext.startActivity(intent);
                    }else if(v == mRbtnGift){
                        String UserId = "";
                        String LoginToken = "";
                        DkmUserInfo userinfo = DkmUserModel.getLoginUserInfo();
                        // Without a logged-in user the gift branch starts nothing, so the click
                        // only closes the menu.
                        if(userinfo!=null){
                            UserId = userinfo.getUserId();
                            LoginToken = userinfo.getSdkToken();

                            String url = dkmHttp.SdkOpenUrl(UserId,LoginToken,"gift");
                            Intent intent = new Intent();
                            intent.setClass(mContext, DkmGoWebsiteActivity.class);
                            intent.putExtra("url", url);
                            mContext.startActivity(intent);
                        }
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Each touch event delivered to the group closes the menu, whatever its action; false keeps
     * the event unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.dismiss();
        GameFloatModel.getInstance(null).switchFloatView(StateCallback.DEFAULT, true);
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Reports the content view's laid-out width, 0 before layout, not the WRAP_CONTENT value set
     * in initMenu.
     */
    @Override
    public int getWidth() {
        return mMenuView.getWidth();
    }

    /**
     * 获得该Menu的高度
     */
    @Override
    public int getHeight() {
        return mMenuView.getHeight();
    }

}
