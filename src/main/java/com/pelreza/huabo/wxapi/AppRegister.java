/*
 * Broadcast receiver that registers the app with WeChat under APP_ID, through the WeChat open SDK,
 * on each broadcast it receives.
 */
package com.pelreza.huabo.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
  public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	@Override
	public void onReceive(Context context, Intent intent) {
	   // 将该app注册到微信
	    WXAPIFactory.createWXAPI(context, null).registerApp(APP_ID);
	}
}
