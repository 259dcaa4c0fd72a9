/*
 * A getter-only holder of share content. Strings that are never filled stay null, while
 * commodityCard, a primitive, is false by default; its getter is getCommodityCard, not
 * isCommodityCard.
 */
package com.pelreza.huabo.models;

/**
 * 分享内容
 */
public class ShareModel {
    private String title;
    private String desc;
    private String icon;
    private String url;
    private String type;
    private String price;
    /**
     * A reflective parser matches this field by its underscore name, so renaming the field changes
     * the key it reads.
     */
    private String shop_id;
    private String brief;
    private String avatar;
    private boolean commodityCard;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getBrief() {
        return brief;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean getCommodityCard() {
        return commodityCard;
    }
}
