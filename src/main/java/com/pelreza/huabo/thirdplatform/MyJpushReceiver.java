/*
 * Broadcast receiver that dispatches JPush intents by action. It stores the registration id
 * through Hawk and logs custom messages, notification arrivals and rich-push callbacks. On a
 * notification tap, it routes the notification's JSON extra either to the resumed main screen via
 * a local broadcast or to a newly started web-view screen. Exceptions in handling are caught and
 * printed instead of being propagated.
 */
package com.pelreza.huabo.thirdplatform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.pelreza.huabo.MainActivity;
import com.pelreza.huabo.WebViewActivity;

import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver {
    public MyJpushReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = null;
        try {
            bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                assert bundle != null;
                //唯一id
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d("JIGUANG-" + TAG + " 接收Registration Id : " + regId);
                try {
                    // The registration id is kept under "RegistrationId". A failed put is only
                    // printed, and the receiver carries on.
                    Hawk.put("RegistrationId",regId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                assert bundle != null;
                Logger.d("JIGUANG-" + TAG + " 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d("JIGUANG-" + TAG + " 接收到推送下来的通知");
                assert bundle != null;
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d("JIGUANG-" + TAG + " 接收到推送下来的通知的ID: " + notificationId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d("JIGUANG-" + TAG + " 用户点击打开了通知");
                //打开自定义的Activity
                handleNotificationOpen(context, bundle);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                assert bundle != null;
                Logger.d("JIGUANG-" + TAG + " 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);

            } else {
                Logger.d("JIGUANG-" + TAG + " Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开自定义的Activity
     */
    private void handleNotificationOpen(Context context, Bundle bundle) {
        try {

            String msg = bundle.getString("cn.jpush.android.EXTRA");
            // Proceeds only when the extra holds non-whitespace text. For example, "  " fails the
            // trim check and nothing happens.
            if (msg != null && msg.length() != 0 && msg.trim().length() > 0) {
//            根据返回的msg进行跳转
                JSONObject jsonObject = new JSONObject(msg);
                // The org.json parse above throws on text that is not an object, and the outer
                // catch logs that. An empty object "{}" has length 0 and is ignored.
                if (jsonObject.length() > 0) {
                    // When the main screen is resumed, the raw extra goes to it in-process under
                    // "extras" through a local broadcast, and no new screen is opened.
                    if (MainActivity.Companion.isActivityResumed()) {
                        Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
                        msgIntent.putExtra("extras", msg);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
                    } else {

                        // Otherwise the payload is reparsed with fastjson, and only its
                        // "event_params" object is forwarded. If that key is absent, values is
                        // null, and the toJSONString call throws into the catch.
                        com.alibaba.fastjson.JSONObject jsonObjectC = com.alibaba.fastjson.JSONObject.parseObject(msg);

                        com.alibaba.fastjson.JSONObject values = jsonObjectC.getJSONObject("event_params");


                        Intent intent = new Intent(context, WebViewActivity.class);
                        // The receiver's context is not an Activity, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("data", values.toJSONString());
                        intent.putExtra("isJPush", true);
                        context.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());

            e.printStackTrace();
        }

    }


    /**
     * Used only as a prefix in log lines.
     */
    private static final String TAG = "Example[MyReceiver]";
}
