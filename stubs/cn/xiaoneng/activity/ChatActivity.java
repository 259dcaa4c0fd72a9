package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiapi.XNClickGoodsListener;

/**
 * Stand-in for Ntalker's chat screen: shows the chat's page title and, for a goods chat, a goods
 * card whose tap goes to the kept goods-card listener. No messages are exchanged.
 */
public class ChatActivity extends Activity {
    public static final String SETTING_ID = "settingid";
    public static final String GROUP_NAME = "groupName";
    public static final String PAGE_TITLE = "startPageTitle";
    public static final String PAGE_URL = "startPageUrl";
    public static final String GOODS_ID = "goodsId";
    public static final String ORDER_ID = "orderId";

    private TextView goodsCard;

    /**
     * Builds only a title line and, when a goods id was passed, a tappable goods card; unlike
     * Ntalker's chat screen, it opens no chat session and sends or shows no messages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(GROUP_NAME) + " - " + getIntent().getStringExtra(PAGE_TITLE));
        layout.addView(title);
        final String goodsId = getIntent().getStringExtra(GOODS_ID);
        if (goodsId != null) {
            goodsCard = new TextView(this);
            goodsCard.setText(getIntent().getStringExtra(PAGE_TITLE));
            goodsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XNClickGoodsListener listener = Ntalker.getExtendInstance().message().getGoodsListener();
                    if (listener != null) {
                        listener.onClickShowGoods(1, 0, goodsId, null, Ntalker.getBaseInstance().getUserId(),
                                getIntent().getStringExtra(PAGE_URL), null, getIntent().getStringExtra(PAGE_TITLE));
                    }
                }
            });
            layout.addView(goodsCard);
        }
        setContentView(layout);
    }

    public View getGoodsCard() {
        return goodsCard;
    }
}
