/*
 * Enumerates SDK error codes, each pairing a six-digit code string with a description; IUsbKey
 * passes E0019 into SdkException when USB key signing fails.
 */
package com.eldaza.sap.sdk.type;

/**
 * 错误信息码
 */
public enum ErrorCode {
	E0000("000000", "交易成功"),
	E0001("100001", "验证码签名异常"),
	E0002("100002", "组装证书签名异常"),
	E0003("100003", "证书验签异常"),
	E0004("100004", "校验证书DN异常"),
	E0005("100005", "默认初始异常"),
	E0006("100006", "获取token应答错误"),
	E0007("100007", "获取token异常"),
	E0008("100008", "通用请求API交易异常"),
	E0009("100009", "通讯请求异常"),
	E0010("100010", "返回报文验证码验签错误"),
	E0011("100011", "证书关系不正确"),
	E0012("100012", "文件上传异常"),
	E0013("100013", "文件下载异常"),
	E0014("100014", "文件上传异常"),
	E0015("100015", "文件上传失败"),
	E0016("100016", "证书签名错误"),
	E0017("100017", "通讯请求系统异常"),
	E0018("100018", "获取本地MAC异常"),
	E0019("100019", "Ukey签名异常");

	private String code;
	private String description;

	ErrorCode(String code, String description) {
		this.code = code;
		this.description = description;
	}
	
	/**
	 * Each constant is one shared instance, so this change reaches every later getCode call.
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Trims on read; a null set earlier throws NullPointerException here.
	 */
	public String getCode() {
		return code.trim();
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description.trim();
	}
}
