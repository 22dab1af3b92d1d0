/*
 * Lombok @Data token answer; the service keeps token as its cached token, which getCacheToken then
 * returns unchanged.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Data;

/**
 * 获取token出参
 */
@Data
public class GetTokenOut {

    private String token;

    //token有效时长，秒
    private String timeout;

    //商户请求流水号
    private String orgtraceno;

    private String resultcode;

    private String resultdesc;

    private String senttime;
}
