/*
 * Provides the SDK's cryptography: SM3 digests as tamper-proof signs and file digests, SM4 in ECB
 * mode with a key derived from the app code, and a CFCA session that signs data and verifies
 * signatures. verifyDn also compares the DN inside signed data with a certificate's subject. The
 * session is opened on first use and then reused by the instance.
 */
package com.eldaza.sap.sdk.service.impl;

import cfca.sadk.lib.crypto.JCrypto;
import cfca.sadk.lib.crypto.Session;

import com.eldaza.commons.bouncycastle.util.encoders.Hex;
import com.eldaza.commons.cfca.SM2CertUtils;
import com.eldaza.commons.cfca.SignVerUtils;
import com.eldaza.commons.security.cipher.sm.SM3Digest;
import com.eldaza.commons.security.cipher.sm.SM4Utils;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.tools.StringUtils;
import com.eldaza.sap.sdk.type.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加密解密，签名验签类
 *
 */
public class OpenApiSecurityService {
    private static final Logger log = LoggerFactory.getLogger(OpenApiSecurityService.class);

    /**
     * Cached by getSession and reused by cfcaSignature and verify; null until the first of them
     * runs.
     */
    private Session session;

    private Session getSession() throws Exception {
        if (session != null) {
            return session;
        }
        // The library is initialized before a session is opened from it, only while no session is
        // cached.
        JCrypto.getInstance().initialize("JSOFT_LIB", null);
        session = JCrypto.getInstance().openSession("JSOFT_LIB");
        return session;
    }

    /**
     * 生成防篡改的签名参数
     * @param data 被签数据
     * @return sign
     */
    public String signature(String data, String appcode) {
        try {
            // The app code goes after the data, so data ab with app code 12 digests the UTF-8
            // bytes of ab12.
            StringBuilder sb =new StringBuilder(data);
            sb.append(appcode);
            String src = sb.toString();
            //SM3摘要
            byte[] md = new byte[32];
            byte[] msg1 = src.getBytes("UTF-8");
            SM3Digest sm3 = new SM3Digest();
            sm3.update(msg1, 0, msg1.length);
            sm3.doFinal(md, 0);
            String sign = new String(Hex.encode(md));
            return sign;
        } catch (UnsupportedEncodingException e) {
            log.error("该运行环境不支持UTF-8编码,请检查", e);
            throw new SdkException(ErrorCode.E0001, e);
        }
    }

    /**
     * 文件签名计算摘要 用于表单上传
     * @param data 被签数据
     * @return sign
     */
    public String fileAbstract(byte[] data) {
            //SM3摘要
            byte[] md = new byte[32];
            // Same SM3 digest as signature, but over raw bytes with no app code appended and no
            // charset step.
            SM3Digest sm3 = new SM3Digest();
            sm3.update(data, 0, data.length);
            sm3.doFinal(md, 0);
            String sign = new String(Hex.encode(md));
            return sign;
    }

    public String encrypt(String data, String appcode) {
        // The SM4 key is rebuilt from the app code on every call and not kept between calls.
        String secretKey = secretKey(appcode);
        SM4Utils sm4 = new SM4Utils(secretKey, null, false);
        return sm4.encryptData_ECB(data);
    }

    public String decrypt(String data, String appcode) {
        String secretKey = secretKey(appcode);
        SM4Utils sm4 = new SM4Utils(secretKey, null, false);
        return sm4.decryptData_ECB(data);
    }

    /**
     * 不足32位左边填充0
     * 取奇数下标上的16个字符作为秘钥
     * @param appcode
     * @return
     */
    private String secretKey(String appcode) {
        // Example: ABC is padded to 29 zeros then ABC, and odd indexes 1 to 31 pick fourteen
        // zeros, A and C, giving 00000000000000AC. Longer codes are not cut, but only their first
        // 32 characters reach the key.
        if (appcode.length() < 32) {
            appcode = StringUtils.leftPad(appcode, 32, "0");
        }
        //取16位秘钥
        StringBuilder sb = new StringBuilder(16);
        for (int i=1; i<17; i++){
            sb.append(appcode.charAt(i*2-1));
        }
        return sb.toString();
    }

