/*
 * Common part of every server reply: an int result code and a message, passed to the
 * SimpleResponseListener callbacks.
 */
package com.raldarel.watch.entityno;

/**
 * 服务器应答的公共部分：result 为 0 表示成功
 */
public class SimpleResult {
    private int result;
    private String message;

    public SimpleResult() {
    }

    public SimpleResult(int result, String message) {
        this.result = result;
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
