package co.kr.veldazo.sled;

import android.net.Uri;

/**
 * Sled configuration and status. Most calls return int, while version, serial number and name
 * calls return String.
 */
public interface ISledConfig {

    /**
     * Returns product model
     */
    int SD_GetModel();

    /**
     * Returns firmware version
     */
    String SD_GetVersion();

    /**
     * Returns firmware version of boot loader
     */
    String SD_GetBootLoaderVersion();

    /**
     * Returns battery status
     */
    int SD_GetBatteryStatus();


    /**
     * Returns device’s Trigger Mode
     */
    int SD_GetTriggerMode();


    /**
     * Returns the device type.
     */
    int SD_GetType();

    /**
     * Sets the device’s trigger mode, selecting the way the tag reading is started.
     */
    int SD_SetTriggerMode(int triggerMode);

    /**
     * Sets buzzer volume
     */
    int SD_SetBuzzerLevel(int value);

    /**
     * Returns buzzer volume
     */
    int SD_GetBuzzerLevel();

    /**
     * Sets the timeout value for power save state
     */
    int SD_SetAutoSleepTimeout(int sleepTimeOut);

    /**
     * Returns the current value for auto sleep timer
     */
    int SD_GetAutoSleepTimeout();

    /**
     * Sets the tag buzzer sound
     */
    int SD_SetTagBuzzerSound();

    /**
     * Enables or disables the sound for the “TAG” event
     */
    int SD_SetTagBuzzerEnable(int enabled);

    /**
     * Returns the tag buzzer state
     */
    int SD_GetTagBuzzerState();

    /**
     * Enables or disables the buzzer
     */
    int SD_SetBuzzerEnable(int enabled);

    /**
     * Returns the buzzer state
     */
    int SD_GetBuzzerState();

    /**
     * Sets LED state of device (Turn on / off)
     */
    int SD_SetLEDEnable(int enabled);

    /**
     * Returns LED Indicator state
     */
    int SD_GetLEDEnableState();

    /**
     * Returns the charge state of the SLED.
     */
    int SD_GetChargeState();

    /**
     * Returns module serial number
     */
    String SD_GetSerialNumber();

    /**
     * Returns host serial number
     */
    String SD_GetHostSerialNumber();


    /**
     * Upgrades SLED firmware from the given file path
     */
    int SD_UpdateSLEDFirmware(String file);


    /**
     * Upgrades sled firmware from a given URI
     */
    int SD_UpdateSLEDFirmware(Uri fileURI);

    /**
     * Each firmware update form, including SmartUpdate and AndDYN, exists for both a file path and
     * a Uri.
     */
    int SD_SmartUpdateSLEDFirmware(String filePath);

    int SD_UpdateSLEDFirmwareAndDYN(String file);

    public int SD_SmartUpdateSLEDFirmware(Uri fileURI);

    public int SD_UpdateSLEDFirmwareAndDYN(Uri fileURI);

    /**
     * Key enable flags are passed as int, like the other SD_Set...Enable calls.
     */
    public int SD_SetModeKeyEnable(int enabled);

    public int SD_GetModeKeyEnableState();

    public int SD_SetTriggerKeyEnable(int enabled);

    public int SD_GetTriggerKeyEnableState();

    public int SD_SetBTName(String name);

    public String SD_GetBTName();

    public String SD_GetBTVersion();

    public int SD_ResetConfiguration();

    /**
     * Of the smart battery queries, only the serial is returned as a String.
     */
    public String SD_GetSmartBatterySerial();

    public int SD_GetSmartBatteryStatus();

    public int SD_GetSmartBatteryVoltage();

    public int SD_GetSmartBatteryPresentStatus();

    public int SD_GetSmartBatteryLevel();

    public int SD_GetSmartBatteryLifeTime();

    public int SD_GetSmartBatteryHealth();

    public int SD_GetSmartBatteryTemperature();

    public int SD_GetSmartBatteryCycleCnt();

    public int SD_GetSmartBatteryCapacity();
}