    /**
     * 数字证书签名
     * @param data 签名原始内容
     * @param sm2password 获取session的密码
     * @param sm2Cert 签名证书
     * @return 经过base64编码过的签名数据
     */
    public String cfcaSignature(String data, String sm2password, byte[] sm2Cert) {
        try {
            // Signs the UTF-8 bytes of the data with the cached session; any failure is logged and
            // rethrown as an SdkException with E0002.
            byte[] signedData = SignVerUtils.signature(sm2Cert, sm2password, data.getBytes(Charset.forName("UTF-8")), getSession());
            return new String(signedData, "UTF-8");
        }  catch (Exception e) {
            log.error("组装证书签名异常", e);
            throw new SdkException(ErrorCode.E0002, e);
        }
    }

    /**
     * 验签
     * @param signData 需要验签的数据，对于脏数据则弹异常 用base64包裹的 完整签名数据
     * @param signResource 数据的原始内容
     * @return true通过
     * @throws SdkException 业务异常
     */
    public boolean verify(String signData, String signResource) {
        try {
            // A signature that does not verify returns false, while any exception becomes an
            // SdkException with E0003.
            return SignVerUtils.verify(signResource.getBytes(Charset.forName("UTF-8")),
                    signData.getBytes(Charset.forName("UTF-8")),getSession());
        } catch (Exception e) {
            log.error("证书验签异常", e);
            throw new SdkException(ErrorCode.E0003, e);
        }
    }

    /**
     * 验证报文DN与证书载体CN的dn关系
     * @param signData 包含报文dn的签名数据
     * @param cerResource 证书
     * @return 返回true 则报文dn与证书载的dn一致
     */
    public boolean verifyDn(String signData, byte[] cerResource) {
        try {
            //从签名数据中取dn
            String signDn = SM2CertUtils.getDNFromSignData(signData.getBytes(Charset.forName("UTF-8")));
            // Lower-cases the DN labels and drops the space after each comma so the text can be
            // compared with the rebuilt certificate DN.
            signDn = signDn.replace("CN=", "cn=")
                    .replace(", OU=", ",ou=")
                    .replace(", O=", ",o=")
                    .replace(", C=", ",c=");

            //从证书中取dn，并按逆序重组
            X509Certificate certs = SM2CertUtils.getX509CertFromCer(cerResource);
            String dn = certs.getSubjectDN().getName();
            // The subject DN needs at least five comma-separated parts, else the index throws and
            // the catch turns it into E0004; parts are reversed, so C=CN, O=Org, OU=A, OU=B,
            // CN=Name becomes cn=Name,ou=B,ou=A,o=Org,c=CN.
            String s[] = dn.split(",");
            String ss0[] = s[0].split("=");
            String ret0 = ss0[1].trim();
            String ss1[] = s[1].split("=");
            String ret1 = ss1[1].trim();
            String ss2[] = s[2].split("=");
            String ret2 = ss2[1].trim();
            String ss3[] = s[3].split("=");
            String ret3 = ss3[1].trim();
            String ss4[] = s[4].split("=");
            String ret4 = ss4[1].trim();

            String cerDn = "cn="+ ret4 +",ou="+ ret3 +",ou="+ ret2 +",o="+ ret1 +",c="+ ret0;
            if (StringUtils.equals(signDn, cerDn)) {
                return true;
            }
            // A mismatch is only logged and then returns false below; errors never reach that
            // return because the catch rethrows.
            log.info("证书关系不正确 报文dn[{}],证书dn [{}]", signDn, cerDn);
        } catch (Exception e) {
            log.error("证书dn异常", e);
            throw new SdkException(ErrorCode.E0004, e);
        }
        return false;
    }

}
