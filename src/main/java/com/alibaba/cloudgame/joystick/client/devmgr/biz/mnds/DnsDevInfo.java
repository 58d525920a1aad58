/*
 * Plain holder for one TV found through mDNS. It is filled either by the full constructor or field
 * by field through its setters, and it checks none of the values it is given.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

/**
 * A TV found through mDNS: name from the PTR answer, address from the A answer (or the sender),
 * port from SRV, MAC (TXT deviceid) and projection port from TXT.
 */
public class DnsDevInfo {
    private String name;
    private String ip;
    private String mac;
    private int port;
    private int projectionPort;

    /**
     * After the empty constructor, the strings are null and both ports are 0 until the setters
     * run.
     */
    public DnsDevInfo() {
    }

    public DnsDevInfo(String name, String ip, String mac, int port, int projectionPort) {
        this.name = name;
        this.ip = ip;
        this.mac = mac;
        this.port = port;
        this.projectionPort = projectionPort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getProjectionPort() {
        return projectionPort;
    }

    public void setProjectionPort(int projectionPort) {
        this.projectionPort = projectionPort;
    }
}
