/*
 * Holds an article's id, main image, title and link. It offers setters only, so none of these
 * values can be read back through this class.
 */
package com.zenveria.android.vdj.beans;

/**
 * 文章
 */
public class Article {

    private String id;
    private String main_img; // 主图
    private String title;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public void setMain_img(String main_img) {
        this.main_img = main_img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
