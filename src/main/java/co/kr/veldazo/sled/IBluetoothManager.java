package co.kr.veldazo.sled;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Bluetooth adapter and connection control. BT_Connect has two forms, with and without a pin code.
 * Connect, disconnect and state calls return int, while enable, scan and unpair calls return
 * boolean.
 */
public interface IBluetoothManager {

    /**
     * Enables Bluetooth adapter
     * @return boolean
     */
    boolean BT_Enable();

    /**
     * Disables Bluetooth adapter
     * @return boolean
     */
    boolean BT_Disable();

    /**
     * Returns true if Bluetooth enabled
     * @return boolean
     */
    boolean BT_IsEnabled();

    /**
     * Returns a set of bonded devices
     * @return Set<BluetoothDevice>
     */
    Set<BluetoothDevice> BT_GetPairedDevices();

    /**
     * Starts device scanning
     * @return boolean
     */
    boolean BT_StartScan();

    /**
     * Stops device scanning
     * @return boolean
     */
    boolean BT_StopScan();

    /**
     * Connects to device by address
     * @param deviceAddr String
     * @return int
     */
    int BT_Connect(String deviceAddr);

    /**
     * Connects to device by address using the given pin code
     * @param deviceAddr String
     * @param pinCode String
     * @return int
     */
    int BT_Connect(String deviceAddr, String pinCode);

    /**
     * Disconnects from device
     * @return int
     */
    int BT_Disconnect();

    /**
     * Returns connection state
     * @return int
     */
    int BT_GetConnectState();

    /**
     * Unpairs a device with corresponding address
     * @param deviceAddr String
     * @return boolean
     */
    boolean BT_UnpairDevice(String deviceAddr);

    /**
     * Unpairs all bonded devices
     * @return boolean
     */
    boolean BT_UnpairAllDevices();

    /**
     * Returns device name of connected device
     * @return String
     */
    String BT_GetConnectedDeviceName();

    /**
     * Returns device address of connected device
     * @return String
     */
    String BT_GetConnectedDeviceAddr();
}
