/*
 * Carries the fields of a token authorization request and builds the source string for its
 * tamper-proof sign. The setters fill the fields, and signResource should be called once every
 * signed field is set, because it reads them in a fixed order and joins them with no separators.
 */
package com.eldaza.sap.sdk.inf;

import com.eldaza.sap.sdk.tools.StringUtils;

/**
 * 授权获取token请求对象
 */
public class RegisterTokenRequest {
    /**
     * Part of the signed source, placed after h5group.
     */
    private String openid;
    //应用码
    private String appid;
    //用于交易唯一性标识
    private String traceno;
    //发送时间
    private String sendtime;
    //报文分组
    private String h5group;
    //报文
    private String body;
    //防篡改签名
    private String sign;
    //cfca证书数字签名
    private String cfcasign;
    //银行dn，可选
    private String bankdn;
    //SDK版本号
    private String sdkversion;


    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getTraceno() {
        return traceno;
    }

    public void setTraceno(String traceno) {
        this.traceno = traceno;
    }

    public String getH5group() {
        return h5group;
    }

    public void setH5group(String h5group) {
        this.h5group = h5group;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCfcasign() {
        return cfcasign;
    }

    public void setCfcasign(String cfcasign) {
        this.cfcasign = cfcasign;
    }

    /**
     * sign 防篡改的计算源（源码拼接）：
     * appid + body + h5group + openid + sendtime + traceno + bankdn + sdkversion
     */
    public String signResource() {
        // Example: appid A1, body " {} ", h5group g, openid o, sendtime 20, traceno t9 and no
        // bankdn or sdkversion give A1{}go20t9.
        StringBuilder sb = new StringBuilder();
        sb.append(getAppid());
        // Body, bankdn and sdkversion are trimmed with null turned to empty, so an unset bankdn or
        // sdkversion adds nothing; appid, h5group, openid, sendtime and traceno are appended raw,
        // so a null one adds the text null.
        sb.append(StringUtils.trimToEmpty(getBody()));
        sb.append(getH5group());
        sb.append(getOpenid());
        sb.append(getSendtime());
        sb.append(getTraceno());
        sb.append(StringUtils.trimToEmpty(getBankdn()));
        sb.append(StringUtils.trimToEmpty(getSdkversion()));
        return sb.toString();
    }

    public String getBankdn() {
        return bankdn;
    }

    public void setBankdn(String bankdn) {
        this.bankdn = bankdn;
    }

    public String getSdkversion() {
        return sdkversion;
    }

    public void setSdkversion(String sdkversion) {
        this.sdkversion = sdkversion;
    }
}
