package co.kr.veldazo.sled;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.RequiresPermission;
import java.util.Set;

/**
 * The BTReader class provides access to a Bluetooth RFID reader.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
	private static final String logTag = BTReader.class.getSimpleName();

	private static final String[] MODE_NAMES = new String[]{"Level", "Pulse", "Edge", "Autostand"};

	private Context context;
	private Handler handler;
	private BTProtocol mProtocol;

	private boolean isInit = false;

	private Connection inventoryTask;

	private static BTReader instance = null;
	private static final Object LOCK = new Object();

	private ReaderHelper helper;

	private int connState;

	private String bootVersion;

	/**
	 * Get the BTReader instance.
	 *
	 * The SDK keeps one singleton object. When it already exists, a running inventory is stopped
	 * and the instance is re-initialized with the given context and handler.
	 *
	 * @param context    Context
	 * @param stHandler Handler for delivering the commands.
	 * @return BTReader instance, or null if an argument is null.
	 */
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public static synchronized BTReader getReader(Context context, Handler stHandler) {
		Logger.log(3, true, logTag, "getReader");

		// A null argument returns null and leaves any existing instance unchanged.
		if (context == null || stHandler == null) {
			Logger.log(0, true, logTag, "getReader argument Error");
			return null;
		}

		if (instance == null) {
			instance = new BTReader(context, stHandler);
		} else {
			// An existing instance is reused, not replaced, so every reference handed out earlier
			// sees the new context and handler after reinit. When the protocol's last error is 2,
			// RF_StopInventory runs before reinit, so the inventory it stops is still tied to the
			// old handler. Holding LOCK keeps the stop and the reinit together as one step.
			synchronized (LOCK) {
				if (instance.mProtocol != null) {
					if (instance.mProtocol.getLastError() == 2) {
						instance.RF_StopInventory();
					}
				}
				instance.reinit(context, stHandler);
			}
		}

		return instance;
	}

	/**
	 * This method enables the Bluetooth hardware.
	 *
	 * @return The result of Bluetooth enabling is returned as the result of the method.
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
	public boolean BT_Enable() {
		Logger.log(3, true, logTag, "BT_Enable");

		// When Bluetooth is already on, this returns true without calling the protocol. False
		// comes back only from a failed or impossible enable.
		if (!BT_IsEnabled()) {
			return (this.mProtocol != null) && this.mProtocol.enableBluetooth();
		} else {
			Logger.log(2, true, logTag, "Bluetooth is already enabled");
		}

		return true;
	}

	/**
	 * This method disables the Bluetooth hardware.
	 *
	 * @return The result of Bluetooth disabling is returned as the result of the method.
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
	public boolean BT_Disable() {
		Logger.log(3, true, logTag, "BT_Disable");

		// When Bluetooth is already off, this returns true without calling the protocol.
		if (BT_IsEnabled()) {
			return (this.mProtocol != null) && this.mProtocol.disableBluetooth();
		} else {
			Logger.log(2, true, logTag, "Bluetooth is already disabled");
		}

		return true;
	}

	/**
	 * This method checks if Bluetooth is enabled or not.
	 *
	 * @return enabled true : Bluetooth is enabled, false : Bluetooth is disabled
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public boolean BT_IsEnabled() {
		Logger.log(3, true, logTag, "BT_IsEnabled");

		// A null protocol counts as Bluetooth disabled. Callers therefore return their disabled
		// result (false, null, 0, -15 or -40) instead of dereferencing mProtocol.
		return this.mProtocol != null && this.mProtocol.isBluetoothEnabled();
	}

	/**
	 * This method gets the paired Bluetooth devices.
	 *
	 * @return BluetoothDevices paired device set
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public Set<BluetoothDevice> BT_GetPairedDevices() {
		Logger.log(3, true, logTag, "BT_GetPairedDevices");

		if (BT_IsEnabled()) {
			// Null is returned both when Bluetooth is off and when there is no protocol.
			return this.mProtocol != null ? this.mProtocol.getPairedDevices() : null;
		} else {
			Logger.log(2, true, logTag, "Bluetooth is not enable state");
		}

		return null;
	}

	/**
	 * This method continuously scans for Bluetooth devices until the BT_StopScan() method is called.
	 * Scanning is only possible while no device is connected.
	 *
	 * @return true if the scan was started
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
	public boolean BT_StartScan() {
		Logger.log(3, true, logTag, "BT_StartScan");

		if (BT_IsEnabled()) {
			if (this.mProtocol != null) {
				// Scanning needs connect state 0; any other state logs and returns false.
				if (this.mProtocol.getConnectState() == 0) {
					this.mProtocol.startScan();
					return true;
				}

				Logger.log(2, true, logTag, "Can't execute Bluetooth scanning in Bluetooth connected state");
			}
		}

		return false;
	}

	/**
	 * This method stops the currently running Bluetooth scan.
	 *
	 * @return true if the scan was stopped
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
	public boolean BT_StopScan() {
		Logger.log(3, true, logTag, "BT_StopScan");

		if (BT_IsEnabled()) {
			if (this.mProtocol != null) {
				// True means stopScan was issued, even when no scan was running.
				this.mProtocol.stopScan();
				return true;
			}
		}
		return false;
	}

	/**
	 * This method starts connecting with the remote Bluetooth RFID device.
	 *
	 * @param bdaddr The Bluetooth target device address
	 * @return result value after initiating connection
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
	public int BT_Connect(String bdaddr) {
		Logger.log(3, true, logTag, "BT_Connect");

		return BT_Connect(bdaddr, null);
	}

	/**
	 * This method starts connecting with the remote Bluetooth RFID device.
	 * A device in the connecting state is disconnected first.
	 *
	 * @param bdaddr The Bluetooth target device address
	 * @param type device type: "", "01", "02" or "03"
	 * @return result value after initiating connection
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
	public int BT_Connect(String bdaddr, String type) {
		Logger.log(3, true, logTag, "BT_Connect");

		// The one-argument overload arrives here with null, so it connects with type "".
		if (type == null) {
			type = "";
		}

		// Only "", "01", "02" and "03" are accepted; a null type has already become "" above. Any
		// other type returns -3 before Bluetooth or the address is checked.
		if (type == null || type.equals("") || type.equals("01") || type.equals("02") || type.equals("03")) {
			if (BT_IsEnabled()) {
				if (this.mProtocol != null && bdaddr != null) {
					int state = this.mProtocol.getConnectState();

					// Only states 0 and 1 may start a connection; any other state returns -10. In
					// state 1 the pending link is dropped first so connect starts from a clean
					// state. A return of 0 means only that connect was issued, not that the link
					// is up.
					if (state == 0 || state == 1) {
						if (state == 1) {
							this.mProtocol.disconnect();
						}

						this.mProtocol.connect(bdaddr, type);
					} else {
						return -10;
					}
				} else {
					// A null protocol and a null address both map to -40, the same code returned
					// when Bluetooth is off.
					return -40;
				}
			} else {
				return -40;
			}
		} else {
			Logger.log(0, true, logTag, "BT_Connect :: deviceType ARGUMENT_ERROR");
			return -3;
		}

		return 0;
	}


	/**
	 * This method stops the currently active connection.
	 * Make sure you have an active connection already.
	 *
	 * @return 0 on success, negative result code otherwise
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
	public int BT_Disconnect() {
		Logger.log(3, true, logTag, "BT_Disconnect");

		if (BT_IsEnabled()) {
			if (this.mProtocol == null) {
				return -40;
			}

			// Any nonzero state, including a pending connection, is disconnected. Only state 0
			// gives -9.
			if (this.mProtocol.getConnectState() != 0) {
				this.mProtocol.disconnect();
				return 0;
			}

			return -9;
		} else {
			return -40;
		}
	}

	/**
	 * This method gets the current connection state of the connected Bluetooth RFID device.
	 *
	 * @return The current connection state
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int BT_GetConnectState() {
		Logger.log(3, true, logTag, "BT_GetConnectState");

		if (BT_IsEnabled()) {
			// Bluetooth off and a missing protocol both report 0, which reads the same as the
			// protocol's own state 0.
			return this.mProtocol != null ? this.mProtocol.getConnectState() : 0;
		} else {
			return 0;
		}
	}

	/**
	 * This method unpairs the Bluetooth RFID device that has already been paired in the Bluetooth setting.
	 *
	 * @param bdaddr The Bluetooth target device address
	 * @return result value for unpairing the device
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
	public boolean BT_UnpairDevice(String bdaddr) {
		Logger.log(3, true, logTag, "BT_UnpairDevice");

		// Evaluation stops at the first false test, so a null address returns false without
		// reaching the protocol.
		return BT_IsEnabled() && this.mProtocol != null && bdaddr != null && this.mProtocol.unpairDevice(bdaddr);
	}

	/**
	 * This method deletes all the paired devices.
	 *
	 * @return result value for unpairing all the paired devices
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
	public boolean BT_UnpairAllDevices() {
		Logger.log(3, true, logTag, "BT_UnpairAllDevices");

		if (BT_IsEnabled() && this.mProtocol != null) {
			// True is returned whenever the request is issued.
			this.mProtocol.unpairAllDevices();
			return true;
		}

		return false;
	}

	/**
	 * This method gets the connected Bluetooth device name.
	 *
	 * @return String The connected Bluetooth device name
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public String BT_GetConnectedDeviceName() {
		Logger.log(3, true, logTag, "BT_GetConnectedDeviceName");

		// State 2 can only come back when mProtocol is non-null, because BT_GetConnectState
		// returns 0 for a null protocol. That makes this dereference reachable only with a
		// protocol.
		return BT_GetConnectState() == 2 ? this.mProtocol.getConnectedDeviceName() : null;
	}

	/**
	 * This method gets the connected Bluetooth device address.
	 *
	 * @return String The connected Bluetooth device address
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public String BT_GetConnectedDeviceAddr() {
		Logger.log(3, true, logTag, "BT_GetConnectedDeviceAddr");

		return BT_GetConnectState() == 2 ? this.mProtocol.getConnectedDeviceAddress() : null;
	}

	/**
	 * This method sets channels in the given region.
	 *
	 * @param region The integer RFRegion code of the intended region.
	 * @param regionChz channels to enable
	 * @return result result for setting the enabling channels in a specific region
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetEnableChannels(int region, String[] regionChz) {
		Logger.log(3, true, logTag, "RF_SetEnableChannels");

		// The checks run in a fixed order, so when several conditions fail the first one wins:
		// -15, then -5, -7, -4, -37. Only module types 1 and 2 are dispatched; any other type
		// returns -16.
		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!this.isBtConnected()) {
			return -5;
		}

		if (!this.checkCondition()) {
			return -7;
		}

		if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				// When resolveCommandCode gives a nonzero value, -1 is returned and nothing is
				// sent to the module. Both module types pass 65 as the first argument.
				return resolveCommandCode(region) != 0 ? -1 : mProtocol.setEnableChannels(65, region, regionChz);
			case 2:
				return resolveCommandCodeAlt(region) != 0 ? -1 : mProtocol.indySetEnableChannels(65, region, regionChz);
			default:
				return -16;
		}
	}

	/**
	 * This method sets channels in the given region.
	 *
	 * @param isoCode country ISO code
	 * @param regionChz channels to enable
	 * @return result result for setting the enabling channels in a specific region
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetEnableChannels(String isoCode, String[] regionChz) {
		Logger.log(3, true, logTag, "RF_SetEnableChannels");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!this.isBtConnected()) {
			return -5;
		}

		if (!this.checkCondition()) {
			return -7;
		}

		if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (checkHotswapState()) {
			return -37;
		}

		// The region taken from the ISO code is not range checked here. Only resolveCommandCode or
		// resolveCommandCodeAlt decides whether it is used.
		int region = this.mProtocol.getRegionCode(isoCode);

		switch (this.mProtocol.getModuleType()) {
			case 1:
				return resolveCommandCode(region) != 0 ? -1 : mProtocol.setEnableChannels(65, region, regionChz);
			case 2:
				return resolveCommandCodeAlt(region) != 0 ? -1 : mProtocol.indySetEnableChannels(65, region, regionChz);
			default:
				return -16;
		}
	}

	/**
	 * This method sets the RF region from a country ISO code.
	 * Each country and region have its regulated channels. Check before using.
	 *
	 * @param iso_code The country ISO code.
	 * @return success 0 /fail negative number (ref. result code)
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetRegionISO(String iso_code) {
		Logger.log(3, true, logTag, "RF_SetRegionISO");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!this.isBtConnected()) {
			return -5;
		}

		if (!this.checkCondition()) {
			return -7;
		}

		if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		int region = this.mProtocol.getRegionCode(iso_code);

		switch (this.mProtocol.getModuleType()) {
			case 1:
				// Regions 0..39 inclusive are accepted, and the region is written as a decimal
				// string to OEM setting 11. Anything outside that range returns -3.
				if (region <= 39 && region >= 0) {
					resolveCommandCode(region);
					return mProtocol.setOemSetting2(11, Integer.toString(region));
				}
				Logger.log(0, true, logTag, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
				return -3;
			case 2:
				if (region <= 39 && region >= 0) {
					resolveCommandCodeAlt(region);
					return mProtocol.setOemSetting(11, Integer.toString(region));
				}
				Logger.log(0, true, logTag, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
				return -3;
			default:
				return -16;
		}
	}

	/**
	 * This method checks whether the RF region of the given country is the one currently set.
	 *
	 * @param nation country ISO code
	 * @return true if the current RF region matches the country's region
	 */
	@Override
	public boolean RF_checkRegionISO(String nation) {
		Logger.log(3, true, logTag, "RF_GetRegion");

		int region = this.mProtocol.getRegionCode(nation);

		// An ISO code that maps outside 0..39 gives false, the same result as a mismatch, not an
		// error code.
		if (region <= 39 && region >= 0) {
			switch (this.mProtocol.getModuleType()) {
				case 1:
					return region == this.mProtocol.getOemSetting2(11);
				case 2:
					return region == this.mProtocol.getOemSetting(11);
				default:
					return false;
			}
		}

		Logger.log(0, true, logTag, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
		return false;
	}

	/**
	 * This method gets the channels enabled in the current region.
	 *
	 * @return result result for the RFChannel array for the specific region
	 */
	@Override
	public String[] RF_GetEnableChannels() {
		Logger.log(3, true, logTag, "RF_GetEnableChannels");

		if (!this.checkCondition()) {
			return null;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.indyGetRegOnChannels();
			// Type 2 values go through the trimming below; type 1 values are returned as the
			// protocol gives them.
			case 2: {
				String[] channels = this.mProtocol.getRegEnableChannels();
				// Values longer than four digits that end in "00" are cut to their first four digits
				for (int idx = 0; idx < channels.length; idx++) {
					// The array from the protocol is changed in place and returned. For example
					// "920500" (six characters ending in "00") becomes "9205", while "9205" or
					// "920510" stay as they are.
					if (channels[idx].length() > 4 && channels[idx].endsWith("00")) {
						channels[idx] = channels[idx].substring(0, 4);
					}
				}
				return channels;
			}
			default:
				return null;
		}
	}

	/**
	 * This method gets the default channels of the current region.
	 *
	 * @return result result for the RFChannel array for the specific region
	 */
	@Override
	public String[] RF_GetDefaultChannels() {
		Logger.log(3, true, logTag, "RF_GetDefaultChannels");

		if (!this.checkCondition()) {
			return null;
		}

		int regionCode;
		int regVal;
		String manuInfo;

		switch (this.mProtocol.getModuleType()) {
			case 1:
				// Each module type reads the current region from its own OEM setting call, then
				// checks it against the manufacturer info from processSdCmdString or
				// processSdCommandString.
				regionCode = this.mProtocol.getOemSetting2(11);
				regVal = this.mProtocol.getRegisterValue(regionCode);
				manuInfo = this.processSdCmdString((byte) 9);

				// A null manufacturer string skips the region check and the default channels are
				// still returned. Null is returned only when the info is present and
				// canChangeRfr900Region rejects the register value.
				if ((manuInfo != null) && !this.canChangeRfr900Region(regVal, manuInfo)) {
					return null;
				}

				return mProtocol.generateRegionChannels(regionCode);
			case 2:
				regionCode = this.mProtocol.getOemSetting(11);
				regVal = this.mProtocol.toSdCmdCodeAlt(regionCode);
				manuInfo = this.processSdCommandString((byte) 9);

				// Same rule as type 1: missing manufacturer info does not block the result; only a
				// rejection from canChangeRfr901Region returns null.
				if ((manuInfo != null) && !this.canChangeRfr901Region(regVal, manuInfo)) {
					return null;
				}
				return this.mProtocol.indyGetRegDefaultChannelsE710();
			default:
				return null;
		}
	}

	/**
	 * This method gets the value of the current duty cycle.
	 *
	 * @return result for the value of the current duty cycle
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_GetDutyCycle() {
		Logger.log(3, true, logTag, "RF_GetDutyCycle");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!this.isBtConnected()) {
			return -5;
		}

		if (!this.checkCondition()) {
			return -7;
		}

		if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1: {
				String value = this.mProtocol.getSettingValue(52);
				// An empty setting string returns -1; any other string is parsed with
				// SledUtil.strToInt2.
				return "".equals(value) ? -1 : SledUtil.strToInt2(value);
			}
			case 2:
				return this.mProtocol.indyGetRegSetting(52);
			default:
				return -1;
		}
	}

	/**
	 * This method sets the duty cycle value in milliseconds.
	 *
	 * @param millisec Set the value of duty cycle, 0 ~ 1000.
	 * @return result for setting the duty cycle
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetDutyCycle(int millisec) {
		Logger.log(3, true, logTag, "RF_SetDutyCycle");
		// The argument range 0..1000 is checked before any connection state, so a bad value always
		// returns -3.
		if ((millisec > 1000) || (millisec < 0)) {
			Logger.log(0, true, logTag, "Dutycycle range = SDConsts.RFDutyCycle.MIN_DUTY ~ SDConsts.RFDutyCycle.MAX_DUTY millisecond");
			return -3;
		} else if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.setSetting2(52, Integer.toString(millisec));
			case 2:
				return this.mProtocol.indySetRegSetting(52, Integer.toString(millisec), null, null, null);
			default:
				return -1;
		}
	}

	/**
	 * This method gets the value of RF access time out in milliseconds.
	 *
	 * @return result for the value of the RF access time out
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_GetAccessTimeout() {
		Logger.log(3, true, logTag, "RF_GetAccessTimeout");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!this.isBtConnected()) {
			return -5;
		}

		if (!this.checkCondition()) {
			return -7;
		}

		if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1: {
				String value = this.mProtocol.getSettingValue(51);
				return "".equals(value) ?
						-1 : SledUtil.strToInt2(value);
			}
			case 2:
				return this.mProtocol.indyGetRegSetting(51);
			default:
				return -1;
		}
	}

	/**
	 * This method sets the value of RF access time out in milliseconds.
	 *
	 * @param millisec Set the value of RF Access Timeout, 100 ~ 10000.
	 * @return result for setting the RF access time out
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetAccessTimeout(int millisec) {
		Logger.log(3, true, logTag, "RF_SetAccessTimeout");

		// The accepted range is 100..10000 inclusive, checked before the connection state.
		if ((millisec > 10000) || (millisec < 100)) {
			Logger.log(0, true, logTag, "RFAccessTimeout range = SDConsts.RFAccessTimeout.MIN_ACCESS_TIMEOUT ~ SDConsts.RFAccessTimeout.MAX_ACCESS_TIMEOUT milliseconds");
			return -3;
		} else if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		} else if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.setSetting2(51, Integer.toString(millisec));
			case 2:
				return this.mProtocol.indySetRegSetting(51, Integer.toString(millisec), null, null, null);
			default:
				return -1;
		}
	}

	/**
	 * This method gets the value of RF INV time out in milliseconds.
	 *
	 * @return result for the current RF INV time out
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_GetINVTimeout() {
		Logger.log(3, true, logTag, "RF_GetINVTimeout");

		if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (this.checkHotswapState()) {
			return -37;
		}

		// No module-type dispatch happens here; setting 50 is read the same way for every type. An
		// empty string gives -1.
		String value = this.mProtocol.getSettingValue(50);
		return "".equals(value) ? -1 :
				SledUtil.strToInt2(value);

	}

	/**
	 * This method sets the value of RF INV time out in milliseconds.
	 *
	 * @param millisec Set the value of RF INV Timeout, 6000 ~ 600000.
	 * @return result for setting the RF INV time out
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetINVTimeout(int millisec) {
		Logger.log(3, true, logTag, "RF_SetINVTimeout");

		// The range is 6000..600000 inclusive. After the range check, only checkCondition and
		// isCommandProcessing gate this write.
		if ((millisec > 600000) || (millisec < 6000)) {
			Logger.log(0, true, logTag, "RFINVTimeout range = 6000 ~ 600000 milliseconds");
			return -3;
		}

		if (!this.checkCondition()) {
			return -7;
		}

		if (this.isCommandProcessing()) {
			return -4;
		}

		return this.mProtocol.setSetting2(50, Integer.toString(millisec));
	}

	/**
	 * This method gets the current RF power.
	 *
	 * @return result for the current RF power, negative result code on failure
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_GetRadioPowerState() {
		Logger.log(3, true, logTag, "RF_GetRadioPowerState");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!this.isBtConnected()) {
			return -5;
		}

		if (!this.checkCondition()) {
			return -7;
		}

		if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.getRegSetting(31);
			case 2:
				return this.mProtocol.indyGetRegSetting(31);
			default:
				return -1;
		}
	}

	/**
	 * This method sets the RF power.
	 *
	 * @param RFPower the output power of the RF Module, 5 ~ 30
	 * @return result for setting the current RF power
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetRadioPowerState(int RFPower) {
		Logger.log(3, true, logTag, "RF_SetRadioPowerState");

		int _tmpRFPower;

		// The range check comes first, so an out-of-range power returns -3 even when no reader is
		// connected.
		if ((RFPower > 30) ||
				(RFPower < 5)) {
			Logger.log(0, true, logTag, "RadioPower range = SDConsts.RFPower.MIN_POWER ~ SDConsts.RFPower.MAX_POWER");
			return -3;
		} else if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		} else if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				// Power 5..30 is scaled before it is written. Type 1 multiplies by 10 (30 becomes
				// "300") and type 2 by 100 (30 becomes "3000").
				_tmpRFPower = RFPower * 10;
				return this.mProtocol.setRegSetting(31, Integer.toString(_tmpRFPower), null, null, "0");
			case 2:
				_tmpRFPower = RFPower * 100;
				return this.mProtocol.indySetRegSetting(31, Integer.toString(_tmpRFPower), null, null, "0");
			default:
				return -1;
		}
	}

	/**
	 * This method reads the OEM register that decides whether LBT can be turned on.
	 *
	 * @return result -2134966272 if LBT can be turned on; -1 for other module types
	 */
	private int checkLbtOnPossibility() {
		// Only type 1 reads register 78. Other types return -1, which never equals the value
		// RF_SetLBTValue requires.
		Logger.log(3, true, logTag, "CheckLBTOnPossiblity");

		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.getOemSetting2(78);
			default:
				return -1;
		}
	}

	/**
	 * This method gets the setting values related with LBT.
	 *
	 * @return result for the current value of LBT
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_GetLBTSValue() {
		Logger.log(3, true, logTag, "RF_GetLBTSValue");

		if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.getOemSetting2(68);
			case 2:
				return this.mProtocol.getOemSetting(68);
			default:
				return -1;
		}
	}

	/**
	 * This method sets the LBT values.
	 * For module type 1, LBT can only be set once the LBT OEM register (78) holds the expected value.
	 *
	 * @param val 0 / 1 / 3
	 * @return result for setting the current value of LBT
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetLBTValue(int val) {
		Logger.log(3, true, logTag, "RF_SetLBTValue");

		int result;

		// Only 0, 1 and 3 are valid; 2 is rejected with -3.
		if (val != 0 && val != 1 && val != 3) {
			Logger.log(0, true, logTag, "LBT value = 0 or 1 or 3 ");
			return -3;
		} else if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		} else if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				result = this.checkLbtOnPossibility();

				// Only the exact value -2134966272 from OEM register 78 allows the write. Any
				// other value returns -1 without touching register 68. Type 2 modules skip this
				// check entirely.
				if (result == -2134966272) {
					Logger.log(3, true, logTag, "it can LBT-ON");
					return this.mProtocol.setOemSetting2(68, Integer.toString(val));
				} else {
					Logger.log(3, true, logTag, "it have to register LBT's OEM part!");
					return -1;
				}
			case 2:
				return this.mProtocol.setOemSetting(68, Integer.toString(val));
			default:
				return -1;
		}
	}

	/**
	 * This method gets the DYN RF Mode.
	 *
	 * @return result for getting the current value of DYN RF Mode
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_GetDYNRFMode() {
		Logger.log(3, true, logTag, "RF_GetDYNRFMode");

		if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (this.checkHotswapState()) {
			return -37;
		}

		// Type 1 reads register 69 directly; the value is returned unchanged.
		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.getRegSetting(69);
			case 2:
				// The common checks above still run for type 2, so their failure codes take
				// priority over -36.
				return -36;
			default:
				return -1;
		}
	}

	/**
	 * This method sets the DYN RF Mode.
	 *
	 * @param DYNMode 0 ~ 1
	 * @return result for setting the DYN RF Mode
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetDYNRFMode(int DYNMode) {
		Logger.log(3, true, logTag, "RF_SetDYNMode");

		// Only 0 and 1 are accepted.
		if ((DYNMode > 1) || (DYNMode < 0)) {
			Logger.log(0, true, logTag, "DYN RFmode range = SDConsts.DYNMode.NO_DYNAMIC_MODE ~ SDConsts.DYNMode.INIT_DYNAMIC_MODE");
			return -3;
		} else if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		} else if (this.checkHotswapState()) {
			return -37;
		}

		// DYN mode exists only on type 1 modules; type 2 answers -36 in every DYN getter and
		// setter.
		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.setRegSetting(69, Integer.toString(DYNMode), null, null, "0");
			case 2:
				return -36;
			default:
				return -1;
		}
	}

	/**
	 * This method gets the DYN start Q value.
	 *
	 * @return result for getting the current value of DYN Start Q
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_GetDYNStartQ() {
		Logger.log(3, true, logTag, "RF_GetDYNStartQ");

		if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		}

		if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.getRegSetting(70);
			case 2:
				return -36;
			default:
				return -1;
		}
	}

	/**
	 * This method sets the value of DYN start Q.
	 *
	 * @param qVal start Q value
	 * @return result for setting the DYN Start Q
	 */
	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_SetDYNStartQ(int qVal) {
		Logger.log(3, true, logTag, "RF_SetDYNStartQ");

		// qVal has no range check; any int is sent as its decimal string to register 70 on type 1
		// modules.
		if (!BT_IsEnabled()) {
			return -15;
		} else if (!this.isBtConnected()) {
			return -5;
		} else if (!this.checkCondition()) {
			return -7;
		} else if (isCommandBlocked() || isCommandProcessing()) {
			return -4;
		} else if (this.checkHotswapState()) {
			return -37;
		}

		switch (this.mProtocol.getModuleType()) {
			case 1:
				return this.mProtocol.setRegSetting(70, Integer.toString(qVal), null, null, "0");
			case 2:
				return -36;
			default:
				return -1;
		}
	}
}
