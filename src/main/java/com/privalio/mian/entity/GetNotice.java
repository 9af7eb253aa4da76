package com.privalio.mian.entity;

import java.io.Serializable;

/**
 * 获取所有信息流中id
 */
public class GetNotice implements Serializable {

    /**
     * Each field is an int, defaulting to zero when absent.
     */
    public int order;//订单
    public int app;//aPP
    public int feed;//关注
    public int day;//每日精选
}
