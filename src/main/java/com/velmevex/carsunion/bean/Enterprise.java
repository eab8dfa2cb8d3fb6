/*
 * Immutable directory entry whose values are all fixed in the constructor.
 */
package com.velmevex.carsunion.bean;

/**
 * An entry of the fixed enterprise directory: logo drawable, name, address and phone.
 */
public class Enterprise {
    /**
     * A drawable resource id for the logo, not a downloaded image.
     */
    private int imgRes;
    private String name;
    private String address;
    private String phone;

    public Enterprise(int imgRes, String name, String address, String phone) {
        this.imgRes = imgRes;
        this.name = name;
        this.address = address;
        this.phone = phone;
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
