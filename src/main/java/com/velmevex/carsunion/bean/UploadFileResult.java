/*
 * An upload reply holder whose values stay strings. Url is meaningful only when resultcode equals
 * "1".
 */
package com.velmevex.carsunion.bean;

/**
 * Reply of a file upload: resultcode "1" is success, url the stored file's path on the server.
 */
public class UploadFileResult {
    private String resultcode;
    private String url;

    public String getResultcode() {
        return resultcode;
    }

    public String getUrl() {
        return url;
    }
}
