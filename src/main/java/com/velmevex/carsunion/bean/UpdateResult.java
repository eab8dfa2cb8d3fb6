/*
 * A reply holder with getters only. Resultcode is compared as the string "1", not as a number, and
 * code, id and msg stay null when the reply omits them.
 */
package com.velmevex.carsunion.bean;

/**
 * The reply of a write or of an SMS request: resultcode "1" is success; code is the MD5 of a sent
 * SMS code, id the new record's id, msg the server's text.
 */
public class UpdateResult {
    private String resultcode;
    private String code;
    private String msg;
    private String id;

    public String getResultcode() {
        return resultcode;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getId() {
        return id;
    }
}
