/*
 * Stand-in for the bank's open-API gateway, which can't be had here: a small working server on
 * 127.0.0.1 that serves the paths the SDK calls. It checks every request's sign, issues tokens
 * that expire, echoes API bodies back, keeps uploaded files in memory and signs its answers.
 *
 * Start: java stubs.gateway.GatewayServer PORT APPS_FILE [BANK_KEY_FILE BANK_KEY_PASSWORD]
 * APPS_FILE has one app a line, "appid openid appkey"; lines starting with # are skipped. Given the
 * bank's PKCS#12 key file, it puts a cfcasign on each signed API and upload answer.
 * A request's cfcasign, where one is present, must be a valid PKCS#7 signature over its signResource.
 *
 * Its result codes: 000000 success; 820001/840001 unknown app, 820002/840002 wrong sign,
 * 820003/840003 wrong cfcasign, 820019 (API) and 840010 (file) no valid token, 840004 unknown fileid, 840005 wrong
 * fileabstract, 840006 offset not where the stored file ends.
 */
package stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.DownloadReqeust;
import com.eldaza.sap.sdk.inf.OpenApiRequest;
import com.eldaza.sap.sdk.inf.OpenApiResponse;
import com.eldaza.sap.sdk.inf.RegisterTokenRequest;
import com.eldaza.sap.sdk.inf.RegisterTokenResponse;
import com.eldaza.sap.sdk.inf.UploadFileOut;
import com.eldaza.sap.sdk.inf.UploadRequest;
import com.eldaza.sap.sdk.service.impl.OpenApiSecurityService;
import com.eldaza.sap.sdk.tools.DateUtil;
import com.eldaza.sap.sdk.tools.IOUtils;
import com.eldaza.sap.sdk.tools.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.bouncycastle.util.encoders.Hex;

public class GatewayServer {

    /** token lifetime in seconds */
    static final long TOKEN_SECONDS = 600;

    private static final Map<String, String> DESCRIPTIONS = new HashMap<>();

    static {
        DESCRIPTIONS.put("000000", "交易成功");
        DESCRIPTIONS.put("001", "应用不存在");
        DESCRIPTIONS.put("002", "签名错误");
        DESCRIPTIONS.put("003", "证书签名错误");
        DESCRIPTIONS.put("820019", "token无效");
        DESCRIPTIONS.put("840010", "token无效");
        DESCRIPTIONS.put("840004", "文件不存在");
        DESCRIPTIONS.put("840005", "文件摘要错误");
        DESCRIPTIONS.put("840006", "偏移量错误");
    }

