/*
 * Drives the service against a local HTTP gateway that is started once for the class on a free
 * port, with one registered app and the bank's key. Each test writes a properties file whose keys
 * carry the service name as a prefix, points the JVM-wide SDK_PATH property at it, then asks
 * ServiceBean for that name. The property must therefore be set right before each getService call.
 * Tests then assert the gateway's result codes or the SdkException error codes.
 */
package com.eldaza.sap.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.ApiHeader;
import com.eldaza.sap.sdk.inf.ApiRspData;
import com.eldaza.sap.sdk.inf.DownloadFileIn;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.GetTokenIn;
import com.eldaza.sap.sdk.inf.MakeH5GetOut;
import com.eldaza.sap.sdk.inf.UploadFileIn;
import com.eldaza.sap.sdk.inf.UploadFileOut;
import com.eldaza.sap.sdk.service.OpenApiService;
import com.eldaza.sap.sdk.service.impl.OpenApiSecurityService;
import com.eldaza.sap.sdk.service.impl.OpenApiServiceImpl;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gateway.GatewayServer;

/**
 * Every job against the gateway stand-in, each service built by ServiceBean from a properties file
 * named by SDK_PATH.
 */
class OpenApiServiceTest {

    /**
     * Must equal the key registered for app1 in the apps file; tests also sign with it when
     * checking signatures.
     */
    static final String APPKEY = "3f55f971c2874a21dbe9e5e1415a059e";

    @TempDir
    static Path dir;
    static HttpServer gateway;
    static String openapiurl;

    @BeforeAll
    static void startGateway() throws Exception {
        Path apps = Files.write(dir.resolve("apps.txt"), "app1 open1 3f55f971c2874a21dbe9e5e1415a059e\n".getBytes());
        // Port 0 lets the system choose a free port; the gateway gets the bank's key file and
        // password, and the certificate tests pass with bank.cer but fail with merchant.cer.
        gateway = GatewayServer.start(0, apps, Files.readAllBytes(Paths.get("stubs/certs/bank.p12")), "bank123");
        openapiurl = "http://127.0.0.1:" + gateway.getAddress().getPort();
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop(0);
    }

    /** the service of app name, from a properties file of its prefixed keys */
    static OpenApiService service(String name, String... extra) throws Exception {
        // Builds lines such as invoke.appid=app1, so the file configures only the service named
        // name.
        StringBuilder sb = new StringBuilder();
        String[] keys = {"appid=app1", "openid=open1", "appkey=" + APPKEY, "openapiurl=" + openapiurl,
                "h5baseurl=http://h5.example/page"};
        for (String line : keys) {
            sb.append(name).append('.').append(line).append('\n');
        }
        for (String line : extra) {
            sb.append(name).append('.').append(line).append('\n');
        }
        Path file = Files.write(dir.resolve(name + ".properties"), sb.toString().getBytes(StandardCharsets.UTF_8));
        // SDK_PATH is a JVM-wide property, so it is set immediately before getService and left
        // pointing at this file.
        System.setProperty("SDK_PATH", file.toString());
        return ServiceBean.getService(name);
    }

    static EntAppConfig config(OpenApiService service) {
        // Works only while getService returns an OpenApiServiceImpl; setters on the returned
        // config act on the live service, which the upload and wrong-key tests rely on.
        return ((OpenApiServiceImpl) service).getConfig();
    }

    static ApiHeader header(String msgtype, String token) {
        ApiHeader header = new ApiHeader();
        header.setMsgtype(msgtype);
        header.setTraceno("T" + System.nanoTime());
        // With a null token, invoke still succeeds, so the service supplies its own.
        header.setToken(token);
        return header;
    }

    static byte[] download(OpenApiService service, String fileid, String expectedCode) {
        DownloadFileIn in = new DownloadFileIn();
        in.setTraceno("D1");
        in.setFileid(fileid);
        DownloadFileOut out = service.downloadFile(in);
        assertEquals(expectedCode, out.getResultcode());
        return out.getBody();
    }

