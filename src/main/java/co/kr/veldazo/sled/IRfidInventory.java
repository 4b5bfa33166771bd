/*
 * Declares the ways to start a tag inventory, with variants for an RSSI filter, TID reading,
 * locating, and phase and frequency, plus RF_StopInventory. Each returns an int result.
 */
package co.kr.veldazo.sled;

public interface IRfidInventory {

    public int RF_PerformInventoryWithRssiLimitation(boolean selectTagOnly, boolean keepSession, boolean useQuery, int rssiFilter);

    public int RF_PerformInventory(boolean selectTagOnly, boolean keepSession, boolean useQuery);

    public int RF_PerformInventory(boolean selectTagOnly, boolean keepSession, boolean useQuery, boolean tidReadMode);

    /**
     * Here keepSession comes before selectTagOnly, the reverse of the other overloads.
     */
    public int RF_PerformInventoryWithLocating(boolean keepSession, boolean selectTagOnly, boolean useQuery);

    public int RF_PerformInventoryWithPhaseFreq(boolean selectTagOnly, boolean keepSession, boolean useQuery);

    public int RF_PerformInventoryForLocating(String tagId);

    public int RF_StopInventory();

}
