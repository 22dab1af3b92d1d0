/*
 * Open API request whose fields get Lombok @Data accessors. signResource concatenates every field
 * except sign, cfcasign and javaVersion.
 */
package com.eldaza.sap.sdk.inf;

import com.eldaza.sap.sdk.tools.StringUtils;
import lombok.Data;

@Data
public class OpenApiRequest{

    private String appid;

    private String openid;

    private String sendtime;

    private String termianatype;

    private String token;

    private String traceno;

    private String body;

    private String bankdn;

    private String sdkversion;

    private String senderip;

    private String sendermac;

    private String sign;

    private String cfcasign;

    private String javaVersion;

    /**
     * The order is appid, body, openid, sendtime, termianatype, token, traceno, bankdn,
     * sdkversion, senderip, sendermac, with no separators. Unlike the download request, token here
     * also passes through trimToEmpty.
     */
    public String signResource() {
        StringBuilder sb = new StringBuilder();


        sb.append(appid);
        sb.append(StringUtils.trimToEmpty(body));
        sb.append(openid);
        sb.append(sendtime);
        sb.append(termianatype);
        sb.append(StringUtils.trimToEmpty(token));
        sb.append(traceno);
        sb.append(StringUtils.trimToEmpty(bankdn));
        sb.append(StringUtils.trimToEmpty(sdkversion));
        sb.append(StringUtils.trimToEmpty(senderip));
        sb.append(StringUtils.trimToEmpty(sendermac));


        return sb.toString();

    }

}
