package com.gzsll.a;

import android.content.Context;
import android.util.AttributeSet;

import com.gzsll.jsbridge.BridgeCore;
import com.tencent.smtt.sdk.WebView;

/**
 * Stand-in for the gzsll bridge web view on X5, under the names its callers use: a(name, c_3)
 * registers a page handler, a(name, data, d_2) calls the page. The protocol is BridgeCore's.
 */
public class c_2 extends WebView {
    /** A handler of page calls. */
    public interface c_3 {
        void a(Object data, d_2 callback);
    }

    /** Hands a value back. */
    public interface d_2 {
        void a(Object value);
    }

    private final BridgeCore bridge = new BridgeCore(new BridgeCore.ScriptRunner() {
        @Override
        public void run(String script) {
            evaluateJavascript(script, null);
        }
    });

    public c_2(Context context) {
        super(context);
        addJavascriptInterface(bridge, BridgeCore.INTERFACE_NAME);
    }

    public c_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(bridge, BridgeCore.INTERFACE_NAME);
    }

    public c_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addJavascriptInterface(bridge, BridgeCore.INTERFACE_NAME);
    }

    public void a(String name, final c_3 handler) {
        bridge.register(name, new BridgeCore.MessageHandler() {
            @Override
            public void handle(Object data, final BridgeCore.Responder responder) {
                handler.a(data, new d_2() {
                    @Override
                    public void a(Object value) {
                        responder.respond(value);
                    }
                });
            }
        });
    }

    public void a(String name, Object data, final d_2 callback) {
        bridge.call(name, data, new BridgeCore.Responder() {
            @Override
            public void respond(Object value) {
                callback.a(value);
            }
        });
    }

    void injectPageScript() {
        evaluateJavascript(BridgeCore.PAGE_SCRIPT, null);
    }
}
