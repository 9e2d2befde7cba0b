/*
 * Immutable EventBus message that pairs an int code with string data; MainActivity forwards data
 * only for code 2020.
 */
package com.vanguard.app.framework.eventbus;

/**
 * EventBus消息，code区分消息类型，data为消息内容
 */
public class BaseEventMessage {

    private final int code;

    private final String data;

    public BaseEventMessage(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
