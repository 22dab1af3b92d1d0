/*
 * Holds an upload result with its file id, and rebuilds its sign source by joining fileid,
 * orgtraceno, resultcode and resultdesc untrimmed and unseparated, so a null field adds null.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UploadFileOut {
    //文件ID
    private String fileid;
    private String resultdesc;
    private String resultcode;
    //商户请求流水号
    private String orgtraceno;
    // 签名
    private String sign;
    //cfca证书数字签名
    private String cfcasign;
    /**
     *  sign 防篡改的计算源（源码拼接）：
     *      fileid + orgtraceno + resultcode + resultdesc
     */
    public String signResource() {
        StringBuilder sb = new StringBuilder();
        sb.append(fileid);
        sb.append(orgtraceno);
        sb.append(resultcode);
        sb.append(resultdesc);
        return sb.toString();
    }
}
