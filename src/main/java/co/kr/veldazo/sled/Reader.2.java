package co.kr.veldazo.sled;

import android.os.Handler;

/**
 * Every RF_ call follows the same guard order. Not ready gives -7, blocked or busy gives -4, and
 * not connected gives -5. The call then dispatches on protocol.getType(): type 1 uses the
 * "2"-suffixed and indy protocol calls, type 2 uses the plain ones, and any other type gives -1.
 * Argument range errors give -3.
 */
public class Reader extends AbstractReader implements ISerialManager {

    private static final String TAG = Reader.class.getSimpleName();
    private static final String[] TRIGGER_MODE_NAMES = new String[]{"Level", "Pulse", "Edge", "Autostand"};
    private Connection connection;
    private ReaderHelper helper;
    private Handler handler;
    private int mode;
    private SerProtocol protocol;

    @Override
    public int RF_GetSingulationControl() {
        Logger.log(3, true, TAG, "RF_GetSingulationControl");

        // Guard order decides which code is reported when several conditions hold at once. A
        // reader that is both not ready and busy reports -7.
        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // Register 33 holds the singulation value. The minimum and maximum are read back from
        // registers 26 and 28, while the setter writes all three through register 33.
        switch (protocol.getType()) {
            case 1:
                return protocol.getRegSetting2(33);
            case 2:
                return protocol.getRegSetting(33);
        }

        return -1;
    }

