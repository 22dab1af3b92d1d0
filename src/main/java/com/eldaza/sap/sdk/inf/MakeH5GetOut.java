/*
 * Lombok @Data generates the accessors. totalUrl joins h5url and params with "?", writing "null"
 * for any unset part.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Data;

import java.io.Serializable;

@Data
public class MakeH5GetOut implements Serializable{

    private static final long serialVersionUID = -8842467354256232748L;

    private String resultcode;

    private String resultdesc;

    private String h5url;

    private String params;

    public String totalUrl() {
        return h5url + "?" + params;
    }
}
