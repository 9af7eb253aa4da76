/*
 * Wraps a list of CommentData behind a plain getter and setter; the list stays null until set.
 */
package com.privalio.mian.entity;

import java.util.List;

/**
 * 评论实体
 */
public class CommentResult {

    private List<CommentData> result;

    public List<CommentData> getResult() {
        return result;
    }

    public void setResult(List<CommentData> result) {
        this.result = result;
    }
}
