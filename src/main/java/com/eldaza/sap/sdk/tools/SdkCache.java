/*
 * Keeps one process-wide, thread-safe map from string keys to string values, created when the
 * class loads and reached through getInstance.
 */
package com.eldaza.sap.sdk.tools;

import java.util.concurrent.ConcurrentHashMap;

public class SdkCache {

	private ConcurrentHashMap<String, String> localCacheStore = new ConcurrentHashMap<String, String>();
	private static SdkCache cache = new SdkCache();
	private SdkCache() {
	}
	public static SdkCache getInstance() {
		return cache;
	}
	public String getValue(String key){
		return localCacheStore.get(key);
	}
	public String removeValue(String key){
		return localCacheStore.remove(key);
	}
	/**
	 * ConcurrentHashMap rejects nulls, so a null key or value throws NullPointerException.
	 */
	public void putValue(String key,String value){
		localCacheStore.put(key, value);
	}
}
