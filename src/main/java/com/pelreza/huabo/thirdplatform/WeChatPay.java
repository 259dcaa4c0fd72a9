/*
 * Starts a WeChat payment from a server-supplied order object. The object's string form is parsed
 * as JSON, and its fields are copied into a PayReq that is sent to the installed WeChat app. Null
 * input does nothing, and a missing WeChat app shows a toast instead.
 */
package com.pelreza.huabo.thirdplatform;

import android.content.Context;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPay {
    public static void pay(Context mContext ,Object weChatObject){

        if (weChatObject!=null){

            Logger.d(weChatObject.toString());

            // The API is created without an app id; it is registered below with the id taken from
            // the payload, before any request is sent.
            final com.tencent.mm.opensdk.openapi.IWXAPI api = WXAPIFactory.createWXAPI(mContext,null);

            if (!api.isWXAppInstalled()){
                Toast.makeText(mContext,"您还没有安装微信",Toast.LENGTH_SHORT).show();
                return;
            }

            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(weChatObject.toString());

            String appId = jsonObject.getString("appid");
            String partnerid = jsonObject.getString("partnerid");
            String prepayid = jsonObject.getString("prepayid");
            String packages = jsonObject.getString("package");
            String noncestr = jsonObject.getString("noncestr");
            String timestamp = jsonObject.getString("timestamp");
            String sign = jsonObject.getString("sign");

            // The app id is persisted under "appid_wx" before registration, even if registerApp
            // then fails.
            Hawk.put("appid_wx",appId);

            if (api.registerApp(appId)){
                com.tencent.mm.opensdk.modelpay.PayReq request = new com.tencent.mm.opensdk.modelpay.PayReq();

                request.appId = appId;
                request.partnerId = partnerid;
                request.prepayId = prepayid;
                request.packageValue = packages;
                request.nonceStr = noncestr;
                request.timeStamp = timestamp;
                request.sign = sign;

                // The payment result is not returned here; WeChat reports it back asynchronously.
                api.sendReq(request);

            }
        }
    }
}
