/*
 * Holds the settings for the SDK client: application and user identifiers, several endpoint base
 * addresses, TLS and proxy options, upload size and timeout limits, certificate bytes and
 * password, and sender network details. Each value is a plain mutable field with a getter and
 * setter and no validation. Some fields start with defaults that a setter can replace, including
 * with null. createURI is the one method that combines fields, joining baseurl with
 * SdkContent.VERSION_UTL and a caller path.
 */
package com.eldaza.sap.sdk.config;

import com.alibaba.fastjson.annotation.JSONField;
import com.eldaza.sap.sdk.SdkContent;
import com.ft.zsyqzl.IUsbKey;

import java.net.URI;

public class EntAppConfig {

    private String openid;

    private String appid;

    private String appkey;

    private String baseurl;

    private String fileurl;

    private String hgtwurl;

    private String openapiurl;

    private String h5baseurl;

    //默认
    private String sslType = "Default";

    //默认
    private String hostnameVerifier = "true";

    private String sslprotocol;

    //3M
    private Integer updatasize = 3145728;

    private String proxyip;

    /**
     * proxyport, updatasize and timeout are boxed Integers, so each can be set to null. The
     * timeout default of 60000 is in milliseconds, matching its 60s note. The updatasize default
     * 3145728 equals 3 × 1024 × 1024.
     */
    private Integer proxyport;

    //60s
    private Integer timeout = 60000;

    /**
     * fastjson skips this array and cerfile when the config is serialized to JSON, so the
     * certificate bytes never appear in that output.
     */
    @JSONField(serialize = false)
    private byte[] cfcafile;

    private String cfcapwd;

    @JSONField(serialize = false)
    private byte[] cerfile;

    private String bankdn;

    /**
     * ipv6flag and certtype default to "0" and "1", and sslType and hostnameVerifier to "Default"
     * and "true". All four are kept as text and are never parsed or checked here.
     */
    private String ipv6flag = "0";

    private String senderip;

    private String sendermac;

    private String certtype = "1";

    private String loadpath;

    /**
     * usb key
     */
    private IUsbKey uki;


    /**
     * Builds the address by plain string concatenation of getBaseurl(), SdkContent.VERSION_UTL and
     * url with no separator added, so any slashes must already be in the parts. An unset baseurl
     * puts the text "null" at the front. URI.create throws IllegalArgumentException if the joined
     * string is not valid URI syntax.
     */
    public URI createURI(String url) {
        return URI.create(getBaseurl() + SdkContent.VERSION_UTL + url);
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

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public void setBaseurl(String baseurl) {
        this.baseurl = baseurl;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getHgtwurl() {
        return hgtwurl;
    }

    public void setHgtwurl(String hgtwurl) {
        this.hgtwurl = hgtwurl;
    }

    public String getOpenapiurl() {
        return openapiurl;
    }

    public void setOpenapiurl(String openapiurl) {
        this.openapiurl = openapiurl;
    }

    public String getH5baseurl() {
        return h5baseurl;
    }

    public void setH5baseurl(String h5baseurl) {
        this.h5baseurl = h5baseurl;
    }

    public String getSslprotocol() {
        return sslprotocol;
    }

    public void setSslprotocol(String sslprotocol) {
        this.sslprotocol = sslprotocol;
    }

    public Integer getUpdatasize() {
        return updatasize;
    }

    public void setUpdatasize(Integer updatasize) {
        this.updatasize = updatasize;
    }

    public String getProxyip() {
        return proxyip;
    }

    public void setProxyip(String proxyip) {
        this.proxyip = proxyip;
    }

    public Integer getProxyport() {
        return proxyport;
    }

    public void setProxyport(Integer proxyport) {
        this.proxyport = proxyport;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public String getCfcapwd() {
        return cfcapwd;
    }

    public void setCfcapwd(String cfcapwd) {
        this.cfcapwd = cfcapwd;
    }

    public byte[] getCfcafile() {
        return cfcafile;
    }

    /**
     * Stores the caller's array reference as is, so later changes to that array show through
     * getCfcafile.
     */
    public void setCfcafile(byte[] cfcafile) {
        this.cfcafile = cfcafile;
    }

    public byte[] getCerfile() {
        return cerfile;
    }

    public void setCerfile(byte[] cerfile) {
        this.cerfile = cerfile;
    }

    public String getBankdn() {
        return bankdn;
    }

    public void setBankdn(String bankdn) {
        this.bankdn = bankdn;
    }

    public String getSenderip() {
        return senderip;
    }

    public void setSenderip(String senderip) {
        this.senderip = senderip;
    }

    public String getSendermac() {
        return sendermac;
    }

    public void setSendermac(String sendermac) {
        this.sendermac = sendermac;
    }

    public String getCerttype() {
        return certtype;
    }

    public void setCerttype(String certtype) {
        this.certtype = certtype;
    }

    public IUsbKey getUki() {
        return uki;
    }

    public void setUki(IUsbKey uki) {
        this.uki = uki;
    }

    public String getLoadpath() {
        return loadpath;
    }

    public void setLoadpath(String loadpath) {
        this.loadpath = loadpath;
    }

    public String getIpv6flag() {
        return ipv6flag;
    }

    public void setIpv6flag(String ipv6flag) {
        this.ipv6flag = ipv6flag;
    }

    public String getSslType() {
        return sslType;
    }

    public void setSslType(String sslType) {
        this.sslType = sslType;
    }

    public String getHostnameVerifier() {
        return hostnameVerifier;
    }

    public void setHostnameVerifier(String hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }
}
