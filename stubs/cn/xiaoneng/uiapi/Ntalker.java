package cn.xiaoneng.uiapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.coreapi.ChatParamsBody;

/**
 * Stand-in for the Ntalker chat SDK (a chat service is not rebuilt here): it keeps the signed-in
 * user and the goods-card listener, and a chat opens the stand-in's ChatActivity with the chat's
 * parameters. No chat server is reached.
 */
public final class Ntalker {
    private static final Ntalker BASE = new Ntalker();
    private static final Extend EXTEND = new Extend();

    private String userId;
    private String userName;
    private int userLevel;

    private Ntalker() {
    }

    public static Ntalker getBaseInstance() {
        return BASE;
    }

    public static Extend getExtendInstance() {
        return EXTEND;
    }

    /**
     * Does nothing with its arguments and always returns 0, unlike Ntalker, which sets up its SDK
     * for the site.
     */
    public int initSDK(Context context, String siteId, String sdkKey) {
        return 0;
    }

    public int login(String userId, String userName, int userLevel) {
        this.userId = userId;
        this.userName = userName;
        this.userLevel = userLevel;
        return 0;
    }

    public int logout() {
        userId = null;
        userName = null;
        userLevel = 0;
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    /** Visit tracking for the chat server, which is not reached here. */
    public int startAction_goodsDetail(String title, String url, String sellerId, String ref) {
        return 0;
    }

    /** Visit tracking for the chat server, which is not reached here. */
    public int startAction_order(String title, String url, String sellerId, String ref, String orderId, String orderPrice) {
        return 0;
    }

    /**
     * Only starts ChatActivity with the parameters as extras, where Ntalker would open a chat
     * session with its server; a null body throws.
     */
    public int startChat(Context context, String settingId, String groupName, ChatParamsBody body) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.SETTING_ID, settingId);
        intent.putExtra(ChatActivity.GROUP_NAME, groupName);
        intent.putExtra(ChatActivity.PAGE_TITLE, body.startPageTitle);
        intent.putExtra(ChatActivity.PAGE_URL, body.startPageUrl);
        intent.putExtra(ChatActivity.GOODS_ID, body.itemparams.goods_id);
        intent.putExtra(ChatActivity.ORDER_ID, body.erpParam);
        context.startActivity(intent);
        return 0;
    }

    public static final class Extend {
        private final SystemApi system = new SystemApi();
        private final MessageApi message = new MessageApi();

        public SystemApi ntalkerSystem() {
            return system;
        }

        public MessageApi message() {
            return message;
        }
    }

    public static final class SystemApi {
        public void requestPermissions(Activity activity, String... permissions) {
            ActivityCompat.requestPermissions(activity, permissions, 9000);
        }
    }

    public static final class MessageApi {
        private XNClickGoodsListener goodsListener;

        public void onClickShowGoods(XNClickGoodsListener listener) {
            goodsListener = listener;
        }

        public XNClickGoodsListener getGoodsListener() {
            return goodsListener;
        }
    }
}
