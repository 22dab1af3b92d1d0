/*
 * Picks one local address of the family chosen by ipv6flag and turns it into an IP or MAC string.
 * findAddress returns the first address of that family on the first interface that is up and not
 * loopback, or null. Each public method calls it anew and falls back when it returns null.
 */
package com.eldaza.sap.sdk.tools;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本机IP和MAC工具类。取不到时不抛异常，IP退回回环地址，MAC退回空串
 */
public class NetUtil {

	private static final Logger log = LoggerFactory.getLogger(NetUtil.class);

	/**
	 * 本机第一个非回环地址
	 * @param ipv6flag "1"取IPv6地址，其他取IPv4地址
	 */
	public static String getLocalhostStr(String ipv6flag) {
		InetAddress address = findAddress(ipv6flag);
		if (address == null) {
			return "1".equals(ipv6flag) ? "::1" : "127.0.0.1";
		}
		return address.getHostAddress();
	}

	/**
	 * 本机地址所在网卡的MAC，如 00-1A-2B-3C-4D-5E
	 * @param ipv6flag "1"按IPv6地址取网卡，其他按IPv4地址取网卡
	 */
	public static String getLocalMacAddress(String ipv6flag) {
		InetAddress address = findAddress(ipv6flag);
		try {
			// A null address, or a null hardware address such as virtual interfaces can report,
			// leaves the loop empty and returns an empty string.
			byte[] mac = address == null ? null : NetworkInterface.getByInetAddress(address).getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; mac != null && i < mac.length; i++) {
				// Each byte becomes two upper-case hex digits, joined by hyphens, so 0x0A and 0xFF
				// give 0A-FF.
				sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			log.warn("获取本地MAC异常", e);
			return "";
		}
	}

	private static InetAddress findAddress(String ipv6flag) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isLoopback() || !ni.isUp()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Flag 1 accepts only an Inet6Address; any other value, null included, accepts
					// only addresses that are not Inet6Address.
					if ((address instanceof Inet6Address) == "1".equals(ipv6flag)) {
						return address;
					}
				}
			}
		} catch (Exception e) {
			log.warn("获取本地IP异常", e);
		}
		return null;
	}
}
