/*
 * Declares opening and closing the sled link, optionally by address, and log tracing.
 */
package co.kr.veldazo.sled;

public interface ISledCommunicationManager {
    boolean SD_Open();

    boolean SD_Open(String bdAddress);

    boolean SD_Close();

    boolean SD_StartLogTrace();

    boolean SD_StopLogTrace();
}
