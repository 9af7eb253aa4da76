/*
 * Plain holder of one liked post; unlike GetList, id, cid and addtime are ints here.
 */
package com.privalio.mian.entity;

/**
 * 历史赞过
 */
public class GetListDig {
    public String cover;
    public int id;
    public String name;
    public int addtime;
    public String title;
    public int imgnum;
    public int cid;
    public int comment;//评论数
    public int share;
    public String thumb;
    public int dig;
}
