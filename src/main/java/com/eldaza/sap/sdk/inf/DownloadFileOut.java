/*
 * Lombok @Data download result; the tests expect 000000 with the stored bytes, and 840004 for an
 * unknown file id.
 */
package com.eldaza.sap.sdk.inf;

import lombok.Data;

/**
 * 下载文件出参，成功时body为文件内容
 */
@Data
public class DownloadFileOut {

    private String resultcode;

    private String resultdesc;

    private byte[] body;
}
