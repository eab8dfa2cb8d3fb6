// Stand-in for the AMap SDK (location provider names), not the real library.
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
