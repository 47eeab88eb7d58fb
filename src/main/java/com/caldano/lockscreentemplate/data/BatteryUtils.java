/*
 * Turns a BatteryManager status code into a yes/no charging flag; every other status, including
 * discharging and unknown, gives false.
 */
package com.caldano.lockscreentemplate.data;

import android.os.BatteryManager;

public class BatteryUtils {

    /**
     * A full battery still on the charger counts as charging.
     */
    public static boolean isCharging(int status) {
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
