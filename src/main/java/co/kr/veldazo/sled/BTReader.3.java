package co.kr.veldazo.sled;

import android.net.Uri;
import android.support.annotation.RequiresPermission;

/**
 * Bluetooth Reader 접근을 위한 클래스
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    /** BTReader 싱글톤 객체 */
    private static BTReader instance = null;
    private static final String logTag = BTReader.class.getSimpleName();
    /**
     * Every RF_ method dispatches on protocol.getProtocolType() and handles only 1 and 2. Any
     * other value reaches that method's fallback return.
     */
    private BTProtocol protocol;
    private int status;
    private static final String[] MODE_NAMES = {"Level", "Pulse", "Edge", "Autostand"};
    private SbParameters helper;

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public String RF_GetAvailableRegionAtThisDevice() {
        Logger.log(3, true, logTag, "RF_GetAvailableRegionAtThisDevice");

        // The checks run in this order, and the first one that fails decides the result. This
        // method returns a String, so codes come back as decimal text, e.g. -15 becomes "-15".
        if (!BT_IsEnabled())
            return Integer.toString(-15);

        if (!isBtConnected())
            return Integer.toString(-5);

        if (!checkCondition())
            return Integer.toString(-7);

        if (isCommandBlocked())
            return Integer.toString(-4);

        if (isCommandProcessing())
            return Integer.toString(-4);

        if (checkHotswapState())
            return Integer.toString(-37);

        String temp;
        switch (protocol.getProtocolType()) {
            case 1:
                temp = processSdCmdString((byte) 9);
                if (temp != null) {
                    // The module string from command 9 is matched by substring and the first hit
                    // wins, so any code that contains another code must be tested before it. Each
                    // answer is "RFRegion:" followed by NAME=number; pairs. The last pair of the
                    // long list has no trailing ';'.
                    if (temp.contains("RFR900J1") || temp.contains("RFR900SJ1") || temp.contains("RFR971J1") || temp.contains("RFR971SJ1"))
                        return "RFRegion:JAPAN_1=13;";
                    else if (temp.contains("RFR900J2") || temp.contains("RFR900SJ2") || temp.contains("RFR971J2") || temp.contains("RFR971SJ2"))
                        return "RFRegion:JAPAN_2=14;";
                    else if (temp.contains("RFR900W") || temp.contains("RFR900SW") || temp.contains("RFR971W") || temp.contains("RFR971SW"))
                        return "RFRegion:ETSI=1;" + "INDIA=9;" + "IRAN=11;" + "JORDAN=15;" + "RUSSIA=29;" + "CAMBODIA=36;" + "MYANMAR=37;";
                    else if (temp.contains("RFR900C") || temp.contains("RFR900SC") || temp.contains("RFR971C") || temp.contains("RFR971SC")) {
                        // "RFR900CL" also contains "RFR900C", so Chile has to be tested inside the
                        // China branch. If it were moved after the China test as its own branch,
                        // it would never be reached.
                        if (temp.contains("RFR900CL") || temp.contains("RFR900SCL"))
                            return "RFRegion:CHILE=32;";
                        else
                            return "RFRegion:CHINA=7;";
                    } else if (temp.contains("RFR900DZ") || temp.contains("RFR900SDZ") || temp.contains("RFR971DZ") || temp.contains("RFR971SDZ"))
                        return "RFRegion:ALGERIA=30;";
                    else if (temp.contains("RFR900MA") || temp.contains("RFR900SMA") || temp.contains("RFR971MA") || temp.contains("RFR971SMA"))
                        return "RFRegion:MOROCCO=17;";
                    else if (temp.contains("RFR900EG") || temp.contains("RFR900SEG") || temp.contains("RFR971EG") || temp.contains("RFR971SEG"))
                        return "RFRegion:EGYPT=31;";
                    else if (temp.contains("RFR900IL") || temp.contains("RFR900SIL") || temp.contains("RFR971IL") || temp.contains("RFR971SIL"))
                        return "RFRegion:ISRAEL=12;";
                    else if (temp.contains("RFR900N") || temp.contains("RFR900SN") || temp.contains("RFR971N") || temp.contains("RFR971SN"))
                        return "RFRegion:KOREA=0;" + "FCC=2;" + "AUSTRALIA=3;" + "BANGLADESH=4;" + "BRAZIL=5;" + "BRUNEI=6;"
                                + "HONGKONG=8;" + "INDONESIA=10;" + "MALAYSIA=16;" + "NEW_ZEALAND=18;"
                                + "PAKISTAN=19;" + "PERU=20;" + "PHILIPPINES=21;" + "SINGAPORE=22;"
                                + "SOUTH_AFRICA=23;" + "TAIWAN=24;" + "THAILAND=25;" + "URUGUAY=26;"
                                +"VENEZUELA=27;" + "VIETNAM=28;" + "GUATEMALA=33;" + "MACAO=34;" + "NICARAGUA=35;"
                                + "PARAGUAY=39";
                }
                break;
            case 2:
                temp = processSdCommandString((byte) 9);
                if (temp != null) {
                    // "RFR901WLAUNBA011" contains "RFR901W", so the W branch excludes it and the
                    // last branch picks it up. That gives it the list with KOREA and FCC instead
                    // of ETSI. The protocol-2 version of that list also carries ETSI_UPPER=38,
                    // which the protocol-1 list lacks.
                    if (temp.contains("RFR901J1") || temp.contains("RFR901SJ1") || temp.contains("RFR971J1") || temp.contains("RFR971SJ1"))
                        return "RFRegion:JAPAN_1=13;";
                    else if (temp.contains("RFR901J2") || temp.contains("RFR901SJ2") || temp.contains("RFR971J2") || temp.contains("RFR971SJ2"))
                        return "RFRegion:JAPAN_2=14;";
                    else if ((temp.contains("RFR901W") || temp.contains("RFR901SW") || temp.contains("RFR971W") || temp.contains("RFR971SW")) && !temp.contains("RFR901WLAUNBA011"))
                        return "RFRegion:"
                                + "ETSI=1;"
                                + "INDIA=9;"
                                + "IRAN=11;"
                                + "JORDAN=15;"
                                + "RUSSIA=29;"
                                + "CAMBODIA=36;"
                                + "MYANMAR=37;";
                    else if (temp.contains("RFR901C") || temp.contains("RFR901SC") || temp.contains("RFR971C") || temp.contains("RFR971SC")) {
                        // Same nesting as protocol 1: "RFR901CL" contains "RFR901C", so Chile is
                        // tested inside the China branch.
                        if (temp.contains("RFR901CL") || temp.contains("RFR901SCL"))
                            return "RFRegion:" + "CHILE=32;";
                        else
                            return "RFRegion:" + "CHINA=7;";
                    } else if (temp.contains("RFR901DZ") || temp.contains("RFR901SDZ") || temp.contains("RFR971DZ") || temp.contains("RFR971SDZ"))
                        return "RFRegion:" + "ALGERIA=30;";
                    else if (temp.contains("RFR901MA") || temp.contains("RFR901SMA") || temp.contains("RFR971MA") || temp.contains("RFR971SMA"))
                        return "RFRegion:" + "MOROCCO=17;";
                    else if (temp.contains("RFR901EG") || temp.contains("RFR901SEG") || temp.contains("RFR971EG") || temp.contains("RFR971SEG"))
                        return "RFRegion:" + "EGYPT=31;";
                    else if (temp.contains("RFR900IL") || temp.contains("RFR900SIL") || temp.contains("RFR971IL") || temp.contains("RFR971SIL"))
                        return "RFRegion:" + "ISRAEL=12;";
                    else if (temp.contains("RFR901N") || temp.contains("RFR901SN") || temp.contains("RFR971N") || temp.contains("RFR971SN") || temp.contains("RFR901WLAUNBA011"))
                        return "RFRegion:" + "KOREA=0;"               // 한국 0
                                + "FCC=2;"                 // 미국 2
                                + "AUSTRALIA=3;"           // 호주 3
                                + "BANGLADESH=4;"          // 방글라데시 4
                                + "BRAZIL=5;"              // 브라질 5
                                + "BRUNEI=6;"              // 브루나이 6
                                + "HONGKONG=8;"            // 홍콩 8
                                + "INDONESIA=10;"          // 인도네시아 10
                                + "MALAYSIA=16;"           // 말레이시아 16
                                + "NEW_ZEALAND=18;"        // 뉴질랜드 18
                                + "PAKISTAN=19;"           // 파키스탄 19
                                + "PERU=20;"               // 페루 20
                                + "PHILIPPINES=21;"        // 필리핀 21
                                + "SINGAPORE=22;"          // 싱가포르 22
                                + "SOUTH_AFRICA=23;"       // 남아공 23
                                + "TAIWAN=24;"             // 대만 24
                                + "THAILAND=25;"           // 태국 25
                                + "URUGUAY=26;"            // 우루과이 26
                                + "VENEZUELA=27;"          // 베네수엘라 27
                                + "VIETNAM=28;"            // 베트남 28
                                + "GUATEMALA=33;"          // 과테말라 33
                                + "MACAO=34;"              // 마카오 34
                                + "NICARAGUA=35;"          // 니카라과 35
                                + "ETSI_UPPER=38;"         // ETSI UPPER BAND 38
                                + "PARAGUAY=39";           // 파라과이 39
                }
                break;
        }
        // Reached when the module string is null, when it matches no code, or when the protocol
        // type is neither 1 nor 2.
        return "RFRegion:UNKNOWN=-1;";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public String RF_GetLibVersion() {
        Logger.log(3, true, logTag, "RF_GetLibVersion");

        if (!BT_IsEnabled())
            return Integer.toString(-15);

        // Unlike the other checks, a missing connection here returns "Error" rather than "-5".
        if (!isBtConnected())
            return "Error";

        if (!checkCondition())
            return Integer.toString(-7);

        if (isCommandBlocked())
            return Integer.toString(-4);

        if (isCommandProcessing())
            return Integer.toString(-4);

        if (checkHotswapState())
            return Integer.toString(-37);

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.getSettingValue(21);
            case 2:
                return protocol.getSetting(21);
        }
        // A protocol type other than 1 or 2 returns null, not an error code.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetRssiTrackingState() {
        Logger.log(3, true, logTag, "RF_GetRssiTrackingState");

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        String result = null;
        switch (protocol.getProtocolType()) {
            case 1:
                // For protocol 1 this call's result is discarded. Both types take the returned
                // value from getSetting(17) in the next case.
                protocol.getSettingValue(17);
                // falls through
            case 2:
                result = protocol.getSetting(17);
                break;
            default:
                break;
        }

        // Both null and "" give -1. Any other text is converted by SledUtil.strToInt2.
        if (result != null && !"".equals(result))
            return SledUtil.strToInt2(result);
        else
            return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetRssiTrackingState(int RFRssi) {
        Logger.log(3, true, logTag, "RF_SetRssiTrackingState");

        // The argument is checked before the Bluetooth state, so an out-of-range value returns -3
        // even when disconnected. Only 0 and 1 are accepted.
        if (RFRssi < 0 || RFRssi > 1) {
            Logger.log(0, true, logTag, "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.setSetting2(17, Integer.toString(RFRssi));
            case 2:
                return protocol.setSetting(17, Integer.toString(RFRssi));
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetSession() {
        Logger.log(3, true, logTag, "RF_GetSession");

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1: {
                String strResult = protocol.getSettingValue(38);
                // Protocol 1 returns the value as text. An empty answer maps to -1 instead of
                // being parsed.
                if ("".equals(strResult)) return -1;
                return SledUtil.strToInt2(strResult);
            }
            case 2:
                return protocol.indyGetRegSetting(38);
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetSession(int RFSession) {
        Logger.log(3, true, logTag, "RF_SetSession");

        // Sessions 0 to 3 inclusive are accepted. As with the other setters, a bad value returns
        // -3 before any connection check.
        if (RFSession > 3 || RFSession < 0) {
            Logger.log(0, true, logTag, "RFSession range = SDConsts.RFSession.SESSION_S0 ~ SDConsts.RFSession.SESSION_S3");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.setSetting2(38, Integer.toString(RFSession));
            case 2:
                return protocol.indySetRegSetting(38,
                        Integer.toString(RFSession), null, null, null);
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetToggle() {
        Logger.log(3, true, logTag, "RF_GetToggle");

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.getRegSetting(40);
            case 2:
                return protocol.indyGetRegSetting(40);
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetToggle(int RFToggle) {
        Logger.log(3, true, logTag, "RF_SetToggle");

        if (RFToggle < 0 || RFToggle > 1) {
            Logger.log(0, true, logTag, "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                // Same argument layout as the dwell time write: the value first, two nulls, then
                // "0".
                return protocol.setRegSetting(40,
                        Integer.toString(RFToggle), null, null, "0");
            case 2:
                return protocol.indySetRegSetting(40,
                        Integer.toString(RFToggle), null, null, "0");
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_RemoveSelection() {
        Logger.log(3, true, logTag, "RF_RemoveSelection");

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                // Register 27 gets "0" in the value slot and in the last two slots for both
                // protocol types.
                return protocol.setRegSetting(27,
                        "0", null, "0", "0");
            case 2:
                return protocol.indySetRegSetting(27,
                        "0", null, "0", "0");
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetSelection(SelectionCriterias selectionCriteria) {
        Logger.log(3, true, logTag, "RF_SetSelection");

        // Null is tested first, so getCriteria() is never called on a null argument. Between 1 and
        // 8 criteria are accepted; an empty list returns -3.
        if (selectionCriteria == null ||
                selectionCriteria.getCriteria().size() < 1 ||
                selectionCriteria.getCriteria().size() > 8) {
            Logger.log(0, true, logTag, "selectionCriteria is null or selectionCriteria's size < SelectionCriterias.CRITERIA_MIN_COUNT or size > SelectionCriterias.CRITERIA_MAX_COUNT");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.setRegSelSetting(37, selectionCriteria);
            case 2:
                return protocol.indySetRegSelSetting(37, selectionCriteria);
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public SelectionCriterias RF_GetSelection() {
        Logger.log(3, true, logTag, "RF_GetSelection");

        // Every failed check returns null, so a caller cannot tell which check failed. A protocol
        // type other than 1 or 2 also gives null.
        if (!BT_IsEnabled())
            return null;

        if (!isBtConnected())
            return null;

        if (!checkCondition())
            return null;

        if (isCommandBlocked())
            return null;

        if (isCommandProcessing())
            return null;

        if (checkHotswapState())
            return null;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.getRegSelSetting2(30);
            case 2:
                return protocol.getRegSelSetting(30);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_ModuleReboot() {
        Logger.log(3, true, logTag, "RF_ModuleReboot");

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.getRegSetting(36);
            case 2:
                return protocol.indyGetRegSetting(36);
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetDwelltime() {
        Logger.log(3, true, logTag, "RF_GetDwelltime");

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.getRegSetting(19);
            case 2:
                return protocol.indyGetRegSetting(19);
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetDwelltime(int RFDwell) {
        Logger.log(3, true, logTag, "RF_GetDwelltime");

        // Accepted dwell time is 50 to 400 inclusive; for example, 49 or 401 returns -3.
        if (RFDwell > 400 || RFDwell < 50) {
            Logger.log(0, true, logTag, "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.setRegSetting(19,
                        Integer.toString(RFDwell), null, null, "0");
            case 2:
                return protocol.indySetRegSetting(19,
                        Integer.toString(RFDwell), null, null, "0");
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public String RF_GetRFIDVersion() {
        Logger.log(3, true, logTag, "RF_GetRFIDVersion");

        if (!BT_IsEnabled())
            return Integer.toString(-15);

        // As in RF_GetLibVersion, a missing connection returns "Error" rather than "-5".
        if (!isBtConnected())
            return "Error";

        if (!checkCondition())
            return Integer.toString(-7);

        if (isCommandBlocked())
            return Integer.toString(-4);

        if (isCommandProcessing())
            return Integer.toString(-4);

        if (checkHotswapState())
            return Integer.toString(-37);


        switch (protocol.getProtocolType()) {
            case 1:
                // The int register result is turned into text, so a negative result from the read
                // comes back as text such as "-1", not "Error".
                return Integer.toString(protocol.getRegSetting(22));
            case 2:
                return Integer.toString(protocol.indyGetRegSetting(22));
        }

        return "Error";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"})
    public int RF_UpdateRFIDFirmware(String filepath) {
        Logger.log(3, true, logTag, "RF_UpdateRFIDFirmware");

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        // The null path check comes after the Bluetooth checks, so a null path while disconnected
        // returns -5, not -3.
        if (filepath == null)
            return -3;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        // An update only starts when SD_GetChargeState() returns exactly 1; any other value
        // returns -14. This method does not run the hotswap check that the other commands run.
        if (SD_GetChargeState() != 1)
            return -14;

        switch (protocol.getProtocolType()) {
            // Protocol 1 uses the indyUpgradeFirmware call and protocol 2 the E710 call. The Uri
            // overload below splits the same way.
            case 1:
                return protocol.indyUpgradeFirmwareFile(filepath);
            case 2:
                return protocol.indyUpdateFirmwareE710File(filepath);
        }

        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"})
    public int RF_UpdateRFIDFirmware(Uri uri) {
        Logger.log(3, true, logTag, "RF_UpdateRFIDFirmware");

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        // Both a null Uri and a null toString() result give -3. As with the path overload, this
        // test runs after the Bluetooth checks.
        if (uri == null || uri.toString() == null)
            return -3;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        // Same charge requirement as the path overload: only a state of exactly 1 lets the update
        // start.
        if (SD_GetChargeState() != 1)
            return -14;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.indyUpgradeFirmwareUri(uri);
            case 2:
                return protocol.indyUpdateFirmwareE710Uri(uri);
        }

        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetInventorySessionTarget() {
        Logger.log(3, true, logTag, "RF_GetInventorySessionTarget");

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1: {
                final String strRlt = protocol.getSettingValue(25);
                // As with the session read, protocol 1 maps an empty answer to -1 before parsing.
                if ("".equals(strRlt)) return -1;
                return SledUtil.strToInt2(strRlt);
            }
            case 2:
                return protocol.indyGetRegSetting(25);
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetInventorySessionTarget(int RFInvSessionTarget) {
        Logger.log(3, true, logTag, "RF_SetInventorySessionTarget");

        // Only 0 and 1 are accepted; anything else returns -3 before the Bluetooth checks.
        if (RFInvSessionTarget > 1 || RFInvSessionTarget < 0) {
            Logger.log(0, true, logTag, "RFInvSessionTarget range = SDConsts.RFInvSessionTarget.TARGET_A ~ SDConsts.RFInvSessionTarget.TARGET_B");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;

        if (!isBtConnected())
            return -5;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return protocol.setSetting2(25, Integer.toString(
                        RFInvSessionTarget));
            case 2:
                return protocol.indySetRegSetting(25,
                        Integer.toString(RFInvSessionTarget), null, null, null);
        }
        return -1;
    }
}
