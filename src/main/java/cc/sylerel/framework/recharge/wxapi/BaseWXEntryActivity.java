/*
 * Receives WeChat OpenSDK callbacks for login authorization and payment, and forwards each outcome
 * to the callback that WXManager holds. On creation and on every new intent, the activity hands
 * its intent to WXManager.WXAPI, which calls back onReq or onResp. onResp dispatches by response
 * type to WxLoginResult or WxPayResult and then finishes the activity. Results are packed into a
 * JSONObject and delivered through WXManager.getWxLoginCallback() or getWxPayCallback(), so
 * WXManager.sendAuth or sendPayAuth must have stored the matching callback before the response
 * arrives.
 */
package cc.sylerel.framework.recharge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cc.sylerel.framework.util.AKLogUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信手机登录应用授权回调 支付回调
 * 
 */
public class BaseWXEntryActivity extends Activity implements
		IWXAPIEventHandler {
	@Override
	public void onReq(BaseReq baseReq) {
		// Requests that start from WeChat are not acted on; every type falls to the default
		// branch.
		switch (baseReq.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		switch (baseResp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH: // 对应WXManager.sendAuth方法的返回结果。

			AKLogUtil.d("COMMAND_SENDAUTH");
			WxLoginResult(baseResp);
			break;

		case ConstantsAPI.COMMAND_PAY_BY_WX:
			AKLogUtil.d("COMMAND_PAY_BY_WX");
			WxPayResult(baseResp);
			break;

		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			AKLogUtil.d("COMMAND_GETMESSAGE_FROM_WX");
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			AKLogUtil.d("COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
			AKLogUtil.d("COMMAND_LAUNCH_BY_WX");
			break;

		default:
			break;
		}
		// Finishing runs for every response type, including those that are only logged or ignored.
		finish();
	}

	/**
	 * Only ERR_OK fills the JSON; any other error code sends an empty object. The error code
	 * itself is the first callback argument, so the caller can still tell a cancel from a denial.
	 */
	public void WxLoginResult(BaseResp baseResp) {
		JSONObject RespJson = new JSONObject();
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The cast only happens on success, where the response type was already checked as
			// COMMAND_SENDAUTH in onResp.
			SendAuth.Resp Authresp = (SendAuth.Resp) baseResp;
			try {
				// state should equal WEIXIN_STATE from WXManager.sendAuth, and transaction should
				// equal the timestamp that request carried.
				RespJson.put("state", Authresp.state);
				RespJson.put("code", Authresp.code);
				RespJson.put("lang", Authresp.lang);
				RespJson.put("transaction", Authresp.transaction);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
		WXManager.getWxLoginCallback().onFinished(baseResp.errCode, RespJson);
	}

	/**
	 * Only ERR_OK maps to 0, with {"success":0}; every other code collapses to -1, with
	 * {"false":-1}. The raw errCode survives only in the log line.
	 */
	public void WxPayResult(BaseResp baseResp) {

		AKLogUtil.d("WxPayResult" + baseResp.errCode);
		JSONObject js = new JSONObject();
		if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
			try {
				js.put("success", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WXManager.getWxPayCallback().onFinished(0, js);
		} else {
			try {
				js.put("false", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WXManager.getWxPayCallback().onFinished(-1, js);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WXAPI is null when registerApp found no app id. The intent is then not handled, so
		// onResp never runs and finish() is not called from there.
		if (WXManager.WXAPI != null) {
			WXManager.WXAPI.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the latest delivery when this instance is
		// reused rather than recreated.
		setIntent(intent);
		if (WXManager.WXAPI != null) {
			WXManager.WXAPI.handleIntent(intent, this);
		}
	}
}
