package com.evvetro.zzwz.bl.dkm.wxapi;

import cc.sylerel.framework.recharge.wxapi.BaseWXEntryActivity;

/**
 * 微信支付回调，必须存在于包名+".wxapi"的包名下，微信才能回调进入该activity。
 */
public class WXPayEntryActivity extends BaseWXEntryActivity {
}