    @Override
    public int RF_GetMinSingulationControl() {
        Logger.log(3, true, TAG, "RF_GetMinSingulationControl");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getType()) {
            case 1:
                return protocol.getRegSetting2(26);

            case 2:
                return protocol.getRegSetting(26);
        }
        return -1;
    }

    @Override
    public int RF_GetMaxSingulationControl() {
        Logger.log(3, true, TAG, "RF_GetMaxSingulationControl");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getType()) {
            case 1:
                return protocol.getRegSetting2(28);

            case 2:
                return protocol.getRegSetting(28);
        }
        return -1;
    }

    @Override
    public int RF_SetSingulationControl(int RFSingulation,
                                        int minSingulation, int maxSingulation) {
        Logger.log(3, true, TAG, "RF_SetSingulationQ");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getType()) {
            case 1:
                {
                    // A maximum of 0 is read as "no upper bound given" and becomes 15 before the
                    // range check. For example, (RFSingulation 4, min 2, max 0) is sent as 4, 2,
                    // 15.
                    if (maxSingulation == 0)
                        maxSingulation = 15;

                    // Accepted only when 0 <= min <= RFSingulation <= max <= 15. For example, (4,
                    // 5, 10) returns -3 because the value is below the minimum.
                    if (RFSingulation >= minSingulation && RFSingulation <= maxSingulation
                            && RFSingulation >= 0 && RFSingulation <= 15
                            && minSingulation <= maxSingulation && minSingulation <= 15
                            && minSingulation >= 0 && maxSingulation <= 15
                            && maxSingulation >= 0) {
                        // All values are sent as decimal strings, with "0" in the trailing field.
                        return protocol.indySetRegSetting(33, Integer.toString(RFSingulation), Integer.toString(minSingulation),
                                Integer.toString(maxSingulation), "0");
                    } else {
                        Logger.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                }

            case 2:
                {
                    // Protocol type 2 checks only the value itself. The caller's min and max are
                    // ignored, and the fixed bounds "0" and "15" are always written.
                    if (RFSingulation >= 0 && RFSingulation <= 15) {
                        return protocol.setRegSetting(33, Integer.toString(RFSingulation),
                                "0", "15", "0");
                    } else {
                        Logger.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                }
        }
        return -1;
    }

    @Override
    public int RF_ResetConfigToFactoryDefaults() {
        Logger.log(3, true, TAG, "RF_ResetConfigToFactoryDefaults");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getType()) {
            case 1:
                // Type 1 first tries to apply the default settings. Only when that returns false
                // does it fall into the factory reset below.
                if (protocol.setSettingsDefault())
                    return 0;
                // falls through to the factory reset when the defaults could not be applied

            case 2:
                // Both protocol types finish here. A true result gives 0, and a false result
                // breaks out to -1.
                if (protocol.resetToFactory())
                    return 0;
                break;
        }

        return -1;
    }

    @Override
    public int RF_GetRegion() {
        Logger.log(3, true, TAG, "RF_GetRegion");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getType()) {
            case 1:
                return protocol.getOemSetting2(11);

            case 2:
                return protocol.getOemSetting(11);
        }

        return -1;
    }

    @Override
    public int RF_SetRegion(int RFRegion) {
        Logger.log(3, true, TAG, "RF_SetRegion");

        // The range is checked before any reader state, so an out-of-range region returns -3 even
        // when the reader is not ready. Valid codes are 0 through 39 and match the codes listed by
        // RF_GetAvailableRegionAtThisDevice.
        if (RFRegion <= 39 &&
                RFRegion >= 0) {

            if (!isReady()) {
                return -7;
            }
            if (isBlocked()) {
                return -4;
            }
            if (isBusy()) {
                return -4;
            }
            if (!isSDConnected()) {
                return -5;
            }

            int regionStatus = -1;
            int regionIndex = 0;
            switch (protocol.getType()) {
                case 1:
                    // The region command must succeed (return 0) before the stored OEM setting 11
                    // is written. A failed command returns -1 and leaves the stored region
                    // unchanged.
                    regionStatus = sendSerialCommand(RFRegion);

                    if (regionStatus != 0)
                        return -1;
                    else
                        return protocol.setOemSetting2(11, Integer.toString(RFRegion));

                case 2:
                    // The getTypeInternal() result picks the transport. A value of 1 sends the
                    // region through the host serial path; any other value uses the E710 command.
                    if (getTypeInternal() == 1) {
                        Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationHostDevE710");
                        regionStatus = sendHostSerialCommand(RFRegion);
                    } else {
                        Logger.log(3, true, TAG, "RFR901::setRegionPowerLimitationE710");
                        regionStatus = sendCommandE710(RFRegion);
                    }

                    if (regionStatus != 0)
                        return -1;
                    else
                        return protocol.setOemSetting(11, Integer.toString(RFRegion));
            }
        } else {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        return -1;
    }

    @Override
    public String RF_GetAvailableRegionAtThisDevice() {
        Logger.log(3, true, TAG, "RF_GetAvailableRegionAtThisDevice");

        if (!isReady()) {
            // Guard failures are returned as the numeric error code in text form, so callers must
            // check for these before parsing the region list.
            return Integer.toString(-7);
        }
        if (isBlocked()) {
            return Integer.toString(-4);
        }
        if (isBusy()) {
            return Integer.toString(-4);
        }
        if (!isSDConnected()) {
            return Integer.toString(-5);
        }

        String modelInfo = null;
        String regionInfo = null;

        switch (protocol.getType()) {
            case 1:
                modelInfo = processSDCmdString((byte) 0x09);

                // The model is matched by substring in branch order, and the first match wins. A
                // more specific identifier must be tested before a broader one that it contains.
                if (modelInfo.contains("RFR900J1") || modelInfo.contains("RFR900SJ1") || modelInfo.contains("RFR971J1")|| modelInfo.contains("RFR971SJ1")) {
                    regionInfo = "RFRegion:JAPAN_1=13;";
                } else if (modelInfo.contains("RFR900J2") || modelInfo.contains("RFR900SJ2") || modelInfo.contains("RFR971J2")|| modelInfo.contains("RFR971SJ2")) {
                    regionInfo = "RFRegion:JAPAN_2=14;";
                } else if (modelInfo.contains("RFR900W") || modelInfo.contains("RFR900SW") || modelInfo.contains("RFR971W") || modelInfo.contains("RFR971SW")) {
                    regionInfo = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                } else if (modelInfo.contains("RFR900C") || modelInfo.contains("RFR900SC") || modelInfo.contains("RFR971C") || modelInfo.contains("RFR971SC")) {
                    // The Chile models also contain the broader China substring ("RFR900CL"
                    // contains "RFR900C"). They must therefore be tested inside this branch, or
                    // they would be reported as CHINA.
                    if (modelInfo.contains("RFR900CL") || modelInfo.contains("RFR900SCL")) {
                        regionInfo = "RFRegion:CHILE=32;";
                    } else {
                        regionInfo = "RFRegion:CHINA=7;";
                    }
                } else if (modelInfo.contains("RFR900DZ") || modelInfo.contains("RFR900SDZ") || modelInfo.contains("RFR971DZ") || modelInfo.contains("RFR971SDZ")) {
                    regionInfo = "RFRegion:ALGERIA=30;";
                } else if (modelInfo.contains("RFR900MA") || modelInfo.contains("RFR900SMA") || modelInfo.contains("RFR971MA") || modelInfo.contains("RFR971SMA")) {
                    regionInfo = "RFRegion:MOROCCO=17;";
                } else if (modelInfo.contains("RFR900EG") || modelInfo.contains("RFR900SEG") || modelInfo.contains("RFR971EG") || modelInfo.contains("RFR971SEG")) {
                    regionInfo = "RFRegion:EGYPT=31;";
                } else if (modelInfo.contains("RFR900IL") || modelInfo.contains("RFR900SIL") || modelInfo.contains("RFR971IL") || modelInfo.contains("RFR971SIL")) {
                    regionInfo = "RFRegion:ISRAEL=12;";
                } else if (modelInfo.contains("RFR900N") || modelInfo.contains("RFR900SN") || modelInfo.contains("RFR971N") || modelInfo.contains("RFR971SN")) {
                    regionInfo = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                }

                break;

            case 2:
                if (getTypeInternal() == 1) {
                    modelInfo = SD_GetHostSerialNumber();
                    if (modelInfo.contains("HF550XRJ1")) {
                        regionInfo = "RFRegion:JAPAN_1=13;";
                    } else if (modelInfo.contains("HF550XANLBJ2R") || modelInfo.contains("HF550XRJ2")) {
                        regionInfo = "RFRegion:JAPAN_2=14;";
                    } else if (modelInfo.contains("HF550XANLHWR") || modelInfo.contains("HF550XANLCR") || modelInfo.contains("HF550XRW")) {
                        regionInfo = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    } else if (modelInfo.contains("HF550XRC")) {
                        if (modelInfo.contains("RFR900CL") || modelInfo.contains("RFR900SCL")) {
                            regionInfo = "RFRegion:CHILE=32;";
                        } else {
                            regionInfo = "RFRegion:CHINA=7;";
                        }
                    } else if (modelInfo.contains("HF550XRDZ")) {
                        regionInfo = "RFRegion:ALGERIA=30;";
                    } else if (modelInfo.contains("HF550XRMA")) {
                        regionInfo = "RFRegion:MOROCCO=17;";
                    } else if (modelInfo.contains("HF550XREG")) {
                        regionInfo = "RFRegion:EGYPT=31;";
                    } else if (modelInfo.contains("HF550XRIL")) {
                        regionInfo = "RFRegion:ISRAEL=12;";
                    } else if (modelInfo.contains("HF550XANLHNR") || modelInfo.contains("HF550XRN")) {
                        regionInfo = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                    }
                } else {
                    modelInfo = processSDCmdStringE710((byte) 0x09);
                    if (modelInfo.contains("RFR901J1") || modelInfo.contains("RFR901SJ1") || modelInfo.contains("RFR971J1") || modelInfo.contains("RFR971SJ1")) {
                        regionInfo = "RFRegion:JAPAN_1=13;";
                    } else if (modelInfo.contains("RFR901J2") || modelInfo.contains("RFR901SJ2") || modelInfo.contains("RFR971J2") || modelInfo.contains("RFR971SJ2")) {
                        regionInfo = "RFRegion:JAPAN_2=14;";
                    } else if (modelInfo.contains("RFR901W") || modelInfo.contains("RFR901SW") || modelInfo.contains("RFR971W") || modelInfo.contains("RFR971SW")) {
                        regionInfo = "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    } else if (modelInfo.contains("RFR901C") || modelInfo.contains("RFR901SC") || modelInfo.contains("RFR971C") || modelInfo.contains("RFR971SC")) {
                        regionInfo = "RFRegion:CHINA=7;";
                    } else if (modelInfo.contains("RFR901DZ") || modelInfo.contains("RFR901SDZ") || modelInfo.contains("RFR971DZ") || modelInfo.contains("RFR971SDZ")) {
                        regionInfo = "RFRegion:ALGERIA=30;";
                    } else if (modelInfo.contains("RFR901MA") || modelInfo.contains("RFR901SMA") || modelInfo.contains("RFR971MA") || modelInfo.contains("RFR971SMA")) {
                        regionInfo = "RFRegion:MOROCCO=17;";
                    } else if (modelInfo.contains("RFR901EG") || modelInfo.contains("RFR901SEG") || modelInfo.contains("RFR971EG") || modelInfo.contains("RFR971SEG")) {
                        regionInfo = "RFRegion:EGYPT=31;";
                    } else if (modelInfo.contains("RFR901IL") || modelInfo.contains("RFR901SIL") || modelInfo.contains("RFR971IL") || modelInfo.contains("RFR971SIL")) {
                        regionInfo = "RFRegion:ISRAEL=12;";
                    } else if (modelInfo.contains("RFR901N") || modelInfo.contains("RFR901SN") || modelInfo.contains("RFR971N") || modelInfo.contains("RFR971SN")) {
                        regionInfo = "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                    }
                }

                break;
        }
        // A model that matches no branch is reported as the single entry UNKNOWN with code -1.
        if (regionInfo == null || "".equals(regionInfo)) {
            return "RFRegion:UNKNOWN=-1;";
        }
        return regionInfo;
    }

    @Override
    public String RF_GetLibVersion() {
        Logger.log(3, true, TAG, "RF_GetLibVersion");

        if (!isReady()) {
            return Integer.toString(-7);
        }
        if (isBlocked()) {
            return Integer.toString(-4);
        }
        if (isBusy()) {
            return Integer.toString(-4);
        }
        // Guard failures come back in mixed forms here. Not ready, blocked and busy give numeric
        // strings, while a missing connection gives "Error". Callers must handle both.
        if (!isSDConnected()) {
            return "Error";
        }

        switch (protocol.getType()) {
            case 1:
                return protocol.getSetting2(21);

            case 2:
                return protocol.getSetting(21);
        }

        // An unrecognised protocol type yields null rather than an error string.
        return null;

    }

    @Override
    public int RF_GetRssiTrackingState() {
        Logger.log(3, true, TAG, "RF_GetRssiTrackingState");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        String myRssiState = null;
        switch (protocol.getType()) {
            case 1:
                myRssiState = protocol.getSetting2(17);
                break;

            case 2:
                myRssiState = protocol.getSetting(17);
        }

        // A null or empty setting is reported as -1. Any other text is converted with
        // SledUtil.strToInt2.
        if (myRssiState != null && !"".equals(myRssiState)) {
            return SledUtil.strToInt2(myRssiState);
        } else {
            return -1;
        }
    }

    @Override
    public int RF_SetRssiTrackingState(int RFRssi) {
        Logger.log(3, true, TAG, "RF_SetRssiTrackingState");

        // Only 0 and 1 are accepted. Anything else is rejected with -3 before reader state is
        // checked.
        if (RFRssi >= 0 && RFRssi <= 1) {
            if (!isReady()) {
                return -7;
            }
            if (isBlocked()) {
                return -4;
            }
            if (isBusy()) {
                return -4;
            }
            if (!isSDConnected()) {
                return -5;
            }

            switch (protocol.getType()) {
                case 1:
                    return protocol.setSetting2(17, Integer.toString(RFRssi));

                case 2:
                    return protocol.setSetting(17, Integer.toString(RFRssi));
            }
        } else {
            Logger.log(0, true, TAG, "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");
            return -3;
        }

        return -1;
    }

    @Override
    public int RF_GetSession() {
        // Only readiness is checked before the session is queried. The blocked, busy and
        // connection guards used by the other calls are not applied here.
        Logger.log(3, true, TAG, "RF_GetSession");

        if (!isReady()) {
            return -7;
        }

        switch (protocol.getType()) {

            case 1:
                // Type 1 keeps the session as a text setting, parsed to an int. An empty string
                // gives -1. Type 2 reads it as register 38.
                String mySession = protocol.getSetting2(38);

                if ("".equals(mySession)) {
                    return -1;
                } else {
                    return SledUtil.strToInt2(mySession);
                }

            case 2:
                return protocol.getRegSetting(38);
        }

        return -1;

    }

    @Override
    public int RF_SetSession(int RFSession) {

        Logger.log(3, true, TAG, "RF_SetSession");

        // Sessions 0 to 3 inclusive are accepted. The range is validated before reader state.
        if (RFSession <= 3 && RFSession >= 0) {
            if (!isReady()) {
                return -7;
            }
            if (isBlocked()) {
                return -4;
            }
            if (isBusy()) {
                return -4;
            }
            if (!isSDConnected()) {
                return -5;
            }

            switch (protocol.getType()) {
                case 1:
                    return protocol.setSetting2(38, Integer.toString(RFSession));

                case 2:
                    // Type 2 writes only the session value. The other register fields are passed
                    // as null.
                    return protocol.setRegSetting(38, Integer.toString(RFSession), null, null, null);
            }
        } else {
            Logger.log(0, true, TAG, "RFSession range = SDConsts.RFSession.SESSION_S0 ~ SDConsts.RFSession.SESSION_S3");
            return -3;
        }

        return -1;
    }

    @Override
    public int RF_GetToggle() {
        Logger.log(3, true, TAG, "RF_GetToggle");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }


        switch (protocol.getType()) {
            case 1:
                return protocol.getRegSetting2(40);

            case 2:
                return protocol.getRegSetting(40);
        }

        return -1;
    }

    @Override
    public int RF_SetToggle(int RFToggle) {

        Logger.log(3, true, TAG, "RF_SetToggle");

        // Only 0 and 1 are accepted. The value is written to register 40, with the trailing field
        // set to "0".
        if (RFToggle <= 1 && RFToggle >= 0) {
            if (!isReady()) {
                return -7;
            }
            if (isBlocked()) {
                return -4;
            }
            if (isBusy()) {
                return -4;
            }
            if (!isSDConnected()) {
                return -5;
            }

            switch (protocol.getType()) {
                case 1:
                    return protocol.indySetRegSetting(40, Integer.toString(RFToggle), null, null, "0");

                case 2:
                    return protocol.setRegSetting(40, Integer.toString(RFToggle), null, null, "0");
            }
        } else {
            Logger.log(0, true, TAG, "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        }

        return -1;
    }

    @Override
    public int RF_RemoveSelection() {
        Logger.log(3, true, TAG, "RF_RemoveSelection");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }


        switch (protocol.getType()) {
            case 1:
                // Register 27 is cleared by writing "0" into its value and trailing fields.
                return protocol.indySetRegSetting(27, "0", null, "0", "0");

            case 2:
                return protocol.setRegSetting(27, "0", null, "0", "0");
        }

        return -1;
    }

    @Override
    public int RF_SetSelection(SelectionCriterias selectionCriteria) {
        Logger.log(3, true, TAG, "RF_SetSelection");

        // The criteria count must be 1 to 8 inclusive; null or an out-of-range count gives -3.
        // This is checked before reader state, as the setters do.
        if (selectionCriteria == null || selectionCriteria.getCriteria().size() < 1 ||
                selectionCriteria.getCriteria().size() > 8) {
            Logger.log(0, true, TAG, "selectionCriteria is null or selectionCriteria's size < SelectionCriterias.CRITERIA_MIN_COUNT or size > SelectionCriterias.CRITERIA_MAX_COUNT");
            return -3;
        }

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getType()) {
            case 1:
                // Selection criteria are written through register 37. RF_GetSelection reads
                // register 30, and RF_RemoveSelection clears register 27.
                return protocol.setRegSelSetting2(37, selectionCriteria);

            case 2:
                return protocol.setRegSelSetting(37, selectionCriteria);
        }

        return -1;
    }

    @Override
    public SelectionCriterias RF_GetSelection() {
        Logger.log(3, true, TAG, "RF_GetSelection");

        // Every guard failure returns null, so a caller cannot tell which condition stopped the
        // read.
        if (!isReady()) {
            return null;
        }
        if (isBlocked()) {
            return null;
        }
        if (isBusy()) {
            return null;
        }
        if (!isSDConnected()) {
            return null;
        }

        switch (protocol.getType()) {
            case 1:
                return protocol.getRegSelSetting2(30);

            case 2:
                return protocol.getRegSelSetting(30);
        }

        return null;
    }

    @Override
    public int RF_ModuleReboot() {
        Logger.log(3, true, TAG, "RF_ModuleReboot");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getType()) {
            case 1:
                // The reboot is issued through the register read call with index 36. That call's
                // return value is passed straight back.
                return protocol.getRegSetting2(36);

            case 2:
                return protocol.getRegSetting(36);
        }

        return -1;
    }

    @Override
    public int RF_GetInventorySessionTarget() {
        Logger.log(3, true, TAG, "RF_GetInventorySessionTarget");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getType()) {
            case 1:
                // Same split as the session getter: type 1 parses text setting 25, and type 2
                // reads register 25 directly.
                String mySession = protocol.getSetting2(25);

                if ("".equals(mySession)) {
                    return -1;
                } else {
                    return SledUtil.strToInt2(mySession);
                }

            case 2:
                return protocol.getRegSetting(25);
        }

        return -1;
    }

    @Override
    public int RF_GetDwelltime() {
        Logger.log(3, true, TAG, "RF_GetDwelltime");

        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getType()) {
            case 1:
                return protocol.getRegSetting2(19);

            case 2:
                return protocol.getRegSetting(19);
        }

        return -1;
    }

    @Override
    public int RF_SetDwelltime(int RFDwell) {
        Logger.log(3, true, TAG, "RF_SetDwelltime");

        // The dwell time must be 50 to 400 inclusive. For example, 40 or 401 returns -3 without
        // touching the reader.
        if (RFDwell <= 400 && RFDwell >= 50) {
            if (!isReady()) {
                return -7;
            }
            if (isBlocked()) {
                return -4;
            }
            if (isBusy()) {
                return -4;
            }
            if (!isSDConnected()) {
                return -5;
            }

            switch (protocol.getType()) {
                case 1:
                    return protocol.indySetRegSetting(19, Integer.toString(RFDwell), null, null, "0");

                case 2:
                    return protocol.setRegSetting(19, Integer.toString(RFDwell), null, null, "0");
            }
        } else {
            Logger.log(0, true, TAG, "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        }

        return -1;
    }

    @Override
    public String RF_GetRFIDVersion() {
        Logger.log(3, true, TAG, "RF_GetRFIDVersion");

        // Every guard failure, and an unknown protocol type, returns the literal "Error".
        // Otherwise the register 22 value is returned as a decimal string.
        if (!isReady()) {
            return "Error";
        }
        if (isBlocked()) {
            return "Error";
        }
        if (isBusy()) {
            return "Error";
        }
        if (!isSDConnected()) {
            return "Error";
        }


        switch (protocol.getType()) {
            case 1:
                return Integer.toString(protocol.getRegSetting2(22));

            case 2:
                return Integer.toString(protocol.getRegSetting(22));
        }
        return "Error";
    }
}
