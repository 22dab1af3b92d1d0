/*
 * Lombok @Data input to uploadFile and uploadCheckFile; a token set here is sent in place of the
 * cached one, and a refused one gives 840010.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Data;

/**
 * 上传文件入参。fileid为空时从头上传，否则从offset处继续上传
 */
@Data
public class UploadFileIn {

    private String filename;

    private String traceno;

    //文件分组
    private String filegroup;

    private String fileid;

    private String offset;

    private String token;

    private byte[] file;
}
