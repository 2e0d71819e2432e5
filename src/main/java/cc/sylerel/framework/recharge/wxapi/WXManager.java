/*
 * Holds the shared WeChat OpenSDK handle and the pending login and payment callbacks as static
 * state, and starts authorization and payment requests. sendAuth and sendPayAuth each store their
 * callback and call registerApp to build WXAPI from WXAPPID. They then check that WeChat is
 * installed and recent enough before sending the request. BaseWXEntryActivity later fetches the
 * stored callback to report the result. WXAPPID is overwritten by each payment order and kept
 * afterwards, so later logins reuse the last payment's app id instead of the configured one.
 */
package cc.sylerel.framework.recharge.wxapi;

import android.app.Activity;
import android.widget.Toast;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付,微信登陆管理类
 * 
 */
public class WXManager {
	/**
	 * Public so BaseWXEntryActivity can route incoming intents to it. It stays null until
	 * registerApp finds a non-empty app id.
	 */
	public static IWXAPI WXAPI = null;
	/**
	 * Only one login callback is held; a second sendAuth before the first response replaces it.
	 */
	private static WxLoginCallBack _loginCallBack;// 详情[@link
													// WXManager.WxLoginCallBack]
	private static Activity _act;
	/**
	 * The scope and state are sent unchanged in every SendAuth request; the state comes back in
	 * the response that WxLoginResult packs into JSON.
	 */
	private static String WEIXIN_SCOPE = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact";
	private static String WEIXIN_STATE = "wx_sendauth";
	/**
	 * Replaced by each sendPayAuth call, so a payment started before the previous one returns
	 * takes over the callback.
	 */
	private static WxPayCallBack _payCallBack;// 详情[@link WXManager.WxPayCallBack]
	/**
	 * Set from the order JSON by sendPayAuth; while empty, registerApp reads it from the SDK config
	 * (AK_WX_APPID), so a login works before any payment.
	 */
	private static String WXAPPID = "";

	/**
	 * 注册app到微信
	 * 
	 * @param act
	 *            当前展示activity
	 */
	public static void registerApp(Activity act) {
		// _act is used only to reach the application context for createWXAPI.
		_act = act;
		if (WXAPPID.equals("")) WXAPPID = PlatformConfig.getInstance().getData("AK_WX_APPID", "");
		if (!WXAPPID.equals("")) {
			// Each call that has an app id builds a fresh IWXAPI and registers it, replacing the
			// previous handle.
			WXAPI = WXAPIFactory.createWXAPI(_act.getApplicationContext(),
					WXAPPID, false);
			WXAPI.registerApp(WXAPPID);
		}
	}

	/**
	 * 将app反注册出微信
	 */
	public static void unregisterApp() {
		if (WXAPI != null) {
			WXAPI.unregisterApp();
		}
	}

