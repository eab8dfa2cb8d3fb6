// Stand-in for the AMap SDK (search services: a failed search), not the real library.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
