package com.velmevex.carsunion.utils;

import java.util.regex.Pattern;

public class Validation {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    /** An 11-digit mainland mobile number: a 1 followed by ten digits. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
