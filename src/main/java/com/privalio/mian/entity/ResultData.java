/*
 * Generic wrapper that adds one typed result payload to whatever fields BaseData already carries.
 */
package com.privalio.mian.entity;

import com.privalio.mian.entity.base.BaseData;

/**
 * 辅助基类
 */
public class ResultData<T> extends BaseData {
    private T result;

    public T getResult() {
        return result;
    }

    public void setResult(T t) {
        this.result = t;
    }
}
