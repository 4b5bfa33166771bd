/*
 * Declares the reader's radio configuration: region and channel lists, duty cycle, timeouts,
 * power, RF and dynamic profiles, singulation, session and target, selection, dwell time,
 * versions, reboot, factory reset and firmware update. Most setters return an int result and most
 * getters return the value itself. Channel lists travel as String arrays, and a region as an int
 * code or an ISO String.
 */
package co.kr.veldazo.sled;

import android.net.Uri;

public interface IRfidConfig {

    public String[] RF_GetEnableChannels();

    public String[] RF_GetDefaultChannels();

    /**
     * The two RF_SetEnableChannels overloads differ only in how the channel table is named: by an
     * int region code or by a String path.
     */
    public int RF_SetEnableChannels(int region, String[] list);

    public int RF_SetEnableChannels(String listPath, String[] list);

    public int RF_SetRegionISO(String region);

    public boolean RF_checkRegionISO(String region);

    public int RF_GetDutyCycle();

    public int RF_SetDutyCycle(int dutyCycle);

    public int RF_GetAccessTimeout();

    public int RF_SetAccessTimeout(int type);

    public int RF_GetINVTimeout();

    public int RF_SetINVTimeout(int type);

    public int RF_GetRadioPowerState();

    public int RF_SetRadioPowerState(int level);

    int RF_GetRFMode();

    public int RF_SetRFMode(int profile);

    int RF_GetDYNRFMode();

    public int RF_SetDYNRFMode(int mode);

    public int RF_GetDYNStartQ();

    public int RF_SetDYNStartQ(int qvalue);

    public int RF_GetDYNModeSquence();

    public int RF_SetDYNModeSquence(int squence);

    public int RF_GetDYNModeMinMaxMode();

    public int RF_SetDYNModeMinMaxMode(int mode);

    public int RF_UpdateDYNProfile(String profileStr);

    public int RF_UpdateDYNProfile();

    public int RF_WriteOemReg(int value);

    public int RF_GetLBTSValue();

    public int RF_SetLBTValue(int value);

    public int RF_GetSingulationControl();

    public int RF_GetMinSingulationControl();

    public int RF_GetMaxSingulationControl();

    public int RF_SetSingulationControl(int session, int antennaportDwellTime, int linkFrequency);

    public int RF_ResetConfigToFactoryDefaults();

    public int RF_GetRegion();

    public int RF_SetRegion(int region);

    public String RF_GetAvailableRegionAtThisDevice();

    public String RF_GetLibVersion();

    public int RF_GetRssiTrackingState();

    public int RF_SetRssiTrackingState(int rssiTrackingState);

    public int RF_GetSession();

    public int RF_SetSession(int session);

    public int RF_GetToggle();

    public int RF_SetToggle(int toggle);

    public int RF_RemoveSelection();

    /**
     * Selection travels as a SelectionCriterias object, whose Criteria hold start positions as bit
     * offsets, as described in makeCriteria.
     */
    public int RF_SetSelection(SelectionCriterias selectionCriterias);

    public SelectionCriterias RF_GetSelection();

    public int RF_ModuleReboot();

    public int RF_GetDwelltime();

    public int RF_SetDwelltime(int dwTime);

    public String RF_GetRFIDVersion();

    /**
     * Firmware is given either as a file path String or as an android.net.Uri.
     */
    public int RF_UpdateRFIDFirmware(String filePath);

    public int RF_UpdateRFIDFirmware(Uri mUri);

    public int RF_GetInventorySessionTarget();

    public int RF_SetInventorySessionTarget(int target);

    public int RF_GetSelectionFlag();

    public int RF_SetSelectionFlag(int value);
}
