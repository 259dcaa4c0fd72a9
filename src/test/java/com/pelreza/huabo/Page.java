/*
 * Plays the page of a bridge-enabled WebView. call builds the JSON message the page script would
 * send and hands it to the BridgeCore object registered on the WebView, and the two readers return
 * what the native side last loaded or evaluated. Every helper first maps an X5 WebView to the
 * system WebView it wraps, because the shadow calls need an android.webkit.WebView.
 */
package com.pelreza.huabo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.gzsll.jsbridge.BridgeCore;

/** Acts as a page: sends bridge messages and reads what reached the page. */
final class Page {
    private Page() {
    }

    /**
     * An X5 WebView hands back its inner view from getView(). Anything else must already be a
     * system WebView, or the cast throws.
     */
    static android.webkit.WebView system(Object webView) {
        return webView instanceof com.tencent.smtt.sdk.WebView
                ? (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) webView).getView()
                : (android.webkit.WebView) webView;
    }

    /** Calls a handler as the page would, with callback id "cb". */
    static void call(Object webView, String handler, Object data) {
        JSONObject message = new JSONObject();
        message.put("handlerName", handler);
        message.put("data", data);
        message.put("callbackId", "cb");
        ((BridgeCore) shadowOf(system(webView)).getJavascriptInterface(BridgeCore.INTERFACE_NAME))
                .send(message.toJSONString());
        // Drains the main looper so handler work posted by the bridge is done by the time call
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last script the native side ran in the page. */
    static String lastScript(Object webView) {
        return shadowOf(system(webView)).getLastEvaluatedJavascript();
    }

    static String lastUrl(Object webView) {
        return shadowOf(system(webView)).getLastLoadedUrl();
    }
}
