/*
 * Immutable pair of user id and token, set in the constructor and only read afterward.
 */
package com.obbenex.sdk.bean;

/**
 * 登录用户：SDK 用户 id 和 token。
 */
public class DkmUserInfo {
    private final String userId;
    private final String sdkToken;

    public DkmUserInfo(String userId, String sdkToken) {
        this.userId = userId;
        this.sdkToken = sdkToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getSdkToken() {
        return sdkToken;
    }
}
