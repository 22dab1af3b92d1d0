/*
 * Copies a stream into a byte array through an 8 KB buffer until read returns -1; an empty stream
 * gives an empty array, and a read failure propagates as IOException.
 */
package com.eldaza.sap.sdk.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具类
 */
public class IOUtils {

	/**
	 * 读完整个流，流不在此关闭
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = input.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
