/*
 * Constants for mDNS discovery: the standard mDNS multicast group, the service name that marks
 * device PTR records, search count and interval settings, and a compiled MAC address pattern.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

import java.util.regex.Pattern;

/**
 * MDNSConstants
 */
public class MDNSConstants {
	/**
	 * mdns 组播地址
	 */
	public static final String MULTICAST_ADDRESS = "224.0.0.251";

	/**
	 * DNSMessage takes the device name from the text that comes before this string in a PTR value.
	 */
	public static final String SERVICE_NAME = "_alitv_remote_control._tcp.local";

	/**
	 * mdns 搜索设备次数
	 */
	public static final int MDNS_SEARCH_COUNT = 1;

	/**
	 * mdns 间隔
	 */
	public static final int MDNS_SEARCH_INTERVAL = 5000;

	/**
	 * Matches six two-digit hex groups joined by colons, such as "a1:B2:c3:D4:e5:F6".
	 */
	private static final String MAC_PATTERN = "([A-Fa-f\\d]{2}(:)){5}[A-Fa-f\\d]{2}";
	public static Pattern pattern = Pattern.compile(MAC_PATTERN);
}
