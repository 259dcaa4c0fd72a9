/*
 * A getter-only holder; phone stays null unless filled reflectively.
 */
package com.pelreza.huabo.models;

/**
 * 拨打电话或复制QQ号: {phone}
 */
public class CallPhoneModel {
    private String phone;

    public String getPhone() {
        return phone;
    }
}