    /** appid -> {openid, appkey} */
    private final Map<String, String[]> apps = new HashMap<>();
    /** token -> {appid, expiry in milliseconds} */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<>();
    private final OpenApiSecurityService security = new OpenApiSecurityService();
    private final SecureRandom random = new SecureRandom();
    private byte[] bankKey;
    private String bankKeyPassword;

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: GatewayServer PORT APPS_FILE [BANK_KEY_FILE BANK_KEY_PASSWORD]");
            System.exit(2);
        }
        byte[] bankKey = args.length > 3 ? Files.readAllBytes(Paths.get(args[2])) : null;
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), bankKey, args.length > 3 ? args[3] : null);
        System.out.println("gateway stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * @param port 0 for a free port
     * @param bankKey the bank's PKCS#12 key file that signs answers, or null for no cfcasign
     */
    public static HttpServer start(int port, Path appsFile, byte[] bankKey, String bankKeyPassword) throws IOException {
        GatewayServer gateway = new GatewayServer();
        gateway.bankKey = bankKey;
        gateway.bankKeyPassword = bankKeyPassword;
        for (String line : Files.readAllLines(appsFile)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && !fields[0].startsWith("#")) {
                gateway.apps.put(fields[0], new String[] {fields[1], fields[2]});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", gateway::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] data = IOUtils.toByteArray(exchange.getRequestBody());
            String json = new String(data, StandardCharsets.UTF_8);
            if (path.startsWith("/api/openapiv2/")) {
                send(exchange, "application/json;charset=utf-8", api(path.substring(15), json));
            } else if (path.equals("/fgtw/filev2/upload") || path.equals("/fgtw/filev2/uploadcheckfile")) {
                send(exchange, "application/json;charset=utf-8", upload(path.endsWith("checkfile"), exchange, data));
            } else if (path.equals("/fgtw/filev2/download")) {
                download(exchange, json);
            } else if (path.equals("/hgtw/commv2/token")) {
                send(exchange, "application/json;charset=utf-8", h5Token(json));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, message.length);
            exchange.getResponseBody().write(message);
        } finally {
            exchange.close();
        }
    }

    /** /api/openapiv2/token issues a token, any other msgtype echoes the body back */
    private byte[] api(String msgtype, String json) {
        OpenApiRequest request = JSON.parseObject(json, OpenApiRequest.class);
        boolean tokenRequest = "token".equals(msgtype);
        String code = verify(request.getAppid(), request.getOpenid(), request.signResource(), request.getSign(),
                request.getCfcasign(), "820");
        if (code == null && !tokenRequest && !tokenValid(request.getAppid(), request.getToken())) {
            code = "820019";
        }
        String appkey = appkey(request.getAppid());
        OpenApiResponse response = new OpenApiResponse();
        response.setOrgtraceno(request.getTraceno());
        response.setOrgtracetype(msgtype);
        response.setSendtime(DateUtil.getSendTime());
        if (code == null) {
            String body = request.getBody() == null ? null : security.decrypt(request.getBody(), appkey);
            if (tokenRequest) {
                Map<String, Object> tokenBody = new HashMap<>();
                tokenBody.put("token", newToken(request.getAppid()));
                tokenBody.put("timeout", TOKEN_SECONDS);
                body = JSON.toJSONString(tokenBody);
            }
            response.setBody(body == null ? null : security.encrypt(body, appkey));
            code = "000000";
        }
        response.setResultcode(code);
        response.setResultdesc(description(code));
        if (appkey != null) {
            response.setSign(security.signature(response.signResource(), appkey));
            response.setCfcasign(cfcaSign(response.signResource()));
        }
        return JSON.toJSONBytes(response);
    }

    /** a new file without fileid, else the chunk goes on where the stored file ends */
    private byte[] upload(boolean checkFile, HttpExchange exchange, byte[] data) throws Exception {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (List<FileItem> items : new FileUpload(new DiskFileItemFactory(Integer.MAX_VALUE, null))
                .parseParameterMap(multipart(exchange.getRequestHeaders().getFirst("Content-Type"), data)).values()) {
            FileItem item = items.get(0);
            if (item.isFormField()) {
                fields.put(item.getFieldName(), item.getString("UTF-8"));
            } else {
                file = item.get();
            }
        }
        UploadRequest request = JSON.parseObject(JSON.toJSONString(fields), UploadRequest.class);
        String code = verify(request.getAppid(), request.getOpenid(), request.signResource(), request.getSign(),
                request.getCfcasign(), "840");
        if (code == null && !tokenValid(request.getAppid(), request.getToken())) {
            code = "840010";
        }
        UploadFileOut out = new UploadFileOut();
        out.setOrgtraceno(request.getTraceno());
        if (code == null && checkFile && !security.fileAbstract(file).equals(request.getFileabstract())) {
            code = "840005";
        }
        if (code == null) {
            String fileid = StringUtils.isBlank(request.getFileid()) ? newFile() : request.getFileid();
            code = append(fileid, request.getOffset(), file);
            out.setFileid(fileid);
        }
        out.setResultcode(code);
        out.setResultdesc(description(code));
        String appkey = appkey(request.getAppid());
        if (appkey != null) {
            out.setSign(security.signature(out.signResource(), appkey));
            out.setCfcasign(cfcaSign(out.signResource()));
        }
        return JSON.toJSONBytes(out);
    }

    private String append(String fileid, String offset, byte[] chunk) throws IOException {
        ByteArrayOutputStream stored = files.get(fileid);
        if (stored == null) {
            return "840004";
        }
        synchronized (stored) {
            if (stored.size() != (StringUtils.isBlank(offset) ? 0 : Long.parseLong(offset))) {
                return "840006";
            }
            stored.write(chunk);
        }
        return "000000";
    }

    private void download(HttpExchange exchange, String json) throws IOException {
        DownloadReqeust request = JSON.parseObject(json, DownloadReqeust.class);
        String code = verify(request.getAppid(), request.getOpenid(), request.signResource(), request.getSign(),
                request.getCfcasign(), "840");
        if (code == null && !tokenValid(request.getAppid(), request.getToken())) {
            code = "840010";
        }
        ByteArrayOutputStream stored = code == null ? files.get(request.getFileid()) : null;
        if (stored != null) {
            send(exchange, "application/octet-stream", stored.toByteArray());
            return;
        }
        code = code == null ? "840004" : code;
        Map<String, String> out = new HashMap<>();
        out.put("resultcode", code);
        out.put("resultdesc", description(code));
        send(exchange, "application/json;charset=utf-8", JSON.toJSONBytes(out));
    }

    /** /hgtw/commv2/token: a token for the H5 page */
    private byte[] h5Token(String json) {
        RegisterTokenRequest request = JSON.parseObject(json, RegisterTokenRequest.class);
        String code = verify(request.getAppid(), request.getOpenid(), request.signResource(), request.getSign(),
                request.getCfcasign(), "820");
        RegisterTokenResponse response = new RegisterTokenResponse();
        response.setOrgtraceno(request.getTraceno());
        if (code == null) {
            response.setH5token(newToken(request.getAppid()));
            code = "000000";
        }
        response.setResultcode(code);
        response.setResultdesc(description(code));
        String appkey = appkey(request.getAppid());
        if (appkey != null) {
            response.setSign(security.signature(response.signResource(), appkey));
        }
        return JSON.toJSONBytes(response);
    }

    /**
     * @return the error code, or null when the app is known and the sign and cfcasign are right
     */
    private String verify(String appid, String openid, String signResource, String sign, String cfcasign,
            String codePrefix) {
        String[] app = appid == null ? null : apps.get(appid);
        if (app == null || !app[0].equals(openid)) {
            return codePrefix + "001";
        }
        if (!security.signature(signResource, app[1]).equals(sign)) {
            return codePrefix + "002";
        }
        if (StringUtils.isNotBlank(cfcasign) && !cfcaValid(cfcasign, signResource)) {
            return codePrefix + "003";
        }
        return null;
    }

    private boolean cfcaValid(String cfcasign, String signResource) {
        try {
            return security.verify(cfcasign, signResource);
        } catch (SdkException e) {
            return false;
        }
    }

    private String cfcaSign(String signResource) {
        return bankKey == null ? null : security.cfcaSignature(signResource, bankKeyPassword, bankKey);
    }

    private boolean tokenValid(String appid, String token) {
        Object[] issued = token == null ? null : tokens.get(token);
        return issued != null && issued[0].equals(appid) && (Long) issued[1] > System.currentTimeMillis();
    }

    private String newToken(String appid) {
        String token = randomHex();
        tokens.put(token, new Object[] {appid, System.currentTimeMillis() + TOKEN_SECONDS * 1000});
        return token;
    }

    private String newFile() {
        String fileid = randomHex();
        files.put(fileid, new ByteArrayOutputStream());
        return fileid;
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Hex.toHexString(bytes);
    }

    private String appkey(String appid) {
        String[] app = appid == null ? null : apps.get(appid);
        return app == null ? null : app[1];
    }

    private static String description(String code) {
        return DESCRIPTIONS.getOrDefault(code, DESCRIPTIONS.get(code.substring(3)));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static RequestContext multipart(String contentType, byte[] data) {
        return new RequestContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return contentType;
            }

            public int getContentLength() {
                return data.length;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(data);
            }
        };
    }
}
