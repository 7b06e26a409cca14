/*
 * Snapshot of one Wi-Fi reading. Its defaults describe a link that is down and unassociated, with
 * no signal and an empty SSID.
 */
package com.samsung.swift.service.network;

public class WifiStatus
{
    public static final String LOGTAG = WifiStatus.class.getSimpleName();
    public static final int MAX_SIGNAL_STRENGTH = 11;

    public boolean up = false;
    public boolean associated = false;
    public float rssi = 0;
    public String ssid = "";
    public int ipaddress;
}
