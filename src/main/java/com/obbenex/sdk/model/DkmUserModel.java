/*
 * A single static slot for the logged-in user, shared by the whole process. Passing null to the
 * setter clears it.
 */
package com.obbenex.sdk.model;

import com.obbenex.sdk.bean.DkmUserInfo;

/**
 * 当前登录用户，游戏登录成功后设置；未登录时为 null。
 */
public class DkmUserModel {
    private static DkmUserInfo sLoginUserInfo;

    public static DkmUserInfo getLoginUserInfo() {
        return sLoginUserInfo;
    }

    public static void setLoginUserInfo(DkmUserInfo userInfo) {
        sLoginUserInfo = userInfo;
    }
}
