package com.dawnwin;

/**
 * The public-IP service's answer, {"ip":"..."}.
 */
public class IPBean {

	private String ip;

	public String getIp() {
		return ip;
	}
}
