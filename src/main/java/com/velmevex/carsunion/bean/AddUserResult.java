/*
 * Carries only resultcode, kept as a string, so it is compared as text rather than as a number.
 */
package com.velmevex.carsunion.bean;

/**
 * The reply of a registration: resultcode "1" registered, "2" the phone is already registered.
 */
public class AddUserResult {
    private String resultcode;

    public String getResultcode() {
        return resultcode;
    }
}
