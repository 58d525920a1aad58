/*
 * Contract for being told when a discovered device appears or disappears.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

/**
 * IDevListener
 */
public interface IDevListener {

	public void onDevAdded(DnsDevInfo dnsDevInfo);

	public void onDevRemoved(DnsDevInfo dnsDevInfo);
}
