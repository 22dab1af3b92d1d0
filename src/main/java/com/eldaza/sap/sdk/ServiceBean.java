/*
 * Builds and caches one configured OpenApiServiceImpl per app name in a static concurrent map. The
 * first request for a name creates the service and configures it. The config comes either from a
 * caller-supplied EntAppConfig or from a properties file. That file is named by the SDK_PATH
 * system property, or else sdk.properties on the classpath. Its keys are bare for the default app
 * and prefixed with the app name and a dot for named apps. Blank API, file and H5 URLs are derived
 * from openapiurl plus the SdkContent suffixes. Later calls for the same name return the cached
 * service and ignore any new config.
 */
package com.eldaza.sap.sdk;

import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.eldaza.sap.sdk.service.OpenApiService;
import com.eldaza.sap.sdk.service.impl.OpenApiServiceImpl;
import com.eldaza.sap.sdk.tools.StringUtils;
import com.eldaza.sap.sdk.type.ErrorCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceBean {
	private static final Logger log = LoggerFactory.getLogger(ServiceBean.class);

	/**
	 * Map key for the overloads that take no name, so getService("default") shares their slot.
	 */
	private final static String APPNAME = "default";

	/**
	 * Nothing here removes or replaces an entry, so the first service stored for a name is the one
	 * every later call receives.
	 */
	private static Map<String, OpenApiServiceImpl> services = new ConcurrentHashMap<>();

	/**
	 * 获取默认项目的API服务对象（单例）
	 * @return
	 */
	public static OpenApiService getService() {
		// A cached service is returned without reading the properties file again.
		if (services.containsKey(APPNAME)) {
			return services.get(APPNAME);
		}
		OpenApiServiceImpl service = new OpenApiServiceImpl();
		service.setAppName(APPNAME);
		// Reads bare keys. On any failure, SdkException is thrown before anything is cached, so
		// the next call tries again.
		initConfig(service);
		// Using putIfAbsent and then get means that when two threads build a service at once, both
		// return the instance stored first.
		services.putIfAbsent(APPNAME, service);
		return services.get(APPNAME);
	}

	/**
	 * 获取默认项目的API服务对象（单例）
	 * @param config 配置对象
	 * @return
	 */
	public static OpenApiService getService(EntAppConfig config) {
		// Once the default slot is filled, the passed config is ignored even if it differs.
		if (services.containsKey(APPNAME)) {
			return services.get(APPNAME);
		}
		OpenApiServiceImpl service = new OpenApiServiceImpl();
		service.setAppName(APPNAME);
		// Blank URLs are derived from openapiurl and written back into the caller's config object.
		// For example, openapiurl "gw" gives "gw/api/", "gw/fgtw/" and "gw/hgtw/". Non-blank
		// values are kept.
		if(StringUtils.isBlank(config.getBaseurl())) {
			config.setBaseurl(config.getOpenapiurl()+SdkContent.SUFFIX_API);
		}
		if(StringUtils.isBlank(config.getFileurl())) {
			config.setFileurl(config.getOpenapiurl()+SdkContent.SUFFIX_FILE);
		}
		if(StringUtils.isBlank(config.getHgtwurl())) {
			config.setHgtwurl(config.getOpenapiurl()+SdkContent.SUFFIX_H5);
		}
		service.setConfig(config);
		services.putIfAbsent(APPNAME, service);
		return services.get(APPNAME);
	}

	/**
	 * 根据项目名称获取API服务对象（单例）
	 * @param appname
	 * @return
	 */
	public static OpenApiService getService(String appname) {
		// The map key is the caller's name, and ConcurrentHashMap rejects a null key with
		// NullPointerException.
		if (services.containsKey(appname)) {
			return services.get(appname);
		}
		OpenApiServiceImpl service = new OpenApiServiceImpl();
		service.setAppName(appname);
		// Reads keys prefixed with the name and a dot; for "shop", the app id comes from
		// "shop.appid".
		initConfig(service,appname);
		services.putIfAbsent(appname, service);
		return services.get(appname);
	}

	/**
	 * 根据项目名称获取API服务对象（单例）
	 * @param config 配置对象
	 * @param appName 项目名称
	 * @return
	 */
	public static OpenApiService getService(EntAppConfig config, String appName) {
		// Same steps as the config-only overload, but the service is stored under appName, so each
		// name keeps its own service.
		if (services.containsKey(appName)) {
			return services.get(appName);
		}
		OpenApiServiceImpl service = new OpenApiServiceImpl();
		service.setAppName(appName);
		if(StringUtils.isBlank(config.getBaseurl())) {
			config.setBaseurl(config.getOpenapiurl()+SdkContent.SUFFIX_API);
		}
		if(StringUtils.isBlank(config.getFileurl())) {
			config.setFileurl(config.getOpenapiurl()+SdkContent.SUFFIX_FILE);
		}
		if(StringUtils.isBlank(config.getHgtwurl())) {
			config.setHgtwurl(config.getOpenapiurl()+SdkContent.SUFFIX_H5);
		}
		service.setConfig(config);
		services.putIfAbsent(appName, service);
		return services.get(appName);
	}

	/**
	 * 通过properties文件初始化配置项目
	 * @param service
	 */
	public static void initConfig(OpenApiServiceImpl service,String appName) {
		// Declared outside the try so that finally can close whichever stream was opened.
		InputStream is = null;
		try {
			Properties ps = new Properties();
			String sdkPath = System.getProperty("SDK_PATH");
			if (sdkPath == null || sdkPath.trim().equals("")) {
				log.info("加载默认配置文件");
				is = ServiceBean.class.getClassLoader().getResourceAsStream("sdk.properties");
				// If the classpath resource is missing, the stream is null and load throws; the
				// catch turns this into SdkException E0005.
				ps.load(is);
			} else {
				log.info("初始化文件路径:[{}]", sdkPath);
				is = new FileInputStream(sdkPath);
				ps.load(is);
			}
			EntAppConfig config = new EntAppConfig();
			config.setAppid(ps.getProperty(appName+".appid"));
			config.setOpenid(ps.getProperty(appName+".openid"));
			// Each of the three gateway URLs without an explicit non-blank value is built from
			// this base.
			String openapiUrl = ps.getProperty(appName+".openapiurl");
			String baseUrl = ps.getProperty(appName+".baseurl");
			String fileUrl = ps.getProperty(appName+".fileurl");
			String hgtwUrl = ps.getProperty(appName+".hgtwurl");
			if(StringUtils.isNotBlank(baseUrl)) {
				config.setBaseurl(baseUrl);
			}else {
				config.setBaseurl(openapiUrl+SdkContent.SUFFIX_API);
			}
			if(StringUtils.isNotBlank(fileUrl)) {
				config.setFileurl(fileUrl);
			}else {
				config.setFileurl(openapiUrl+SdkContent.SUFFIX_FILE);
			}
			if(StringUtils.isNotBlank(hgtwUrl)) {
				config.setHgtwurl(hgtwUrl);
			}else {
				config.setHgtwurl(openapiUrl+SdkContent.SUFFIX_H5);
			}
			config.setOpenapiurl(openapiUrl);
			config.setH5baseurl(ps.getProperty(appName+".h5baseurl"));
			config.setAppkey(ps.getProperty(appName+".appkey"));
			// Optional settings are copied only when non-blank, so blank entries leave the
			// config's own value in place.
			if (StringUtils.isNotBlank(ps.getProperty(appName+".sslprotocol"))) {
				config.setSslprotocol(ps.getProperty(appName+".sslprotocol"));
			}
			if (StringUtils.isNotBlank(ps.getProperty(appName+".ssltype"))) {
				config.setSslType(ps.getProperty(appName+".ssltype"));
			}
			if (StringUtils.isNotBlank(ps.getProperty(appName+".hostnameverifier"))) {
				config.setHostnameVerifier(ps.getProperty(appName+".hostnameverifier"));
			}
			config.setProxyip(ps.getProperty(appName+".proxyip"));
			// The port defaults to "0" when the key is absent. A non-numeric value throws
			// NumberFormatException, which the catch reports as SdkException E0005.
			config.setProxyport(Integer.parseInt(ps.getProperty(appName+".proxyport", "0")));
			config.setCfcapwd(decodePassword(ps.getProperty(appName+".cfcapwd")));
			String cfcaFile = ps.getProperty(appName+".cfcafile");
			if (StringUtils.isNotBlank(cfcaFile)) {
				// Certificate files are read fully into memory now, so an unreadable path fails
				// configuration here.
				config.setCfcafile(Files.readAllBytes(Paths.get(cfcaFile)));
			}
			String cerFile = ps.getProperty(appName+".cerfile");
			if (StringUtils.isNotBlank(cerFile)) {
				config.setCerfile(Files.readAllBytes(Paths.get(cerFile)));
			}
			if (StringUtils.isNotBlank(ps.getProperty(appName+".timeout"))) {
				config.setTimeout(Integer.valueOf(ps.getProperty(appName+".timeout")));
			}
			if (StringUtils.isNotBlank(ps.getProperty(appName+".certtype"))) {
				config.setCerttype(ps.getProperty(appName+".certtype"));
			}
			if (StringUtils.isNotBlank(ps.getProperty(appName+".loadpath")) ) {
				config.setLoadpath(ps.getProperty(appName+".loadpath"));
			}
			// The config is attached only after every key has been read, so a failure part-way
			// leaves this service without it.
			service.setConfig(config);
		} catch (Exception e) {
			log.error("初始化服配置异常", e);
			throw new SdkException(ErrorCode.E0005, e);
		} finally {
			// A close failure is only logged, so it never replaces the result or the SdkException
			// already thrown.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					log.error("关闭文件流异常", e);
				}
			}
		}
	}

	/**
	 * 通过properties文件初始化配置项目
	 * @param service
	 */
	public static void initConfig(OpenApiServiceImpl service) {
		// Same loading steps with bare key names, used by the no-argument getService().
		InputStream is = null;
		try {
			Properties ps = new Properties();
			String sdkPath = System.getProperty("SDK_PATH");
			if (sdkPath == null || sdkPath.trim().equals("")) {
				log.info("加载默认配置文件");
				is = ServiceBean.class.getClassLoader().getResourceAsStream("sdk.properties");
				ps.load(is);
			} else {
				log.info("初始化文件路径:[{}]", sdkPath);
				is = new FileInputStream(sdkPath);
				ps.load(is);
			}
			EntAppConfig config = new EntAppConfig();
			config.setAppid(ps.getProperty("appid"));
			config.setOpenid(ps.getProperty("openid"));
			String openapiUrl = ps.getProperty("openapiurl");
			String baseUrl = ps.getProperty("baseurl");
			String fileUrl = ps.getProperty("fileurl");
			String hgtwUrl = ps.getProperty("hgtwurl");
			if(StringUtils.isNotBlank(baseUrl)) {
				config.setBaseurl(baseUrl);
			}else {
				config.setBaseurl(openapiUrl+SdkContent.SUFFIX_API);
			}
			if(StringUtils.isNotBlank(fileUrl)) {
				config.setFileurl(fileUrl);
			}else {
				config.setFileurl(openapiUrl+SdkContent.SUFFIX_FILE);
			}
			if(StringUtils.isNotBlank(hgtwUrl)) {
				config.setHgtwurl(hgtwUrl);
			}else {
				config.setHgtwurl(openapiUrl+SdkContent.SUFFIX_H5);
			}
			config.setOpenapiurl(openapiUrl);
			config.setH5baseurl(ps.getProperty("h5baseurl"));
			config.setAppkey(ps.getProperty("appkey"));
			if (StringUtils.isNotBlank(ps.getProperty("sslprotocol"))) {
				config.setSslprotocol(ps.getProperty("sslprotocol"));
			}
			if (StringUtils.isNotBlank(ps.getProperty("ssltype"))) {
				config.setSslType(ps.getProperty("ssltype"));
			}
			if (StringUtils.isNotBlank(ps.getProperty("hostnameverifier"))) {
				config.setHostnameVerifier(ps.getProperty("hostnameverifier"));
			}
			config.setProxyip(ps.getProperty("proxyip"));
			config.setProxyport(Integer.parseInt(ps.getProperty("proxyport", "0")));
			config.setCfcapwd(decodePassword(ps.getProperty("cfcapwd")));
			String cfcaFile = ps.getProperty("cfcafile");
			if (StringUtils.isNotBlank(cfcaFile)) {
				config.setCfcafile(Files.readAllBytes(Paths.get(cfcaFile)));
			}
			String cerFile = ps.getProperty("cerfile");
			if (StringUtils.isNotBlank(cerFile)) {
				config.setCerfile(Files.readAllBytes(Paths.get(cerFile)));
			}
			if (StringUtils.isNotBlank(ps.getProperty("timeout"))) {
				config.setTimeout(Integer.valueOf(ps.getProperty("timeout")));
			}
			if (StringUtils.isNotBlank(ps.getProperty("certtype"))) {
				config.setCerttype(ps.getProperty("certtype"));
			}
			if (StringUtils.isNotBlank(ps.getProperty("loadpath")) ) {
				config.setLoadpath(ps.getProperty("loadpath"));
			}
			// Only this bare-key loader reads ipv6flag; named apps configured from properties
			// never have it set.
			if (StringUtils.isNotBlank(ps.getProperty("ipv6flag"))) {
				config.setIpv6flag(ps.getProperty("ipv6flag"));
			}
			service.setConfig(config);
		} catch (Exception e) {
			log.error("初始化服配置异常", e);
			throw new SdkException(ErrorCode.E0005, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					log.error("关闭文件流异常", e);
				}
			}
		}
	}

	/**
	 * 以"-E"开头的密码按Base64解码
	 */
	private static String decodePassword(String password) {
		// Null, blank or unprefixed values are returned unchanged.
		if (StringUtils.isNotBlank(password)&& password.startsWith("-E")) {
			// Drops the two-character "-E" marker. The rest must be Base64 text, and its decoded
			// bytes are read as UTF-8.
			String base64 = password.substring(2);
			password = new String(Base64.decodeBase64(base64), Charset.forName("UTF-8"));
		}
		return password;
	}
}
