/*
 * Receives WeChat's pay answer and passes it on inside the app. WeChat starts or reuses this
 * screen with an intent, and handleIntent parses it and calls onResp. A pay response is then sent
 * as a local broadcast with errCode, errStr and type, and the screen closes. The WeChat app id is
 * read from Hawk under appid_wx, so it must be stored there before a payment starts.
 */
package com.pelreza.huabo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.orhanobut.hawk.Hawk;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页: WeChat opens it with the pay response, which goes on as a local broadcast.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /** The older activitys.WebViewActivity listens to the same broadcast as its PAY_ACTION. */
    public static final String WX_PAY_RESULT_RECEIVE = "pay.result.action";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Hawk.<String>get("appid_wx"));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused screen gets the new intent here; setIntent keeps getIntent in step with it
        // before WeChat's answer is parsed.
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are forwarded, and only they close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(WX_PAY_RESULT_RECEIVE);
            intent.putExtra("errCode", resp.errCode);
            intent.putExtra("errStr", resp.errStr);
            // type is sent as text while errCode stays an int extra, so receivers must read each
            // one with the matching getter.
            intent.putExtra("type", String.valueOf(resp.getType()));
            // A local broadcast reaches only receivers registered in this process through
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }
}
