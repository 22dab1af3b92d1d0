/*
 * Lombok @Data carrier for one upload's form fields; signResource turns the text fields into the
 * single string whose signature goes into sign.
 */
package com.eldaza.sap.sdk.inf;

import com.eldaza.sap.sdk.tools.StringUtils;

import lombok.Data;

/**
 * 上传文件请求，按表单提交
 */
@Data
public class UploadRequest {

    private String appid;

    private String openid;

    private String token;

    private String traceno;

    private String sendtime;

    private String termianatype;

    private String fileabstract;

    private String filename;

    //文件分组
    private String group;

    private String fileid;

    private String offset;

    private String bankdn;

    private String sdkversion;

    private String sign;

    private String cfcasign;

    private byte[] file;

    /**
     * sign 防篡改的计算源（源码拼接）：
     * appid + fileabstract + fileid + filename + group + offset + openid + sendtime + termianatype
     * + token + traceno + bankdn + sdkversion
     * 可选字段fileid、group、offset、bankdn、sdkversion为空时按空串拼接；文件内容不参与签名
     */
    public String signResource() {
        // With appid A, fileabstract B, filename C, openid D, sendtime E, termianatype F, token G,
        // traceno H, sdkversion 5.10.0 and the optionals unset, this yields ABCDEFGH5.10.0;
        // setting fileid i, group g, offset 0 and bankdn cn=x gives ABiCg0DEFGHcn=x5.10.0.
        StringBuilder sb = new StringBuilder();
        // Required fields are appended as they are, so a null one adds the text null instead of
        // nothing.
        sb.append(appid);
        sb.append(fileabstract);
        sb.append(StringUtils.trimToEmpty(fileid));
        sb.append(filename);
        sb.append(StringUtils.trimToEmpty(group));
        sb.append(StringUtils.trimToEmpty(offset));
        sb.append(openid);
        sb.append(sendtime);
        sb.append(termianatype);
        sb.append(token);
        sb.append(traceno);
        sb.append(StringUtils.trimToEmpty(bankdn));
        sb.append(StringUtils.trimToEmpty(sdkversion));
        return sb.toString();
    }
}
