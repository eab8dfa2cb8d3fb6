/*
 * An update-check reply holder. Versioncode is text, so comparing it with the installed version
 * needs parsing first; absent values read null.
 */
package com.velmevex.carsunion.bean;

/**
 * The newest client version the server offers, with its download address and what it changes.
 */
public class Version {
    private String versioncode;
    private String downloadurl;
    private String updatecontent;

    public String getVersioncode() {
        return versioncode;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getUpdatecontent() {
        return updatecontent;
    }
}
