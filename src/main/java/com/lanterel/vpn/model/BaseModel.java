/*
 * Serializable base holding an int code and a text message.
 */
package com.lanterel.vpn.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

    /**
     * Code starts at 0 and msg at null until set; final accessors keep subclasses from overriding
     * them.
     */
    private int code;
    private String msg;

    public final int getCode() {
        return code;
    }

    public final String getMsg() {
        return msg;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

}
