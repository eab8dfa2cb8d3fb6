/*
 * A generic list wrapper. Data is null when the reply carries no list, so check code and null
 * before iterating.
 */
package com.velmevex.carsunion.bean;

import java.util.List;

/**
 * The server's reply envelope for a list: code 1 is success, msg says why not, data holds the list.
 */
public class ResultList<T> {
    private int code;
    private String msg;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }
}
