/*
 * Overrides only the URL: it builds an SDK page address from the logged-in user's id and token and
 * the intent's type extra.
 */
package com.obbenex.sdk.activity;

import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.bean.DkmUserInfo;
import com.obbenex.sdk.model.DkmUserModel;

/**
 * 用户中心：intent 中的 type（usercenter 个人主页, kefu 客服）对应的 SDK 网页，带登录用户的 id 和 token。
 */
public class DkmPersoncenter extends DkmGoWebsiteActivity {

    @Override
    protected String getUrl() {
        // With no one logged in, the URL still carries empty user_id and token parameters.
        String userId = "";
        String token = "";
        DkmUserInfo userInfo = DkmUserModel.getLoginUserInfo();
        if (userInfo != null) {
            userId = userInfo.getUserId();
            token = userInfo.getSdkToken();
        }
        return dkmHttp.SdkOpenUrl(userId, token, getIntent().getStringExtra("type"));
    }
}
