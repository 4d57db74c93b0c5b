/*
 * Classifies the current connection as none, Wi-Fi or a 2G, 3G or 4G mobile generation. The
 * constructor fetches the connectivity and telephony services once. Each getNetworkType call
 * refreshes the active network info through isNetworkAvailable, and the later checks read that
 * cached value. A connected Wi-Fi network wins; otherwise the telephony network type picks the
 * generation.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkState {
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    private TelephonyManager telephonyManager;

    /**
     * Each constant carries an integer code from 0 to 4 in order of speed, for callers that need a
     * number.
     */
    public enum NetworkType {
        NONE(0),
        DOS_G(1),
        TRES_G(2),
        CUATRO_G(3),
        WIFI(4);
        
        public final int code;

        private NetworkType(int code) {
            this.code = code;
        }
    }

    /**
     * Stores the fetched NetworkInfo in a field as a side effect. getNetworkType depends on
     * calling this first, before it reads the network's type.
     */
    private boolean isNetworkAvailable() {
        this.networkInfo = this.connectivityManager.getActiveNetworkInfo();
        // No active network (null), or one that is not both connected and available, counts as
        // unavailable.
        return this.networkInfo != null && this.networkInfo.isConnected() && this.networkInfo.isAvailable();
    }

    public NetworkState(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public final NetworkType getNetworkType() {
        NetworkType networkType = NetworkType.NONE;
        if (!isNetworkAvailable()) {
            return NetworkType.NONE;
        }
        // Wi-Fi is reported before any mobile type is checked.
        if (ConnectivityManager.TYPE_WIFI == this.networkInfo.getType()) {
            return NetworkType.WIFI;
        }
        // Any network type not listed returns NONE,
        // even while connected.
        switch (this.telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.DOS_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.TRES_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.CUATRO_G;
            default:
                return networkType;
        }
    }
}
