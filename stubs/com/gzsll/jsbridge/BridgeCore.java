package com.gzsll.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the gzsll JavaScript bridge: the message passing that both of its web views
 * (x5.WVJBWebView on X5, WVJBWebView on the system WebView) share. The page sends JSON messages
 * {handlerName, data, callbackId} or answers {responseId, responseData} through the JavaScript
 * interface {@link #INTERFACE_NAME}; the native side reaches the page through
 * WebViewJavascriptBridge._handleMessageFromNative, which {@link #PAGE_SCRIPT} defines.
 */
public final class BridgeCore {
    public interface MessageHandler {
        void handle(Object data, Responder responder);
    }

    public interface Responder {
        void respond(Object value);
    }

    public interface ScriptRunner {
        void run(String script);
    }

    public static final String INTERFACE_NAME = "NativeBridge";

    /** Put into each page once it has loaded. */
    public static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;function post(m){window." + INTERFACE_NAME + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(a,f){h[a]=f;},"
            + "callHandler:function(a,d,f){var m={handlerName:a,data:d};"
            + "if(f){m.callbackId='page_'+(++n);c[m.callbackId]=f;}post(m);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var f=c[m.responseId];delete c[m.responseId];if(f)f(m.responseData);return;}"
            + "var g=h[m.handlerName];if(g)g(m.data,function(r){if(m.callbackId)post({responseId:m.callbackId,responseData:r});});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, MessageHandler> handlers = new HashMap<>();
    private final Map<String, Responder> waiting = new HashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final ScriptRunner page;
    private int lastCallbackId;

    public BridgeCore(ScriptRunner page) {
        this.page = page;
    }

    public void register(String name, MessageHandler handler) {
        handlers.put(name, handler);
    }

    /** Calls the page's handler; its answer goes to the responder, when there is one. */
    public void call(String name, Object data, Responder responder) {
        JSONObject message = new JSONObject();
        message.put("handlerName", name);
        message.put("data", data);
        if (responder != null) {
            String callbackId = "native_" + (++lastCallbackId);
            waiting.put(callbackId, responder);
            message.put("callbackId", callbackId);
        }
        toPage(message);
    }

    /** The page's entry point; the message is handled on the main thread. */
    @JavascriptInterface
    public void send(final String message) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                receive(message);
            }
        });
    }

    private void receive(String text) {
        JSONObject message = JSON.parseObject(text);
        String responseId = message.getString("responseId");
        if (responseId != null) {
            Responder responder = waiting.remove(responseId);
            if (responder != null) {
                responder.respond(message.get("responseData"));
            }
            return;
        }
        MessageHandler handler = handlers.get(message.getString("handlerName"));
        if (handler == null) {
            return;
        }
        final String callbackId = message.getString("callbackId");
        handler.handle(message.get("data"), new Responder() {
            @Override
            public void respond(Object value) {
                if (callbackId != null) {
                    JSONObject answer = new JSONObject();
                    answer.put("responseId", callbackId);
                    answer.put("responseData", value);
                    toPage(answer);
                }
            }
        });
    }

    private void toPage(JSONObject message) {
        page.run("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + JSON.toJSONString(message.toJSONString()) + ");");
    }
}
