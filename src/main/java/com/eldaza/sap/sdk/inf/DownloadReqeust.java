/*
 * Holds a download request's identifiers, send time, terminal type, token, file id, bank DN, SDK
 * version and two signature fields. signResource builds one string from every field except sign
 * and cfcasign.
 */
package com.eldaza.sap.sdk.inf;

import com.eldaza.sap.sdk.tools.StringUtils;

public class DownloadReqeust{

    private String openid;

    private String appid;

    private String token;

    private String traceno;

    private String sendtime;

    private String termianatype;

    private String cfcasign;

    private String sign;

    private String fileid;

    private String bankdn;

    private String sdkversion;

    /**
     * Concatenates fields in a fixed order with no separators: appid, fileid, openid, sendtime,
     * termianatype, token, traceno, then bankdn and sdkversion. Any change to the order or content
     * changes the result. Only fileid, bankdn and sdkversion pass through StringUtils.trimToEmpty.
     * The others are appended raw, and StringBuilder writes a null one as the text "null".
     * Example: appid "A1", fileid "F", openid "O", sendtime "T", termianatype "1", token "K",
     * traceno "N", bankdn "B" and sdkversion "V" give "A1FOT1KNBV", provided trimToEmpty leaves F,
     * B and V unchanged.
     */
    public String signResource() {
        StringBuilder sb = new StringBuilder();

        sb.append(appid);
        sb.append(StringUtils.trimToEmpty(fileid));
        sb.append(openid);
        sb.append(sendtime);
        sb.append(termianatype);
        sb.append(token);
        sb.append(traceno);
        sb.append(StringUtils.trimToEmpty(bankdn));
        sb.append(StringUtils.trimToEmpty(sdkversion));


        return sb.toString();

    }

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTraceno() {
        return traceno;
    }

    public void setTraceno(String traceno) {
        this.traceno = traceno;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getTermianatype() {
        return termianatype;
    }

    public void setTermianatype(String termianatype) {
        this.termianatype = termianatype;
    }

    public String getCfcasign() {
        return cfcasign;
    }

    public void setCfcasign(String cfcasign) {
        this.cfcasign = cfcasign;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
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
