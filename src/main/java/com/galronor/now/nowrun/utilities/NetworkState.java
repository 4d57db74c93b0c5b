package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Classifies the current connection into one of the NetworkType buckets.
 */
public final class NetworkState {
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    private TelephonyManager telephonyManager;

    public enum NetworkType {
        NONE(0),
        DOS_G(1),
        TRES_G(2),
        CUATRO_G(3),
        WIFI(4);
        
        /**
         * Codes run from 0 for no network to 4 for Wi-Fi.
         */
        public final int code;

        private NetworkType(int code) {
            this.code = code;
        }
    }

    /**
     * Refreshes networkInfo as a side effect; getNetworkType reads that field afterwards, so this
     * must run first.
     */
    private boolean isNetworkAvailable() {
        this.networkInfo = this.connectivityManager.getActiveNetworkInfo();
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
        // 1 is ConnectivityManager.TYPE_WIFI. Wi-Fi is reported before any mobile type is checked.
        if (1 == this.networkInfo.getType()) {
            return NetworkType.WIFI;
        }
        // The cases are TelephonyManager network type codes. Any code not listed returns NONE,
        // even while connected.
        switch (this.telephonyManager.getNetworkType()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return NetworkType.DOS_G;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return NetworkType.TRES_G;
            case 13:
                return NetworkType.CUATRO_G;
            default:
                return networkType;
        }
    }
}
