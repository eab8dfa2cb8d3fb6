/*
 * Mutable holder for one monitoring point, filled field by field through its setters. Every
 * reading is a string, so values are shown as given and never parsed or converted. The position is
 * a map LatLng kept next to the readings so the point can be placed on the map.
 */
package com.velmevex.carsunion.bean;

import com.amap.api.maps.model.LatLng;

/**
 * An environment monitoring point and its latest readings, all kept as display text.
 */
public class Envment {
    /**
     * The device number stays a string, so any leading zeros are kept.
     */
    private String deviceNum;
    private String name;
    private String noise;
    private String pm25;
    private String temperature;
    /**
     * The direction stays text, so it is never turned into an angle here.
     */
    private String windDirection;
    private String windSpeed;
    private String humidity;
    /**
     * Null until setLatLng is called; it is stored by reference.
     */
    private LatLng latLng;

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNoise() {
        return noise;
    }

    public void setNoise(String noise) {
        this.noise = noise;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
