package com.privalio.mian.entity.base;

/**
 * The code and message every server answer carries.
 */
public class BaseData {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
