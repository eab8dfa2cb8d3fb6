/*
 * A generic reply wrapper. Callers check getCode() == 1 before using the payload, then read it
 * from getResult() or getData(), whichever the call's reply fills; an absent part stays null.
 */
package com.velmevex.carsunion.bean;

/**
 * The server's reply envelope for one object: code 1 is success, msg says why not. The object
 * comes as "result" (login) or as "data" (SMS code), and a login also carries a jwtToken.
 */
public class Result<T> {
    private int code;
    private String msg;
    private T result;
    private T data;
    private String jwtToken;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public String getJwtToken() {
        return jwtToken;
    }
}
