/*
 * Serializable holder of a single int count of @ mentions.
 */
package com.privalio.mian.entity;

import java.io.Serializable;

/**
 * 阅读@数量
 */
public class GetAt implements Serializable {

    public int notice; //@数量
}
