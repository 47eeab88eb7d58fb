/*
 * Turns an Android SignalStrength into a bar count from 0 to 4. getSignalLevel first calls the
 * platform's own getLevel through reflection and keeps any nonzero answer. Otherwise it grades the
 * GSM ASU value, or, on non-GSM networks, grades the CDMA and EVDO readings separately and chooses
 * between them. Each grader maps readings onto 0 to 4 by thresholds, and where two readings feed
 * one network type the lower grade wins.
 */
package com.caldano.lockscreentemplate.data;

import android.telephony.SignalStrength;
import android.util.Log;

import java.lang.reflect.Method;

public class SignalLevelHelper {
    public static final String ACTION_CELL_INFO_CHANGED
            = SignalLevelHelper.class.getCanonicalName() + ".ACTION_CELL_INFO_CHANGED";
    public static final String EXTRA_CELL_INFO
            = SignalLevelHelper.class.getCanonicalName() + ".EXTRA_CELL_INFO";

    /**
     * Get number of bars for signal strength
     * @param strength of signal level
     * @return number of filled bars
     */
    public static int getSignalLevel(SignalStrength strength){

        int signalLevel=0;
        //check for LTE first
        try{
            // getDeclaredMethod finds only methods declared on the runtime class itself. Any
            // failure, including a missing method, is logged and leaves the level at 0.
            Method getLevel = strength.getClass().getDeclaredMethod("getLevel");
            signalLevel = (int) getLevel.invoke(strength);
        }
        catch(Exception e)
        {
            Log.e(SignalLevelHelper.class.getSimpleName(), "cannot get LTE level");
            e.printStackTrace();
        }
        // A level of 0 is treated like a failed lookup, so a genuine zero reading also falls
        // through to the GSM or CDMA/EVDO grading.
        if(signalLevel != 0){
            return signalLevel;
        }
        //if LTE fails, try GSM or CDMA-EVDO
        else { //noinspection deprecation
            return strength.isGsm()
                    ? getGsmLevel(strength.getGsmSignalStrength())
                    : getCdmaEvdoLevel(strength);
        }
    }

    /**
     * Get signal level or CDMA-EVDO-type service
     * @param strength signal strength for this signal
     * @return number of bars
     */
    private static int getCdmaEvdoLevel(SignalStrength strength){

        @SuppressWarnings("deprecation") int levelCdma = getCdmaLevel(strength);
        int levelEvdo = getEvdoLevel(strength);

        // Uses EVDO unless EVDO is 0, or CDMA is nonzero and lower. CDMA 2 with EVDO 3 gives 2,
        // CDMA 0 with EVDO 3 gives 3, and EVDO 0 gives the CDMA level.
        return (levelEvdo == 0 || (levelCdma != 0 && levelCdma < levelEvdo))
                ? levelCdma : levelEvdo;
    }

    /*
     * Lower of the levels from CDMA dBm and Ec/Io
     */
    @SuppressWarnings({"JavadocReference", "WeakerAccess"})
    @Deprecated
    private static int getCdmaLevel(SignalStrength signalStrength)
    {
        final int cdmaDbm = signalStrength.getCdmaDbm();
        final int cdmaEcio = signalStrength.getCdmaEcio();
        int levelDbm;
        int levelEcio;

        if (cdmaDbm >= -75)
            levelDbm = 4;
        else if (cdmaDbm >= -85)
            levelDbm = 3;
        else if (cdmaDbm >= -95)
            levelDbm = 2;
        else if (cdmaDbm >= -100)
            levelDbm = 1;
        else
            levelDbm = 0;

        if (cdmaEcio >= -90)
            levelEcio = 4;
        else if (cdmaEcio >= -110)
            levelEcio = 3;
        else if (cdmaEcio >= -130)
            levelEcio = 2;
        else if (cdmaEcio >= -150)
            levelEcio = 1;
        else
            levelEcio = 0;

        // Example: -80 dBm grades 3 and an Ec/Io of -120 grades 2, so the result is 2.
        return (levelDbm >= levelEcio) ? levelEcio : levelDbm;
    }

    /*
     * Lower of the levels from EVDO dBm and SNR
     */

    private static int getEvdoLevel(SignalStrength signalStrength)
    {
        final int evdoRssi = signalStrength.getEvdoDbm();
        final int evdoSnr = signalStrength.getEvdoSnr();
        int levelEvdoRssi;
        int levelEvdoSnr;

        if (evdoRssi >= -65)
            levelEvdoRssi = 4;
        else if (evdoRssi >= -75)
            levelEvdoRssi = 3;
        else if (evdoRssi >= -90)
            levelEvdoRssi = 2;
        else if (evdoRssi >= -105)
            levelEvdoRssi = 1;
        else
            levelEvdoRssi = 0;

        if (evdoSnr >= 7)
            levelEvdoSnr = 4;
        else if (evdoSnr >= 5)
            levelEvdoSnr = 3;
        else if (evdoSnr >= 3)
            levelEvdoSnr = 2;
        else if (evdoSnr >= 1)
            levelEvdoSnr = 1;
        else
            levelEvdoSnr = 0;

        // Example: -70 dBm grades 3 and an SNR of 2 grades 1, so 1 is returned.
        return (levelEvdoRssi >= levelEvdoSnr) ? levelEvdoSnr : levelEvdoRssi;
    }

    /*
     * Bars for a GSM ASU value; values outside 3..31 give no bars
     */
    @Deprecated
    private static int getGsmLevel(int asu)
    {
        int level;

        // Example: asu 10 reaches the >= 8 branch and gives 3, while 99 is above 31 and gives 0.
        if (asu <= 2 || asu > 31)
            level = 0;
        else if (asu >= 12)
            level = 4;
        else if (asu >= 8)
            level = 3;
        else if (asu >= 5)
            level = 2;
        else
            level = 1;

        return level;
    }

}
