/*
 * Holds the fields of a platform response and builds the string its tamper-proof sign is computed
 * over, by joining the fields in a fixed order with no separators.
 */
package com.eldaza.sap.sdk.inf;

import com.eldaza.sap.sdk.tools.StringUtils;

import lombok.Data;

/**
 * OpenApi响应客户端的封装数据对象
 */
@Data
public class OpenApiResponse {
    //报文
    private String body;
    //商户请求流水号
    private String orgtraceno;
    //商户业务类型
    private String orgtracetype;
    //返回码
    private String resultcode;
    //返回码描述
    private String resultdesc;
    //发送时间
    private String sendtime;
    //防篡改签名
    private String sign;
    //CFCA数字签名
    private String cfcasign;

    /**
     *  防篡改签名的计算源
     *  顺序：
     *		body=报文    orgtraceno=商户请求流水号
     *		orgtracetype=商户业务类型   resultcode=返回码
     *		resultdesc=返回码描述    sendtime=发送时间
     *  拼接字符串如：
     *		body+orgtraceno+orgtracetype+resultcode+resultdesc+sendtime
     */
    public String signResource() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.trimToEmpty(body));
        // Only body is trimmed; the other fields go in as they are, so a null one adds the text
        // null.
        sb.append(orgtraceno);
        sb.append(orgtracetype);
        sb.append(resultcode);
        sb.append(resultdesc);
        sb.append(sendtime);
        return sb.toString();
    }
}
