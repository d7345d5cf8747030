/*
 * Holds the request settings that NetClient reads. Connect and read timeouts default to 10000 ms
 * each. asynchronousRequest defaults to false, so a post runs on the caller's thread unless it is
 * set. Setters store values unchecked.
 */
package com.chuanglan.sdk.face.net;

/**
 * Timeouts in milliseconds, and whether the request runs on its own thread.
 */
public class NetConfig {

    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private boolean asynchronousRequest;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isAsynchronousRequest() {
        return asynchronousRequest;
    }

    public void setAsynchronousRequest(boolean asynchronousRequest) {
        this.asynchronousRequest = asynchronousRequest;
    }
}
