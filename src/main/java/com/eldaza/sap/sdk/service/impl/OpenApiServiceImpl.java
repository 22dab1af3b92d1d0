/*
 * Client for a remote gateway that fetches access tokens, calls APIs by message type, uploads and
 * downloads files, and builds H5 page parameters. Every outgoing request is signed with the
 * configured appkey through OpenApiSecurityService. A second signature is added from a USB key
 * when certtype is "2", or from a cfca file when one is configured. The EntAppConfig set through
 * setConfig is read by every request method, so it must be set first. Tokens and their expiry live
 * in the shared SdkCache under keys prefixed by appName. getCacheToken reads that cache and falls
 * back to getToken, and the call paths clear it when the gateway returns a token-error code.
 */
package com.eldaza.sap.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eldaza.commons.cfca.SM2CertUtils;
import com.eldaza.sap.sdk.SdkContent;
import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.ApiHeader;
import com.eldaza.sap.sdk.inf.ApiRspData;
import com.eldaza.sap.sdk.inf.DownloadFileIn;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.DownloadReqeust;
import com.eldaza.sap.sdk.inf.GetTokenIn;
import com.eldaza.sap.sdk.inf.GetTokenOut;
import com.eldaza.sap.sdk.inf.MakeH5GetOut;
import com.eldaza.sap.sdk.inf.OpenApiRequest;
import com.eldaza.sap.sdk.inf.OpenApiResponse;
import com.eldaza.sap.sdk.inf.RegisterTokenRequest;
import com.eldaza.sap.sdk.inf.RegisterTokenResponse;
import com.eldaza.sap.sdk.inf.UploadFileIn;
import com.eldaza.sap.sdk.inf.UploadFileOut;
import com.eldaza.sap.sdk.inf.UploadRequest;
import com.eldaza.sap.sdk.service.OpenApiService;
import com.eldaza.sap.sdk.tools.DateUtil;
import com.eldaza.sap.sdk.tools.HttpClientUtil;
import com.eldaza.sap.sdk.tools.NetUtil;
import com.eldaza.sap.sdk.tools.SdkCache;
import com.eldaza.sap.sdk.tools.StringUtils;
import com.eldaza.sap.sdk.type.ErrorCode;
import com.eldaza.sap.sdk.type.TermianaType;
import com.ft.zsyqzl.IUsbKey;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the per-instance appName, the config and the security service. Token state sits outside
 * the instance, in the SdkCache singleton.
 */
public class OpenApiServiceImpl implements OpenApiService {

    private static final Logger log = LoggerFactory.getLogger(OpenApiServiceImpl.class);
    /**
     * Prefixes the cache keys, so instances with different appName values keep separate tokens and
     * expiries in the shared SdkCache.
     */
    private String appName;
    private EntAppConfig config;
    /**
     * Does the signing, encryption, decryption and certificate checks that every request and
     * response path below relies on.
     */
    private OpenApiSecurityService securityService;
    /**
     * Static, so a single lock is shared by all instances regardless of appName, and token fetches
     * from every instance are serialized together.
     */
    private static Lock lock = new ReentrantLock();

