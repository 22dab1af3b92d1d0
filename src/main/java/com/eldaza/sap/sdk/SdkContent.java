/*
 * Constants shared by the SDK: URL path pieces that ServiceBean appends to the configured open API
 * address to derive the API, file and H5 gateway URLs, plus status codes and the SDK version
 * string.
 */
package com.eldaza.sap.sdk;

public class SdkContent {
    /**公开api转发路具*/
	public static final String VERSION_UTL = "openapiv2/";
    
    /**接口后缀*/
	public static final String SUFFIX_API = "/api/";
    
    /**文件服务后缀*/
	public static final String SUFFIX_FILE = "/fgtw/";

    /**H5服务后缀*/
	public static final String SUFFIX_H5 = "/hgtw/";
    
    /**sdk请求的状态正常*/
	public static final String SUCCESS_CODE = "000000";
    
    /**内网token过期*/
	public static final String IGTW_TOKEN_ERROR_CODE = "820019";

    /**外网tolen过期*/
	public static final String FGTW_TOKEN_ERROR_CODE = "840010";

	/**版本信息*/
	public static final String SDK_VERSION = "5.10.0";
}
