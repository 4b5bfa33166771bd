package co.kr.veldazo.sled;

import android.support.annotation.RequiresPermission;

/*
 * RF mode, singulation, region and DYN profile accessors of BTReader. Each one checks the
 * reader state and then reads or writes the protocol's settings. The members they use from
 * the rest of the class are:
 *
 *   public boolean BT_IsEnabled()
 *   private boolean isBtConnected()
 *   private boolean checkCondition()
 *   private boolean checkHotswapState()
 *   private boolean isCommandProcessing()
 *   private boolean isCommandBlocked()
 *   private int resolveCommandCode(int i1)
 *   private int resolveCommandCodeAlt(int i1)
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static BTReader instance = null;
    private ReaderHelper helper;
    private BTProtocol protocol;
    private int status;
    private static final String logTag = BTReader.class.getSimpleName();
    private static final String[] MODE_NAMES = {"Level", "Pulse", "Edge", "Autostand"};

    /**
     * Reads the DYN mode sequence from register setting 71. Only module type 1 supports it. Type 2
     * returns -36 and any other type returns -1.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetDYNModeSquence() {
        Logger.log(3, true, logTag, "RF_GetDYNModeSquence");
        // Every accessor runs the same gate order and returns at the first failure: Bluetooth off
        // -15, not connected -5, checkCondition false -7, blocked or already processing -4,
        // hotswap -37. Callers see only the first code that applies, so reordering changes what
        // they get.
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.getRegSetting(71);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Writes the value to register 71 as a decimal string, with the two middle arguments null and
     * the last one "0". The value has no range check here and is passed as given.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetDYNModeSquence(int value) {
        Logger.log(3, true, logTag, "RF_SetDYNModeSquence");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.setRegSetting(71, Integer.toString(value), null, null, "0");
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Reads the DYN min/max mode from register setting 72. Module type 2 returns -36.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetDYNModeMinMaxMode() {
        Logger.log(3, true, logTag, "RF_GetDYNModeMinMaxMode");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.getRegSetting(72);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Writes register 72 in the same way that the sequence setter writes register 71.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetDYNModeMinMaxMode(int value) {
        Logger.log(3, true, logTag, "RF_SetDYNModeMinMaxMode");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.setRegSetting(72, Integer.toString(value), null, null, "0");
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Loads a DYN profile from the given file path. Only module type 1 supports this.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"})
    public int RF_UpdateDYNProfile(String filePath) {
        Logger.log(3, true, logTag, "RF_UpdateDYNProfile");
        // The null check runs before the Bluetooth gates, so a null path returns -3 even when
        // Bluetooth is off or disconnected.
        if (filePath == null) {
            return -3;
        }
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.updateDynProfileFromFile(filePath);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Loads the default DYN profile rather than one from a file. Only module type 1 supports this.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"})
    public int RF_UpdateDYNProfile() {
        Logger.log(3, true, logTag, "RF_UpdateDYNProfile");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.updateDefaultDynProfile();
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Only command code 0 is accepted, and only on module type 1. Other codes, and module type 2,
     * both return -36.
     */
    @Override
    public int RF_WriteOemReg(int cmdcode) {
        Logger.log(3, true, logTag, "RF_WriteOemReg");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                switch (cmdcode) {
                    case 0:
                        return this.protocol.writeOemRegister();
                    default:
                        return -36;
                }
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Returns the RF mode as an index from 0 to 4 for both module types, so callers do not deal
     * with the raw register encoding.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetRFMode() {
        Logger.log(3, true, logTag, "RF_GetRFMode");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                int regRFMode1 = this.protocol.getOemSetting2(24);
                // Module type 1 may hold mode 2 as raw 4, which RF_SetRFMode writes in one case.
                // Both raw values are reported as 2.
                if (regRFMode1 == 4) {
                    Logger.log(3, true, logTag, "RF_GetRFMode::change mode");
                    return 2;
                }
                return regRFMode1;
            case 2:
                int regRFMode2 = this.protocol.getOemSetting(24);
                // Raw value to index: 13→0, 5→1, 7→2, 11→3, 255→4.
                switch (regRFMode2) {
                    case 5:
                        return 1;
                    case 7:
                        return 2;
                    case 11:
                        return 3;
                    case 13:
                        return 0;
                    case 255:
                        return 4;
                    default:
                        // An unmapped raw value breaks out into the default branch, so it comes
                        // back as -1 and is not passed through.
                        break;
                }
            default:
                return -1;
        }
    }

    /**
     * Accepts modes 0 to 4 on both module types; on module type 2, 4 is autoset. An out-of-range
     * mode returns -3, but only after the connection gates pass.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetRFMode(int RFMode) {
        Logger.log(3, true, logTag, "RF_SetRFMode");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                if (RFMode > 4 || RFMode < 0) {
                    Logger.log(0, true, logTag, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.PR_ASK_3");
                    return -3;
                }
                // Raw 4 is normalised to 2 before the comparison. Asking for 2 while raw 4 is
                // stored therefore writes nothing and returns 0.
                int regRFMode = this.protocol.getOemSetting2(24);
                Logger.log(0, true, logTag, "### curRFMode = " + regRFMode);
                if (regRFMode == 4) {
                    regRFMode = 2;
                }
                if (regRFMode == RFMode) {
                    return 0;
                }
                int regRFMode4 = this.protocol.getOemSetting2(79);
                Logger.log(0, true, logTag, "### regRFMode4 = " + regRFMode4 + " ,RFMode = " + RFMode);
                // Mode 2 is written as raw 4 only when setting 79 reads exactly -2146041330. With
                // any other value, 2 is written unchanged.
                if (regRFMode4 == -2146041330 && RFMode == 2) {
                    RFMode = 4;
                    Logger.log(0, true, logTag, "### change RFMode = " + RFMode);
                }
                return this.protocol.setOemSetting2(24, Integer.toString(RFMode));
            case 2:
                if (RFMode > 4 || RFMode < 0) {
                    Logger.log(0, true, logTag, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.AUTO_SET");
                    return -3;
                }
                // This is the inverse of the read table in RF_GetRFMode: 0→13, 1→5, 2→7, 3→11,
                // 4→255. Every case assigns rfValue, so the initial 5 is never what gets written.
                int rfValue = 5;
                switch (RFMode) {
                    case 0:
                        rfValue = 13;
                        break;
                    case 1:
                        rfValue = 5;
                        break;
                    case 2:
                        rfValue = 7;
                        break;
                    case 3:
                        rfValue = 11;
                        break;
                    case 4:
                        // Autoset (255) is written only when the RFID version from register 22 is
                        // at least 205230904. Otherwise raw 5 is written, which reads back as mode
                        // 1, and the call can still report success.
                        String rfidVer = Integer.toString(this.protocol.indyGetRegSetting(22));
                        Logger.log(3, true, logTag, "RF mode is selected Autoset, RFID version = " + rfidVer);
                        if (SledUtil.strToInt2(rfidVer) >= 205230904) {
                            rfValue = 255;
                            break;
                        } else {
                            Logger.log(3, true, logTag, rfidVer + " version is not supported");
                            rfValue = 5;
                            break;
                        }
                }
                return this.protocol.setOemSetting(24, Integer.toString(rfValue));
            default:
                return -1;
        }
    }

    /**
     * Reads the current singulation value from register setting 33 on either module type.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetSingulationControl() {
        Logger.log(3, true, logTag, "RF_GetSingulationControl");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.getRegSetting(33);
            case 2:
                return this.protocol.indyGetRegSetting(33);
            default:
                return -1;
        }
    }

    /**
     * Reads the minimum singulation value from register setting 26.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetMinSingulationControl() {
        Logger.log(3, true, logTag, "RF_GetMinSingulationControl");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.getRegSetting(26);
            case 2:
                return this.protocol.indyGetRegSetting(26);
            default:
                return -1;
        }
    }

    /**
     * Reads the maximum singulation value from register setting 28.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetMaxSingulationControl() {
        Logger.log(3, true, logTag, "RF_GetMaxSingulationControl");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.getRegSetting(28);
            case 2:
                return this.protocol.indyGetRegSetting(28);
            default:
                return -1;
        }
    }

    /**
     * Takes the current, min and max singulation values. Each must lie in 0 to 15, with min ≤
     * current ≤ max, and a max of 0 means 15. Example: (4, 0, 0) becomes max 15, passes, and
     * module type 1 writes "4", "0", "15". Example: (5, 6, 10) returns -3 because the current
     * value is below min.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetSingulationControl(int RFSingulation, int minRFSingulation, int maxRFSingulation) {
        int maxRFSingulation2;
        Logger.log(3, true, logTag, "RF_SetSingulationControl");
        if (maxRFSingulation == 0) {
            maxRFSingulation2 = 15;
        } else {
            maxRFSingulation2 = maxRFSingulation;
        }
        // The range checks run before the Bluetooth gates, so bad arguments return -3 even with
        // Bluetooth off.
        if (RFSingulation < minRFSingulation || RFSingulation > maxRFSingulation2 || RFSingulation < 0 || RFSingulation > 15 || minRFSingulation > maxRFSingulation2 || minRFSingulation > 15 || minRFSingulation < 0 || maxRFSingulation2 > 15 || maxRFSingulation2 < 0) {
            Logger.log(0, true, logTag, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
            return -3;
        } else if (!BT_IsEnabled()) {
            return -15;
        } else {
            if (!isBtConnected()) {
                return -5;
            }
            if (!checkCondition()) {
                return -7;
            }
            if (isCommandBlocked()) {
                return -4;
            }
            if (isCommandProcessing()) {
                return -4;
            }
            if (checkHotswapState()) {
                return -37;
            }
            switch (this.protocol.getModuleType()) {
                case 1:
                    // Repeats the max-0 substitution and the full range check on the parameter
                    // itself. This gives the same result as the earlier check.
                    if (maxRFSingulation == 0) {
                        maxRFSingulation = 15;
                    }
                    if (RFSingulation < minRFSingulation || RFSingulation > maxRFSingulation || RFSingulation < 0 || RFSingulation > 15 || minRFSingulation > maxRFSingulation || minRFSingulation > 15 || minRFSingulation < 0 || maxRFSingulation > 15 || maxRFSingulation < 0) {
                        Logger.log(0, true, logTag, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                    return this.protocol.setRegSetting(33, Integer.toString(RFSingulation), Integer.toString(minRFSingulation), Integer.toString(maxRFSingulation), "0");
                case 2:
                    if (RFSingulation > 15 || RFSingulation < 0) {
                        Logger.log(0, true, logTag, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                    // Module type 2 writes only the current value. Min and max are always sent as
                    // "0" and "15", whatever the caller passed.
                    return this.protocol.indySetRegSetting(33, Integer.toString(RFSingulation), "0", "15", "0");
                default:
                    return -1;
            }
        }
    }

    /**
     * Returns 0 if a reset command reports success, and -1 otherwise.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_ResetConfigToFactoryDefaults() {
        Logger.log(3, true, logTag, "RF_ResetConfigToFactoryDefaults");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        // Module type 2 skips resetToFactoryDefaults and tries only restoreDefaultSettings. Any
        // other module type returns -1.
        switch (this.protocol.getModuleType()) {
            case 1:
                if (this.protocol.resetToFactoryDefaults()) {
                    return 0;
                }
                // falls through to the second reset command when the first one fails
            case 2:
                if (this.protocol.restoreDefaultSettings()) {
                    return 0;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    /**
     * Reads the region from OEM setting 11. Module type 1 uses getOemSetting2 and type 2 uses
     * getOemSetting.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetRegion() {
        Logger.log(3, true, logTag, "RF_GetRegion");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBtConnected()) {
            return -5;
        }
        if (!checkCondition()) {
            return -7;
        }
        if (isCommandBlocked()) {
            return -4;
        }
        if (isCommandProcessing()) {
            return -4;
        }
        if (checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.getOemSetting2(11);
            case 2:
                return this.protocol.getOemSetting(11);
            default:
                return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetRegion(int RFRegion) {
        Logger.log(3, true, logTag, "RF_SetRegion");
        // The region must be in 0 to 39. This check runs before the Bluetooth gates, so -3 comes
        // first.
        if (RFRegion > 39 || RFRegion < 0) {
            Logger.log(0, true, logTag, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        } else if (!BT_IsEnabled()) {
            return -15;
        } else {
            if (!isBtConnected()) {
                return -5;
            }
            if (!checkCondition()) {
                return -7;
            }
            if (isCommandBlocked()) {
                return -4;
            }
            if (isCommandProcessing()) {
                return -4;
            }
            if (checkHotswapState()) {
                return -37;
            }
            switch (this.protocol.getModuleType()) {
                case 1:
                    // resolveCommandCode must return 0 for the region; otherwise the method
                    // returns -1 and nothing is written. Module type 2 uses resolveCommandCodeAlt
                    // in the same way.
                    if (resolveCommandCode(RFRegion) != 0) {
                        return -1;
                    }
                    return this.protocol.setOemSetting2(11, Integer.toString(RFRegion));
                case 2:
                    if (resolveCommandCodeAlt(RFRegion) != 0) {
                        return -1;
                    }
                    return this.protocol.setOemSetting(11, Integer.toString(RFRegion));
                default:
                    return -1;
            }
        }
    }

}
