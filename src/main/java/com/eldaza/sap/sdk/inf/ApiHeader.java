/*
 * Serializable holder of a trace number, token and message type: three independent strings with
 * plain accessors and no validation.
 */
package com.eldaza.sap.sdk.inf;

import java.io.Serializable;

public class ApiHeader implements Serializable {

    /**
     * The fixed serialVersionUID keeps earlier serialized headers readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 8742966119733049287L;

    private String traceno;

    private String token;

    private String msgtype;

    public String getTraceno() {
        return traceno;
    }

    public void setTraceno(String traceno) {
        this.traceno = traceno;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }
}