    /**
     * Installs a default security service. setSecurityService can replace it.
     */
    public OpenApiServiceImpl() {
        this.setSecurityService(new OpenApiSecurityService());
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public EntAppConfig getConfig() {
        return config;
    }

    /**
     * Completes the config before storing it: it fills in sender IP and MAC, derives bankdn from
     * the certificate, and opens the USB key when that mode is chosen. Any exception is only
     * logged, and the config is still stored at the end, so a partly filled config is possible.
     */
    public void setConfig(EntAppConfig config) {
        try {
            //取真实IP和MAC
            config.setSenderip(NetUtil.getLocalhostStr(config.getIpv6flag()));
            config.setSendermac(NetUtil.getLocalMacAddress(config.getIpv6flag()));
            //设置cer读取
            if (config.getCerfile() != null) {
                X509Certificate certs = SM2CertUtils.getX509CertFromCer(config.getCerfile());
                //获取证书的dn字符串
                String dn = certs.getSubjectDN().getName();
                // Only the first five comma-separated parts are used. A subject with fewer parts
                // throws ArrayIndexOutOfBoundsException, which the catch below logs.
                String[] s = dn.split(",");
                //按逆序重组为cn,ou,ou,o,c格式的dn
                String[] ss0 = s[0].split("=");
                // Each part keeps only the text after its first '=', trimmed. For a subject name
                // "C=CN, O=X, OU=A, OU=B, CN=Y" this gives ret0=CN, ret1=X, ret2=A, ret3=B and
                // ret4=Y.
                String ret0 = ss0[1].trim();
                String[] ss1 = s[1].split("=");
                String ret1 = ss1[1].trim();
                String[] ss2 = s[2].split("=");
                String ret2 = ss2[1].trim();
                String[] ss3 = s[3].split("=");
                String ret3 = ss3[1].trim();
                String[] ss4 = s[4].split("=");
                String ret4 = ss4[1].trim();
                // Continuing the example, the reversed result is "cn=Y,ou=B,ou=A,o=X,c=CN". It is
                // stored as bankdn and sent with every request.
                String cerDn = "cn=" + ret4 + ",ou=" + ret3 + ",ou=" + ret2 + ",o=" + ret1 + ",c=" + ret0;
                config.setBankdn(cerDn);
            }
            // certtype "2" selects the USB key path. The key object is built from the config and
            // signs a fixed string once before it is stored. Later request methods reach it
            // through getUki.
            if ("2".equals(config.getCerttype())) {
                //usb
                IUsbKey iUsbKey = new IUsbKey(config);
                iUsbKey.ukeyP7SignRes("init ukey");
                config.setUki(iUsbKey);
            }
        } catch (Exception e) {
            log.error("初始异常", e);
        }
        // Assigned even when an exception above was logged.
        this.config = config;
    }

    public OpenApiSecurityService getSecurityService() {
        return securityService;
    }

    public void setSecurityService(OpenApiSecurityService securityService) {
        this.securityService = securityService;
    }

    /**
     * Fetches a token from the gateway and caches it with an absolute expiry in epoch
     * milliseconds. With cacheFlag set, a cached token that has not expired is returned instead,
     * and that result carries only the token, with no result code or timeout.
     */
    @Override
    public GetTokenOut getToken(GetTokenIn in) throws SdkException {
        boolean locked = false;
        try {
            // Waits up to 5 seconds for the lock. If the wait times out, locked stays false and
            // the method goes ahead unlocked, and the finally block then skips the unlock.
            locked = lock.tryLock(5, TimeUnit.SECONDS);
            // Checking the cache again under the lock lets callers that were blocked behind one
            // fetch reuse its freshly cached token instead of each fetching their own.
            if (in.isCacheFlag()) {
                String cacheToken = SdkCache.getInstance().getValue(appName + "token");
                String tokentimeout = SdkCache.getInstance().getValue(appName + "tokentimeout");
                if (cacheToken != null && tokentimeout != null) {
                    long times = System.currentTimeMillis();
                    if (Long.parseLong(tokentimeout) > times) {
                        GetTokenOut out = new GetTokenOut();
                        out.setToken(cacheToken);
                        return out;
                    }
                }
            }
            OpenApiRequest request = new OpenApiRequest();
            request.setAppid(config.getAppid());
            request.setOpenid(config.getOpenid());
            request.setSendtime(DateUtil.getSendTime());
            request.setTermianatype(TermianaType.SDK.getCode());
            request.setTraceno(in.getTraceno());
            request.setBankdn(config.getBankdn());
            request.setSenderip(config.getSenderip());
            request.setSendermac(config.getSendermac());
            request.setSdkversion(SdkContent.SDK_VERSION);


            // Built only after every field above is set. The same string feeds both the appkey
            // signature and the second signature below.
            String signResource = request.signResource();
            String sign = securityService.signature(signResource, config.getAppkey());
            request.setSign(sign);

            // If certtype is "2", the USB key signs. Otherwise a cfca file longer than one byte is
            // used with its password. With neither, no cfcasign is sent.
            if ("2".equals(config.getCerttype())) {
                //使用usb读取密钥签名
                String cfcaSign = config.getUki().ukeyP7SignRes(signResource);
                request.setCfcasign(cfcaSign);
            } else if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
                //cfca签名
                String cfcaSign = securityService.cfcaSignature(signResource, config.getCfcapwd(), config.getCfcafile());
                request.setCfcasign(cfcaSign);
            }
            URI url = config.createURI("token");
            String javaVersion = System.getProperty("java.version");
            // Set after both signatures are computed.
            request.setJavaVersion(javaVersion);
            String postJson = JSON.toJSONString(request);
            log.debug("获取token请求:[{}]", postJson);
            String response = HttpClientUtil.post(url, postJson, config);
            log.debug("获取token应答:[{}]", response);
            OpenApiResponse out = JSON.parseObject(response, OpenApiResponse.class);
            GetTokenOut res = new GetTokenOut();
            res.setOrgtraceno(out.getOrgtraceno());
            res.setResultcode(out.getResultcode());
            res.setSenttime(out.getSendtime());
            res.setResultdesc(out.getResultdesc());
            // A non-success result code throws E0006. The SdkException catch below rethrows it
            // without wrapping it as E0007.
            if (!SdkContent.SUCCESS_CODE.equals(out.getResultcode())) {
                log.error("获取token失败，应答结果[{}],参数配置[{}}", JSON.toJSONString(out), config.getAppid());
                throw new SdkException(ErrorCode.E0006);
            }
            // The response body is decrypted with the same appkey used for signing. It is JSON
            // holding the token and, optionally, a timeout.
            String body = securityService.decrypt(out.getBody(), config.getAppkey());
            JSONObject tokenBody = JSON.parseObject(body);
            String token = tokenBody.getString("token");
            // Used when the response has no timeout field. It is treated as seconds by the
            // multiplication below.
            String outtimeout = "19";

            if (tokenBody.containsKey("timeout")) {
                outtimeout = tokenBody.getString("timeout");
            }
            res.setTimeout(outtimeout);
            res.setToken(token);
            SdkCache.getInstance().putValue(appName + "token", token);
            // Example: a timeout of "300" gives 300000 ms, so the stored expiry is the current
            // millisecond time plus 300000, kept as a decimal string. getCacheToken compares it
            // against currentTimeMillis.
            long timeout = Long.parseLong(outtimeout) * 1000;
            long times = System.currentTimeMillis() + timeout;
            SdkCache.getInstance().putValue(appName + "tokentimeout", times + "");
            return res;
        } catch (SdkException e) {
            throw e;
        } catch (Exception e) {
            log.error("获取token失败,请求数据[{}]", JSON.toJSONString(in), e);
            throw new SdkException(ErrorCode.E0007, e);
        } finally {
            if (locked) {
                lock.unlock();
            }
        }
    }

