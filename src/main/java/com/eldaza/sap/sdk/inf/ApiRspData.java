/*
 * Lombok @Data holder for an invoke answer; the tests expect orgmsgtype to echo the request's
 * msgtype and body to equal the map sent.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Data;

import java.util.Map;

/**
 * API交易应答，body为解密后的明文
 */
@Data
public class ApiRspData {

    //商户请求流水号
    private String orgtraceno;

    //商户业务类型
    private String orgmsgtype;

    private String resultcode;

    private String resultdesc;

    private String senttime;

    private Map<String, Object> body;
}