    @Test
    void configurationIsLoaded() throws Exception {
        // conf gets its own baseurl and a cfcapwd that the loader does not keep as written, as the
        // last assertion shows.
        EntAppConfig config = config(service("conf", "cfcapwd=-EYWJj", "baseurl=http://api.example/api/"));
        assertEquals("app1", config.getAppid());
        assertEquals(APPKEY, config.getAppkey());
        assertEquals("http://api.example/api/", config.getBaseurl());
        // fileurl and hgtwurl were not set, so both come from openapiurl even though baseurl is
        // given explicitly.
        assertEquals(openapiurl + "/fgtw/", config.getFileurl());
        assertEquals(openapiurl + "/hgtw/", config.getHgtwurl());
        assertEquals("abc", config.getCfcapwd());

        System.setProperty("SDK_PATH", dir.resolve("missing.properties").toString());
        // A properties file that does not exist makes getService fail with error code 100005.
        assertEquals("100005", assertThrows(SdkException.class, () -> ServiceBean.getService("missing")).getErrorCode());

        Path unprefixed = Files.write(dir.resolve("default.properties"), ("appid=app1\nappkey=" + APPKEY
                + "\nopenapiurl=" + openapiurl + "\nipv6flag=1\n").getBytes());
        System.setProperty("SDK_PATH", unprefixed.toString());
        EntAppConfig defaults = config(ServiceBean.getService());
        assertEquals(APPKEY, defaults.getAppkey());
        // Without a baseurl key, baseurl is openapiurl plus /api/.
        assertEquals(openapiurl + "/api/", defaults.getBaseurl());
        assertEquals("1", defaults.getIpv6flag());

        EntAppConfig given = new EntAppConfig();
        given.setOpenapiurl(openapiurl);
        given.setFileurl("http://file.example/");
        // getService fills in a config built in code: missing URLs are derived, while a given
        // fileurl is kept.
        ServiceBean.getService(given, "given");
        assertEquals(openapiurl + "/api/", given.getBaseurl());
        assertEquals("http://file.example/", given.getFileurl());
        assertEquals(openapiurl + "/hgtw/", given.getHgtwurl());
    }

    @Test
    void getTokenAndCacheToken() throws Exception {
        OpenApiService service = service("token");
        GetTokenIn in = new GetTokenIn();
        in.setTraceno("T1");
        String token = service.getToken(in).getToken();
        assertNotNull(token);
        assertEquals(token, service.getCacheToken());
    }

    @Test
    void invokeRoundTripsBodyAndDropsRefusedToken() throws Exception {
        OpenApiService service = service("invoke");
        Map<String, Object> body = new HashMap<>();
        body.put("name", "张三");
        body.put("amount", "12.50");
        // Non-ASCII text and a decimal string must come back unchanged, and orgmsgtype echoes the
        // request's msgtype.
        ApiRspData rsp = service.invoke(header("echo", null), body);
        assertEquals("000000", rsp.getResultcode());
        assertEquals("echo", rsp.getOrgmsgtype());
        assertEquals(body, rsp.getBody());

        String cached = service.getCacheToken();
        // A token the gateway never issued is answered with 820019; the service then drops its
        // cached token, and getCacheToken returns a different one.
        assertEquals("820019", service.invoke(header("echo", "never-issued"), body).getResultcode());
        assertNotEquals(cached, service.getCacheToken());
    }

    @Test
    void uploadInChunksThenContinueThenDownload() throws Exception {
        OpenApiService service = service("upload");
        // updatasize is lowered to 1000 after the service is built, below the 3500-byte file, so
        // the upload covers a file larger than that size.
        config(service).setUpdatasize(1000);
        byte[] file = new byte[3500];
        Arrays.fill(file, (byte) 7);
        // A different last byte makes a lost or misplaced tail show up in the download comparison.
        file[3499] = 9;
        UploadFileIn in = new UploadFileIn();
        in.setFilename("a.bin");
        in.setTraceno("U1");
        in.setFile(file);
        UploadFileOut out = service.uploadFile(in);
        assertEquals("000000", out.getResultcode());

        byte[] more = "end".getBytes();
        in.setFileid(out.getFileid());
        // Continues the stored file: its fileid plus offset 3500, the length already there,
        // appends the three bytes of end.
        in.setOffset("3500");
        in.setFile(more);
        assertEquals("000000", service.uploadFile(in).getResultcode());

        byte[] whole = Arrays.copyOf(file, 3503);
        System.arraycopy(more, 0, whole, 3500, 3);
        assertArrayEquals(whole, download(service, out.getFileid(), "000000"));
        // An id the gateway never gave out comes back as 840004 rather than as an exception.
        download(service, "unknown", "840004");
    }

    @Test
    void uploadWithRefusedTokenDropsCachedToken() throws Exception {
        OpenApiService service = service("upload-token");
        String cached = service.getCacheToken();
        UploadFileIn in = new UploadFileIn();
        in.setFilename("a.txt");
        in.setTraceno("U2");
        in.setToken("never-issued");
        in.setFile("abc".getBytes());
        // A token set on the input that the gateway refuses gives 840010 and, as with invoke,
        // drops the cached token.
        assertEquals("840010", service.uploadFile(in).getResultcode());
        assertNotEquals(cached, service.getCacheToken());
    }

    @Test
    void uploadCheckFile() throws Exception {
        UploadFileIn in = new UploadFileIn();
        in.setFilename("check.txt");
        in.setTraceno("C1");
        in.setFile("企业验证文件".getBytes(StandardCharsets.UTF_8));
        // uploadCheckFile takes the same input as uploadFile and must return a file id on success.
        UploadFileOut out = service("check").uploadCheckFile(in);
        assertEquals("000000", out.getResultcode());
        assertNotNull(out.getFileid());
    }

