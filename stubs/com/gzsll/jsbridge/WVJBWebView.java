package com.gzsll.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the gzsll bridge web view on the system WebView, under the names its callers use.
 * The protocol is BridgeCore's, the same as the X5 bridge's.
 */
public class WVJBWebView extends WebView {
    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final BridgeCore bridge = new BridgeCore(new BridgeCore.ScriptRunner() {
        @Override
        public void run(String script) {
            evaluateJavascript(script, null);
        }
    });

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public void callHandler(String name, Object data) {
        bridge.call(name, data, null);
    }

    void injectPageScript() {
        evaluateJavascript(BridgeCore.PAGE_SCRIPT, null);
    }
}
