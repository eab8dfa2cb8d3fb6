// Stand-in for the AMap SDK (search services: an address built from a point), not the real library.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class RegeocodeAddress {
    private final String formatAddress, city;

    // The formatted address is the point itself; the city names the half-degree cell around it.
    RegeocodeAddress(LatLonPoint p) {
        formatAddress = String.format(Locale.US, "%.6f,%.6f", p.getLatitude(), p.getLongitude());
        city = String.format(Locale.US, "%.1f,%.1f", Math.floor(p.getLatitude() * 2) / 2, Math.floor(p.getLongitude() * 2) / 2);
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }

    /**
     * Gives the same text as getCity here; AMap returns a separate city code.
     */
    public String getCityCode() {
        return city;
    }
}
