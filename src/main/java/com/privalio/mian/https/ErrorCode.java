package com.privalio.mian.https;

/**
 * Codes of the server answer's "code" field.
 */
public enum ErrorCode {
    SUCCESS("0"), NODATA("1");

    public final String value;

    ErrorCode(String value) {
        this.value = value;
    }
}
