package com.gzsll.jsbridge.x5;

import android.content.Context;
import android.util.AttributeSet;

import com.gzsll.jsbridge.BridgeCore;
import com.tencent.smtt.sdk.WebView;

/**
 * Stand-in for the gzsll bridge web view on X5, under the names of its system WebView twin:
 * registerHandler(name, handler) takes page calls, callHandler(name, data, callback) calls the page.
 * The protocol is BridgeCore's.
 */
public class WVJBWebView extends WebView {
    /** A handler of page calls. */
    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    /** Hands a value back. */
    public interface WVJBResponseCallback {
        void callback(Object value);
    }

    private final BridgeCore bridge = new BridgeCore(new BridgeCore.ScriptRunner() {
        @Override
        public void run(String script) {
            evaluateJavascript(script, null);
        }
    });

    public WVJBWebView(Context context) {
        super(context);
        addJavascriptInterface(bridge, BridgeCore.INTERFACE_NAME);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(bridge, BridgeCore.INTERFACE_NAME);
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addJavascriptInterface(bridge, BridgeCore.INTERFACE_NAME);
    }

    public void registerHandler(String name, final WVJBHandler handler) {
        bridge.register(name, new BridgeCore.MessageHandler() {
            @Override
            public void handle(Object data, final BridgeCore.Responder responder) {
                handler.request(data, new WVJBResponseCallback() {
                    @Override
                    public void callback(Object value) {
                        responder.respond(value);
                    }
                });
            }
        });
    }

    public void callHandler(String name, Object data, final WVJBResponseCallback callback) {
        bridge.call(name, data, new BridgeCore.Responder() {
            @Override
            public void respond(Object value) {
                callback.callback(value);
            }
        });
    }

    void injectPageScript() {
        evaluateJavascript(BridgeCore.PAGE_SCRIPT, null);
    }
}
