/*
 * Preview payload of one post: its images with sizes, its comments as CaoComment entries, a
 * comment string, the ids of the previous and next posts, and an Ad.
 */
package com.privalio.mian.entity;

import java.util.List;

/**
 * 预览内部的评论及图片
 */
public class GetView {
    public String id;
    public String shareurl;
    public List<Img> imgs;
    public String title;
    public String pre_id;
    public String next_id;
    public List<CaoComment> comments;
    public String comment;
    public Ad ad;

    /**
     * Non-static inner class, so creating an Img with new needs an enclosing GetView instance.
     */
    public class Img {
        public String path;
        public String height;
        public String width;
        public boolean bar_hide;
        public boolean failure;
    }
}