    @Test
    void makeGetH5UrlSignsTheH5token() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("page", "home");
        MakeH5GetOut out = service("h5").makeGetH5Url("group1", "H1", params);
        assertEquals("000000", out.getResultcode());
        String url = out.totalUrl();
        assertTrue(url.startsWith("http://h5.example/page?h5token="), url);
        // The h5token is the text between h5token= and the first ampersand; 8 is the length of
        // h5token=.
        String h5token = url.substring(url.indexOf("h5token=") + 8, url.indexOf('&'));
        // The URL ends with sgin= followed by the SM3 signature of that h5token under APPKEY, the
        // same signature that checkSign accepts.
        assertTrue(url.endsWith("&sgin=" + new OpenApiSecurityService().signature(h5token, APPKEY)), url);
    }

    @Test
    void checkSign() throws Exception {
        OpenApiService service = service("check-sign");
        String sign = new OpenApiSecurityService().signature("resource", APPKEY);
        // checkSign returns quietly for a matching signature and throws SdkException 100010 when
        // one character of the resource differs; the third argument, a certificate signature, is
        // null here.
        service.checkSign(sign, "resource", null);
        assertEquals("100010", assertThrows(SdkException.class, () -> service.checkSign(sign, "resourcf", null)).getErrorCode());
    }

    /** the merchant's key file signs requests, cerfile checks answers */
    static String[] certificates(String cerfile) {
        // Paths are made absolute from the working directory, so these tests must run where
        // stubs/certs can be found.
        return new String[] {"cfcafile=" + Paths.get("stubs/certs/merchant.p12").toAbsolutePath(), "cfcapwd=merchant123",
                "cerfile=" + Paths.get("stubs/certs", cerfile).toAbsolutePath()};
    }

    @Test
    void certificateModeSignsRequestsAndChecksAnswers() throws Exception {
        OpenApiService service = service("cfca", certificates("bank.cer"));
        // bankdn is read from cerfile's subject and stored most-specific first, with lower-case
        // attribute names and no spaces.
        assertEquals("cn=bank-gateway,ou=Gateway,ou=Open API,o=Example Bank,c=CN", config(service).getBankdn());
        GetTokenIn tokenIn = new GetTokenIn();
        tokenIn.setTraceno("T2");
        assertNotNull(service.getToken(tokenIn).getToken());
        assertEquals("000000", service.invoke(header("echo", null), new HashMap<>()).getResultcode());
        UploadFileIn in = new UploadFileIn();
        in.setFilename("a.txt");
        in.setTraceno("U3");
        in.setFile("abc".getBytes());
        assertEquals("000000", service.uploadFile(in).getResultcode());
    }

    @Test
    void answerOfAnotherCertificateIsRefused() throws Exception {
        OpenApiService service = service("cfca-other", certificates("merchant.cer"));
        // Checking answers against the merchant's own certificate instead of the bank's makes
        // invoke throw 100011 rather than return a code.
        assertEquals("100011", assertThrows(SdkException.class,
                () -> service.invoke(header("echo", null), new HashMap<>())).getErrorCode());
    }

    @Test
    void checkSignWithTheBanksCfcaSign() throws Exception {
        OpenApiService service = service("cfca-check", certificates("bank.cer"));
        OpenApiSecurityService security = new OpenApiSecurityService();
        byte[] bankKey = Files.readAllBytes(Paths.get("stubs/certs/bank.p12"));
        String sign = security.signature("resource", APPKEY);
        // The bank's key signs here in the gateway's place: a certificate signature over the same
        // resource passes, and one over other text fails with 100011 even though the SM3 sign
        // matches.
        service.checkSign(sign, "resource", security.cfcaSignature("resource", "bank123", bankKey));
        String overOther = security.cfcaSignature("other", "bank123", bankKey);
        assertEquals("100011", assertThrows(SdkException.class, () -> service.checkSign(sign, "resource", overOther)).getErrorCode());
    }

    @Test
    void usbKeySignsRequests() throws Exception {
        System.setProperty("usbkey.file", Paths.get("stubs/certs/merchant.p12").toAbsolutePath().toString());
        System.setProperty("usbkey.password", "merchant123");
        // certtype=2 and loadpath, a directory ending in a slash, are the only extra keys; token
        // and invoke still succeed.
        OpenApiService service = service("ukey", "certtype=2", "loadpath=" + Paths.get("target").toAbsolutePath() + "/");
        GetTokenIn in = new GetTokenIn();
        in.setTraceno("T3");
        assertNotNull(service.getToken(in).getToken());
        assertEquals("000000", service.invoke(header("echo", null), new HashMap<>()).getResultcode());
    }

    @Test
    void wrongAppkeyFailsGetToken() throws Exception {
        OpenApiService service = service("wrong-key");
        // The appkey is replaced, after the service is built, with one the gateway did not
        // register, so the token fetch inside getCacheToken fails with 100006.
        config(service).setAppkey("00000000000000000000000000000000");
        assertEquals("100006", assertThrows(SdkException.class, () -> service.getCacheToken()).getErrorCode());
    }
}
