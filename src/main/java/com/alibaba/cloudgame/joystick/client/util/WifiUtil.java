/*
 * Reads the SSID of the connected Wi-Fi network and opens the system Wi-Fi settings screen.
 * getSSID reads the SSID from the ConnectivityManager on API 27 and from the WifiManager
 * connection info on other versions. It then falls back to getWIFISSID, which prefers the saved
 * configuration carrying the current network id, and finally to a failover constant. The public
 * getSSID therefore never returns null.
 */
package com.alibaba.cloudgame.joystick.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.utils.AppContextHolder;

import java.util.List;

public class WifiUtil {

    /**
     * Both managers are looked up once, when the class loads, so AppContextHolder must already
     * hold a context before WifiUtil is first used.
     */
    private static final WifiManager mWifiMgr = (WifiManager) AppContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    private static final ConnectivityManager mConnectMgr = (ConnectivityManager) AppContextHolder.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    public static final String WIFI_SSID_FAILOVER = "NO_WIFI_SSID";
    public static final String WIFI_BSSID_FAILOVER = "NO_WIFI_BSSID";

    public static String getSSID() {
        return getSSID(WIFI_SSID_FAILOVER);
    }
    private static String getSSID(String failoverSsid) {
        String ssid = null;
        try {
            // On API 27 exactly, the SSID comes from the active network's extra info, and any
            // active network type is accepted.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
                    && mConnectMgr.getActiveNetworkInfo() != null) {
                ssid = mConnectMgr.getActiveNetworkInfo().getExtraInfo();
            } else {
                WifiInfo wifiInfo = mWifiMgr.getConnectionInfo();
                if (wifiInfo == null) {
                    ssid = null;
                    LogEx.d("","null wifi connection info");
                } else {
                    SupplicantState state = wifiInfo.getSupplicantState();
                    // Only a fully associated link (supplicant state COMPLETED) yields an SSID;
                    // any other state leaves it null so the fallbacks run.
                    if (state == SupplicantState.COMPLETED) {
                        ssid = wifiInfo.getSSID();
                        StrUtil.isValidStr(ssid);
                    } else {
                        LogEx.d("","unexpected supplicant state: " + state);
                        ssid = null;
                    }
                }
            }
        } catch (Exception excep) {
            LogEx.e("","get ssid exception: " + excep);
        }

        // A null or empty value, including one left behind by a caught exception, triggers the
        // saved-configuration lookup.
        if (TextUtils.isEmpty(ssid)) {
            ssid = getWIFISSID();
        }
        // Whatever StrUtil rejects, even after the fallback, is replaced by the caller's failover
        // value.
        if (false == StrUtil.isValidStr(ssid)) {
            LogEx.e("","failed to get wifi ssid");
            ssid = failoverSsid;
        }
        return ssid;
    }

    /**
     * If the settings screen cannot be started, the failure is logged rather than thrown.
     */
    public static void openWifiSettingsActivity(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogEx.e("", "open wifi setting failed: " + e.toString());
        }
    }

    /**
     * Starts with the connection's SSID and replaces it with the SSID of the saved configuration
     * whose networkId matches. It returns an empty string only when no WifiManager is available.
     * Both values may come wrapped in double quotes, which are kept.
     */
    public static String getWIFISSID() {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) AppContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null){
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            int netId = wifiInfo.getNetworkId();
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
            if( configs != null ){
                for( WifiConfiguration config : configs ){
                    if (config.networkId == netId) {
                        ssid = config.SSID;
                        break;
                    }
                }
            }
        }
        return ssid;
    }

}