	/**
	 * 微信登陆
	 * 
	 * @param act
	 *            当前展示activity
	 * @param callBack
	 *            回调详情[@link WXManager.WxLoginCallBack]
	 */
	public static void sendAuth(Activity act, WxLoginCallBack callBack) {
		// registerApp runs before the checks so that they query the handle built for the current
		// app id.
		registerApp(act);
		SendAuth.Req localReq = new SendAuth.Req();
		localReq.scope = WEIXIN_SCOPE;
		localReq.state = WEIXIN_STATE;
		// The callback is stored before the installed and version checks, so when a toast stops
		// the request it stays set but is not called for this attempt.
		_loginCallBack = callBack;
		// The current time in milliseconds tags the request; WxLoginResult passes the echoed value
		// back as "transaction".
		localReq.transaction = String.valueOf(System.currentTimeMillis());

		if (WXAPI.isWXAppInstalled() == false) {
			Toast.makeText(act, "请安装手机微信", Toast.LENGTH_LONG).show();
		} else {
			// 570425345 为所需的最低微信 SDK 版本
			if (WXAPI.getWXAppSupportAPI() < 570425345) {
				Toast.makeText(act, "手机微信版本过旧,请更新微信以便继续!", Toast.LENGTH_LONG)
						.show();
			} else {
				WXAPI.sendReq(localReq);
			}
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param act
	 *            当前展示activity
	 * @param jsonObj
	 *            订单信息json,参数详情: { appid: 应用ID, partnerid: 商户号,
	 *            prepayid: 预支付码, noncestr: 随机串, timestamp: 时间戳,
	 *            package: 商家根据财付通文档填写的数据和签名 (默认 "Sign=WXPay"),
	 *            sign: 商家根据微信开放平台文档对数据做的签名, cpBillNo: 订单号 }
	 * @param callBack
	 *            详情[@link WXManager.WxPayCallBack]
	 */
	public static void sendPayAuth(Activity act, JSONObject jsonObj,
			WxPayCallBack callBack) {
		// The callback is stored first, even when reading the JSON fails or the checks below stop
		// the request.
		_payCallBack = callBack;
		PayReq req = new PayReq();
		try {
			String appid = "";
			if (jsonObj.has("appid")) {
				appid = jsonObj.getString("appid");
			}
			String partnerid = "";
			if (jsonObj.has("partnerid")) {
				partnerid = jsonObj.getString("partnerid");
			}
			String prepayid = "";
			if (jsonObj.has("prepayid")) {
				prepayid = jsonObj.getString("prepayid");
			}
			String noncestr = "";
			if (jsonObj.has("noncestr")) {
				noncestr = jsonObj.getString("noncestr");
			}
			String timestamp = "";
			if (jsonObj.has("timestamp")) {
				timestamp = jsonObj.getString("timestamp");
			}
			// Every field defaults to an empty string when absent, except package, which defaults
			// to Sign=WXPay.
			String packages = "Sign=WXPay";
			if (jsonObj.has("package")) {
				packages = jsonObj.getString("package");
			}
			String sign = "";
			if (jsonObj.has("sign")) {
				sign = jsonObj.getString("sign");
			}
			String cpBillNo= "";
			if (jsonObj.has("cpBillNo")) {
				cpBillNo= jsonObj.getString("cpBillNo");
			}
			
			// The order's appid replaces WXAPPID before registerApp, so the handle is registered
			// under the app id the order names. A missing appid leaves it empty, and registerApp
			// then falls back to AK_WX_APPID.
			WXAPPID = appid;
			req.appId = appid;
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.packageValue = packages;
			req.sign = sign;
			req.extData = cpBillNo; // optional
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		registerApp(act);
		if (WXAPI.isWXAppInstalled() == false) {
			Toast.makeText(act, "请安装手机微信", Toast.LENGTH_LONG).show();
		} else {
			// Payment uses the SDK's own Build.PAY_SUPPORTED_SDK_INT as its minimum, unlike the
			// literal in sendAuth.
			if (WXAPI.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
				Toast.makeText(act, "手机微信版本过旧,请更新微信以便继续!", Toast.LENGTH_LONG)
						.show();
			} else {
				AKLogUtil.d("weixinPay" + jsonObj.toString());
				WXAPI.sendReq(req);
			}
		}
	}

	/**
	 * Called from BaseWXEntryActivity.WxLoginResult with the WeChat error code, plus state, code,
	 * lang and transaction on success.
	 */
	public static interface WxLoginCallBack {
		public void onFinished(int resultCode, JSONObject loginRespinfo);
	}

	/**
	 * Called with 0 on success or -1 on any failure, never the raw WeChat code.
	 */
	public static interface WxPayCallBack {
		public void onFinished(int resultCode, JSONObject payRespinfo);
	}

	/**
	 * 获取微信登陆回调
	 */
	public static WxLoginCallBack getWxLoginCallback() {
		// Returns null until sendAuth has run in this process.
		return _loginCallBack;
	}

	/**
	 * 获取微信支付回调
	 */
	public static WxPayCallBack getWxPayCallback() {
		// Returns null until sendPayAuth has run in this process.
		return _payCallBack;
	}
}
