/*
 * Enumerates user communication channels, each with a short numeric code string and a label;
 * getters trim, and setters change the single shared constant for every caller.
 */
package com.eldaza.sap.sdk.type;

/**
 * 用户通讯类型
 */
public enum TermianaType{
	HGTW("40", "H5"),
	SDK("11", "SDK"),
	API("42", "API"),
	IOS("10","app iOS");

	private String code;
	private String description;

	TermianaType(String code, String description) {
		this.code = code;
		this.description = description;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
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
