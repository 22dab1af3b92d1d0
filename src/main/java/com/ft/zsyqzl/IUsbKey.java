/*
 * Wraps a native USB key library that reads the certificate and makes P7 signatures. The
 * constructor must run first, as loading the library binds the native methods; ukeyP7SignRes then
 * signs UTF-8 data using the DN from getCertDN.
 */
package com.ft.zsyqzl;

import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.type.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IUsbKey {

    private static final Logger log = LoggerFactory.getLogger(IUsbKey.class);
    private String bit = System.getProperty("sun.arch.data.model");

    public IUsbKey(EntAppConfig entAppConfig) {
        // Any value other than "64", including a missing property, picks the 32-bit library.
        String fileName = "64".equals(bit) ? "FTForJavaInterface_x64.dll" : "FTForJavaInterface.dll";
        // No separator is added, so the load path must end with one.
        String path = entAppConfig.getLoadpath() + fileName;
        log.warn("加载本地方法文件 [{}]", path);
        System.load(path);
    }

    /**
     * 功能：获取证书数据
     * 参数：无
     * 返回：证书数据
     */
    public native byte[] GetCertData();

    /**
     * 功能：获取证书DN（证书主体）
     * 参数：无
     * 返回：返回证书DN数据
     */
    public native byte[] GetCertDN();

    /**
     * 功能：生成P7签名数据
     * 参数：@数据 需要签名的数据
     *       @dn 证书唯一标识
     *       @签名输出的数据格式
     *       @算法
     * 返回：签名后的数据
     */
    public native byte[] P7SignRes(byte[] data, byte[] dn, int signdata, int arithmetic);

    public byte[] getCertData() {
        return GetCertData();
    }

    public byte[] getCertDN() throws Exception {
        // Keeps the text before the first semicolon: "CN=a;x" gives "CN=a".
        String dn = new String(GetCertDN()).split(";")[0];
        return dn.getBytes("UTF-8");
    }

    /**
     * 对需要签名的数据组装成签名串
     *
     */
    public String ukeyP7SignRes(String data) throws SdkException {
        try {
            byte[] bs = P7SignRes(data.getBytes("UTF-8"), getCertDN(), 1, 3);
            return new String(bs, "UTF-8").trim();
        } catch (Exception e) {
            // Any failure, including a null native result, becomes SdkException E0019.
            log.error("调用ukey签名异常", e);
            throw new SdkException(ErrorCode.E0019, e);
        }
    }
}
