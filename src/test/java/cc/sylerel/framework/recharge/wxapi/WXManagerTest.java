/*
 * Robolectric tests of WeChat login and pay started from the game's activity. Before each test the
 * game is launched and the queue of started activities is cleared, so each test sees only what its
 * own steps start. installWeChat fakes an installed WeChat with a chosen open-SDK version. answer
 * delivers WeChat's reply and launches the entry activity that handles it. The callback's code and
 * JSON are kept in fields that the assertions read.
 */
package cc.sylerel.framework.recharge.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;


import com.evvetro.zzwz.bl.dkm.GameHost;
import com.evvetro.zzwz.bl.dkm.wxapi.WXEntryActivity;
import com.evvetro.zzwz.bl.dkm.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat login and pay from the game's activity. WeChat itself is played as the host would: an
 * installed com.tencent.mm package, and its answer sent to WXEntryActivity (login) or
 * WXPayEntryActivity (pay) through the SDK's own channel, so that handleIntent takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WXManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;
    private int resultCode;
    private JSONObject result;

    @Before
    public void startGame() {
        // Static state outlives a single test, so WXManager's app id field is reset before each
        // one. This matches the login test's expectation of the config's app id, as before any
        // payment.
        GameHost.setStatic(WXManager.class, "WXAPPID", "");
        game = GameHost.start("").get();
        // Drops the activities started while launching the game, so the next
        // getNextStartedActivity sees only the test's own steps.
        shadowOf(app).clearNextStartedActivities();
    }

    private void installWeChat(int openSdkVersion) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // The open SDK reads these metadata keys from the installed WeChat package. The version
        // value decides whether login goes ahead, as the toast test shows.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer, as it reaches the app's entry activity for it, declared in the manifest. */
    private void answer(BaseResp resp, Class<? extends Activity> entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // send starts an activity instead of calling the entry class directly. The test takes that
        // intent from the queue, checks its target class, and checks the manifest declares that
        // class.
        Intent toEntry = shadowOf(app).getNextStartedActivity();
        assertEquals(entry.getName(), toEntry.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(toEntry, 0));
        // Building and setting up the entry activity with that intent runs its create, start and
        // resume steps, so it handles WeChat's reply just as it would on a device.
        Robolectric.buildActivity(entry, toEntry).setup();
    }

    private void login() {
        WXManager.sendAuth(game, new WXManager.WxLoginCallBack() {
            @Override
            public void onFinished(int code, JSONObject info) {
                resultCode = code;
                result = info;
            }
        });
    }

    @Test
    public void loginGoesToWeChatAndItsAnswerReachesTheCallback() throws Exception {
        installWeChat(0x27000000);
        login();
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Before any payment the app id is the SDK config's.
        assertTrue(toWeChat.getStringExtra("_mmessage_content").endsWith("appid=wx0000000000000000"));
        // The request is rebuilt from the extras sent to WeChat, to read the state the SDK set.
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("wx_sendauth", req.state);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code";
        resp.state = req.state;
        resp.lang = "zh_CN";
        // The reply echoes the request's transaction, and the test checks it reaches the
        // callback's JSON unchanged.
        resp.transaction = req.transaction;
        answer(resp, WXEntryActivity.class);
        assertEquals(0, resultCode);
        assertEquals("auth-code", result.getString("code"));
        assertEquals("wx_sendauth", result.getString("state"));
        assertEquals("zh_CN", result.getString("lang"));
        assertEquals(req.transaction, result.getString("transaction"));

        // A second login with a cancel reply: the code is passed through, and the info is an empty
        // JSON object, since no code or state is copied.
        login();
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(cancel, WXEntryActivity.class);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, resultCode);
        assertEquals(0, result.length());
    }

    @Test
    public void loginWithoutWeChatOrWithAnOldOneOnlyShowsAToast() {
        login();
        // With no WeChat installed, login only shows this toast.
        assertEquals("请安装手机微信", ShadowToast.getTextOfLatestToast());
        // This version is one the check rejects as too old, so a different toast appears.
        installWeChat(570425344);
        login();
        assertEquals("手机微信版本过旧,请更新微信以便继续!", ShadowToast.getTextOfLatestToast());
        // Neither case starts an activity or calls the callback, so result is still null in this
        // fresh test instance.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(result);
    }

    @Test
    public void payBuildsTheRequestFromTheOrderAndMapsWeChatsAnswer() throws Exception {
        installWeChat(0x27000000);
        JSONObject order = new JSONObject()
                .put("appid", "wxorder").put("partnerid", "1900000109").put("prepayid", "wx201410272009395522657a690389285100")
                .put("noncestr", "5K8264ILTKCH16CQ").put("timestamp", "1412000000").put("sign", "C380BEC2BFD727A4B6845133519F3AD6")
                .put("cpBillNo", "bill-1");
        WXManager.WxPayCallBack callBack = new WXManager.WxPayCallBack() {
            @Override
            public void onFinished(int code, JSONObject info) {
                resultCode = code;
                result = info;
            }
        };
        WXManager.sendPayAuth(game, order, callBack);
        PayReq req = new PayReq();
        // The pay request is rebuilt from the intent sent to WeChat, to check each field copied
        // from the order.
        req.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals("wxorder", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("wx201410272009395522657a690389285100", req.prepayId);
        assertEquals("5K8264ILTKCH16CQ", req.nonceStr);
        assertEquals("1412000000", req.timeStamp);
        // The package value is the fixed Sign=WXPay, not taken from the order.
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", req.sign);
        // The order's cpBillNo travels as the request's extData.
        assertEquals("bill-1", req.extData);

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        answer(paid, WXPayEntryActivity.class);
        assertEquals(0, resultCode);
        // ERR_OK, which is 0, comes back as code 0 with a success key.
        assertEquals("{\"success\":0}", result.toString());

        WXManager.sendPayAuth(game, order, callBack);
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        answer(failed, WXPayEntryActivity.class);
        // ERR_COMM comes back as code -1 with the key false.
        assertEquals(-1, resultCode);
        assertEquals("{\"false\":-1}", result.toString());
    }
}
