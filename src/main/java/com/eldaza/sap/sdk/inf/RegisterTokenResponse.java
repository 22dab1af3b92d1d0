/*
 * Holds the fields of a token authorization response, including the issued h5token, and rebuilds
 * the source string its tamper-proof sign covers.
 */
package com.eldaza.sap.sdk.inf;

/**
 * 授权获取token响应对象
 */
public class RegisterTokenResponse {
    //返回码
    private String resultcode;
    //返回码描述
    private String resultdesc;
    //商户请求流水号
    private String orgtraceno;
    //h5token
    private String h5token;
    //防篡改签名
    private String sign;

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getResultdesc() {
        return resultdesc;
    }

    public void setResultdesc(String resultdesc) {
        this.resultdesc = resultdesc;
    }

    public String getOrgtraceno() {
        return orgtraceno;
    }

    public void setOrgtraceno(String orgtraceno) {
        this.orgtraceno = orgtraceno;
    }

    public String getH5token() {
        return h5token;
    }

    public void setH5token(String h5token) {
        this.h5token = h5token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     *  sign 防篡改的计算源（源码拼接）：
     *   h5token + orgtraceno + resultcode + resultdesc
     */
    public String signResource() {
        // Joins h5token, orgtraceno, resultcode and resultdesc with no separators and no trimming,
        // leaving sign itself out, so a null field adds the text null; for example h5token tk,
        // orgtraceno 7, resultcode 00 and resultdesc ok give tk700ok.
        StringBuilder sb = new StringBuilder();
        sb.append(h5token);
        sb.append(orgtraceno);
        sb.append(resultcode);
        sb.append(resultdesc);
        return sb.toString();
    }
}
