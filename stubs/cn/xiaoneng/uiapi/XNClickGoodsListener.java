package cn.xiaoneng.uiapi;

/** Stand-in for Ntalker's listener of a tap on the chat's goods card. */
public interface XNClickGoodsListener {
    void onClickShowGoods(int type, int channel, String goodsId, String shopId, String visitorId,
                          String goodsUrl, String imgUrl, String goodsTitle);
}
