/*
 * Stand-in for the Easemob chat SDK (a chat cloud), not the real library.
 */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
