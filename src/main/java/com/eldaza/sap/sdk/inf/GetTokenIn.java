/*
 * Serializable input for a token request, holding a trace number and a cache flag.
 */
package com.eldaza.sap.sdk.inf;

import java.io.Serializable;

public class GetTokenIn implements Serializable {

    private static final long serialVersionUID = -3913967836207958852L;

    private String traceno;

    /**
     * A primitive boolean, so it is never null and stays false until setCacheFlag(true) is called.
     */
    private boolean cacheFlag = false;

    public String getTraceno() {
        return traceno;
    }

    public void setTraceno(String traceno) {
        this.traceno = traceno;
    }

    public boolean isCacheFlag() {
        return cacheFlag;
    }

    public void setCacheFlag(boolean cacheFlag) {
        this.cacheFlag = cacheFlag;
    }
}
