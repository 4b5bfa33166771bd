/*
 * Declares serial link control: connect, disconnect and state, two wakeup calls, log tracing, and
 * region info and its version, with int or boolean results.
 */
package co.kr.veldazo.sled;

public interface ISerialManager {

    public int SD_Connect();

    public int SD_Disconnect();

    public int SD_GetConnectState();

    public int SD_Wakeup();

    public int SD_WakeupFaster();

    public boolean SD_StartLogTrace();

    public boolean SD_StopLogTrace();

    public int SD_SetRegionInfo(String countryCode);

    public int SD_GetRegionInfo(int index);

    public int SD_SetRegionInfoVersion(int index);

    public int SD_GetRegionInfoVersion();

}
