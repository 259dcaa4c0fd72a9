/*
 * Carries one integer, fixed at construction and read through getValue.
 */
package com.pelreza.huabo.event;

/**
 * @Description 传递数值
 */
public final class ValueEvent {

    private int value;

    public ValueEvent(int value){
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
