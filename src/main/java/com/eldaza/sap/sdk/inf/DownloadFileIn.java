/*
 * Input for a file download holding a trace number, file id and token as plain strings; unlike
 * ApiHeader, it is not Serializable.
 */
package com.eldaza.sap.sdk.inf;

public class DownloadFileIn {

    private String traceno;

    private String fileid;

    private String token;

    public String getTraceno() {
        return traceno;
    }

    public void setTraceno(String traceno) {
        this.traceno = traceno;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
