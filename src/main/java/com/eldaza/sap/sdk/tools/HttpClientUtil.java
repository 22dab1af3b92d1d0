/*
 * Sends a single HTTPS POST per call through a new Apache HttpClient and returns what the server
 * answered. Each call builds its client the same way from EntAppConfig: an SSL context chosen by
 * sslType, a hostname-checking socket factory, an optional proxy, and timeouts. post sends a JSON
 * string and returns the response body; sendPostFile sends a multipart upload and returns the body
 * as text; downloadFile sends JSON and returns either raw bytes or a parsed JSON result. I/O
 * failures become SdkException, and the response and client are closed in finally, so no
 * connection outlives a call.
 */
package com.eldaza.sap.sdk.tools;

import com.alibaba.fastjson.JSON;
import com.eldaza.sap.sdk.SdkContent;
import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.UploadRequest;
import com.eldaza.sap.sdk.type.ErrorCode;

import java.io.IOException;
import java.net.URI;

import javax.net.ssl.SSLContext;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtil {

	private static final Logger  log=LoggerFactory.getLogger(HttpClientUtil.class);

	/**
	 * 文件下载
	 */
	public static DownloadFileOut downloadFile(URI url,String body,EntAppConfig appConfig) {
		DownloadFileOut out=null;

		CloseableHttpResponse response = null;
        CloseableHttpClient client =null;
		try {

			SSLContext sslContext=null;
			// Matching is exact and case-sensitive; any other value, including null, goes to
			// createssl. Calling equals on the literal keeps a null config value from throwing.
			if("Default".equals(appConfig.getSslType())) {
				sslContext = createDefault(appConfig.getSslprotocol());
			}else {
				sslContext = createssl(appConfig.getSslprotocol());
			}
			SSLConnectionSocketFactory sslSocketFactory=null;
			if("true".equals(appConfig.getHostnameVerifier())&&"Default".equals(appConfig.getSslType())) {
				sslSocketFactory = new SSLConnectionSocketFactory(sslContext, null,null,new DefaultHostnameVerifier());
			}else {
				sslSocketFactory = new SSLConnectionSocketFactory(sslContext, null,null,new DefaultHostnameVerifier());
			}

			// A proxy is used only when proxyip has non-whitespace text; proxyport is then taken
			// as its port.
			if(StringUtils.isNotBlank(appConfig.getProxyip())) {
				 //代理服务器
				HttpHost proxy = new HttpHost(appConfig.getProxyip(), appConfig.getProxyport());
				 client = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setProxy(proxy).build();
			}else {
				 client = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).build();
			}
			HttpPost post = new HttpPost(url);

	        // Connect timeout is fixed at 10 s (10*1000 ms), while pool-wait and read timeouts
	        // both come from appConfig.getTimeout(), read as milliseconds.
	        RequestConfig config=RequestConfig.custom().setConnectTimeout(10*1000).setConnectionRequestTimeout(appConfig.getTimeout()).setSocketTimeout(appConfig.getTimeout()).build();

			StringEntity stringEntity = new StringEntity(body, "utf-8");
			post.addHeader("Content-Type", "application/json;charset=utf-8");
	        post.setConfig(config);
			post.setEntity(stringEntity );
			response = client.execute(post);
			HttpEntity entity = response.getEntity();
			// This is exact string equality, so a header such as
			// "application/octet-stream;charset=x" does not match and falls to the JSON branch.
			if(entity.getContentType().getValue().equals(ContentType.APPLICATION_OCTET_STREAM.getMimeType())){
				out=new DownloadFileOut();
				out.setResultcode(SdkContent.SUCCESS_CODE);
				out.setResultdesc("文件下载成功");
				// The whole file is read into memory as one byte array.
				out.setBody(IOUtils.toByteArray(entity.getContent()));
				EntityUtils.consume(entity);
				//直接返回字节信息到接口本身
			}else{
				String json=EntityUtils.toString(entity,"utf-8");
				// 释放资源,还是必须的
				EntityUtils.consume(entity);
				// In this branch the result code and description come from the server's JSON
				// rather than being set here.
				out=JSON.parseObject(json, DownloadFileOut.class);
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException is an IOException, so both paths end the same way with
			// E0012; only the config is logged, not the request body.
			log.error("文件下载异常,请求参数[{}]",JSON.toJSONString(appConfig),e);
			throw new SdkException(ErrorCode.E0012, e);
		} catch (IOException e) {
			log.error("文件下载异常,请求参数[{}]",JSON.toJSONString(appConfig),e);
			throw new SdkException(ErrorCode.E0012, e);
		}
		finally {
			// The response is closed before the client. Close failures are only logged, so a
			// result already read is still returned.
			if (response != null) {
				try {
					response.close();
				} catch (IOException e) {
					log.error("请求网关异常",e);
				}
			}
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
					log.error("连接关闭异常",e);
				}
			}
		}

		return out;
	}

	/**
	 * Builds a multipart form from the upload request, posts it, and returns the response body as
	 * a UTF-8 string without interpreting it.
	 */
	public static String sendPostFile(UploadRequest request,URI url,EntAppConfig appConfig) {

        String content=null;

        CloseableHttpResponse response = null;
        CloseableHttpClient client =null;
		try {

			SSLContext sslContext=null;
			if("Default".equals(appConfig.getSslType())) {
				sslContext = createDefault(appConfig.getSslprotocol());
			}else {
				sslContext = createssl(appConfig.getSslprotocol());
			}
			SSLConnectionSocketFactory sslSocketFactory=null;
			if("true".equals(appConfig.getHostnameVerifier())&&"Default".equals(appConfig.getSslType())) {
				sslSocketFactory = new SSLConnectionSocketFactory(sslContext, null,null,new DefaultHostnameVerifier());
			}else {
				sslSocketFactory = new SSLConnectionSocketFactory(sslContext, null,null,new DefaultHostnameVerifier());
			}

			if(StringUtils.isNotBlank(appConfig.getProxyip())) {
				 //代理服务器
				HttpHost proxy = new HttpHost(appConfig.getProxyip(), appConfig.getProxyport());
				 client = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setProxy(proxy).build();
			}else {
				 client = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).build();
			}

	        HttpPost post = new HttpPost(url);

	        // 配置信息
	        RequestConfig config=RequestConfig.custom().setConnectTimeout(10*1000).setConnectionRequestTimeout(appConfig.getTimeout()).setSocketTimeout(appConfig.getTimeout()).build();
	        // BROWSER_COMPATIBLE mode writes part headers the way browsers do, with only
	        // Content-Disposition and, for the file part, Content-Type.
	        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
	        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

	        // The file is sent under the part name "file", with the request's file name as the
	        // part's file name.
	        builder.addBinaryBody("file",request.getFile(),ContentType.APPLICATION_OCTET_STREAM,request.getFilename());

	        builder.addTextBody("openid",request.getOpenid(),ContentType.create("text/plain", Consts.UTF_8));
	        builder.addTextBody("appid",request.getAppid(),ContentType.create("text/plain", Consts.UTF_8));
	        builder.addTextBody("token",request.getToken(),ContentType.create("text/plain", Consts.UTF_8));
	        builder.addTextBody("traceno",request.getTraceno(),ContentType.create("text/plain", Consts.UTF_8));
	        builder.addTextBody("sendtime",request.getSendtime(),ContentType.create("text/plain", Consts.UTF_8));
	        builder.addTextBody("termianatype",request.getTermianatype(),ContentType.create("text/plain", Consts.UTF_8));
	        // cfcasign, offset, group, fileid, bankdn and sdkversion are sent only when non-blank;
	        // the other fields are always added.
	        if(StringUtils.isNotBlank(request.getCfcasign())) {
	            builder.addTextBody("cfcasign",request.getCfcasign(),ContentType.create("text/plain", Consts.UTF_8));
	        }
	        builder.addTextBody("sign",request.getSign(),ContentType.create("text/plain", Consts.UTF_8));
	        if(StringUtils.isNotBlank(request.getOffset())){
                builder.addTextBody("offset",request.getOffset(),ContentType.create("text/plain", Consts.UTF_8));
            }
	        builder.addTextBody("fileabstract",request.getFileabstract(),ContentType.create("text/plain", Consts.UTF_8));
	        builder.addTextBody("filename",request.getFilename(),ContentType.create("text/plain", Consts.UTF_8));
	        if(StringUtils.isNotBlank(request.getGroup())) {
	        	builder.addTextBody("group",request.getGroup(),ContentType.create("text/plain", Consts.UTF_8));
	        }
	        if(StringUtils.isNotBlank(request.getFileid())) {
	        	builder.addTextBody("fileid",request.getFileid(),ContentType.create("text/plain", Consts.UTF_8));
	        }
	        if(StringUtils.isNotBlank(request.getBankdn())) {
	            builder.addTextBody("bankdn",request.getBankdn(),ContentType.create("text/plain", Consts.UTF_8));
	        }
	        if(StringUtils.isNotBlank(request.getSdkversion())){
                builder.addTextBody("sdkversion",request.getSdkversion(),ContentType.create("text/plain", Consts.UTF_8));
            }

	        HttpEntity req = builder.build();
	        post.setConfig(config);
	        post.setEntity(req);
	        response = client.execute(post);
	        HttpEntity entity = response.getEntity();
	          // The body is returned as text; the caller interprets it.
	          content=EntityUtils.toString(entity,"utf-8");
	        // 释放资源,还是必须的
	        EntityUtils.consume(entity);

		}catch (ClientProtocolException e) {
			// the request carries the token and signatures, so only the file name is logged
			log.error("文件上传异常,上传参数[{}],请求地址[{}]",request.getFilename(),url.toString(),e);
			// Both catches wrap the failure as E0012.
			throw new SdkException(ErrorCode.E0012, e);
		}catch (IOException e) {
			log.error("文件上传异常,上传参数[{}],请求地址[{}]",request.getFilename(),url.toString(),e);
			throw new SdkException(ErrorCode.E0012, e);
		}
		finally {
			if (response != null) {
				try {
					response.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
					log.error("连接关闭异常",e);
				}
			}
		}
		return content;
	}

    /**
     * Posts a JSON string and returns the response body as UTF-8 text; unlike the other two
     * methods, any exception here becomes SdkException E0009.
     */
    public static String post(URI url,String data,EntAppConfig appConfig) {

    	// At debug level the full request data and config are written to the log.
    	log.debug("请求网络 url[{}],data[{}],config[{}]",url.toString(),data,JSON.toJSONString(appConfig));

    	CloseableHttpResponse response = null;
    	String content=null;
        CloseableHttpClient client =null;
		try {

			log.info("czbank http send to [{}] start",url.toString());

			SSLContext sslContext=null;
			if("Default".equals(appConfig.getSslType())) {
				sslContext = createDefault(appConfig.getSslprotocol());
			}else {
				sslContext = createssl(appConfig.getSslprotocol());
			}
			SSLConnectionSocketFactory sslSocketFactory=null;
			if("true".equals(appConfig.getHostnameVerifier())&&"Default".equals(appConfig.getSslType())) {
				sslSocketFactory = new SSLConnectionSocketFactory(sslContext, null,null,new DefaultHostnameVerifier());
			}else {
				sslSocketFactory = new SSLConnectionSocketFactory(sslContext, null,null,new DefaultHostnameVerifier());
			}

			if(StringUtils.isNotBlank(appConfig.getProxyip())) {
				 //代理服务器
				HttpHost proxy = new HttpHost(appConfig.getProxyip(), appConfig.getProxyport());
				 client = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setProxy(proxy).build();
			}else {
				 client = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).build();
			}
			HttpPost post = new HttpPost(url);

	        RequestConfig config=RequestConfig.custom().setConnectTimeout(10*1000).setConnectionRequestTimeout(appConfig.getTimeout()).setSocketTimeout(appConfig.getTimeout()).build();

			StringEntity stringEntity = new StringEntity(data, "utf-8");

			post.setConfig(config);
			// The header names no charset, although the entity is encoded as UTF-8.
			post.addHeader("Content-type", "application/json");
			post.setEntity(stringEntity);

			// length() counts UTF-16 characters, not bytes. A null data throws here and is turned
			// into E0009 by the last catch.
			log.info("czbank http post data size [{}]",data.length());
			response = client.execute(post);
			HttpEntity entity = response.getEntity();
			content=EntityUtils.toString(entity,"utf-8");
			log.info("czbank http return data size [{}]",content == null ? 0 : content.length());
			// 释放资源
			EntityUtils.consume(entity);

		} catch (ClientProtocolException e) {
			log.error("请求网关异常,请求参数[{}]",JSON.toJSONString(appConfig),e);
			throw new SdkException(ErrorCode.E0009, e);
		} catch (IOException e) {
			log.error("请求网关异常,请求参数[{}]",JSON.toJSONString(appConfig),e);
			throw new SdkException(ErrorCode.E0009, e);
		}catch (Exception e) {
			// Runtime exceptions, such as a null argument, end up here and are wrapped the same
			// way.
			log.error("请求网关异常,请求参数[{}]",JSON.toJSONString(appConfig),e);
			throw new SdkException(ErrorCode.E0009, e);
		} finally {

			if (response != null) {
				try {
					response.close();
				} catch (IOException e) {
					// Failure to close the response is logged only at debug level.
					log.debug("关闭应答异常",e);
				}
			}
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
					log.error("连接关闭异常",e);
				}
			}
		}

		return content;

	}

	/**
	 * Returns an SSLContext for the configured protocol name, or "TLSv1.2" when the name is blank;
	 * on any failure it prints the stack trace and returns null.
	 */
	public static SSLContext createssl(String  sslprotocol) {
		try {

			SSLContext sc=null;

			if (StringUtils.isNotBlank(sslprotocol)) {
				sc= SSLContext.getInstance(sslprotocol);
			} else {
				sc=SSLContext.getInstance("TLSv1.2");
			}

	        // the JVM's trust managers check the server's certificate
	        sc.init(null, null, null);
			return sc;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * Builds an SSLContext with SSLContextBuilder, which has no key or trust material added,
	 * applying sslprotocol only when non-blank. A failure is logged and null is returned.
	 */
	public static SSLContext createDefault(String  sslprotocol) {
		SSLContext sc=null;
		try {
			if(StringUtils.isBlank(sslprotocol)) {
				sc=SSLContextBuilder.create().build();
			}else {
				sc=SSLContextBuilder.create().useProtocol(sslprotocol).build();
			}
		}catch(Exception e) {
			log.error("创建ssl异常",e);
		}
		return sc;
	}

}
