package com.caldano.lockscreentemplate.receiver;

import android.content.Context;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.caldano.lockscreentemplate.data.ApiLevelUtils;
import com.caldano.lockscreentemplate.data.SignalLevelHelper;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;

/**
 * Reports signal level and operator name to the listener only when one of them changes.
 */
public class PhoneSignalListener extends PhoneStateListener {

    /**
     * Synchronized so overlapping callbacks cannot interleave the compare and update of cellInfo.
     */
    @Override
    public synchronized void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        boolean shouldNotify = false;
        // The first callback always notifies, even in airplane mode or without a ready SIM, where
        // the info is level 0 and "Unknown".
        if (cellInfo == null) {
            shouldNotify = true;
            cellInfo = createCellInfo(signalStrength);
        } else {
            // In airplane mode or without a ready SIM the info falls back to level 0 and "Unknown",
            // as on the first callback.
            boolean canMonitor = canMonitorCell();
            int level = canMonitor ? SignalLevelHelper.getSignalLevel(signalStrength) : 0;
            String operatorName = canMonitor ? telephonyManager.getNetworkOperatorName() : "Unknown";
            // A level change from 3 to 2 with the same operator name notifies; an identical
            // reading does not.
            shouldNotify = level != cellInfo.level || !cellInfo.operator.equals(operatorName);

            if (shouldNotify) {
                // cellInfo is non-null here, so the same instance is updated in place and passed
                // on each time; a listener must copy values it wants to keep.
                if (cellInfo == null)
                    cellInfo = new CellInfo(level, operatorName);
                else
                    cellInfo.setInfo(level, operatorName);
            }
        }

        if (shouldNotify)
            listener.onCellInfoChanged(cellInfo);
    }


    private CellInfoListener listener;
    private TelephonyManager telephonyManager;
    private Context context;
    private CellInfo cellInfo;

    /**
     * listener is called without a null check, so it must not be null.
     */
    public PhoneSignalListener(CellInfoListener listener, Context context, TelephonyManager telephonyManager) {
        this.context = context;
        this.listener = listener;
        this.telephonyManager = telephonyManager;
    }

    /**
     * Airplane mode comes from Settings.Global where available, else Settings.System; monitoring
     * also needs a phone radio and a ready SIM.
     */
    private boolean canMonitorCell() {
        boolean isInAirplaneMode = ApiLevelUtils.isGlobalSettingsAvailable()
                ? Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0
                : Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;


        return !isInAirplaneMode && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private CellInfo createCellInfo(SignalStrength signalStrength) {
        boolean isInAirplaneMode = ApiLevelUtils.isGlobalSettingsAvailable()
                ? Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0
                : Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;

        if (!isInAirplaneMode && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return new CellInfo(SignalLevelHelper.getSignalLevel(signalStrength), telephonyManager.getNetworkOperatorName());
        } else {
            return new CellInfo(0, "Unknown");
        }
    }

    public static interface CellInfoListener {
        public void onCellInfoChanged(CellInfo cellInfo);
    }
}
