/*
 * Reads the device's line-1 phone number through TelephonyManager.
 */
package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 本机 SIM 卡信息
 */
public class SimCardInfoUtil {

    private TelephonyManager telephonyManager;

    public SimCardInfoUtil(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** 本机号码，读不到时为空 */
    public String getNativePhoneNumber() {
        try {
            return telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            return "";
        }
    }
}