    /**
     * Sends an API request whose URI is chosen by the header msgtype. The body is encrypted and
     * the request signed. The response signature is verified, and the decrypted response body is
     * returned as a map.
     */
    @Override
    public ApiRspData invoke(ApiHeader header, Map<String, Object> reqData) throws SdkException {
        try {
            OpenApiRequest request = new OpenApiRequest();
            request.setAppid(config.getAppid());
            request.setOpenid(config.getOpenid());
            request.setTermianatype(TermianaType.SDK.getCode());
            // A token given in the header wins. Otherwise getCacheToken is used, and it may make a
            // network call to getToken.
            if (StringUtils.isNotBlank(header.getToken())) {
                request.setToken(header.getToken());
            } else {
                request.setToken(getCacheToken());
            }
            request.setSendtime(DateUtil.getSendTime());
            request.setTraceno(header.getTraceno());
            request.setBankdn(config.getBankdn());
            request.setSenderip(config.getSenderip());
            request.setSendermac(config.getSendermac());
            request.setSdkversion(SdkContent.SDK_VERSION);

            // A body is only encrypted and attached when reqData has entries. With null or an
            // empty map, no body is sent.
            if (reqData != null && reqData.size() > 0) {
                String jsonBody = JSON.toJSONString(reqData);
                log.debug("源报文[{}]", jsonBody);
                String body = securityService.encrypt(jsonBody, config.getAppkey());
                request.setBody(body);
            }

            String signResource = request.signResource();
            String sign = securityService.signature(signResource, config.getAppkey());
            request.setSign(sign);

            if ("2".equals(config.getCerttype())) {
                //使用usb读取密钥签名
                String cfcaSign = config.getUki().ukeyP7SignRes(signResource);
                request.setCfcasign(cfcaSign);
            } else if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
                //cfca签名
                String cfcaSign = securityService.cfcaSignature(signResource, config.getCfcapwd(), config.getCfcafile());
                request.setCfcasign(cfcaSign);
            }
            URI url = config.createURI(header.getMsgtype());
            String postJson = JSON.toJSONString(request);
            log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), postJson);
            String response = HttpClientUtil.post(url, postJson, config);
            log.debug("应答:[{}]", response);
            OpenApiResponse out = JSON.parseObject(response, OpenApiResponse.class);
            // The response signature is checked only when a result code is present and does not
            // start with "820". A failed check throws E0010 or E0011, and that passes through
            // unwrapped.
            if (out != null && out.getResultcode() != null && !out.getResultcode().startsWith("820")) {
                checkApiSign(out);
            }

            // On the gateway's token-error code, the cached token and expiry are removed so the
            // next getCacheToken fetches a new one. This request is not retried, and the response
            // is still returned to the caller.
            if (out != null && SdkContent.IGTW_TOKEN_ERROR_CODE.equals(out.getResultcode())) {
                String token = SdkCache.getInstance().removeValue(appName + "token");
                log.warn("remove  token  [{}]", token);
                SdkCache.getInstance().removeValue(appName + "tokentimeout");
            }
            // If the response parses to null, an empty ApiRspData is returned.
            ApiRspData rsp = new ApiRspData();
            if (out != null) {
                rsp.setOrgtraceno(out.getOrgtraceno());
                rsp.setOrgmsgtype(out.getOrgtracetype());
                rsp.setResultcode(out.getResultcode());
                rsp.setResultdesc(out.getResultdesc());
                rsp.setSenttime(out.getSendtime());
                // The response body is decrypted and parsed only when it is non-blank, so rsp.body
                // stays unset otherwise.
                if (StringUtils.isNotBlank(out.getBody())) {
                    String jsonBody = securityService.decrypt(out.getBody(), config.getAppkey());
                    Map<String, Object> outMap = JSON.parseObject(jsonBody);
                    rsp.setBody(outMap);
                }

            }
            return rsp;
        } catch (SdkException e) {
            throw e;
        } catch (Exception e) {
            log.error("参数配置:[{}]", config.getAppid(), e);
            throw new SdkException(ErrorCode.E0008, e);
        }

    }

    /**
     * Returns the cached token without locking while it is unexpired. Otherwise it calls getToken
     * with cacheFlag true and a traceno taken from the current millisecond time, so getToken
     * checks the cache again under the lock before fetching.
     */
    @Override
    public String getCacheToken() throws SdkException {
        String token = SdkCache.getInstance().getValue(appName + "token");
        String tokentimeout = SdkCache.getInstance().getValue(appName + "tokentimeout");
        if (token != null && tokentimeout != null) {
            long times = System.currentTimeMillis();
            if (Long.parseLong(tokentimeout) > times) {
                return token;
            }
        }
        GetTokenIn in = new GetTokenIn();
        in.setTraceno(System.currentTimeMillis() + "");
        in.setCacheFlag(true);
        GetTokenOut out = getToken(in);
        return out.getToken();
    }


    /**
     * Recomputes the appkey signature over the response's signResource and compares it with the
     * returned sign, throwing E0010 if they differ. When a cerfile is configured, the response
     * must also carry a cfcasign that verifies and whose DN matches that certificate, otherwise
     * E0011 is thrown.
     */
    private void checkApiSign(OpenApiResponse out) {
        //验证签名
        String hsign = securityService.signature(out.signResource(), config.getAppkey());
        if (!StringUtils.equals(hsign, out.getSign())) {
            log.error("本地签名[{}],返回签名[{}]，返回报文[{}]", hsign, out.getSign(), JSON.toJSONString(out));
            throw new SdkException(ErrorCode.E0010);
        }
        if (config.getCerfile() != null) {
            if (out.getCfcasign() == null) {
                throw new SdkException(ErrorCode.E0011);
            }
            //验证cfca应答证书
            boolean flag = securityService.verify(out.getCfcasign(), out.signResource());
            if (!flag) {
                //cfca双向验签
                throw new SdkException(ErrorCode.E0011);
            }
            flag = securityService.verifyDn(out.getCfcasign(), config.getCerfile());
            //判断dn是否一样
            if (!flag) {
                //cfca证书dn不一致
                throw new SdkException(ErrorCode.E0011);
            }
        }
    }

    /**
     * With a blank fileid, the whole file is sent in chunks of config updatasize. Otherwise the
     * caller's single chunk is sent as a continuation, using the given fileid and offset.
     */
    @Override
    public UploadFileOut uploadFile(UploadFileIn in) throws SdkException {
        try {
            UploadRequest request = new UploadRequest();
            String filename = in.getFilename();
            request.setFilename(filename);
            request.setTraceno(in.getTraceno());
            request.setGroup(in.getFilegroup());

            UploadFileOut out = null;
            //实际上传文件的大小，当文件大于配置的文件块大小时，会分批上传
            if (StringUtils.isBlank(in.getFileid())) {
                //第一次上传
                int remaining = in.getFile().length;
                int offset = 0;
                String fileid = "";
                while (remaining > 0) {
                    //获取token
                    if (StringUtils.isNotBlank(in.getToken())) {
                        request.setToken(in.getToken());
                    } else {
                        request.setToken(getCacheToken());
                    }
                    // The offset sent is the start of the chunk being sent, because it is set
                    // before the branch below advances it.
                    request.setOffset(offset + "");
                    // The first chunk goes without a fileid. Each later chunk carries the fileid
                    // returned by the last successful chunk.
                    if (offset != 0) {
                        request.setFileid(fileid);
                    }
                    byte[] fileByte = null;
                    if (remaining - config.getUpdatasize() > 0) {
                        //大于配置的文件块大小
                        fileByte = new byte[config.getUpdatasize()];
                        System.arraycopy(in.getFile(), offset, fileByte, 0, config.getUpdatasize());
                        remaining -= config.getUpdatasize();
                        offset = config.getUpdatasize() + offset;
                    } else {
                        fileByte = new byte[remaining];
                        System.arraycopy(in.getFile(), offset, fileByte, 0, remaining);
                        remaining = -1;
                    }
                    request.setFile(fileByte);
                    out = fileUpload(request);
                    // A non-success response stops the upload and is returned at once. A null
                    // parse result neither stops the loop nor changes fileid.
                    if (out != null && ErrorCode.E0000.getCode().equals(out.getResultcode())) {
                        fileid = out.getFileid();
                    } else {
                        if (out != null) {
                            return out;
                        }
                    }
                }
                // The response to the final chunk.
                return out;
            } else {
                //继续上传
                if (StringUtils.isNotBlank(in.getToken())) {
                    request.setToken(in.getToken());
                } else {
                    request.setToken(getCacheToken());
                }
                request.setFileid(in.getFileid());
                request.setOffset(in.getOffset());
                request.setFile(in.getFile());
                out = fileUpload(request);
                return out;
            }

        } catch (SdkException e) {
            throw e;
        } catch (Exception e) {
            throw new SdkException(ErrorCode.E0014, e);
        }
    }

    /**
     * Fills the common fields, signs the request and posts it as a file upload. The response is
     * checked only on success, and the token cache is cleared on the file gateway's token-error
     * code. Here fileabstract is a fixed literal, while uploadCheckFile computes it from the file
     * bytes.
     */
    private UploadFileOut fileUpload(UploadRequest request) {
        request.setAppid(config.getAppid());
        request.setOpenid(config.getOpenid());
        request.setSendtime(DateUtil.getSendTime());
        request.setTermianatype(TermianaType.SDK.getCode());
        request.setFileabstract("fileabstract");
        request.setBankdn(config.getBankdn());
        request.setSdkversion(SdkContent.SDK_VERSION);

        String signResource = request.signResource();
        String sign = securityService.signature(signResource, config.getAppkey());
        request.setSign(sign);

        if ("2".equals(config.getCerttype())) {
            //使用usb读取密钥签名
            String cfcaSign = config.getUki().ukeyP7SignRes(signResource);
            request.setCfcasign(cfcaSign);
        } else if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
            //cfca签名
            String cfcaSign = securityService.cfcaSignature(signResource, config.getCfcapwd(), config.getCfcafile());
            request.setCfcasign(cfcaSign);
        }

        // Built by string concatenation, so fileurl must already end with the path separator.
        URI url = URI.create(config.getFileurl() + "filev2/upload");
        log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), JSON.toJSONString(request));

        String response = HttpClientUtil.sendPostFile(request, url, config);

        UploadFileOut out = JSON.parseObject(response, UploadFileOut.class);
        // The signature is checked only on the E0000 success code. Error responses are returned
        // unverified.
        if (out != null && ErrorCode.E0000.getCode().equals(out.getResultcode())) {
            //应答成功的才验证
            checkUploadSign(out);
        }
        if (out != null && SdkContent.FGTW_TOKEN_ERROR_CODE.equals(out.getResultcode())) {
            String token = SdkCache.getInstance().removeValue(appName + "token");
            log.warn("remove  token  [{}]", token);
            SdkCache.getInstance().removeValue(appName + "tokentimeout");
        }
        return out;
    }

    /**
     * Same checks as checkApiSign, except that a missing cfcasign is not rejected up front but
     * passed to verify, and a DN mismatch raises E0016 instead of E0011.
     */
    private void checkUploadSign(UploadFileOut out) {
        //验证签名
        String hsign = securityService.signature(out.signResource(), config.getAppkey());
        if (!StringUtils.equals(hsign, out.getSign())) {
            log.error("本地签名[{}],返回签名[{}]，返回报文[{}]", hsign, out.getSign(), JSON.toJSONString(out));
            throw new SdkException(ErrorCode.E0010);
        }
        if (config.getCerfile() != null) {
            //验证cfca应答证书
            boolean flag = securityService.verify(out.getCfcasign(), out.signResource());
            if (!flag) {
                throw new SdkException(ErrorCode.E0011);
            }
            flag = securityService.verifyDn(out.getCfcasign(), config.getCerfile());
            if (!flag) {
                throw new SdkException(ErrorCode.E0016);
            }
        }
    }

    /**
     * Builds and signs a download request for a fileid and returns whatever
     * HttpClientUtil.downloadFile produces. This method does no response-signature check and has
     * no wrapping catch, so exceptions from token lookup or signing reach the caller as they are.
     */
    @Override
    public DownloadFileOut downloadFile(DownloadFileIn in) throws SdkException {
        DownloadReqeust request = new DownloadReqeust();
        request.setAppid(config.getAppid());
        request.setOpenid(config.getOpenid());
        request.setSendtime(DateUtil.getSendTime());
        request.setTermianatype(TermianaType.SDK.getCode());
        request.setFileid(in.getFileid());
        if (StringUtils.isNotBlank(in.getToken())) {
            request.setToken(in.getToken());
        } else {
            request.setToken(getCacheToken());
        }
        request.setTraceno(in.getTraceno());
        request.setBankdn(config.getBankdn());
        request.setSdkversion(SdkContent.SDK_VERSION);

        String signResource = request.signResource();
        log.debug("请求签名原窜[{}]", signResource);
        String sign = securityService.signature(signResource, config.getAppkey());
        request.setSign(sign);
        if ("2".equals(config.getCerttype())) {
            //使用usb读取密钥签名
            String cfcaSign = config.getUki().ukeyP7SignRes(signResource);
            request.setCfcasign(cfcaSign);
        } else if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
            //cfca签名
            String cfcaSign = securityService.cfcaSignature(signResource, config.getCfcapwd(), config.getCfcafile());
            request.setCfcasign(cfcaSign);
        }

        URI url = URI.create(config.getFileurl() + "filev2/download");

        String body = JSON.toJSONString(request);
        log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), body);

        return HttpClientUtil.downloadFile(url, body, config);
    }

    /**
     * Registers an H5 session at hgtwurl plus "commv2/token", using an encrypted request map and
     * no access token. On E0000 it sets params to the returned h5token followed by its appkey
     * signature, and h5url to the configured base URL. For an h5token of "abc", params is
     * "h5token=abc&sgin=" followed by the signature of "abc". The response signature is not
     * verified here.
     */
    @Override
    public MakeH5GetOut makeGetH5Url(String h5group, String traceno, Map<String, String> request) throws SdkException {
        MakeH5GetOut out = new MakeH5GetOut();
        RegisterTokenRequest in = new RegisterTokenRequest();
        in.setAppid(config.getAppid());
        // As in invoke, a body is only attached for a non-empty map.
        if (request != null && request.size() > 0) {
            String jsonBody = JSON.toJSONString(request);
            String body = securityService.encrypt(jsonBody, config.getAppkey());
            in.setBody(body);
        }
        in.setH5group(h5group);
        in.setOpenid(config.getOpenid());
        in.setSendtime(DateUtil.getSendTime());
        in.setTraceno(traceno);
        in.setBankdn(config.getBankdn());
        in.setSdkversion(SdkContent.SDK_VERSION);

        String signResource = in.signResource();

        String sign = securityService.signature(signResource, config.getAppkey());
        in.setSign(sign);

        if ("2".equals(config.getCerttype())) {
            //使用usb读取密钥签名
            String cfcaSign = config.getUki().ukeyP7SignRes(signResource);
            in.setCfcasign(cfcaSign);
        } else if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
            //cfca签名
            String cfcaSign = securityService.cfcaSignature(signResource, config.getCfcapwd(), config.getCfcafile());
            in.setCfcasign(cfcaSign);
        }
        URI url = URI.create(config.getHgtwurl() + "commv2/token");
        String postJson = JSON.toJSONString(in);
        log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), postJson);
        String response = HttpClientUtil.post(url, postJson, config);
        log.debug("应答:[{}]", response);
        RegisterTokenResponse registerTokenResponse = JSON.parseObject(response, RegisterTokenResponse.class);
        out.setResultcode(registerTokenResponse.getResultcode());
        out.setResultdesc(registerTokenResponse.getResultdesc());

        if (out != null && ErrorCode.E0000.getCode().equals(registerTokenResponse.getResultcode())) {
            String h5token = registerTokenResponse.getH5token();
            String h5sign = securityService.signature(h5token, config.getAppkey());
            // The query key is spelled "sgin" exactly as written, and whatever reads these params
            // has to use the same spelling.
            String params = "h5token=" + h5token + "&sgin=" + h5sign;
            out.setParams(params);
            out.setH5url(config.getH5baseurl());
        }


        return out;
    }

    /**
     * Checks a signature triple supplied by the caller, such as data received from the gateway by
     * another channel. It runs the same steps as checkUploadSign: an appkey signature match
     * (E0010), then, when a cerfile is set, cfca verification (E0011) and a DN match (E0016).
     */
    @Override
    public void checkSign(String sign, String signResource, String cfcaSign) throws SdkException {
        //验证签名
        String hsign = securityService.signature(signResource, config.getAppkey());
        if (!StringUtils.equals(hsign, sign)) {
            log.error("本地签名[{}],返回签名[{}]，返回报文[{}]", hsign, sign, signResource);
            throw new SdkException(ErrorCode.E0010);
        }

        if (config.getCerfile() != null) {
            //验证cfca应答证书
            boolean flag = securityService.verify(cfcaSign, signResource);
            if (!flag) {
                throw new SdkException(ErrorCode.E0011);
            }
            flag = securityService.verifyDn(cfcaSign, config.getCerfile());
            if (!flag) {
                throw new SdkException(ErrorCode.E0016);
            }
        }
    }

    /**
     * Sends the whole file in one signed request to "filev2/uploadcheckfile", without chunking.
     * Response handling matches fileUpload: the signature is checked only on E0000, and the token
     * cache is cleared on the file gateway's token-error code.
     */
    @Override
    public UploadFileOut uploadCheckFile(UploadFileIn in) throws SdkException {
        UploadRequest request = new UploadRequest();
        String filename = in.getFilename();
        request.setFilename(filename);
        request.setTraceno(in.getTraceno());
        request.setGroup(in.getFilegroup());

        //获取token
        if (StringUtils.isNotBlank(in.getToken())) {
            request.setToken(in.getToken());
        } else {
            request.setToken(getCacheToken());
        }

        request.setFile(in.getFile());
        request.setAppid(config.getAppid());
        request.setOpenid(config.getOpenid());
        request.setSendtime(DateUtil.getSendTime());
        request.setTermianatype(TermianaType.SDK.getCode());
        request.setBankdn(config.getBankdn());
        request.setSdkversion(SdkContent.SDK_VERSION);

        // Computed from the file bytes before signResource is built, unlike the fixed literal that
        // fileUpload uses.
        String fileabstract = securityService.fileAbstract(request.getFile());
        request.setFileabstract(fileabstract);

        String signResource = request.signResource();
        String sign = securityService.signature(signResource, config.getAppkey());
        request.setSign(sign);

        if ("2".equals(config.getCerttype())) {
            //使用usb读取密钥签名
            String cfcaSign = config.getUki().ukeyP7SignRes(signResource);
            request.setCfcasign(cfcaSign);
        } else if (config.getCfcafile() != null && config.getCfcafile().length > 1) {
            //cfca签名
            String cfcaSign = securityService.cfcaSignature(signResource, config.getCfcapwd(), config.getCfcafile());
            request.setCfcasign(cfcaSign);
        }

        URI url = URI.create(config.getFileurl() + "filev2/uploadcheckfile");
        log.debug("请求地址:[{}],报文[{}]", url.toASCIIString(), JSON.toJSONString(request));

        String response = HttpClientUtil.sendPostFile(request, url, config);

        UploadFileOut out = JSON.parseObject(response, UploadFileOut.class);
        if (out != null && ErrorCode.E0000.getCode().equals(out.getResultcode())) {
            //应答成功的才验证
            checkUploadSign(out);
        }
        // Clears the token and expiry so the next call fetches a new token. This upload is not
        // retried.
        if (out != null && SdkContent.FGTW_TOKEN_ERROR_CODE.equals(out.getResultcode())) {
            String token = SdkCache.getInstance().removeValue(appName + "token");
            log.warn("remove  token  [{}]", token);
            SdkCache.getInstance().removeValue(appName + "tokentimeout");
        }
        return out;
    }
}
