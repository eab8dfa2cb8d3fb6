/*
 * A read-only news item whose fields have getters only. Serializable lets it travel whole inside
 * an Intent.
 */
package com.velmevex.carsunion.bean;

import java.io.Serializable;

/**
 * One industry news item from contentcs/getContentList. imgurl is a path on the server, empty
 * when the item has no image. Serializable: it is passed as the "industry" extra.
 */
public class Industry implements Serializable {
    private String title;
    private String content;
    private String createtime;
    /**
     * An empty value means there is no image, so any caller that builds a full address has to
     * check for it first.
     */
    private String imgurl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getImgurl() {
        return imgurl;
    }
}
