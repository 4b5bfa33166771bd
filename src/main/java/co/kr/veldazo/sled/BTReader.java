/*
 * Wraps a Bluetooth RFID and barcode sled behind one shared instance: getReader creates or
 * re-initialises it, SD_Open builds or re-initialises the BTProtocol that device calls go through,
 * and SD_Close disconnects, closes and nulls that protocol. BT_ calls manage the radio link, RF_
 * calls configure the RFID module and start inventories, SD_ and SB_ calls talk to the sled and
 * its scanner, and BC_ calls drive the host barcode path and key mapping. Device calls choose a
 * command family from protocol.getMode(): mode 1 uses the ...Cmd and indy methods, mode 2 the
 * ...Command, indy and E710 methods. Region changes first pass a serial-number check and a
 * power-limit write, and the mode-1 locating inventory saves radio settings into inventoryTask so
 * RF_StopInventory can restore them. Before SD_Open, or after SD_Close, protocol is null and the
 * guard helpers report Bluetooth off or an unavailable object.
 */
package co.kr.veldazo.sled;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.RequiresPermission;
import java.util.Set;
import android.net.Uri;
import android.os.Build;
import com.bluebird.logger.LoggerManager;
import android.content.Intent;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.KeyEvent;
import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.keymapper.data.KeyMapperData;
import com.mypidion.custommanager.ICustomService;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import android.content.IntentFilter;
import android.os.BatteryManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The BTReader class provides access to a Bluetooth RFID reader.
 *
 * BTReader provides capabilities to connect to Bluetooth enabled SLEDs.
 * The RFID and Barcode / Symbology commands are specified in this layer.
 *
 * Bluetooth reader that sends every device command through protocol. Public commands run the same
 * guard checks first and report failure as negative codes.
 *
 * Every RF_ command runs the same guard chain and returns the code of
 * the first failed check. Argument errors (-3) come first, then Bluetooth off (-15), not connected
 * (-5), checkCondition (-7), blocked or busy (-4), hot-swap (-37) and, for inventories, not in
 * RFID mode (-6). Only after that does it dispatch on protocol.getMode(). Types 1 and 2
 * are handled, and any other type returns -1.
 *
 * Every SD_ device call in this class runs the same guard chain and returns the first failing
 * code: -15 when Bluetooth is off, -5 when not connected, -7 when checkCondition fails, -4 when a
 * command is blocked or still processing, and -37 when checkHotswapState reports true. Only then
 * is the command sent, chosen by protocol.getMode(). Mode 1 uses the processSdCmd*
 * helpers and mode 2 the processSdCommand* helpers. Any other mode leaves the initial return value
 * untouched. Callers see only the first failing code, so new commands should keep this order.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {

    /**
     * Indexes 0 to 3 are the barcode trigger mode codes. BC_SetBarcodeTriggerMode sends the name
     * at the caller's index as parameter 503, and BC_GetBarcodeTriggerMode scans this array for
     * the reply text and returns the matching index, so the order of the names fixes which code
     * means which mode. Example: code 3 sends "Autostand", and a reply of "Level" reads back as 0.
     */
    private static final String[] MODE_NAMES  = {"Level", "Pulse",    "Edge", "Autostand"};

    private static final String logTag = BTReader.class.getSimpleName();		// Log Tag

    /**
     * Context used to build and re-init protocol, and also for the battery broadcast in
     * getBatteryLevel, the system-service lookups in the BC_ key and log methods, the content
     * resolver in isRfr900Uri and the host serial provider. Only the constructor and reinit assign
     * it, and only with a non-null value, so it keeps the last context getReader accepted.
     */
    private Context context;				// for bluetooth
    /**
     * Handler passed to BTProtocol when SD_Open creates or re-inits it. SD_Close sets it to null,
     * and SD_Open only touches protocol when both context and handler are present, so after a
     * close a further SD_Open returns false until getReader has supplied a new handler through
     * reinit.
     */
    private Handler handler;				// for bluetooth

    /**
     * The single link to the sled. SD_Open creates it and SD_Close sets it back to null.
     * BT_IsEnabled treats null as Bluetooth off, so the usual guard chain stops at -15 before any
     * dereference; checkHotswapState, checkLbtOnPossibility, SD_GetModel, RF_checkRegionISO and
     * the BC_ low-battery path use it directly and so need SD_Open to have run.
     */
    private BTProtocol protocol;			// for bluetooth
    /**
     * True once a constructor or reinit call received a non-null context and handler, and set back
     * to false by a reinit that got a null. isReaderAvailable returns it; checkCondition needs it
     * together with a non-null protocol, and SD_Close and RF_StopInventory also refuse to act
     * while it is false.
     */
    private boolean initialized = false;
    /**
     * Shared instance. getReader is static synchronized, so two threads cannot both see null here
     * and build two readers; later calls hand back this same object after reinit.
     */
    private static BTReader instance = null;
	/**
	 * Taken by getReader around stopping a running operation and reinitialising the existing
	 * instance. No other method in this class synchronises on it, so it orders getReader calls
	 * against each other, not against the command methods.
	 */
	private static final Object LOCK = new Object();

    /**
     * Hash of the client id last given to SD_Open, computed with ClientHasher.hash; SD_Open()
     * without an id hashes "default".
     */
    private int clientIdHash;
	/**
	 * Barcode parameter helper. SB_GetParamValue and SB_SetParamValue use it to validate a
	 * parameter id and value and to turn the id into the bytes sent to the scanner. The
	 * constructor creates it, and reinit creates one only while it is still null, so an existing
	 * helper survives re-initialisation.
	 */
	private ReaderHelper helper;
    /**
     * Sled firmware version text cached by isVersionAtLeast, so the version command is sent once
     * rather than on each feature check. SD_Open, SD_Close and reinit clear it, and
     * isVersionAtLeast clears it again when the text is too short to parse, which forces a fresh
     * read on the next check.
     */
    private String cachedVersion;
    /**
     * State object for the current inventory. Inventories create it on first use and call reset()
     * on later runs; applySettings(true) stores in it the radio settings it overrides for
     * locating, and RF_StopInventory writes them back through applySettings(false) when
     * needsRestore() reports true.
     */
    private Connection inventoryTask;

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

		// A null context or handler returns null before the shared instance is created or changed,
		// so an existing instance keeps its previous context, handler and protocol, and callers
		// must check the result.
		if (context == null || stHandler == null) {
			Logger.log(0, true, logTag, "getReader argument Error");
			return null;
		}

		// The first valid call builds the instance with the private constructor. protocol stays
		// null until SD_Open, so the new reader reports Bluetooth off (-15) on guarded device
		// calls until then.
		if (instance == null) {
			instance = new BTReader(context, stHandler);
		} else {
			// Later calls reuse the same object, so every caller in the process shares one
			// protocol and one connection; reinit swaps in the newest context and handler.
			synchronized (LOCK) {
				if (instance.protocol != null) {
					// A last error of 2 makes getReader send RF_StopInventory before reinit, so
					// that operation is stopped while the old handler is still installed.
					// RF_StopInventory itself returns -1 without acting when the radio is off, the
					// reader is not initialised or the link is not connected.
					if (instance.protocol.getLastError() == 2) {
						instance.RF_StopInventory();
					}
				}
				// reinit copies the new context and handler, clears cachedVersion and re-inits
				// protocol only if it exists and reports available; it does not create protocol,
				// which is left to SD_Open.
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

		// enableBT is called only when the radio reports off. With a null protocol BT_IsEnabled is
		// false, so this branch runs and the null test makes the result false; an already-enabled
		// radio skips the call and returns true.
		if (!BT_IsEnabled()) {
			return (this.protocol != null) && this.protocol.enableBT();
		} else {
			Logger.log(2, true, logTag, "Bluetooth is already enabled");
		}

		// true on this path means Bluetooth was already on, not that a new enable request
		// succeeded.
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

		// disableBT is called only while the radio is on. A radio that is already off, and a null
		// protocol, which BT_IsEnabled also reports as off, both reach the return true below
		// without any protocol call.
		if (BT_IsEnabled()) {
			return (this.protocol != null) && this.protocol.disableBT();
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
		// result (false, null, 0, -15 or -40) instead of dereferencing protocol.
		return this.protocol != null && this.protocol.isBluetoothEnabled();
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

		// Paired devices are read only while Bluetooth is on. A disabled radio and a null protocol
		// both return null, so null here does not say which of the two happened, and it is not the
		// same result as an empty set from getPairedDevices.
		if (BT_IsEnabled()) {
			return this.protocol != null ? this.protocol.getPairedDevices() : null;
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

		// Scanning needs the radio on, a protocol and connect state 0. State 1 or 2 logs and
		// returns false without calling startScan, and true only means startScan was called, not
		// that any device was found.
		if (BT_IsEnabled()) {
			if (this.protocol != null) {
				if (this.protocol.getConnectState() == 0) {
					this.protocol.startScan();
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

		// Stopping does not look at the connect state, so stopScan is sent whenever the radio is
		// on and protocol exists; true only says that the call was made.
		if (BT_IsEnabled()) {
			if (this.protocol != null) {
				this.protocol.stopScan();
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

		// Forwards with a null type, which the two-argument form turns into the empty type and
		// accepts.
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

		// null becomes "" so it passes the type whitelist below in the same way as an explicit
		// empty type.
		if (type == null) {
			type = "";
		}

		// The type is checked before Bluetooth state, so "04" returns -3 even with the radio off.
		// Accepted values are "", "01", "02" and "03", and the chosen one is passed to
		// connectWithTag unchanged.
		if (type == null || type.equals("") || type.equals("01") || type.equals("02") || type.equals("03")) {
			if (BT_IsEnabled()) {
				// A null protocol and a null address both return -40, the same code as a disabled
				// radio, so -40 covers all three cases.
				if (this.protocol != null && bdaddr != null) {
					int state = this.protocol.getConnectState();

					// Only states 0 and 1 can start a connection. State 1 is disconnected first so
					// connectWithTag starts from idle; any other state, such as 2, returns -10 and
					// leaves the current link as it is. Example: calling this while already
					// connected (state 2) gives -10.
					if (state == 0 || state == 1) {
						if (state == 1) {
							this.protocol.disconnectBT();
						}

						this.protocol.connectWithTag(bdaddr, type);
					} else {
						return -10;
					}
				} else {
					return -40;
				}
			} else {
				return -40;
			}
		} else {
			Logger.log(0, true, logTag, "BT_Connect :: deviceType ARGUMENT_ERROR");
			return -3;
		}

		// 0 means the attempt was started. The link counts as connected only once
		// BT_GetConnectState reports 2, which is what isBtConnected checks before device commands.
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

		// The radio must be on and protocol present; otherwise -40 is returned, as in BT_Connect.
		if (BT_IsEnabled()) {
			if (this.protocol == null) {
				return -40;
			}

			// Any non-zero state, including a connection still being set up, is torn down and
			// reported as 0; state 0 returns -9 because there is no link to drop.
			if (this.protocol.getConnectState() != 0) {
				this.protocol.disconnectBT();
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

		// A disabled radio and a null protocol both report 0, the idle state, so isBtConnected and
		// the connected-device getters treat them the same as no link.
		if (BT_IsEnabled()) {
			return this.protocol != null ? this.protocol.getConnectState() : 0;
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

		// The checks short-circuit left to right, so a disabled radio, a null protocol or a null
		// address returns false without calling unpairDevice; otherwise unpairDevice's own result
		// is returned.
		return BT_IsEnabled() && this.protocol != null && bdaddr != null && this.protocol.unpairDevice(bdaddr);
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

		// true reports that unpairAllDevices was called with Bluetooth on; no result from that
		// call is used.
		if (BT_IsEnabled() && this.protocol != null) {
			this.protocol.unpairAllDevices();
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

		// State 2 can only come back when protocol is non-null, because BT_GetConnectState
		// returns 0 for a null protocol. That makes this dereference reachable only with a
		// protocol.
		return BT_GetConnectState() == 2 ? this.protocol.getConnectedDeviceName() : null;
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

		// Same state-2 gate as BT_GetConnectedDeviceName, so null means not connected, the radio
		// off or no protocol.
		return BT_GetConnectState() == 2 ? this.protocol.getConnectedDeviceAddr() : null;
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

		// Neither the region nor the channel array is checked before the guards here; the region
		// is judged only by applyRegionPowerLimit or applyRegionPowerLimitE710 once the guard
		// chain has passed, and the array goes to the module as given.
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

		// The channel write happens only after the power limit for the region is in place, and
		// both helpers also refuse groups the sled serial does not allow. An unknown mode returns
		// -16 here, where RF_GetDutyCycle and the other register getters return -1.
		switch (this.protocol.getMode()) {
			case 1:
				// When applyRegionPowerLimit gives a nonzero value, -1 is returned and nothing is
				// sent to the module. Both module types pass 65 as the first argument.
				return applyRegionPowerLimit(region) != 0 ? -1 : protocol.setRegionChannels(65, region, regionChz);
			case 2:
				// Mode 2 checks with applyRegionPowerLimitE710, which groups the region through
				// toSdCmdCodeAlt and tests the serial with canChangeRfr901Region, then sends the
				// channel list through indySetChannelTable.
				return applyRegionPowerLimitE710(region) != 0 ? -1 : protocol.indySetChannelTable(65, region, regionChz);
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

		// The region taken from the ISO code is not range checked here. Only applyRegionPowerLimit or
		// applyRegionPowerLimitE710 decides whether it is used.
		int region = this.protocol.countryToRegion(isoCode);

		// Dispatch, power-limit step and result codes match the int overload; the ISO code only
		// changes how the region number is obtained.
		switch (this.protocol.getMode()) {
			case 1:
				return applyRegionPowerLimit(region) != 0 ? -1 : protocol.setRegionChannels(65, region, regionChz);
			case 2:
				return applyRegionPowerLimitE710(region) != 0 ? -1 : protocol.indySetChannelTable(65, region, regionChz);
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

		// countryToRegion can return any int, so the 0 to 39 check is done after the guards here,
		// not before them as in RF_SetRegion; a bad ISO code on a disconnected sled therefore
		// gives -5 rather than -3.
		int region = this.protocol.countryToRegion(iso_code);

		switch (this.protocol.getMode()) {
			case 1:
				// The range check sits inside each mode branch, so an unknown mode returns -16
				// whatever the region. Example: an ISO code that maps to 40 gives -3 on modes 1
				// and 2.
				if (region <= 39 && region >= 0) {
					// A group the serial does not allow, or a failed power-limit write, returns -1
					// and leaves OEM setting 11 unchanged. When the limit write succeeds but the
					// region write below fails, the new limit stays in place.
					if (applyRegionPowerLimit(region) != 0) {
						return -1;
					}
					// Mode 1 stores the region as decimal text in OEM setting 11 through
					// setOemSetting2; RF_GetRegion, RF_checkRegionISO and RF_GetDefaultChannels
					// read the same setting back.
					return protocol.setOemSetting2(11, Integer.toString(region));
				}
				Logger.log(0, true, logTag, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
				return -3;
			case 2:
				if (region <= 39 && region >= 0) {
					if (applyRegionPowerLimitE710(region) != 0) {
						return -1;
					}
					// Mode 2 writes the same setting 11 through setOemSetting, after
					// applyRegionPowerLimitE710 has returned 0.
					return protocol.setOemSetting(11, Integer.toString(region));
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

		// No guard chain runs here and protocol is used at once, so this needs SD_Open to have
		// created protocol; each call reads the live setting from the module rather than a cached
		// value.
		int region = this.protocol.countryToRegion(nation);

		// An out-of-range region gives false, the same as a mismatch, so false alone does not show
		// which case occurred. Example: an ISO code mapping to 45 logs the range message and
		// returns false.
		if (region <= 39 && region >= 0) {
			switch (this.protocol.getMode()) {
				case 1:
					// Mode 1 compares with getOemSetting2(11) and mode 2 with getOemSetting(11),
					// the settings the region setters write.
					return region == this.protocol.getOemSetting2(11);
				case 2:
					return region == this.protocol.getOemSetting(11);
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

		// Only checkCondition guards this getter: Bluetooth state, busy and hot-swap are not
		// checked, and failures give null rather than a negative code.
		if (!this.checkCondition()) {
			return null;
		}

		switch (this.protocol.getMode()) {
			case 1:
				// Mode 1 returns the module's list unchanged; only mode-2 replies are trimmed
				// below.
				return this.protocol.indyGetRegOnChannels();
			case 2: {
				String[] channels = this.protocol.indyGetRegEnableChannelE710();
				// Values longer than four digits that end in "00" are cut to their first four digits
				for (int idx = 0; idx < channels.length; idx++) {
					// Example: "920400" has six characters and ends in "00", so it becomes "9204";
					// "9204" (not longer than four) and "92040" (ending in "40") are returned
					// unchanged. The array from the protocol is changed in place and then
					// returned.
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

		// As with RF_GetEnableChannels, only checkCondition guards this call, and failures are
		// reported as null.
		if (!this.checkCondition()) {
			return null;
		}

		// regionCode is the stored region from OEM setting 11, regVal its group as used by the
		// serial check, and manuInfo the sled serial from command 9.
		int regionCode;
		int regVal;
		String manuInfo;

		switch (this.protocol.getMode()) {
			case 1:
				regionCode = this.protocol.getOemSetting2(11);
				// mapRegionIndex is the mode-1 grouping that applyRegionPowerLimit also uses, so
				// the serial test here matches the one applied when the region was set.
				regVal = this.protocol.mapRegionIndex(regionCode);
				// The serial is read with processSdCmdString directly rather than through
				// SD_GetSerialNumber, so no second guard chain runs; "Error" or "Timeout error"
				// replies are not null and go through the serial check like a real serial.
				manuInfo = this.processSdCmdString((byte) 9);

				// A null serial skips the check; a serial that does not allow the group returns
				// null instead of a channel list.
				if ((manuInfo != null) && !this.canChangeRfr900Region(regVal, manuInfo)) {
					return null;
				}

				// Mode 1 builds the default list from the region code through
				// generateRegionChannels, while mode 2 asks the module for its own default table.
				return protocol.generateRegionChannels(regionCode);
			case 2:
				regionCode = this.protocol.getOemSetting(11);
				// Mode 2 groups with toSdCmdCodeAlt and checks with canChangeRfr901Region,
				// matching applyRegionPowerLimitE710.
				regVal = this.protocol.toSdCmdCodeAlt(regionCode);
				manuInfo = this.processSdCommandString((byte) 9);

				if ((manuInfo != null) && !this.canChangeRfr901Region(regVal, manuInfo)) {
					return null;
				}
				return this.protocol.indyGetRegDefaultChannelsE710();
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

		switch (this.protocol.getMode()) {
			case 1: {
				// Mode 1 reads setting 52 as text; an empty reply becomes -1 and anything else is
				// converted by SledUtil.strToInt2. Mode 2 reads register 52 directly as an int.
				String value = this.protocol.getSettingValue(52);
				return "".equals(value) ? -1 : SledUtil.strToInt2(value);
			}
			case 2:
				return this.protocol.indyGetRegSetting(52);
			default:
				// An unknown mode returns -1, which callers cannot tell apart from an empty mode-1
				// reply.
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
		// The range 0 to 1000 ms is checked before any guard, so 1001 gives -3 even with Bluetooth
		// off, while 0 and 1000 both pass on to the guard chain.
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

		switch (this.protocol.getMode()) {
			case 1:
				// Mode 1 sends the value as decimal text through setSettingValue, the text form
				// RF_GetDutyCycle reads back; applySettings writes 0 here for locating.
				return this.protocol.setSettingValue(52, Integer.toString(millisec));
			case 2:
				// Mode 2 passes null for the three optional fields, where the power, toggle and
				// dwell setters pass "0" as the last one.
				return this.protocol.indySetRegSetting(52, Integer.toString(millisec), null, null, null);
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

		switch (this.protocol.getMode()) {
			case 1: {
				// Setting 51 follows the duty-cycle pattern: mode 1 reads text and maps an empty
				// reply to -1, mode 2 reads the register as an int.
				String value = this.protocol.getSettingValue(51);
				return "".equals(value) ?
						-1 : SledUtil.strToInt2(value);
			}
			case 2:
				return this.protocol.indyGetRegSetting(51);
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

		// The accepted range is 100 to 10000 ms inclusive and is checked before the guards.
		// Example: 99 and 10001 both return -3 without touching the sled.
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

		switch (this.protocol.getMode()) {
			case 1:
				// The value goes out as decimal text to setting 51; mode 2 again leaves the
				// optional fields null.
				return this.protocol.setSettingValue(51, Integer.toString(millisec));
			case 2:
				return this.protocol.indySetRegSetting(51, Integer.toString(millisec), null, null, null);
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

		// This getter does not switch on mode: both modes read setting 50 with getSettingValue,
		// and an empty reply becomes -1.
		String value = this.protocol.getSettingValue(50);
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

		// The range 6000 to 600000 ms is checked first, so 5999 returns -3 whatever the connection
		// state.
		if ((millisec > 600000) || (millisec < 6000)) {
			Logger.log(0, true, logTag, "RFINVTimeout range = 6000 ~ 600000 milliseconds");
			return -3;
		}

		// After the range check only checkCondition and isCommandProcessing guard the write, so
		// this method does not itself produce -15, -5 or -37, and a null protocol gives -7.
		if (!this.checkCondition()) {
			return -7;
		}

		if (this.isCommandProcessing()) {
			return -4;
		}

		// Both modes use setSettingValue, the text setter whose value RF_GetINVTimeout reads back.
		return this.protocol.setSettingValue(50, Integer.toString(millisec));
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

		switch (this.protocol.getMode()) {
			case 1:
				// Register 31 is the one RF_SetRadioPowerState writes and applySettings saves and
				// overwrites during locating; the value is returned as the module reports it.
				return this.protocol.getRegSetting(31);
			case 2:
				return this.protocol.indyGetRegSetting(31);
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

		// 5 to 30 inclusive, checked before any guard.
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

		switch (this.protocol.getMode()) {
			case 1:
				// Mode 1 sends the power times 10 and mode 2 times 100. Example: 27 is sent as
				// "270" on mode 1 and "2700" on mode 2, and the trailing "0" field is the same in
				// both.
				_tmpRFPower = RFPower * 10;
				return this.protocol.setRegSetting(31, Integer.toString(_tmpRFPower), null, null, "0");
			case 2:
				_tmpRFPower = RFPower * 100;
				return this.protocol.indySetRegSetting(31, Integer.toString(_tmpRFPower), null, null, "0");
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
		Logger.log(3, true, logTag, "CheckLBTOnPossiblity");

		// Only RF_SetLBTValue calls this, from its mode-1 branch after the guard chain, so
		// protocol is non-null here. Any other mode returns -1, which does not match the value
		// RF_SetLBTValue expects.
		switch (this.protocol.getMode()) {
			case 1:
				return this.protocol.getOemSetting2(78);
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

		switch (this.protocol.getMode()) {
			case 1:
				// Both modes read OEM setting 68, mode 1 through getOemSetting2 and mode 2 through
				// getOemSetting; RF_SetLBTValue writes the same setting.
				return this.protocol.getOemSetting2(68);
			case 2:
				return this.protocol.getOemSetting(68);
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

		// Only 0, 1 and 3 are accepted; 2, negatives and larger values return -3 before Bluetooth
		// is checked.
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

		switch (this.protocol.getMode()) {
			case 1:
				result = this.checkLbtOnPossibility();

				// Mode 1 writes only when OEM setting 78 holds the exact expected value; any other
				// reply, including an error code, returns -1 and setting 68 is left unchanged.
				if (result == -2134966272) {
					Logger.log(3, true, logTag, "it can LBT-ON");
					return this.protocol.setOemSetting2(68, Integer.toString(val));
				} else {
					Logger.log(3, true, logTag, "it have to register LBT's OEM part!");
					return -1;
				}
			case 2:
				// Mode 2 writes setting 68 directly, without the setting-78 check.
				return this.protocol.setOemSetting(68, Integer.toString(val));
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

		switch (this.protocol.getMode()) {
			case 1:
				// DYN settings exist only on mode 1. Mode 2 returns -36 only after every guard has
				// passed, so a disconnected mode-2 sled still reports -5 first.
				return this.protocol.getRegSetting(69);
			case 2:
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

		// 0 or 1 only, checked before the guards.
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

		switch (this.protocol.getMode()) {
			case 1:
				// Register 69 takes the mode as decimal text, with "0" as the trailing field like
				// the other mode-1 register writes.
				return this.protocol.setRegSetting(69, Integer.toString(DYNMode), null, null, "0");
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

		switch (this.protocol.getMode()) {
			case 1:
				// Start Q is register 70 on mode 1; mode 2 returns -36 after the guards.
				return this.protocol.getRegSetting(70);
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

		switch (this.protocol.getMode()) {
			case 1:
				// qVal goes out as decimal text to register 70; this setter has no range check of
				// its own, so any int is passed on.
				return this.protocol.setRegSetting(70, Integer.toString(qVal), null, null, "0");
			case 2:
				return -36;
			default:
				return -1;
		}
	}



    /**
     * Mode 1 reads register 71; the blocked and busy checks are separate in this method but both
     * return -4.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_GetDYNModeSquence() {
        Logger.log(3, true, logTag, "RF_GetDYNModeSquence");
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
        switch (this.protocol.getMode()) {
            case 1:
                return this.protocol.getRegSetting(71);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Writes value to register 71 on mode 1 as decimal text with the trailing "0" field, with no
     * range check in this method; mode 2 returns -36.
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
        switch (this.protocol.getMode()) {
            case 1:
                return this.protocol.setRegSetting(71, Integer.toString(value), null, null, "0");
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Reads register 72 on mode 1, the register RF_SetDYNModeMinMaxMode writes; mode 2 returns
     * -36.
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
        switch (this.protocol.getMode()) {
            case 1:
                return this.protocol.getRegSetting(72);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Writes value to register 72 on mode 1 as decimal text; mode 2 returns -36 after the guards.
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
        switch (this.protocol.getMode()) {
            case 1:
                return this.protocol.setRegSetting(72, Integer.toString(value), null, null, "0");
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * A null path is the only argument check and returns -3 before Bluetooth state. The path goes
     * to updateDynProfileFile on mode 1; mode 2 returns -36 after the guards.
     */
    @Override
    @RequiresPermission(allOf = {"android.permission.BLUETOOTH", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"})
    public int RF_UpdateDYNProfile(String filePath) {
        Logger.log(3, true, logTag, "RF_UpdateDYNProfile");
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
        switch (this.protocol.getMode()) {
            case 1:
                return this.protocol.updateDynProfileFile(filePath);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Same flow as the path overload, but mode 1 runs updateDynProfileDefault with no file.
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
        switch (this.protocol.getMode()) {
            case 1:
                return this.protocol.updateDynProfileDefault();
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    /**
     * Only cmdcode 0 acts, starting startRfOemRegUpdate on mode 1. Other codes on mode 1, and
     * every code on mode 2, return -36 after the guards.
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
        switch (this.protocol.getMode()) {
            case 1:
                switch (cmdcode) {
                    case 0:
                        return this.protocol.startRfOemRegUpdate();
                    default:
                        return -36;
                }
            case 2:
                return -36;
            default:
                return -1;
        }
    }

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
        switch (this.protocol.getMode()) {
            case 1:
                // Mode 1 stores 4 in OEM setting 24 when RF_SetRFMode rewrote a request for 2, so
                // 4 is reported as 2 and callers see the codes they set. Other stored values are
                // returned unchanged.
                int regRFMode1 = this.protocol.getOemSetting2(24);
                if (regRFMode1 == 4) {
                    Logger.log(3, true, logTag, "RF_GetRFMode::change mode");
                    return 2;
                }
                return regRFMode1;
            case 2:
                int regRFMode2 = this.protocol.getOemSetting(24);
                // Mode 2 keeps module codes in setting 24 and maps them back: 13 to 0, 5 to 1, 7
                // to 2, 11 to 3 and 255 to 4. An unlisted code breaks out of the inner switch and
                // falls into default, returning -1.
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
                        break;
                }
            default:
                return -1;
        }
    }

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
        switch (this.protocol.getMode()) {
            case 1:
                // The 0 to 4 range is checked inside each mode branch after the guards, so a bad
                // RFMode on a disconnected sled returns -5, not -3.
                if (RFMode > 4 || RFMode < 0) {
                    Logger.log(0, true, logTag, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.PR_ASK_3");
                    return -3;
                }
                // The current mode is read first so an unchanged request returns 0 without a
                // write.
                int regRFMode = this.protocol.getOemSetting2(24);
                Logger.log(0, true, logTag, "### curRFMode = " + regRFMode);
                // A stored 4 is compared as 2, matching RF_GetRFMode. Example: stored 4 and a
                // request for 2 returns 0 with no write.
                if (regRFMode == 4) {
                    regRFMode = 2;
                }
                if (regRFMode == RFMode) {
                    return 0;
                }
                int regRFMode4 = this.protocol.getOemSetting2(79);
                Logger.log(0, true, logTag, "### regRFMode4 = " + regRFMode4 + " ,RFMode = " + RFMode);
                // When OEM setting 79 holds this exact value, a request for 2 is written as 4, the
                // stored form RF_GetRFMode folds back to 2. With any other setting-79 value, 2 is
                // written as is.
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
                // rfValue is the mode-2 module code; the switch below is the inverse of
                // RF_GetRFMode's mode-2 table. Example: RFMode 3 writes "11" and RFMode 0 writes
                // "13".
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
                        // Auto mode (4) is written as 255 only when the RFID version from register
                        // 22 is at least 205230904. Example: version 205230903 logs "not
                        // supported" and writes 5, the code for mode 1, and the method still
                        // returns that write's result.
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
        switch (this.protocol.getMode()) {
            case 1:
                // Register 33 holds the singulation value; the min and max getters read registers
                // 26 and 28. applySettings saves these three before locating and writes them back
                // afterwards.
                return this.protocol.getRegSetting(33);
            case 2:
                return this.protocol.indyGetRegSetting(33);
            default:
                return -1;
        }
    }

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
        switch (this.protocol.getMode()) {
            case 1:
                // Register 26 holds the minimum; applySettings restores it as the middle field of
                // its register-33 write.
                return this.protocol.getRegSetting(26);
            case 2:
                return this.protocol.indyGetRegSetting(26);
            default:
                return -1;
        }
    }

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
        switch (this.protocol.getMode()) {
            case 1:
                // Register 28 holds the maximum; applySettings restores it as the third field of
                // its register-33 write.
                return this.protocol.getRegSetting(28);
            case 2:
                return this.protocol.indyGetRegSetting(28);
            default:
                return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_SetSingulationControl(int RFSingulation, int minRFSingulation, int maxRFSingulation) {
        int maxRFSingulation2;
        Logger.log(3, true, logTag, "RF_SetSingulationControl");
        // A max of 0 is read as 15, so callers can leave the upper bound unset. Example: (5, 2, 0)
        // is checked as (5, 2, 15) and, on mode 1, sent that way.
        if (maxRFSingulation == 0) {
            maxRFSingulation2 = 15;
        } else {
            maxRFSingulation2 = maxRFSingulation;
        }
        // Rules after the substitution: 0 <= min <= value <= max <= 15, checked before any guard.
        // Example: (3, 4, 10) fails because the value is below the minimum, and (16, 0, 0) fails
        // because 16 is above 15.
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
            switch (this.protocol.getMode()) {
                case 1:
                    // Mode 1 applies the same substitution and check to the original arguments,
                    // then writes value, min and max to register 33 in one call.
                    if (maxRFSingulation == 0) {
                        maxRFSingulation = 15;
                    }
                    if (RFSingulation < minRFSingulation || RFSingulation > maxRFSingulation || RFSingulation < 0 || RFSingulation > 15 || minRFSingulation > maxRFSingulation || minRFSingulation > 15 || minRFSingulation < 0 || maxRFSingulation > 15 || maxRFSingulation < 0) {
                        Logger.log(0, true, logTag, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                    return this.protocol.setRegSetting(33, Integer.toString(RFSingulation), Integer.toString(minRFSingulation), Integer.toString(maxRFSingulation), "0");
                case 2:
                    // Mode 2 writes only the value with fixed bounds "0" and "15"; the caller's
                    // min and max are validated above but not sent.
                    if (RFSingulation > 15 || RFSingulation < 0) {
                        Logger.log(0, true, logTag, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                    return this.protocol.indySetRegSetting(33, Integer.toString(RFSingulation), "0", "15", "0");
                default:
                    return -1;
            }
        }
    }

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
        switch (this.protocol.getMode()) {
            case 1:
                // Mode 1 tries setSettingsDefault first; mode 2 starts with
                // restoreDefaultSettings. A true reply from either returns 0, and a double failure
                // or an unknown mode returns -1.
                if (this.protocol.setSettingsDefault()) {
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
        switch (this.protocol.getMode()) {
            case 1:
                // Both modes read OEM setting 11, the setting the region setters write; mode 1
                // uses getOemSetting2 and mode 2 getOemSetting.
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
        // 0 to 39 inclusive, checked before any guard, unlike RF_SetRegionISO which checks after
        // them.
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
            switch (this.protocol.getMode()) {
                case 1:
                    // applyRegionPowerLimit must return 0 for the region; otherwise the method
                    // returns -1 and nothing is written. Module type 2 uses applyRegionPowerLimitE710
                    // in the same way.
                    if (applyRegionPowerLimit(RFRegion) != 0) {
                        return -1;
                    }
                    return this.protocol.setOemSetting2(11, Integer.toString(RFRegion));
                case 2:
                    if (applyRegionPowerLimitE710(RFRegion) != 0) {
                        return -1;
                    }
                    return this.protocol.setOemSetting(11, Integer.toString(RFRegion));
                default:
                    return -1;
            }
        }
    }




    /**
     * {@inheritDoc}
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public String RF_GetAvailableRegionAtThisDevice() {
        Logger.log(3, true, logTag, "RF_GetAvailableRegionAtThisDevice");

        // Guard failures come back as decimal text, so "-5" and the other codes arrive as strings
        // and must be told apart from a region list by the caller.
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

        String serialNumber;
        switch (protocol.getMode()) {
            case 1:
                // The serial from command 9 decides the list; the first branch whose substring
                // matches wins, so the branch order decides which list a serial gets.
                serialNumber = processSdCmdString((byte) 9);
                if (serialNumber != null) {
                    // Each list uses "RFRegion:NAME=code;" entries whose codes are the ones
                    // RF_SetRegion accepts. Example: a serial containing "RFR900J1" returns only
                    // JAPAN_1=13.
                    if (serialNumber.contains("RFR900J1") || serialNumber.contains("RFR900SJ1") || serialNumber.contains("RFR971J1") || serialNumber.contains("RFR971SJ1"))
                        return "RFRegion:JAPAN_1=13;";
                    else if (serialNumber.contains("RFR900J2") || serialNumber.contains("RFR900SJ2") || serialNumber.contains("RFR971J2") || serialNumber.contains("RFR971SJ2"))
                        return "RFRegion:JAPAN_2=14;";
                    else if (serialNumber.contains("RFR900W") || serialNumber.contains("RFR900SW") || serialNumber.contains("RFR971W") || serialNumber.contains("RFR971SW"))
                        return "RFRegion:ETSI=1;" + "INDIA=9;" + "IRAN=11;" + "JORDAN=15;" + "RUSSIA=29;" + "CAMBODIA=36;" + "MYANMAR=37;";
                    else if (serialNumber.contains("RFR900C") || serialNumber.contains("RFR900SC") || serialNumber.contains("RFR971C") || serialNumber.contains("RFR971SC")) {
                        // CL serials also contain the C prefix, so the Chile test is nested inside
                        // the China branch. Example: "RFR900CL" gives CHILE=32, while "RFR900C"
                        // followed by another letter gives CHINA=7.
                        if (serialNumber.contains("RFR900CL") || serialNumber.contains("RFR900SCL"))
                            return "RFRegion:CHILE=32;";
                        else
                            return "RFRegion:CHINA=7;";
                    } else if (serialNumber.contains("RFR900DZ") || serialNumber.contains("RFR900SDZ") || serialNumber.contains("RFR971DZ") || serialNumber.contains("RFR971SDZ"))
                        return "RFRegion:ALGERIA=30;";
                    else if (serialNumber.contains("RFR900MA") || serialNumber.contains("RFR900SMA") || serialNumber.contains("RFR971MA") || serialNumber.contains("RFR971SMA"))
                        return "RFRegion:MOROCCO=17;";
                    else if (serialNumber.contains("RFR900EG") || serialNumber.contains("RFR900SEG") || serialNumber.contains("RFR971EG") || serialNumber.contains("RFR971SEG"))
                        return "RFRegion:EGYPT=31;";
                    else if (serialNumber.contains("RFR900IL") || serialNumber.contains("RFR900SIL") || serialNumber.contains("RFR971IL") || serialNumber.contains("RFR971SIL"))
                        return "RFRegion:ISRAEL=12;";
                    else if (serialNumber.contains("RFR900N") || serialNumber.contains("RFR900SN") || serialNumber.contains("RFR971N") || serialNumber.contains("RFR971SN"))
                        return "RFRegion:KOREA=0;" + "FCC=2;" + "AUSTRALIA=3;" + "BANGLADESH=4;" + "BRAZIL=5;" + "BRUNEI=6;"
                                + "HONGKONG=8;" + "INDONESIA=10;" + "MALAYSIA=16;" + "NEW_ZEALAND=18;"
                                + "PAKISTAN=19;" + "PERU=20;" + "PHILIPPINES=21;" + "SINGAPORE=22;"
                                + "SOUTH_AFRICA=23;" + "TAIWAN=24;" + "THAILAND=25;" + "URUGUAY=26;"
                                +"VENEZUELA=27;" + "VIETNAM=28;" + "GUATEMALA=33;" + "MACAO=34;" + "NICARAGUA=35;"
                                + "PARAGUAY=39";
                }
                // A null serial, or one matching no branch, leaves the switch and returns the
                // UNKNOWN entry below.
                break;
            case 2:
                // Mode 2 uses RFR901 where mode 1 uses RFR900, keeps the RFR971 tests, and adds
                // ETSI_UPPER=38 to the N list.
                serialNumber = processSdCommandString((byte) 9);
                if (serialNumber != null) {
                    // The W branch excludes serial RFR901WLAUNBA011, which then reaches the N
                    // branch further down and gets the N list; canChangeRfr901Region treats that
                    // serial the same way, allowing group 0 and refusing group 1.
                    if (serialNumber.contains("RFR901J1") || serialNumber.contains("RFR901SJ1") || serialNumber.contains("RFR971J1") || serialNumber.contains("RFR971SJ1"))
                        return "RFRegion:JAPAN_1=13;";
                    else if (serialNumber.contains("RFR901J2") || serialNumber.contains("RFR901SJ2") || serialNumber.contains("RFR971J2") || serialNumber.contains("RFR971SJ2"))
                        return "RFRegion:JAPAN_2=14;";
                    else if ((serialNumber.contains("RFR901W") || serialNumber.contains("RFR901SW") || serialNumber.contains("RFR971W") || serialNumber.contains("RFR971SW")) && !serialNumber.contains("RFR901WLAUNBA011"))
                        return "RFRegion:"
                                + "ETSI=1;"
                                + "INDIA=9;"
                                + "IRAN=11;"
                                + "JORDAN=15;"
                                + "RUSSIA=29;"
                                + "CAMBODIA=36;"
                                + "MYANMAR=37;";
                    else if (serialNumber.contains("RFR901C") || serialNumber.contains("RFR901SC") || serialNumber.contains("RFR971C") || serialNumber.contains("RFR971SC")) {
                        // Only RFR901CL and RFR901SCL are sent to Chile here; other C serials get
                        // China.
                        if (serialNumber.contains("RFR901CL") || serialNumber.contains("RFR901SCL"))
                            return "RFRegion:" + "CHILE=32;";
                        else
                            return "RFRegion:" + "CHINA=7;";
                    } else if (serialNumber.contains("RFR901DZ") || serialNumber.contains("RFR901SDZ") || serialNumber.contains("RFR971DZ") || serialNumber.contains("RFR971SDZ"))
                        return "RFRegion:" + "ALGERIA=30;";
                    else if (serialNumber.contains("RFR901MA") || serialNumber.contains("RFR901SMA") || serialNumber.contains("RFR971MA") || serialNumber.contains("RFR971SMA"))
                        return "RFRegion:" + "MOROCCO=17;";
                    else if (serialNumber.contains("RFR901EG") || serialNumber.contains("RFR901SEG") || serialNumber.contains("RFR971EG") || serialNumber.contains("RFR971SEG"))
                        return "RFRegion:" + "EGYPT=31;";
                    else if (serialNumber.contains("RFR901IL") || serialNumber.contains("RFR901SIL") || serialNumber.contains("RFR971IL") || serialNumber.contains("RFR971SIL"))
                        return "RFRegion:" + "ISRAEL=12;";
                    else if (serialNumber.contains("RFR901N") || serialNumber.contains("RFR901SN") || serialNumber.contains("RFR971N") || serialNumber.contains("RFR971SN") || serialNumber.contains("RFR901WLAUNBA011"))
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
        // Returned for an unmatched or null serial and also for an unknown mode, since the switch
        // has no default.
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

        // Not connected returns "Error" rather than "-5", while the other guard codes come back as
        // decimal text.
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

        // Mode 1 reads setting 21 with getSettingValue and mode 2 with getSetting; an unknown mode
        // returns null.
        switch (protocol.getMode()) {
            case 1:
                return protocol.getSettingValue(21);
            case 2:
                return protocol.getSetting(21);
        }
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
        switch (protocol.getMode()) {
            case 1:
                protocol.getSettingValue(17);
                // falls through
            case 2:
                result = protocol.getSetting(17);
                break;
            default:
                break;
        }

        // Null or empty text becomes -1; anything else is converted with strToInt2.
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

        // Only 0 or 1, checked before any guard.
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

        // Mode 1 writes setting 17 with setSettingValue and mode 2 with setSetting; an unknown
        // mode returns -1.
        switch (protocol.getMode()) {
            case 1:
                return protocol.setSettingValue(17, Integer.toString(RFRssi));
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

        switch (protocol.getMode()) {
            case 1: {
                // Session is setting 38: text in mode 1 with an empty reply mapped to -1, a
                // register read in mode 2.
                String strResult = protocol.getSettingValue(38);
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

        // Sessions 0 to 3, checked before any guard.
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

        switch (protocol.getMode()) {
            case 1:
                // Mode 1 sends the session as decimal text through setSettingValue; mode 2 writes
                // register 38 with null optional fields.
                return protocol.setSettingValue(38, Integer.toString(RFSession));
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

        switch (protocol.getMode()) {
            case 1:
                // Register 40; applySettings sets it to 1 for locating and puts the saved value
                // back on restore.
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

        // 0 or 1, checked before any guard.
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

        switch (protocol.getMode()) {
            case 1:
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

        switch (protocol.getMode()) {
            case 1:
                // Clearing writes "0" to register 27 with "0" in the third and fifth fields and
                // null in the second; both modes send the same arguments.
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

        // 1 to 8 criteria are accepted; null or a count outside that range returns -3 before any
        // Bluetooth check.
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

        switch (protocol.getMode()) {
            case 1:
                // The criteria go to register 37; RF_GetSelection reads them back from register
                // 30. RF_PerformInventoryForLocating calls this method with a one-entry criterion
                // built from the EPC.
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

        // Guard failures return null here instead of a code, so a null result does not say which
        // check failed.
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

        switch (protocol.getMode()) {
            case 1:
                // Mode 1 reads with getRegSelSetting2 and mode 2 with getRegSelSetting.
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

        switch (protocol.getMode()) {
            case 1:
                // The reboot is sent as a read of register 36 in both modes, and that call's int
                // result is returned unchanged.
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

        switch (protocol.getMode()) {
            case 1:
                // Register 19; applySettings sets it to 50 for locating and restores the saved
                // value afterwards.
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

        // 50 to 400 inclusive, checked before any guard; 50 is also the value applySettings writes
        // for locating.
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

        switch (protocol.getMode()) {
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


        // Register 22 is read as an int and returned as decimal text; RF_SetRFMode compares the
        // same register against its auto-mode threshold.
        switch (protocol.getMode()) {
            case 1:
                return Integer.toString(protocol.getRegSetting(22));
            case 2:
                return Integer.toString(protocol.indyGetRegSetting(22));
        }

        // An unknown mode returns "Error", the same text as the not-connected case.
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

        // The null-path check comes after the Bluetooth and connection checks, so a null path on a
        // disconnected sled gives -5, not -3.
        if (filepath == null)
            return -3;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        // The update needs charge state 1 from SD_GetChargeState; any other state, including a
        // guard code that call returns, gives -14. Battery level is not consulted here.
        if (SD_GetChargeState() != 1)
            return -14;

        switch (protocol.getMode()) {
            case 1:
                // Mode 1 hands the path to indyUpgradeFirmwareFile and mode 2 to
                // indyUpdateFirmwareE710File.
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

        // Short-circuit evaluation keeps toString from running on a null uri, which returns -3.
        if (uri == null || uri.toString() == null)
            return -3;

        if (!checkCondition())
            return -7;

        if (isCommandBlocked())
            return -4;

        if (isCommandProcessing())
            return -4;

        if (SD_GetChargeState() != 1)
            return -14;

        switch (protocol.getMode()) {
            case 1:
                // The URI is passed on as is; mode 1 uses indyUpgradeFirmwareUri and mode 2
                // indyUpdateFirmwareE710Uri.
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

        switch (protocol.getMode()) {
            case 1: {
                // Setting 25: mode 1 text with an empty reply mapped to -1, mode 2 a register
                // read.
                final String strRlt = protocol.getSettingValue(25);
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

        // Only targets 0 and 1, checked before any guard.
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

        switch (protocol.getMode()) {
            case 1:
                return protocol.setSettingValue(25, Integer.toString(
                        RFInvSessionTarget));
            case 2:
                return protocol.indySetRegSetting(25,
                        Integer.toString(RFInvSessionTarget), null, null, null);
        }
        return -1;
    }



    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_GetSelectionFlag(){
        Logger.log(3, true, logTag, "RF_GetSelectionFlag");
        if(!BT_IsEnabled()){
            return -15;
        }
        if(!isBtConnected()){
            return -5;
        }
        if(!checkCondition()){
            return -7;
        }
        if(isCommandBlocked()){
            return -4;
        }
        if(isCommandProcessing()){
            return -4;
        }
        if(checkHotswapState()){
            return -37;
        }

        switch (protocol.getMode()) {
            case 1:
                // Setting 39: mode 1 text with an empty reply mapped to -1, mode 2 a register
                // read. applySettings saves this value and writes 3 while locating.
                String temp = protocol.getSettingValue(39);
                if("".equals(temp)){
                    return -1;
                }else{
                    return SledUtil.strToInt2(temp);
                }
            case 2:
                return protocol.indyGetRegSetting(39);
            default:
                return -1;
        }
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_SetSelectionFlag(int RFSelectionFlag) {
        Logger.log(3, true, BTReader.logTag, "RF_SetSelectionFlag");
        // Flags 1 to 3 are valid; 0, 4 and other values return -3 before any guard.
        if(!(RFSelectionFlag>=1 && RFSelectionFlag<=3)){
            Logger.log(0, true, BTReader.logTag, "RFSelectionType range = SDConsts.RFSelectionFlag.ALL ~ SDConsts.RFSelectionFlag.ASSERTED");
            return -3;
        }
        if(!BT_IsEnabled()){
            return -15;
        }
        if(!isBtConnected()){
            return -5;
        }
        if(!checkCondition()){
            return -7;
        }
        if(isCommandBlocked()){
            return -4;
        }
        if(isCommandProcessing()){
            return -4;
        }
        if(checkHotswapState()){
            return -37;
        }

        switch (this.protocol.getMode()) {
            case 1:
                return this.protocol.setSettingValue(39, Integer.toString(RFSelectionFlag));
            case 2:
                return this.protocol.indySetRegSetting(39, Integer.toString(RFSelectionFlag), null, null, null);
            default:
                return -1;
        }
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC) {
        Logger.log(3, true, logTag, "RF_PerformInventory");
        // Forwards with EPC decoding off.
        return RF_PerformInventory(turboMode, enableSelection, ignorePC, false);
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC, boolean isEPCDecode) {
        Logger.log(3, true, logTag, "RF_PerformInventoryWithEPCDecoder");
        if(!BT_IsEnabled()){
            return -15;
        }

        if(!isBtConnected()){
            return -5;
        }

        if(!checkCondition()){
            return -7;
        }

        if(isCommandBlocked()){
            return -4;
        }

        if(isCommandProcessing()){
            return -4;
        }

        if(checkHotswapState()){
            return -37;
        }

        // Inventories need trigger mode 0, read through SD_GetTriggerMode; a barcode trigger mode,
        // or any error code from that call, gives -6.
        if(!isRfidMode()){
            return -6;
        }

        // epcDecodeEnabled is a field on protocol; the other inventory entry points set it to
        // false, so it holds the value of the last inventory started.
        protocol.epcDecodeEnabled = isEPCDecode;
        switch (protocol.getMode()) {
            case 1:
                // processSdCmd(1) is the battery query SD_GetBatteryStatus uses; a level of 7 or
                // below returns -12 with nothing started. Example: 7 refuses and 8 proceeds.
                if (processSdCmd((byte)1) <= 7) {
                    return -12;
                }else{
                    // inventoryTask is created on first use and reset on later runs rather than
                    // replaced.
                    if(inventoryTask==null){
                        inventoryTask = new Connection();
                    }else{
                        inventoryTask.reset();
                    }
                    // Selection is applied with code 18 before starting; a false reply returns -1
                    // and no inventory is started.
                    if(!protocol.enableSelectionForInventory(enableSelection, 18)){
                        return -1;
                    }
                    // Post-matching is turned off, then the inventory starts with the pre-RSSI,
                    // post-RSSI, phase and frequency flags all false.
                    protocol.applyPostMatch(false);
                    return protocol.indyInventoryFlags(turboMode, ignorePC, false, false, false, false);
                }
            case 2:
                if (processSdCommand((byte)1) <= 7) {
                    return -12;
                }else{
                    if(inventoryTask==null){
                        inventoryTask = new Connection();
                    }else{
                        inventoryTask.reset();
                    }
                    if(!protocol.enableSelection(enableSelection, 18)){
                        return -1;
                    }
                    // Mode 2 also turns fast mode off with enableFast(false); a false reply
                    // returns -1.
                    if(!protocol.enableFast(false)){
                        return -1;
                    }
                    return protocol.indyInventory(turboMode, ignorePC, false, false, false, false);
                }
        }
        return -1;
    }

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_PerformInventoryWithRssiLimitation(boolean turboMode, boolean enableSelection, boolean ignorePC, int rssiLimitation) {
		Logger.log(3, true, logTag, "RF_PerformInventoryWithRssiLimitation");
		if(!BT_IsEnabled()){
			return -15;
		}

		if(!isBtConnected()){
			return -5;
		}

		if(!checkCondition()){
			return -7;
		}

		if(isCommandBlocked()){
			return -4;
		}

		if(isCommandProcessing()){
			return -4;
		}

		if(checkHotswapState()){
			return -37;
		}

		if(!isRfidMode()){
			return -6;
		}

		// EPC decoding is set off for this inventory.
		protocol.epcDecodeEnabled = false;
		switch (protocol.getMode()) {
			case 1:
				if (processSdCmd((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new Connection();
					}else{
						inventoryTask.reset();
					}
					if(!protocol.enableSelectionForInventory(enableSelection, 18)){
						return -1;
					}
					// Mode 1 hands rssiLimitation to indyInventoryRssi; unlike the plain inventory
					// it does not call applyPostMatch first.
					int err = protocol.indyInventoryRssi(turboMode, ignorePC, rssiLimitation);
					return err;
				}
			case 2:
				if (processSdCommand((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new Connection();
					}else{
						inventoryTask.reset();
					}
					if(!protocol.enableSelection(enableSelection, 18)){
						return -1;
					}
					// Mode 2 starts with inventory rather than indyInventory and does not call
					// enableFast.
					int err = protocol.inventory(turboMode, ignorePC, rssiLimitation);
					return err;
				}
		}
		return -1;
	}

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventoryWithPhaseFreq(boolean turboMode, boolean enableSelection, boolean ignorePC){
        Logger.log(3, true, BTReader.logTag, "RF_PerformInventoryWithPhaseFreq");
        if(!BT_IsEnabled()){
            return -15;
        }

        if(!isBtConnected()){
            return -5;
        }

        if(!checkCondition()){
            return -7;
        }

        if(isCommandBlocked()){
            return -4;
        }

        if(isCommandProcessing()){
            return -4;
        }

        if(checkHotswapState()){
            return -37;
        }

        if(!isRfidMode()){
            return -6;
        }

        protocol.epcDecodeEnabled = false;
        switch (protocol.getMode()) {
            case 1:
                if (processSdCmd((byte)1) <= 7) {
                    return -12;
                }else{
                    if(inventoryTask==null){
                        inventoryTask = new Connection();
                    }else{
                        inventoryTask.reset();
                    }
                    if(!protocol.enableSelectionForInventory(enableSelection, 18)){
                        return -1;
                    }
                    protocol.applyPostMatch(false);
                    // Phase and frequency are requested after each read, with both RSSI flags off.
                    boolean isPostRssi = false;
                    boolean isPreRssi = false;
                    boolean isPostPhase = true;
                    boolean isPostFrequency = true;
                    int err = protocol.indyInventoryFlags(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
                    return err;
                }
            case 2:
                if (processSdCommand((byte)1) <= 7) {
                    return -12;
                }else{
                    if(inventoryTask==null){
                        inventoryTask = new Connection();
                    }else{
                        inventoryTask.reset();
                    }
                    if(!protocol.enableSelection(enableSelection, 18)){
						return -1;
					}
                    if(!protocol.enableFast(false)){
						return -1;
					}
                    // Mode 2 uses the same four flags with indyInventory, after fast mode is
                    // turned off.
                    boolean isPostRssi = false;
                    boolean isPreRssi = false;
                    boolean isPostPhase = true;
                    boolean isPostFrequency = true;
                    int err = protocol.indyInventory(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
                    return err;
                }
        }
        return -1;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventoryWithLocating(boolean turboMode, boolean enableSelection, boolean ignorePC){
        Logger.log(3, true, BTReader.logTag, "RF_PerformInventoryWithLocating");
		if(!BT_IsEnabled()){
			return -15;
		}

		if(!isBtConnected()){
			return -5;
		}

		if(!checkCondition()){
			return -7;
		}

		if(isCommandBlocked()){
			return -4;
		}

		if(isCommandProcessing()){
			return -4;
		}

		if(checkHotswapState()){
			return -37;
		}

		if(!isRfidMode()){
			return -6;
		}

		protocol.epcDecodeEnabled = false;
		switch (protocol.getMode()) {
			case 1:
				if (processSdCmd((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new Connection();
					}else{
						inventoryTask.reset();
					}
					if(!protocol.enableSelectionForInventory(enableSelection, 18)){
						return -1;
					}
					protocol.applyPostMatch(false);
                    // Locating asks only for post-inventory RSSI; phase and frequency are off.
                    boolean isPostRssi = true;
                    boolean isPreRssi = false;
                    boolean isPostPhase = false;
                    boolean isPostFrequency = false;
					return protocol.indyInventoryFlags(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
				}
			case 2:
				if (processSdCommand((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new Connection();
					}else{
						inventoryTask.reset();
					}
					if(!protocol.enableSelection(enableSelection, 18)){
						return -1;
					}
                    if(!protocol.enableFast(false)){
						return -1;
					}
                    boolean isPostRssi = true;
                    boolean isPreRssi = false;
                    boolean isPostPhase = false;
                    boolean isPostFrequency = false;
					return protocol.indyInventory(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
				}
		}
		return -1;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventoryForLocating(String epc) {
        Logger.log(3, true, BTReader.logTag, "RF_PerformInventoryForLocating");
        // The EPC must be non-empty, of even length and at most 64 characters; this check runs
        // before any guard. Example: "E2801160" passes and "E28" returns -3.
        if(epc == null || epc.length() == 0 || (epc.length() % 2 != 0) || epc.length() > 64){
            return -3;
        }

        if(!BT_IsEnabled()){
            return -15;
        }

        if(!isBtConnected()){
            return -5;
        }

        if(!checkCondition()){
            return -7;
        }

        if(isCommandBlocked()){
            return -4;
        }

        if(isCommandProcessing()){
            return -4;
        }

        if(checkHotswapState()){
            return -37;
        }

        if(!isRfidMode()){
            return -6;
        }

        protocol.epcDecodeEnabled = false;
        switch (protocol.getMode()) {
            case 1:
                if (processSdCmd((byte)1) <= 7) {
                    return -12;
                }else{
                    // Mode 1 first saves the current singulation, duty cycle, dwell time, radio
                    // power, toggle and selection flag and writes fixed locating values; a
                    // non-zero result returns -1.
                    int err = this.applySettings(true);
                    if(err != 0) {
                        Logger.log(0, true, BTReader.logTag, "Error reason 1 = " + err);
                        return -1;
                    }else{
                        SelectionCriterias criteria = new SelectionCriterias();
                        // The criterion covers the whole EPC: its length in bits is four per
                        // character. Example: a 24-character EPC gives 96.
                        err = criteria.makeCriteria(1, epc, 4, epc.length() * 4, 0);
                        if(err != 0) {
                            Logger.log(0, true, BTReader.logTag, "Error reason 2 = " + err);
                            // After applySettings(true), each failure path calls
                            // applySettings(false), so the saved settings are written back before
                            // -1 is returned.
                            this.applySettings(false);
                            return -1;
                        }else{
                            // RF_SetSelection runs its own guard chain and sends the criterion to
                            // register 37.
                            err = this.RF_SetSelection(criteria);
                            if(err != 0) {
                                Logger.log(0, true, BTReader.logTag, "Error reason 3 = " + err);
                                this.applySettings(false);
                                return -1;
                            }else{
                                // Selection is switched on with code 18, the code the other
                                // inventories use.
                                if(!protocol.enableSelectionForInventory(true, 18)){
                                    this.applySettings(false);
                                    return -1;
                                }
                                protocol.applyPostMatch(false);
                                // Locating runs without turbo, with ignorePC set and only
                                // pre-inventory RSSI requested.
                                boolean turboMode = false;
                                boolean ignorePC = true;
                                boolean isPreRssi = true;
                                boolean isPostRssi = false;
                                boolean isPostPhase = false;
                                boolean isPostFrequency = false;
                                err = protocol.indyInventoryFlags(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
                                // On success the locating settings stay applied; RF_StopInventory
                                // writes the saved ones back when inventoryTask.needsRestore()
                                // reports true.
                                return err;
                            }
                        }
                    }
                }
            // Mode 2 does not call applySettings, so nothing is saved or restored on this path;
            // only the selection and fast-mode calls run before the inventory.
            case 2:
                if (processSdCommand((byte)1) <= 7) {
                    return -12;
                }else{
                    int err = 0;
                    SelectionCriterias criteria = new SelectionCriterias();
                    err = criteria.makeCriteria(1, epc, 4, epc.length() * 4, 0);
                    if(err != 0) {
                        Logger.log(0, true, BTReader.logTag, "Error reason 2 = " + err);
                        return -1;
                    }else{
                        err = this.RF_SetSelection(criteria);
                        if(err != 0) {
                            Logger.log(0, true, BTReader.logTag, "Error reason 3 = " + err);
                            return -1;
                        }else{
                            if(!protocol.enableSelection(true, 18)){
                                return -1;
                            }
                            if(!protocol.enableFast(false)){
								return -1;
							}
                            boolean turboMode = false;
                            boolean ignorePC = true;
                            boolean isPreRssi = true;
                            boolean isPostRssi = false;
                            boolean isPostPhase = false;
                            boolean isPostFrequency = false;
                            err = protocol.indyInventory(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
                            return err;
                        }
                    }
                }
        }
        return -1;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_StopInventory() {
        Logger.log(3, true, BTReader.logTag, "RF_StopInventory");
        // Precondition failures all return -1 rather than the separate guard codes. Busy and
        // blocked states are not checked, so a stop can be sent while an inventory is running.
        if(!BT_IsEnabled() || !isReaderAvailable() || !isBtObjectAvailable() || !isBtConnected()){
            return -1;
        }

        int err = -1;
        switch (protocol.getMode()) {
            case 1:
                // Mode 1 stops with indyStop2.
                err = protocol.indyStop2();
                // Locating settings are restored only after a successful mode-1 stop; a failed
                // stop leaves them applied.
                if ((err == 0) && (inventoryTask != null)){
                    if (inventoryTask.needsRestore()){
                        applySettings(false);
                    }
                }
                break;
            case 2:
                // Mode 2 only stops; its locating path saved nothing, so nothing is restored.
                err = protocol.indyStop();
                break;
            default:
                err = -1;
        }
        return err;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_BlockWrite(int RFMemType, int offset, String data, String accessPassword){
        Logger.log(3, true, BTReader.logTag, "RF_BlockWrite");
		// Memory type 0 to 3 and an 8-character access password are checked before Bluetooth
		// state; either failure returns -3.
		if(checkMemType(RFMemType)==-3){
			return -3;
		}
		
		if(checkAccessPassword(accessPassword)==-3){
			return -3;
		}
		if(!BT_IsEnabled()){
			return -15;
		}

		if(!isBtConnected()){
			return -5;
		}

		if(!checkCondition()){
			return -7;
		}

		if(isCommandBlocked()){
			return -4;
		}

		if(isCommandProcessing()){
			return -4;
		}

		if(checkHotswapState()){
			return -37;
		}

		switch (protocol.getMode()) {
		case 1:
			// Mode 1 uses the Cmd variant and mode 2 the plain one; offset and data are passed
			// unchanged.
			return protocol.indyBlockWriteCmd(RFMemType, offset, data, accessPassword);
		case 2:
			return protocol.indyBlockWrite(RFMemType, offset, data, accessPassword);
		default:
			return -1;
		}
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_BlockPermalock(int blockPtr, int blockRange, int action, String accessPassword){
        Logger.log(3, true, BTReader.logTag, "RF_BlockPermalock");
		// Only the password is checked here; blockPtr, blockRange and action go to the protocol as
		// given.
		if(checkAccessPassword(accessPassword)==-3){
			return -3;
		}
		if(!BT_IsEnabled()){
			return -15;
		}

		if(!isBtConnected()){
			return -5;
		}

		if(!checkCondition()){
			return -7;
		}

		if(isCommandBlocked()){
			return -4;
		}

		if(isCommandProcessing()){
			return -4;
		}

		if(checkHotswapState()){
			return -37;
		}

		switch (protocol.getMode()) {
		case 1:
			// The memory argument is fixed at 3 in both modes.
			return protocol.indyBlockPermaLockCmd(3, blockPtr, blockRange, action, accessPassword);
		case 2:
			return protocol.indyBlockPermaLock(3, blockPtr, blockRange, action, accessPassword);
		default:
			return -1;
		}
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_BlockErase(final int RFMemType, final int offset, final int count, final String accessPassword) {
        Logger.log(3, true, BTReader.logTag, "RF_BlockErase");

        if(this.checkMemType(RFMemType) == -3) {
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        // Mode 1 uses indyBlockEraseCmd and mode 2 indyBlockErase with the same four values.
        switch(this.protocol.getMode()) {
            case 1: {
                return this.protocol.indyBlockEraseCmd(RFMemType, offset, count, accessPassword);
            }
            case 2: {
                return this.protocol.indyBlockErase(RFMemType, offset, count, accessPassword);
            }
            default: {
                return -1;
            }
        }
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_KILL(final String killPassword, final String accessPassword, final boolean enableSelection) {
        Logger.log(3, true, BTReader.logTag, "RF_KILL");

        // Kill and access passwords must both be 8 characters; either check failing returns -3
        // before Bluetooth is checked.
        if(this.checkKillPassword(killPassword) == -3) {
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        switch(this.protocol.getMode()) {
            case 1: {
                // Selection code 10 is applied first, mode 1 through enableSelection2 and mode 2
                // through enableSelection; a false reply logs and returns -1 without sending the
                // kill.
                if(!this.protocol.enableSelection2(enableSelection, 10)) {
                    Logger.log(0, true, BTReader.logTag, "Please, Set selection");
                    return -1;
                }
                return this.protocol.kill(killPassword, accessPassword);
            }
            case 2: {
                if(!this.protocol.enableSelection(enableSelection, 10)) {
                    Logger.log(0, true, BTReader.logTag, "Please, Set selection");
                    return -1;
                }
                return this.protocol.indyKill(killPassword, accessPassword);
            }
            default: {
                return -1;
            }
        }

    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_LOCK(final String lockMask, final String action, final String accessPassword, final boolean enableSelection) {
        Logger.log(3, true, BTReader.logTag, "RF_LOCK");

        // lockMask and action are both 4-character strings; null or another length returns -3.
        if(lockMask == null || lockMask.length() != 4) {
            Logger.log(0, true, BTReader.logTag, "Mask error. Correct length = SDConsts.LOCK_MASK_LENGTH");
            return -3;
        }
        if(action == null || action.length() != 4) {
            Logger.log(0, true, BTReader.logTag, "Action error. Correct length = SDConsts.LOCK_ACTION_LENGTH");
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        // enableSelection with code 12 runs for both modes before the switch, and a false reply
        // returns -1 with nothing sent.
        if(this.protocol.enableSelection(enableSelection, 12)) {
            switch(this.protocol.getMode()) {
                case 1: {
                    if(this.protocol.enableSelection2(enableSelection, 12)) {
                        // Mode 1 sends mask and action text unchanged to indyLockCmd.
                        return this.protocol.indyLockCmd(lockMask, action, accessPassword);
                    }
                    break;
                }
                case 2: {
                    // Mode 2 turns the text into two indexes. The mask picks a field: 0300 is 0,
                    // 00C0 is 1, 0030 is 2, 000C is 3 and 0003 is 4. The action must use bits of
                    // that same mask: none is 0, the upper bit is 1, the lower bit is 2 and both
                    // are 3.
                    int maskEnum = 0;
                    int actionEnum = 0;
                    if(this.protocol.enableSelection(enableSelection, 12)) {
                        // Example: mask "0030" with action "0020" gives maskEnum 2 and actionEnum
                        // 1; mask "0030" with action "0200" returns -3.
                        if(lockMask.equals("0300")) {
                            maskEnum = 0;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0200")) {
                                actionEnum = 1;
                            }else if(action.equals("0100")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("0300")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return  -3;
	                            }
                            }

                        }else if(lockMask.equals("00C0")) {
                            maskEnum = 1;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0080")) {
                                actionEnum = 1;
                            }else if(action.equals("0040")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("00C0")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return  -3;
	                            }
                            }

                        }else if (lockMask.equals("0030")) {
                            maskEnum = 2;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0020")) {
                                actionEnum = 1;
                            }else if(action.equals("0010")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("0030")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return -3;
	                            }
                            }

                        }else if(lockMask.equals("000C")) {
                            maskEnum = 3;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0008")) {
                                actionEnum = 1;
                            }else if(action.equals("0004")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("000C")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return  -3;
	                            }
                            }

                        }else if(lockMask.equals("0003")) {
                            maskEnum = 4;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0002")) {
                                actionEnum = 1;
                            }else if(action.equals("0001")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("0003")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return  -3;
	                            }
                            }

                        }else{
	                        // A mask outside the five listed values returns -3.
	                        Logger.log(0, true, BTReader.logTag, "Lock mask Error");
	                        return  -3;
                        }
                        //success mask & action
                        Logger.log(0, true, BTReader.logTag, "maskEnum = " + maskEnum + " ,actionEnum = " + actionEnum);
                        // Both indexes are narrowed to single bytes for indyLock.
                        return this.protocol.indyLock((byte)maskEnum, (byte)actionEnum, accessPassword);
                    }
                    return -1;
                }
            }
        }else {
            return -1;
        }
        // Reached when mode 1's enableSelection2 call fails or the mode is unknown.
        return -1;

    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventoryCustom(final int RFMemType, int startlocation, int length, String accessPassword, final boolean enableSelection) {
        Logger.log(3, true, BTReader.logTag, "RF_PerformInventoryCustom");
        // Memory type and access password are checked first; startlocation and length are passed
        // through.
        if(this.checkMemType(RFMemType) == -3) {
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        // EPC decoding is off for custom reads.
        protocol.epcDecodeEnabled = false;
        switch (this.protocol.getMode()){
			case 1:
				// Same battery gate as the other inventories: a level of 7 or less returns -12.
				if(this.processSdCmd((byte)1) <= 7) {
					return -12;
				}
				if(this.inventoryTask == null) {
					this.inventoryTask = new Connection();
				}else{
					this.inventoryTask.reset();
				}
				// Mode 1 applies selection with code 47 through enableCustomSelection, turns
				// post-matching off and starts indyInventoryCustomRead with the memory window; a
				// refused selection logs and returns -1.
				if(this.protocol.enableCustomSelection(enableSelection, 47)){
					this.protocol.applyPostMatch(false);
					return this.protocol.indyInventoryCustomRead(RFMemType, startlocation, length, accessPassword);
				}
				Logger.log(0, true, BTReader.logTag, "Please, Set selection");
				return -1;
			case 2:
				if (processSdCommand((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new Connection();
					}else{
						inventoryTask.reset();
					}
					 // Mode 2 uses enableSelection(47) and then enableCustom with the same window
					 // before inventoryCustomRead; either refusal returns -1.
					 if(protocol.enableSelection(enableSelection,47)){
						if(protocol.enableCustom(RFMemType,startlocation,length,accessPassword)){
							return protocol.inventoryCustomRead(RFMemType,startlocation,length,accessPassword);
		                }else{
		                	return -1;
		                }
	                }else {
	                    Logger.log(0, true, BTReader.logTag, "Please, Set selection");
	                    return -1;
	                }
				}
		}
        return -1;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_READ(final int RFMemType, int startlocation, int length, String accessPassword, final boolean enableSelection) {
        Logger.log(3, true, BTReader.logTag, "RF_READ");

        if(this.checkMemType(RFMemType) == -3) {
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        // Selection code 13 precedes the read; mode 1 uses enableSelection2 and indyReadCmd, mode
        // 2 enableSelection and indyRead.
        switch(this.protocol.getMode()) {
            case 1: {
                if(!this.protocol.enableSelection2(enableSelection, 13)) {
					return -1;
                }
                return this.protocol.indyReadCmd(RFMemType, startlocation, length, accessPassword);
            }
            case 2: {
                if(!this.protocol.enableSelection(enableSelection, 13)) {
					return -1;
                }
                
                return this.protocol.indyRead(RFMemType, startlocation, length, accessPassword);
            }
            default: {
                return -1;
            }
        }

    }




    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_WRITE(int RFMemType, int startlocation, String data, String accessPassword, boolean enableSelection) {
        Logger.log(3, true, logTag, "RF_WRITE");
        if (checkMemType(RFMemType) == -3)
            return -3;
        if (checkAccessPassword(accessPassword) == -3)
            return -3;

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

        // Code 14 is both the selection code and the last argument of the write in both modes.
        switch (protocol.getMode()) {
        case 1:
            if (!protocol.enableSelection2(enableSelection, 14))
                return -1;
            return protocol.indyWriteCmd(RFMemType, startlocation, data, accessPassword, 14);
        case 2:
            if (!protocol.enableSelection(enableSelection, 14))
                return -1;
            return protocol.indyWrite(RFMemType, startlocation, data, accessPassword, 14);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_WriteAccessPassword(String data, String accessPassword, boolean enableSelection) {
        Logger.log(3, true, logTag, "RF_WriteAccessPassword");
        if (checkAccessPassword(accessPassword) == -3)
            return -3;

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

        switch (protocol.getMode()) {
        case 1:
            if (!protocol.enableSelection2(enableSelection, 15))
                return -1;
            // Reserved memory (type 0) from word 2 holds the access password, after the two
            // kill-password words; code 15 is used for selection and for the write.
            return protocol.indyWriteCmd(0, 2, data, accessPassword, 15);
        case 2:
            if (!protocol.enableSelection(enableSelection, 15))
                return -1;
            return protocol.indyWrite(0, 2, data, accessPassword, 15);
        default:
            return -1;
        }
    }

    /**
     * The caller gives no address. Memory type and location are fixed: the kill password is
     * reserved-memory words 0..1.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_WriteKillPassword(String data, String accessPassword, boolean enableSelection) {
        Logger.log(3, true, logTag, "RF_WriteKillPassword");
        if (checkAccessPassword(accessPassword) == -3)
            return -3;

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

        switch (protocol.getMode()) {
        case 1:
            // Code 16 is used for selection and for the write in both modes.
            if (!protocol.enableSelection2(enableSelection, 16))
                return -1;
            return protocol.indyWriteCmd(0, 0, data, accessPassword, 16);
        case 2:
            if (!protocol.enableSelection(enableSelection, 16))
                return -1;
            return protocol.indyWrite(0, 0, data, accessPassword, 16);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_WriteTagID(int startlocation, String data, String accessPassword, boolean enableSelection) {
        Logger.log(3, true, logTag, "RF_WriteTagID");
        if (checkAccessPassword(accessPassword) == -3)
            return -3;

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

        // Tag ID writes go to memory type 1 from the caller's word offset with code 20; the caller
        // cannot choose another memory type here.
        switch (protocol.getMode()) {
        case 1:
            if (!protocol.enableSelection2(enableSelection, 20))
                return -1;
            return protocol.indyWriteCmd(1, startlocation, data, accessPassword, 20);
        case 2:
            if (!protocol.enableSelection(enableSelection, 20))
                return -1;
            return protocol.indyWrite(1, startlocation, data, accessPassword, 20);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_KeyInsertion(int tam, String keyData) {
        Logger.log(3, true, logTag, "RF_NXP_DNA_KeyInsertion");
        // tam must be 1 or 2 and keyData exactly 32 characters; both checks run before the guards.
        if (checkTamType(tam) == -3)
            return -3;
        if (checkKeyData(keyData) == -3)
            return -3;

        // These NXP methods check condition and busy before Bluetooth and connection, so with no
        // protocol the result is -7 rather than -15; they do not run the blocked or hot-swap
        // checks.
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getMode()) {
        case 1:
            // Selection is always switched off here, whatever the caller wants. Model 1 uses
            // enableSelection2, as the write methods do.
            if (!protocol.enableSelection2(false, 14))
                return -1;
            return protocol.keyInsertion(tam, keyData);
        case 2:
            // Mode 2 does not support these NXP commands and returns -36.
            return -36;
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_KeyVerification(int tam) {
        Logger.log(3, true, logTag, "RF_NXP_DNA_KeyVerification");
        // Only tam is checked; it must be 1 or 2.
        if (checkTamType(tam) == -3)
            return -3;

        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getMode()) {
        case 1:
            // Verification passes 13 to enableSelection2, while insertion and activation pass 14.
            if (!protocol.enableSelection2(false, 13))
                return -1;
            return protocol.keyVerification(tam);
        case 2:
            return -36;
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_KeyActivation(int tam) {
        Logger.log(3, true, logTag, "RF_NXP_DNA_KeyActivation");
        if (checkTamType(tam) == -3)
            return -3;

        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getMode()) {
        case 1:
            if (!protocol.enableSelection2(false, 14))
                return -1;
            return protocol.keyActivation(tam);
        case 2:
            return -36;
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_Authenticate_TAM1() {
        Logger.log(3, true, logTag, "RF_NXP_DNA_Authenticate_TAM1");
        // There are no arguments, so the guards run first; selection code 48 is used.
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getMode()) {
        case 1:
            if (!protocol.enableSelection2(false, 48))
                return -1;
            return protocol.authenticateTam1();
        case 2:
            return -36;
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_Authenticate_TAM2(int RFNDMemType, int blockPtr, int blockLen) {
        Logger.log(3, true, logTag, "RF_NXP_DNA_Authenticate_TAM2");
        // Memory type must be 1 to 3, and the pointer and length each 0 or 1; each helper logs its
        // range and returns -3.
        if (checkNdMemType(RFNDMemType) == -3)
            return -3;
        if (checkPtrPos(blockPtr) == -3)
            return -3;
        if (checkPtrLen(blockLen) == -3)
            return -3;

        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getMode()) {
        case 1:
            // Selection code 49 is used for TAM2, then the three values go to authenticateTam2.
            if (!protocol.enableSelection2(false, 49))
                return -1;
            return protocol.authenticateTam2(RFNDMemType, blockPtr, blockLen);
        case 2:
            return -36;
        default:
            return -1;
        }
    }

    @Override
    public boolean SD_Open() {
        Logger.log(3, true, logTag, "SD_Open");
        // Opens with the id "default".
        return SD_Open("default");
    }

    @Override
    public boolean SD_Open(String clientId) {
        Logger.log(3, true, BTReader.logTag, "SD_Open with Id");
        // clientIdHash is replaced with the hash of the client id on every open, even when the open then
        // fails.
        clientIdHash = ClientHasher.hash(clientId);
        cachedVersion = null;
        // protocol is created on the first open and re-inited with the current context and handler
        // on later ones; when either is null, protocol is left as it was.
        if (context != null && handler != null) {
            if (protocol == null) {
                protocol = new BTProtocol(context, handler);
            } else {
                protocol.reInit(context, handler);
            }
        }

        // The open result is protocol.enable(); a missing protocol returns false.
        if (protocol != null)
            return protocol.enable();
        else
            return false;
    }

    @Override
    @RequiresPermission(allOf = { "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN" })
    public boolean SD_Close() {
        Logger.log(3, true, logTag, "SD_Close");
        // cachedVersion is cleared even when the close fails, so the next version check re-reads
        // the sled.
        cachedVersion = null;

        // Closing needs an initialised reader and a protocol; otherwise false is returned.
        if (isReaderAvailable() && isBtObjectAvailable()) {
            // BT_Disconnect runs first so the link is dropped while protocol still exists; its
            // result is not checked.
            BT_Disconnect();
            protocol.close();
            if (handler != null) {
                handler = null;
            }
            // With protocol and handler both null, device calls report Bluetooth off and SD_Open
            // returns false until getReader supplies a handler.
            protocol = null;
            return true;
        }
        return false;
    }

    @Override
    public int SD_GetModel() {
        // No guard runs; this reads protocol.getMode() directly, so protocol must exist.
        return protocol.getMode();
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public String SD_GetVersion() {
        Logger.log(3, true, logTag, "SD_GetVersion");
        if (!BT_IsEnabled())
            return Integer.toString(-15);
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

        // Command 0 reads the sled version; the helpers turn "-1" into "Error" and "-32" into
        // "Timeout error". isVersionAtLeast parses this text for its feature checks.
        switch (protocol.getMode()) {
        case 1:
            return processSdCmdString((byte) 0);
        case 2:
            return processSdCommandString((byte) 0);
        default:
            return "Error";
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public String SD_GetBootLoaderVersion() {
        Logger.log(3, true, logTag, "SD_GetBootLoaderVersion");
        if (!BT_IsEnabled())
            return Integer.toString(-15);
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

        switch (protocol.getMode()) {
        case 1:
            // Mode 1 needs sled build 20160608 or later; older builds get "Not Supported API" and
            // no command is sent. Mode 2 has no version check.
            if (isVersionAtLeast(20160608))
                return processSdCmdString((byte) 24);
            else
                return "Not Supported API";
        case 2:
            return processSdCommandString((byte) 24);
        default:
            return "Error";
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetBatteryStatus() {
        Logger.log(3, true, logTag, "SD_GetBatteryStatus");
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

        switch (protocol.getMode()) {
        case 1:
            // Command 1 gives the battery level; inventories refuse to start at 7 or less, and
            // plain SLED firmware updates need at least 30 unless charging.
            return processSdCmd((byte) 1);
        case 2:
            return processSdCommand((byte) 1);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetTriggerMode() {
        Logger.log(3, true, logTag, "SD_GetTriggerMode");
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

        switch (protocol.getMode()) {
        case 1:
            // Command 7 gives the trigger mode: isRfidMode treats 0 as RFID, and SB_StartScan and
            // BC_SetTriggerState need 1 when the mode key is enabled.
            return processSdCmd((byte) 7);
        case 2:
            return processSdCommand((byte) 7);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetTriggerMode(int SDTriggerMode) {
        Logger.log(3, true, logTag, "SD_SetTriggerMode");
        // Only 0 and 1 pass; the range test wraps the whole body, so -3 comes before any guard.
        if(SDTriggerMode >= 0 && SDTriggerMode <= 1) {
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

            if(SDTriggerMode == 0) // RFID only: release the barcode trigger
                protocol.barcodeReleased(true);

            switch (protocol.getMode()) {
                case 1:
                    // The mode goes through SledUtil.intToHexByte as the single value byte; both
                    // modes use the same command byte.
                    return processSdCmdPair((byte) -112, SledUtil.intToHexByte(SDTriggerMode));
                case 2:
                    return processSdCommandPair((byte) -112, SledUtil.intToHexByte(SDTriggerMode));
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetBuzzerLevel(int SDBuzzerLevel) {
        Logger.log(3, true, logTag, "SD_SetBuzzerLevel int");
        // Levels 0 to 2, checked before the guards; the level is sent through intToHexByte.
        if(SDBuzzerLevel <= 2 && SDBuzzerLevel >= 0) {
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

            switch (protocol.getMode()) {
                case 1:
                    return processSdCmdPair((byte) -123, SledUtil.intToHexByte(SDBuzzerLevel));
                case 2:
                    return processSdCommandPair((byte) -123, SledUtil.intToHexByte(SDBuzzerLevel));
                default:
                    return -1;
            }
        } else {
            Logger.log(0, true, logTag, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetBuzzerLevel() {
        Logger.log(3, true, logTag, "SD_GetBuzzerLevel");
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

        switch (protocol.getMode()) {
        case 1:
            // Command 17 reads back the level SD_SetBuzzerLevel sets.
            return processSdCmd((byte) 17);
        case 2:
            return processSdCommand((byte) 17);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetAutoSleepTimeout(int SDSleepTimeout) {
        Logger.log(3, true, logTag, "SD_SetAutoSleepTimeout int");
        // Timeout codes 0 to 6, checked before the guards.
        if(SDSleepTimeout <= 6 && SDSleepTimeout >= 0) {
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

            switch (protocol.getMode()) {
                case 1:
                    return processSdCmdPair((byte) -122, SledUtil.intToHexByte(SDSleepTimeout));
                case 2:
                    return processSdCommandPair((byte) -122, SledUtil.intToHexByte(SDSleepTimeout));
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetAutoSleepTimeout() {
        Logger.log(3, true, logTag, "SD_GetAutoSleepTimeout");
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

        switch (protocol.getMode()) {
        case 1:
            // Command 18 reads the timeout code.
            return processSdCmd((byte) 18);
        case 2:
            return processSdCommand((byte) 18);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetTagBuzzerSound() {
        // No argument and no log call; the guard chain runs and command 29 is sent with no value.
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

        switch (protocol.getMode()) {
        case 1:
            return processSdCmd((byte) 29);
        case 2:
            return processSdCommand((byte) 29);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetTagBuzzerEnable(int SDTagBuzzerState) {
        Logger.log(3, true, logTag, "SD_SetTagBuzzerEnable");
        if(SDTagBuzzerState >= 0 && SDTagBuzzerState <= 1) {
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

            switch (protocol.getMode()) {
                case 1:
                    // The state is cast straight to a byte here, where the trigger and
                    // buzzer-level setters use intToHexByte.
                    return processSdCmdPair((byte) -106, (byte) SDTagBuzzerState);
                case 2:
                    return processSdCommandPair((byte) -106, (byte) SDTagBuzzerState);
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetTagBuzzerState() {
        Logger.log(3, true, logTag, "SD_GetTagBuzzerState");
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

        switch (protocol.getMode()) {
        case 1:
            // Command 28.
            return processSdCmd((byte) 28);
        case 2:
            return processSdCommand((byte) 28);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetBuzzerEnable(int SDBuzzerMute) {
        Logger.log(3, true, logTag, "SD_SetBuzzerEnable");
        // 0 or 1, checked before the guards.
        if(SDBuzzerMute >= 0 && SDBuzzerMute <= 1) {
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

            switch (protocol.getMode()) {
                case 1:
                    return processSdCmdPair((byte) -119, (byte) SDBuzzerMute);
                case 2:
                    return processSdCommandPair((byte) -119, (byte) SDBuzzerMute);
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetBuzzerState() {
        Logger.log(3, true, logTag, "SD_GetBuzzerState");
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

        switch (protocol.getMode()) {
        case 1:
            // Command 19.
            return processSdCmd((byte) 19);
        case 2:
            return processSdCommand((byte) 19);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetLEDEnable(int SDLEDState) {
        Logger.log(3, true, logTag, "SD_SetLEDEnable");
        // 0 or 1, checked first; the state is cast straight to a byte.
        if(SDLEDState >= 0 && SDLEDState <= 1) {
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

            switch (protocol.getMode()) {
                case 1:
                    return processSdCmdPair((byte) -117, (byte) SDLEDState);
                case 2:
                    return processSdCommandPair((byte) -117, (byte) SDLEDState);
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetLEDEnableState() {
        Logger.log(3, true, logTag, "SD_GetTagBuzzerState");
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

        switch (protocol.getMode()) {
        case 1:
            // Command 31.
            return processSdCmd((byte) 31);
        case 2:
            return processSdCommand((byte) 31);
        default:
            return -1;
        }
    }




	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int SD_GetChargeState() {
		Logger.log(3, true, logTag, "SD_GetChargeState");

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

		// ret stays -1 for an unknown mode. Firmware updates treat only 1 as an allowed state.
		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = processSdCmd((byte) 20);
				break;
			case 2:
				ret = processSdCommand((byte) 20);
				break;
		}
		return ret;
	}


	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public String SD_GetSerialNumber() {
		Logger.log(3, true, logTag, "SD_GetSerialNumber");

		if (!BT_IsEnabled()) {
			return Integer.toString(-15);
		}

		if (!isBtConnected()) {
			return "Error";
		}

		if (!checkCondition()) {
			return Integer.toString(-7);
		}

		if (isCommandBlocked()) {
			return Integer.toString(-4);
		}

		if (isCommandProcessing()) {
			return Integer.toString(-4);
		}

		if (checkHotswapState()) {
			return Integer.toString(-37);
		}

		// Command 9 reads the serial that the region helpers and RF_GetAvailableRegionAtThisDevice
		// match against; "Error" stays for an unknown mode.
		String ret = "Error";
		switch (protocol.getMode()) {
			case 1:
				ret = processSdCmdString((byte) 9);
				break;
			case 2:
				ret = processSdCommandString((byte) 9);
				break;
		}
		return ret;
	}

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public String SD_GetHostSerialNumber() {
		String hostSerial = "";
		
		Logger.log(3, true, logTag, "SD_GetHostSerialNumber");

		// This method skips the Bluetooth guards because it reads the Android host's serial, not
		// the reader's, so it works while disconnected. Build.SERIAL is deprecated on newer
		// platforms, so from API 28 the value comes from SerialNumberProvider instead.
		if (Build.VERSION.SDK_INT < 28) {
			hostSerial = Build.SERIAL;
			Logger.log(3, true, logTag, "sn1 = " + hostSerial);
		}
		else {
			SerialNumberProvider hostSerialProvider = new SerialNumberProvider(context);
			hostSerial = hostSerialProvider.getSerialNumber();
		}
		return hostSerial;
	}

	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public int SD_UpdateSLEDFirmware(String filepath) {
		Logger.log(3, true, logTag, "SD_UpdateSLEDFirmware");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!isBtConnected()) {
			return -5;
		}

		// The null-path check comes after the connection checks, as in RF_UpdateRFIDFirmware.
		if (filepath == null) {
			return -3;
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

		// Low battery is allowed while charging: only a level below 30 together with a charge
		// state other than 1 returns -14. Example: level 25 while charging proceeds; level 25 not
		// charging returns -14. A negative code from SD_GetBatteryStatus counts as below 30.
		if (SD_GetBatteryStatus() < 30 && SD_GetChargeState() != 1) {
			return -14;
		}

		// The two false flags give a plain update; the smart update passes (true, false) and the
		// bootloader update (false, true). The call is the same for both modes.
		int ret = protocol.sledUpdateFirmwareFile(filepath, false, false);
		return ret;
	}

	/**
	 * Updates the SLED firmware together with the DYN file. Only supported in classic Bluetooth mode.
	 * @param filepath path of the firmware file
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public int SD_UpdateSLEDFirmwareAndDYN(String filepath) {
		Logger.log(3, true, logTag, "SD_UpdateSLEDFirmwareAndDYN");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!isBtConnected()) {
			return -5;
		}

		if (filepath == null) {
			return -3;
		}

		// The file must end in 15 bytes whose text contains "RFR900"; isRfr900File reads the whole
		// file to check that tail.
		if (!isRfr900File(filepath)) {
			Logger.log(0, true, logTag, "File is not available");
			return -3;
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

		// Unlike the plain update, this one needs charge state 1 whatever the battery level.
		if (SD_GetChargeState() != 1) {
			return -14;
		}

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = protocol.sledUpdateFirmwareWithDynFile(filepath, false, false);
				break;
			// Mode 2 returns -36.
			case 2:
				ret = -36;
				break;
		}
		return ret;
	}


	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public int SD_UpdateSLEDFirmware(Uri uri) {
		Logger.log(3, true, logTag, "SD_UpdateSLEDFirmware");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!isBtConnected()) {
			return -5;
		}

		if (uri.toString() == null) {
			return -3;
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

		// Same battery rule as the path overload.
		if (SD_GetBatteryStatus() < 30 && SD_GetChargeState() != 1) {
			return -14;
		}

		// sledUpdateFirmwareUri takes the same two flags as the path version.
		int ret = protocol.sledUpdateFirmwareUri(uri, false, false);
		return ret;
	}

	/**
	 * Updates the SLED firmware together with the DYN file. Only supported in classic Bluetooth mode.
	 * @param uri uri of the firmware file
	 */
	@Override
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public int SD_UpdateSLEDFirmwareAndDYN(Uri uri) {
		Logger.log(3, true, logTag, "SD_UpdateSLEDFirmwareAndDYN");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!isBtConnected()) {
			return -5;
		}

		if (uri.toString() == null) {
			return -3;
		}

		// isRfr900Uri applies the same tail check to content opened through the content resolver.
		if (!isRfr900Uri(uri)) {
			Logger.log(0, true, logTag, "File is not available");
			return -3;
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

		if (SD_GetChargeState() != 1) {
			return -14;
		}

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = protocol.sledUpdateFirmwareWithDynUri(uri, false, false);
				break;
			case 2:
				ret = -36;
				break;
		}
		return ret;
	}


	/**
	 * Updates the SLED bootloader. Only supported in classic Bluetooth mode.
	 * @param filepath path of the bootloader file
	 */
	@Deprecated
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public int SD_UpdateSLEDBootloader(String filepath) {
		Logger.log(3, true, logTag, "SD_UpdateSLEDBootloader");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!isBtConnected()) {
			return -5;
		}

		if (filepath == null) {
			return -3;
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

		if (SD_GetChargeState() != 1) {
			return -14;
		}

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				// Bootloader updates reuse sledUpdateFirmwareFile with the third argument true;
				// mode 2 returns -36.
				ret = protocol.sledUpdateFirmwareFile(filepath, false, true);
				break;
			case 2:
				ret = -36;
				break;
		}
		return ret;
	}

	/**
	 * Updates the SLED bootloader. Only supported in classic Bluetooth mode.
	 * @param uri uri of the bootloader file
	 */
	@Deprecated
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public int SD_UpdateSLEDBootloader(Uri uri) {
		Logger.log(3, true, logTag, "SD_UpdateSLEDBootloader");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!isBtConnected()) {
			return -5;
		}

		if (uri.toString() == null) {
			return -3;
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

		if (SD_GetChargeState() != 1) {
			return -14;
		}

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				// The URI form passes the same (false, true) flags.
				ret = protocol.sledUpdateFirmwareUri(uri, false, true);
				break;
			case 2:
				ret = -36;
				break;
		}
		return ret;
	}

	/**
	 * Smart firmware update. Only supported in classic Bluetooth mode.
	 * @param filepath path of the firmware file
	 */
	@Override
	@Deprecated
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public int SD_SmartUpdateSLEDFirmware(String filepath) {
		Logger.log(3, true, logTag, "SD_SmartUpdateSLEDFirmware");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!isBtConnected()) {
			return -5;
		}

		if (filepath == null) {
			return -3;
		}

		if (!isRfr900File(filepath)) {
			Logger.log(0, true, logTag, "File is not available");
			return -3;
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

		if (SD_GetChargeState() != 1) {
			return -14;
		}

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				// The smart update passes true as the second argument; like the DYN update it
				// requires an RFR900 file and charge state 1.
				ret = protocol.sledUpdateFirmwareFile(filepath, true, false);
				break;
			case 2:
				ret = -36;
				break;
		}
		return ret;
	}

	/**
	 * Smart firmware update. Only supported in classic Bluetooth mode.
	 * @param uri uri of the firmware file
	 */
	@Override
	@Deprecated
	@RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
	public int SD_SmartUpdateSLEDFirmware(Uri uri) {
		Logger.log(3, true, logTag, "SD_SmartUpdateSLEDFirmware");

		if (!BT_IsEnabled()) {
			return -15;
		}

		if (!isBtConnected()) {
			return -5;
		}

		if (uri.toString() == null) {
			return -3;
		}

		if (!isRfr900Uri(uri)) {
			Logger.log(0, true, logTag, "File is not available");
			return -3;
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

		if (SD_GetChargeState() != 1) {
			return -14;
		}

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				// Same flags for the URI form.
				ret = protocol.sledUpdateFirmwareUri(uri, true, false);
				break;
			case 2:
				ret = -36;
				break;
		}
		return ret;
	}

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int SD_SetModeKeyEnable(int SDModeKeyState) {
		Logger.log(3, true, logTag, "SD_SetModeKeyEnable");

		// 0 or 1, checked before the guards.
		if (SDModeKeyState > 1 || SDModeKeyState < 0) {
			Logger.log(0, true, logTag, "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE" + " ~ SDConsts.SDModeKeyState.ENABLE");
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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				// The state is sent through intToHexByte as the single value.
				ret = processSdCmdPair((byte) -109, SledUtil.intToHexByte(SDModeKeyState));
				break;
			case 2:
				ret = processSdCommandPair((byte) -109, SledUtil.intToHexByte(SDModeKeyState));
				break;
		}
		return ret;
	}

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int SD_GetModeKeyEnableState() {
		Logger.log(3, true, logTag, "SD_GetModeKeyEnableState");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				// Command 21. SB_StartScan and BC_SetTriggerState return -6 when this is 1 and the
				// trigger mode is not 1.
				ret = processSdCmd((byte) 21);
				break;
			case 2:
				ret = processSdCommand((byte) 21);
				break;
		}
		return ret;
	}


	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int SD_SetTriggerKeyEnable(int SDTriggerKeyState) {
		Logger.log(3, true, logTag, "SD_SetTriggerKeyEnable");

		// 0 or 1, checked first.
		if (SDTriggerKeyState > 1 || SDTriggerKeyState < 0) {
			Logger.log(0, true, logTag, "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE" + " ~ SDConsts.SDTriggerKeyState.ENABLE");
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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = processSdCmdPair((byte) -108, SledUtil.intToHexByte(SDTriggerKeyState));
				break;
			case 2:
				ret = processSdCommandPair((byte) -108, SledUtil.intToHexByte(SDTriggerKeyState));
				break;
		}
		return ret;
	}

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int SD_GetTriggerKeyEnableState() {
		Logger.log(3, true, logTag, "SD_GetTriggerKeyEnableState");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				// Command 22.
				ret = processSdCmd((byte) 22);
				break;
			case 2:
				ret = processSdCommand((byte) 22);
				break;
		}
		return ret;
	}

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int SD_SetBTName(String SledBluetoothDeviceName) {
		Logger.log(3, true, logTag, "SD_SetBTName");

		// Valid name length is 1 to 9
		if (SledBluetoothDeviceName == null || SledBluetoothDeviceName.length() <= 0 || SledBluetoothDeviceName.length() > 9) {
			Logger.log(0, true, logTag, "SD_SetBTName::SledBluetoothDeviceName.length() = " + (SledBluetoothDeviceName != null ? SledBluetoothDeviceName.length() : 0));
			Logger.log(0, true, logTag, "SledBluetoothDeviceName length range = 1 ~ SDConsts.BT_NAME_MAX_LENGTH");
			// Name errors return -19, not the -3 used by the other argument checks.
			return -19;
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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				// getBytes uses the platform default charset while the length check counts chars,
				// so a name with non-ASCII characters can send more than 9 bytes. Mode 1 uses
				// processSdCmdBytes and mode 2 processSdCommandArray.
				ret = processSdCmdBytes((byte) -125, SledBluetoothDeviceName.getBytes());
				break;
			case 2:
				ret = processSdCommandArray((byte) -125, SledBluetoothDeviceName.getBytes());
				break;
		}

		return ret;
	}

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public String SD_GetBTName() {
		Logger.log(3, true, logTag, "SD_GetBTName");

		if (!BT_IsEnabled()) {
			return Integer.toString(-15);
		}

		if (!isBtConnected()) {
			return "Error";
		}

		if (!checkCondition()) {
			return Integer.toString(-7);
		}

		if (isCommandBlocked()) {
			return Integer.toString(-4);
		}

		if (isCommandProcessing()) {
			return Integer.toString(-4);
		}

		if (checkHotswapState()) {
			return Integer.toString(-37);
		}

		String ret = null;
		switch (protocol.getMode()) {
			case 1:
				// Command 6. An unknown mode returns null here, unlike the "Error" default of
				// SD_GetSerialNumber.
				ret = processSdCmdString((byte) 6);
				break;
			case 2:
				ret = processSdCommandString((byte) 6);
				break;
		}
		return ret;
	}


	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public String SD_GetBTVersion() {
		Logger.log(3, true, logTag, "SD_GetBTVersion");

		if (!BT_IsEnabled()) {
			return Integer.toString(-15);
		}

		if (!isBtConnected()) {
			return "Error";
		}

		if (!checkCondition()) {
			return Integer.toString(-7);
		}

		if (isCommandBlocked()) {
			return Integer.toString(-4);
		}

		if (isCommandProcessing()) {
			return Integer.toString(-4);
		}

		if (checkHotswapState()) {
			return Integer.toString(-37);
		}

		String ret = null;
		switch (protocol.getMode()) {
			case 1:
				// Command 23; null for an unknown mode.
				ret = processSdCmdString((byte) 23);
				break;
			case 2:
				ret = processSdCommandString((byte) 23);
				break;
		}
		return ret;
	}


	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int SD_ResetConfiguration() {
		Logger.log(3, true, logTag, "SD_ResetConfiguration");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				// The reset is one command with no value; the int result is returned as is.
				ret = processSdCmd((byte) -96);
				break;
			case 2:
				ret = processSdCommand((byte) -96);
				break;
		}
		return ret;
	}

	@Override
	public String SD_GetSmartBatterySerial () {
		Logger.log(3, true, logTag, "SD_GetSmartBatterySerial");

		if (!BT_IsEnabled()) {
			return Integer.toString(-15);
		}

		if (!isBtConnected()) {
			return "Error";
		}

		if (!checkCondition()) {
			return Integer.toString(-7);
		}

		if (isCommandBlocked()) {
			return Integer.toString(-4);
		}

		if (isCommandProcessing()) {
			return Integer.toString(-4);
		}

		if (checkHotswapState()) {
			return Integer.toString(-37);
		}

		String ret = "Error";
		switch (protocol.getMode()) {
			// Smart-battery queries are mode-2 only: mode 1 gets "Not Supported API" here and -36
			// in the int getters below.
			case 1:
				ret = "Not Supported API";
				break;
			case 2:
				// Mode 2 reads command 75 as text.
				ret = processSdCommandString((byte) 75);
				break;
		}
		return ret;
	}

	@Override
	public int SD_GetSmartBatteryStatus () {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryStatus");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
				// Commands 64 to 72 make up the smart-battery getters: status 64, voltage 65,
				// present 66, level 67, life time 68, health 69, temperature 70, cycle count 71
				// and capacity 72 (0x48).
				ret = processSdCommand((byte) 64);
				break;
		}
		return ret;
	}

	@Override
	public int SD_GetSmartBatteryVoltage () {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryVoltage");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
				// Voltage is returned as the sled reports it, with no unit conversion here.
				ret = processSdCommand((byte) 65);
				break;
		}
		return ret;
	}

	@Override
	public int SD_GetSmartBatteryPresentStatus () {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryPresentStatus");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
				ret = processSdCommand((byte) 66);
				break;
		}
		return ret;
	}

	@Override
	public int SD_GetSmartBatteryLevel () {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryLevel");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
				// Level is read raw; SD_GetBatteryStatus is the separate sled battery query.
				ret = processSdCommand((byte) 67);
				break;
		}
		return ret;
	}

	@Override
	public int SD_GetSmartBatteryLifeTime () {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryLifeTime");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
				ret = processSdCommand((byte) 68);
				break;
		}
		return ret;
	}

	@Override
	public int SD_GetSmartBatteryHealth () {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryHealth");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
				ret = processSdCommand((byte) 69);
				break;
		}
		return ret;
	}

	@Override
	public int SD_GetSmartBatteryTemperature () {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryTemperature");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
				ret = processSdCommand((byte) 70);
				break;
		}
		return ret;
	}

	@Override
	public int SD_GetSmartBatteryCycleCnt () {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryCycleCnt");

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

		int ret = -1;
		switch (protocol.getMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
				ret = processSdCommand((byte) 71);
				break;
		}
		return ret;
	}




	@Override
	public int SD_GetSmartBatteryCapacity() {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryCapacity");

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				// Mode 1 returns -36 at once, unlike the neighbouring getters that break out of
				// the switch with -36.
				return -36;
			case 2:
				result = processSdCommand((byte) 0x48);
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SB_ResetBarcodeConfiguration() {
		Logger.log(3, true, logTag, "SB_ResetBarcodeConfiguration");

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				// Mode 1 needs a non-zero board type; getBoardType reads it only on build 20161104
				// or later and reports 0 otherwise, so older firmware gets -36.
				if (getBoardType() == 0) {
					return -36;
				}

				result = processSdCmd((byte) 0xB3);
				// A reply of 0xFF (255) is mapped to -36 in the barcode commands of this class.
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				// Mode 2 skips the board-type check.
				result = processSdCommand((byte) 0xB3);
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SB_EnableBarcodeSound(boolean enable) {
		Logger.log(3, true, logTag, "SB_EnableBarcodeSound");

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

		int result = -1;
		// true is sent as 1 and false as 0.
		byte buzzer = (byte) (enable ? 1 : 0);
		switch (protocol.getMode()) {
		case 1:
			result = processSdCmdPair((byte) 0xB4, buzzer);
			if (result == 0xFF) {
				return -36;
			}
			break;
		case 2:
			result = processSdCommandPair((byte) 0xB4, buzzer);
			if (result == 0xFF) {
				return -36;
			}
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SB_GetBarcodeSoundState() {
		Logger.log(3, true, logTag, "SB_GetBarcodeSoundState");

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

		int result = -1;
		switch (protocol.getMode()) {
		case 1:
			// The state is read back as an int; 255 becomes -36.
			result = processSdCmd((byte) 0xB5);
			if (result == 0xFF) {
				return -36;
			}
			break;
		case 2:
			result = processSdCommand((byte) 0xB5);
			if (result == 0xFF) {
				return -36;
			}
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SB_SetBarcodeTriggerMode(int SBBarcodeTriggerMode) {
		Logger.log(3, true, logTag, "SB_SetBarcodeTriggerMode");

		// Modes 0 to 3, the same codes MODE_NAMES indexes; checked before the guards.
		if (SBBarcodeTriggerMode < 0
				|| SBBarcodeTriggerMode > 3) {
			Logger.log(0, true, logTag, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL ~ SBBarcodeTriggerMode.AUTOSTAND");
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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				// The mode is cast to a byte and sent as the single value.
				result = processSdCmdPair((byte) 0xB6, (byte) SBBarcodeTriggerMode);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = processSdCommandPair((byte) 0xB6, (byte) SBBarcodeTriggerMode);
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SB_GetBarcodeTriggerMode() {
		Logger.log(3, true, logTag, "SB_GetBarcodeTriggerMode");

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				result = processSdCmd((byte) 0xB7);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = processSdCommand((byte) 0xB7);
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SB_EnableBarcodeScanner(boolean enable) {
		Logger.log(3, true, logTag, "SB_EnableBarcodeScanner " + enable);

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				// Protocol 1 accepts this command only when isVersionAtLeast passes; otherwise it
				// returns -36 and nothing is sent. Protocol 2 skips this check.
				if (!isVersionAtLeast(20161104)) {
					return -36;
				}

				result = 0;
				if (enable) {
					// On and off are separate commands with no value.
					result = processSbCmd((byte) 0xE9);
				} else {
					result = processSbCmd((byte) 0xEA);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = 0;
				if (enable) {
					// Mode 2 sends the same command bytes through processSbCmdE710.
					result = processSbCmdE710((byte) 0xE9);
				} else {
					result = processSbCmdE710((byte) 0xEA);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SB_EnableAim(boolean enable) {
		Logger.log(3, true, logTag, "SB_EnableAim " + enable);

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				// Same build 20161104 gate as the scanner and illumination commands.
				if (!isVersionAtLeast(20161104)) {
					return -36;
				}

				result = 0;
				if (enable) {
					// On and off are separate commands.
					result = processSbCmd((byte) 0xC5);
				} else {
					result = processSbCmd((byte) 0xC4);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = 0;
				if (enable) {
					result = processSbCmdE710((byte) 0xC5);
				} else {
					result = processSbCmdE710((byte) 0xC4);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SB_EnableIllumination(boolean enable) {
		Logger.log(3, true, logTag, "SB_EnableIllumination " + enable);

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				if (!isVersionAtLeast(20161104)) {
					return -36;
				}

				result = 0;
				if (enable) {
					// This overload sends no payload (null).
					result = processSbCmdBytes((byte) 0xC1, null);
				} else {
					result = processSbCmdBytes((byte) 0xC0, null);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = 0;
				if (enable) {
					// Mode 2 goes through processSbCommand with the same bytes.
					result = processSbCommand((byte) 0xC1, null);
				} else {
					result = processSbCommand((byte) 0xC0, null);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SB_EnableIllumination(boolean enable, byte[] imageData) {
		Logger.log(3, true, logTag, "SB_EnableIllumination " + enable);

		if (!BT_IsEnabled())
			return -15;

		// A payload of up to 251 bytes is allowed and null means none; this check runs after the
		// Bluetooth check but before the connection check.
		if (imageData != null) {
			if (imageData.length < 0 || imageData.length > 251) {
				Logger.log(0, true, logTag, "imageData length range = 0 ~ SB_ILLUMINATION_DATA_MAX_SIZE");
				return -3;
			}
		}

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				if (!isVersionAtLeast(20161104)) {
					return -36;
				}

				result = 0;
				if (enable) {
					result = processSbCmdBytes((byte) 0xC1, imageData);
				} else {
					result = processSbCmdBytes((byte) 0xC0, imageData);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = 0;
				if (enable) {
					result = processSbCommand((byte) 0xC1, imageData);
				} else {
					result = processSbCommand((byte) 0xC0, imageData);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public String SB_GetRevision() {
		Logger.log(3, true, logTag, "SB_GetRevision");

		if (!BT_IsEnabled())
			return Integer.toString(-15);

		// Errors return decimal text, including "-5" for not connected, where the SD_ string
		// getters return "Error".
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

		String result = null;
		switch (protocol.getMode()) {
			case 1:
				if (!isVersionAtLeast(20161104)) {
					return Integer.toString(-36);
				}

				result = processSbCmdString((byte) 0xA3);
				// A reply of "255" becomes "-36".
				if (Integer.toString(0xFF).equals(result)) {
					return Integer.toString(-36);
				}
				return result;
			case 2:
				// Mode 2 reads the revision with processSbCmdReply.
				result = processSbCmdReply((byte) 0xA3);
				if (Integer.toString(0xFF).equals(result)) {
					return Integer.toString(-36);
				}
				return result;
			default:
				break;
		}
		// Reached only for an unknown mode, with result still null.
		return result;
	}

	@Deprecated
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SD_StartScanSLEDBarcode(boolean start) {
		Logger.log(1, true, logTag, "This api is deprecated, use SB_StartScan");
		// Returns SB_StartScan's result unchanged.
		return SB_StartScan(start);
	}

	@Override
	public boolean SD_StartLogTrace() {
		Logger.log(3, true, logTag, "SD_StartLogger");

		LoggerManager bbLogger = null;
		try {
			// The logger service is looked up on each call; a missing class, method or service
			// returns false instead of throwing.
			bbLogger = (LoggerManager) context.getSystemService("bblogger_service");
			if (bbLogger != null) {
				bbLogger.startLogger(new int[] { 0x01 });
			} else {
				Logger.log(3, true, logTag, "LoggerManager is NULL!");
				return false;
			}
		} catch (java.lang.NoClassDefFoundError e) {
			Logger.log(0, true, logTag, "Can't find NoClassDefFoundError");
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodError e) {
			Logger.log(0, true, logTag, "Can't find NoSuchMethodError");
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			Logger.log(0, true, logTag, "Can't find NullPointerException");
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean SD_StopLogTrace() {
		Logger.log(3, true, logTag, "SD_StoptLogger");

		LoggerManager bbLogger = null;
		try {
			// Same lookup and failure handling as SD_StartLogTrace.
			bbLogger = (LoggerManager) context.getSystemService("bblogger_service");
			if (bbLogger != null) {
				bbLogger.stopLogger();
			} else {
				Logger.log(3, true, logTag, "LoggerManager is NULL!");
				return false;
			}
		} catch (java.lang.NoClassDefFoundError e) {
			Logger.log(0, true, logTag, "Can't find NoClassDefFoundError");
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodError e) {
			Logger.log(0, true, logTag, "Can't find NoSuchMethodError");
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			Logger.log(0, true, logTag, "Can't find NullPointerException");
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@RequiresPermission("android.permission.BLUETOOTH")
	@Override
	public int SB_StartScan(boolean start) {
		Logger.log(3, true, logTag, "SB_StartScan " + start);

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				// Mode 1 needs sled build 20161104 or later; older builds get -36.
				if (!isVersionAtLeast(20161104)) {
					return -36;
				}

				// Scanning is refused with -6 when the mode key is enabled and the trigger mode is
				// not 1. Example: trigger 0 with mode key 1 gives -6; trigger 0 with mode key 0
				// goes ahead. Both reads run their own guard chains, and an error code counts as
				// not 1.
				if ((SD_GetTriggerMode() != 1)
						&& (SD_GetModeKeyEnableState() == 1)) {
					return -6;
				}

				result = 0;
				if (start) {
					// Start and stop are separate commands with no value.
					result = processSbCmd((byte) 0xE4);
				} else {
					result = processSbCmd((byte) 0xE5);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				if ((SD_GetTriggerMode() != 1) && (SD_GetModeKeyEnableState() == 1)) {
					return -6;
				}

				result = 0;
				if (start) {
					result = processSbCmdE710((byte) 0xE4);
				} else {
					result = processSbCmdE710((byte) 0xE5);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@RequiresPermission("android.permission.BLUETOOTH")
	@Override
	public int SB_GetParamValue(int SBParam) {
		Logger.log(3, true, logTag, "SB_GetParamValue");

		if (!BT_IsEnabled())
			return -15;

		// helper validates SBParam and turns it into the bytes sent with the query; an unknown id
		// or a null conversion returns -3, after the Bluetooth check but before the connection
		// check.
		if (!helper.isValidParam(SBParam)) {
			Logger.log(0, true, logTag, "Value of SBParam argument is not available");
			return -3;
		}

		byte[] param = helper.toParamBytes(SBParam);
		if (param == null) {
			return -3;
		}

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				if (!isVersionAtLeast(20161104)) {
					return -36;
				}

				// The parameter bytes are the whole payload.
				result = processSbCmdBytes((byte) 0xC7, param);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = processSbCommand((byte) 0xC7, param);
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@RequiresPermission("android.permission.BLUETOOTH")
	@Override
	public int SB_SetParamValue(int SBParam, int paramData) {
		Logger.log(3, true, logTag, "SB_SetParamValue");

		if (!BT_IsEnabled())
			return -15;

		if (!helper.isValidParam(SBParam)) {
			Logger.log(0, true, logTag, "Value of SBParam argument is not available");
			return -3;
		}
		
		// The value is checked against the parameter before any bytes are built.
		if (!helper.isValidParamValue(SBParam, paramData)) {
			Logger.log(0, true, logTag, "Value of paramData argument is not available");
			return -3;
		}

		byte[] param = helper.toParamBytes(SBParam);
		if (param == null) {
			return -3;
		}

		// The payload is the parameter bytes with one value byte appended; only the low eight bits
		// of paramData are kept. Example: a two-byte id with paramData 5 sends three bytes ending
		// in 5.
		byte[] buf = new byte[param.length + 1];
		System.arraycopy(param, 0, buf, 0, param.length);
		buf[buf.length - 1] = (byte) paramData;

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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				if (!isVersionAtLeast(20161104)) {
					return -36;
				}
				result = processSbCmdBytes((byte) 0xC6, buf);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = processSbCommand((byte) 0xC6, buf);
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	@RequiresPermission("android.permission.BLUETOOTH")
	@Override
	public int SB_SetBarcodePresetValue(int SBPresetType, String presetData) {
		Logger.log(3, true, logTag, "SB_SetBarcodePresetValue");

		byte presetCommand = 0;
		// Preset types 0 to 3 select set commands 0xB8, 0xBA, 0xBC and 0xBE;
		// SB_GetBarcodePresetValue uses the next value up for each type.
		switch (SBPresetType) {
		case 0:
			presetCommand = (byte) 0xB8;
			break;
		case 1:
			presetCommand = (byte) 0xBA;
			break;
		case 2:
			presetCommand = (byte) 0xBC;
			break;
		case 3:
			presetCommand = (byte) 0xBE;
			break;
		default:
			Logger.log(0, true, logTag, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
			return -3;
		}
		byte[] preset = null;
		// Null or empty data leaves preset null and the command goes out with no payload;
		// non-empty data must be at most 15 characters.
		if (presetData != null && presetData.length() > 0) {
			if (presetData.length() > 15) {
				Logger.log(0, true, logTag, "presetValue length Error : length = 0 ~ SB_PRESET_VALUE_MAX_LENGTH");
				return -3;
			}
			// Each char becomes one byte of the payload.
			preset = new byte[presetData.length()];
			for (int i = 0; i < presetData.length(); i++) {
				// convert char to byte...
				char temp = presetData.charAt(i);
				if (temp < Byte.MIN_VALUE || temp > 127) {
					Logger.log(0, true, logTag, "presetValue ascii value Error : range = 0 ~ 127(dec)");
					return -3;
				}
				preset[i] = (byte) temp;
			}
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

		int result = -1;
		switch (protocol.getMode()) {
			case 1:
				// Preset commands go through the SD helpers, not the SB ones, in both modes.
				result = processSdCmdBytes(presetCommand, preset);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = processSdCommandArray(presetCommand, preset);
				if (result == 0xFF) {
					return -36;
				}
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Reads the preset value of the given preset type.
	 * @param SBPresetType : preset type, 0 (SBPresetType.PREFIX) ~ 3 (SBPresetType.POSTAMBLE)
	 */
	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public String SB_GetBarcodePresetValue(int SBPresetType) {
		Logger.log(3, true, logTag, "SB_GetBarcodePresetValue");

		byte presetCommand = 0;
		String result = null;
		switch (SBPresetType) {
		case 0:
			presetCommand = (byte) 0xB9;
			break;
		case 1:
			presetCommand = (byte) 0xBB;
			break;
		case 2:
			presetCommand = (byte) 0xBD;
			break;
		case 3:
			presetCommand = (byte) 0xBF;
			break;
		default:
			Logger.log(0, true, logTag, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
			return Integer.toString(-3);
		}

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

		switch (protocol.getMode()) {
			case 1:
				// Mode 1 treats any reply longer than 15 characters as unsupported (-36); mode 2
				// checks for the text "255" instead.
				result = processSdCmdString(presetCommand);
				// 15 = Max.length
				if (result != null && result.length() > 15) {
					return Integer.toString(-36);
				}
				return result;
			case 2:
				result = processSdCommandString(presetCommand);
				if (Integer.toString(0xFF).equals(result)) {
					return Integer.toString(-36);
				}
				return result;
			default:
				break;
		}
		// null is returned for an unknown mode.
		return null;
	}



    /*
     *  isCommandProcessing
     *  return : bool
     *      - True : other command is processing.
     *      - False : Ready to use the command.
     *
     */
    private boolean isCommandProcessing() {
        // Any non-zero last error counts as busy, and so does a null protocol; callers turn both
        // into -4.
        if(protocol != null) {
            if(protocol.getLastError() != 0) {
                Logger.log(0, true, logTag, "Can't process command. Other command is processing." + protocol.getLastError());
                Logger.log(0, true, logTag, "Current state = " + protocol.getLastError());
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    /*
     *  isCommandBlocked
     *  return : bool
     *      - True : commands are blocked.
     *      - False : Ready to use the command.
     *
     */
    private boolean isCommandBlocked() {
        // A null protocol is not reported as blocked here; checkCondition is what rejects it.
        if(protocol != null && protocol.isBlocked()) {
            Logger.log(0, true, logTag, "Can't process command. blocked. Other command is processing.");
            Logger.log(0, true, logTag, "Current state = " + protocol.getLastError());
            return true;
        } else {
            return false;
        }
    }

    /*
     *	BC_SetTriggerState
     *      - true : press
     *      - false : release
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetTriggerState(boolean isPress) {
        Logger.log(3, true, logTag, "BC_SetTriggerState");

        // The battery check runs before every other check, so level 4 or below returns -12 even
        // when the reader is unavailable. The result of pauseBarcode() is not used.
        if(getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if(this.checkCondition() == false) {
            return -7;
        }
        if(this.isCommandBlocked()){
            return -4;
        }
        if(this.isCommandProcessing()){
            return -4;
        }

        // Hot-swap and trigger-mode checks run only while connected; without a link the press or
        // release still goes to protocol.
        if(this.isBtConnected()) {
            if(checkHotswapState()) {
                return -37;
            }

            // Same rule as SB_StartScan: mode key enabled with a trigger mode other than 1 gives
            // -6.
            if(this.SD_GetTriggerMode() != 1 &&
                    this.SD_GetModeKeyEnableState() == 1) {
                return -6;
            }
        }

        // -35 is the result whenever the protocol call returns false.
        int com_ret = -35;

        if(isPress) {
            if(protocol.barcodePressed())
                com_ret = 0;
            else
                com_ret = -35;
        } else {
            // Release passes false to barcodeReleased, while SD_SetTriggerMode passes true when
            // switching to mode 0.
            if(protocol.barcodeReleased(false))
                com_ret = 0;
            else
                com_ret = -35;
        }
        return com_ret;
    }


    /*
     *	BC_PauseBarcode
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    public int BC_PauseBarcode() {
        Logger.log(3, true, logTag, "BC_PauseBarcode");
        int com_ret;

        // The level is the host battery from the sticky ACTION_BATTERY_CHANGED broadcast, not the
        // sled's; at 4 or less barcode is paused and -12 returned before the other checks.
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }

        if (this.isCommandProcessing()) {
            return -4;
        }

        // Pausing is done through protocol.pauseBarcode(). A false reply becomes -34.
        com_ret = protocol.pauseBarcode() ?
                0 : -34;

        return com_ret;
    }

    /*
     *	BC_ResumeBarcode
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    public int BC_ResumeBarcode() {
        int com_ret;
        Logger.log(3, true, logTag, "BC_ResumeBarcode");

        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if(this.checkCondition() == false){
            return -7;
        }

        if(this.isCommandBlocked()){
            return -4;
        }

        if(this.isCommandProcessing()){
            return -4;
        }

        // This blocking variant passes a null listener, so the result is known only from the
        // boolean that resumeBarcode returns.
        BCResumeListener sdkBCResumeListener = null;


        com_ret = protocol.resumeBarcode(sdkBCResumeListener) == true ?
                    0 : -33;

        // After a successful resume the call waits 500 ms before returning.
        if (com_ret == 0) {
            SledUtil.sleep(500L);
        }

        return com_ret;
    }

    /*
     *  BC_ResumeBarcode with a listener
     *	The result is reported through resumeListener.onCompleted.
     */
    @Override
    public void BC_ResumeBarcode(BCResumeListener resumeListener) {
        Logger.log(3, true, logTag, "BC_ResumeBarcode BCResumeListener");
        int com_ret;

        // Without a listener there is nowhere to report, so the call logs and returns.
        if(resumeListener == null) {
            Logger.log(0, true, logTag, "BCResumeListener is null");
            return;
        }


        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            // Guard failures are reported through onCompleted with the same codes the blocking
            // overload returns.
            resumeListener.onCompleted(-12);
            return;
        }
        if(this.checkCondition() == false){
            resumeListener.onCompleted(-7);
            return;
        }

        if(this.isCommandBlocked()){
            resumeListener.onCompleted(-4);
            return;
        }

        if(this.isCommandProcessing()){
            resumeListener.onCompleted(-4);
            return;
        }


        com_ret = protocol.resumeBarcode(resumeListener) == true ?
                    0 : -33;

        // onCompleted is called here only on failure. On success the listener has been handed to
        // resumeBarcode and nothing more is reported from this method.
        if (com_ret != 0) {
            resumeListener.onCompleted(com_ret);
        }
    }


    /*
     *  BC_GetBarcodeState
     *	return int
     *      - 0 : resumed, 1 : paused, 2 : no reader
     */
    @Override
    public int BC_GetBarcodeState() {
        Logger.log(3, true, logTag, "BC_GetBarcodeState");
        // Low battery pauses barcode and reports 1 (paused).
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return 1;
        }
        if (protocol != null) {
            // A non-null callbackWrapper is what marks the barcode as resumed.
            if (protocol.callbackWrapper != null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    /*
     *  BC_SetBarcodeKeyFormat
     *  parameter: int BCKeyFormat, 0 ~ 3
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    public int BC_SetBarcodeKeyFormat(int BCKeyFormat) {
        Logger.log(3, true, logTag, "BC_SetBarcodeKeyFormat");
        // The two scan key codes are looked up by name at run time.
        int keyCodePTTSCAN_L = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int keyCodePTTSCAN_R = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
        KeyMapperManager pKeyMapperManager = null;

        // Formats 0 to 3, checked before anything else.
        if(BCKeyFormat > 3 || BCKeyFormat < 0) {
            Logger.log(0, true, logTag, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
            return -3;
        }

        Logger.log(0, true, logTag, "BCKeyFormat = "+BCKeyFormat);
        try {
            pKeyMapperManager = (KeyMapperManager) context.getSystemService("keymapper");

            if (pKeyMapperManager == null)
                return -36;

            try {
                // Format 0 clears both mappings, 1 swaps left and right, 2 maps only right to left
                // and 3 maps only left to right; BC_GetBarcodeKeyFormat reads the same mappings
                // back.
                switch (BCKeyFormat) {
                    case 0:
                        pKeyMapperManager.removeKeyMapSetting(keyCodePTTSCAN_L);
                        pKeyMapperManager.removeKeyMapSetting(keyCodePTTSCAN_R);
                        break;
                    case 1:
                        pKeyMapperManager.setKeyMapping(keyCodePTTSCAN_L, keyCodePTTSCAN_R);
                        pKeyMapperManager.setKeyMapping(keyCodePTTSCAN_R, keyCodePTTSCAN_L);
                        break;
                    case 2:
                        pKeyMapperManager.removeKeyMapSetting(keyCodePTTSCAN_L);
                        pKeyMapperManager.setKeyMapping(keyCodePTTSCAN_R, keyCodePTTSCAN_L);
                        break;
                    case 3:
                        pKeyMapperManager.setKeyMapping(keyCodePTTSCAN_L, keyCodePTTSCAN_R);
                        pKeyMapperManager.removeKeyMapSetting(keyCodePTTSCAN_R);
                        break;
                }
            } catch (final NoSuchMethodError e) {
                // A missing method, class or null inside the key mapper gives -36.
                Logger.log(0, true, logTag, "not supported API.");
                return -36;
            } catch (final NoClassDefFoundError e) {
                Logger.log(0, true, logTag, "not supported Class.");
                return -36;
            } catch (final NullPointerException e) {
                Logger.log(0, true, logTag, "NullPointerException");
                return -36;
            }
        } catch(final NoClassDefFoundError e) {
            // Without the key mapper class the format goes to the system instead: a broadcast on
            // API 23 and later, otherwise the custom service property that BC_GetBarcodeKeyFormat
            // also reads.
            int result = 0;
            Logger.log(0, true, logTag, "Can't find KeyMapper class");

            if (Build.VERSION.SDK_INT >= 23) {
                String device = Build.DEVICE;
                String product = Build.PRODUCT;
                String model = Build.MODEL;

                    Intent intent = new Intent();
                    intent.setAction("com.bluebird.action.key_custom.switch");
                    intent.putExtra("mode", BCKeyFormat);
                    // The broadcast carries the format as the "mode" extra; the method then sleeps
                    // 20 ms and returns 0 without any confirmation.
                    context.sendBroadcast(intent);
                    SledUtil.sleep(20L);
            } else {
                ICustomService custom_service = null;
                try {
                    custom_service = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                    if (custom_service != null) {
                        try {

                            // Below API 23 the format is stored as a property string; a remote
                            // failure or missing service gives -1, and a missing class or other
                            // exception gives -36.
                            custom_service.setBBProperty("persist.bluebird.key_custom", Integer.toString(BCKeyFormat));
                        } catch (RemoteException ex) {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } catch (Exception e1) {
                    result = -36;
                    Logger.log(0, true, logTag, "This API is not supported in this device.");
                } catch (NoClassDefFoundError e1) {
                    result = -36;
                    Logger.log(0, true, logTag, "This API is not supported in this device.");
                }
            }
            return result;
        }
        // 0 once the key mapper calls finished without an exception.
        return 0;
    }

    /*
     *  BC_GetBarcodeKeyFormat
     *	return int
     *      - key format 0 ~ 3, or a negative error code
     */
    @Override
    public int BC_GetBarcodeKeyFormat() {
        Logger.log(3, true, logTag, "BC_GetBarcodeKeyFormat");
        KeyMapperData pKeyMapperDataL = null;
        KeyMapperData pKeyMapperDataR = null;
        int keyCodePTTSCAN_L = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int keyCodePTTSCAN_R = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
        KeyMapperManager pKeyMapperManager = null;

        try {
            pKeyMapperManager = (KeyMapperManager) context.getSystemService("keymapper");

            if (pKeyMapperManager == null)
                return -36;

            try {
                pKeyMapperDataL = pKeyMapperManager.getKeyMapping(keyCodePTTSCAN_L);
                pKeyMapperDataR = pKeyMapperManager.getKeyMapping(keyCodePTTSCAN_R);

                // No mapping on either key means format 0; left to right plus right to left means
                // 1; only right to left means 2; only left to right means 3. Any other combination
                // is also reported as 3.
                if (pKeyMapperDataL == null && pKeyMapperDataR == null) {
                    return 0;
                } else if (pKeyMapperDataL != null && pKeyMapperDataL.getTargetKey() == keyCodePTTSCAN_R && pKeyMapperDataR != null && pKeyMapperDataR.getTargetKey() == keyCodePTTSCAN_L) {
                    return 1;
                } else if (pKeyMapperDataL != null && pKeyMapperDataL.getTargetKey() == keyCodePTTSCAN_R && pKeyMapperDataR == null) {
                    return 3;
                } else if (pKeyMapperDataL == null && pKeyMapperDataR != null && pKeyMapperDataR.getTargetKey() == keyCodePTTSCAN_L) {
                    return 2;
                } else {
                    return 3;
                }
            } catch (final NoSuchMethodError e) {
                Logger.log(0, true, logTag, "not supported API.");
                return -36;
            } catch (final NoClassDefFoundError e) {
                Logger.log(0, true, logTag, "not supported Class.");
                return -36;
            } catch (final NullPointerException e) {
                Logger.log(0, true, logTag, "NullPointerException");
                return -36;
            }
        } catch(final NoClassDefFoundError e) {
            // Without the key mapper class, API 23 and later read the property through reflection
            // on android.os.SystemProperties with default "0"; older versions ask the custom
            // service.
            int result = 0;
            Logger.log(0, true, logTag, "Can't find KeyMapper class");

            if (Build.VERSION.SDK_INT >= 23) {
                Class systemPropertyClass = null;
                try {
                    systemPropertyClass = Class.forName("android.os.SystemProperties");
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                Method getString = null;
                try {
                    getString = systemPropertyClass.getMethod("get", String.class, String.class);
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                String ret = null;
                try {
                    ret = (String) getString.invoke(systemPropertyClass, "persist.bluebird.key_custom", "0");
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                if (ret != null)
                    return Integer.parseInt(ret);
                else
                    return -36;
            } else {
                ICustomService custom_service = null;
                try {
                    custom_service = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));

                    if (custom_service != null) {
                        String response = null;
                        try {
                            response = custom_service.getBBProperty("persist.bluebird.key_custom");
                        } catch (RemoteException ex) {
                            result = 0;
                            return result;
                        }
                        // An empty or missing property reads as 0, and a remote failure also
                        // returns 0; a missing service leaves result at 0.
                        if (response == null || response.equals("")) {
                            result = 0;
                        } else {
                            result = Integer.parseInt(response);
                        }
                    }
                } catch (Exception e1) {
                    result = -36;
                    Logger.log(0, true, logTag, "This API is not supported in this device.");
                } catch (NoClassDefFoundError e1) {
                    result = -36;
                    Logger.log(0, true, logTag, "This API is not supported in this device.");
                }
            }

            return result;
        }
    }

    /*
     *  BC_SetBarcodeTriggerMode
     *	parameter: int BCBarcodeTriggerMode
     *      - 0 : Level
     *      - 1 : Pulse
     *      - 2 : Edge
     *      - 3 : Autostand
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetBarcodeTriggerMode(int BCBarcodeTriggerMode)
    {
        Logger.log(3, true, logTag, "BC_SetBarcodeTriggerMode");
        // The range check runs first, then the low-battery pause.
        if(BCBarcodeTriggerMode > 3 || BCBarcodeTriggerMode < 0) {
            Logger.log(0, true, logTag, "BCBarcodeTriggerMode range = " +
                    "SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }

        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        // As in BC_SetTriggerState, the hot-swap check only applies while connected.
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        // The mode is sent by name as parameter 503. Example: 2 sends "Edge".
        return protocol.barcodeSetParamStr(503, "value", MODE_NAMES[BCBarcodeTriggerMode]);
    }

    /*
     *  BC_GetBarcodeTriggerMode
     *	return int
     *      - trigger mode 0 ~ 3, or a negative error code
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_GetBarcodeTriggerMode()
    {
        Logger.log(3, true, logTag, "BC_GetBarcodeTriggerMode");

        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }
        String response = protocol.barcodeGetParamStr(503, "value");
        int ret = -1;

        // The reply name is mapped back to its index; an unknown name leaves -1. Example: "Pulse"
        // gives 1.
        for (int i = 0; i < MODE_NAMES.length; i++) {
            if (MODE_NAMES[i].equals(response)) {
                ret = i;
                break;
            }
        }

        // Replies "-36" and "-35" are passed on as those codes.
        if ("-36".equals(response)) {
            ret = -36;
        } else if ("-35".equals(response)) {
            ret = -35;
        }

        return ret;
    }

    /*
     *  BC_SetBarcodeMultiScan
     *	parameter: int BCMultiScanState
     *      - 0 : disable
     *      - 1 : enable
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetBarcodeMultiScan(int BCMultiScanState) {
        Logger.log(3, true, logTag, "BC_SetBarcodeMultiScan");
        // 0 or 1, checked before the battery test.
        if(BCMultiScanState != 0 && BCMultiScanState != 1) {
            Logger.log(0, true, logTag, "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        // Parameter 572 holds the multi-scan state as decimal text.
        return protocol.barcodeSetParamStr(572, "value", Integer.toString(BCMultiScanState));
    }

    /*
     *  BC_GetBarcodeMultiScanState
     *	return int
     *      - multi scan state, or a negative error code
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_GetBarcodeMultiScanState() {
        Logger.log(3, true, logTag, "BC_GetBarcodeMultiScanState");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        // barcodeGetParamInt reads parameter 572 as an int.
        return protocol.barcodeGetParamInt(572, "value");
    }

    /*
     *  BC_SetBarcodeMultiScanNumber
     *	parameter: int BCBarcodeMultiNumber, 1 ~ 10
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetBarcodeMultiScanNumber(int BCBarcodeMultiNumber) {
        Logger.log(3, true, logTag, "BC_SetBarcodeMultiScanNumber");
        // 1 to 10, checked before the battery test.
        if(BCBarcodeMultiNumber > 10 || BCBarcodeMultiNumber < 1)
        {
            Logger.log(0, true, logTag, "BCBarcodeMultiNumber range = " +
                    "SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        // Parameter 573 holds the number as decimal text.
        return protocol.barcodeSetParamStr(573, "value", Integer.toString(BCBarcodeMultiNumber));
    }

    /*
     *  BC_GetBarcodeMultiScanNumber
     *	return int
     *      - multi scan number, or a negative error code
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_GetBarcodeMultiScanNumber() {
        Logger.log(3, true, logTag, "BC_SetBarcodeMultiScanNumber");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }
        // Parameter 573 is read as text: null becomes -1, "-36" and "-35" pass through, and other
        // text is parsed with Integer.parseInt.
        String response = protocol.barcodeGetParamStr(573, "value");
        int result = -1;

        if (response == null) {
            result = -1;
        } else if ("-36".equals(response)) {
            result = -36;
        } else if ("-35".equals(response)) {
            result = -35;
        } else {
            result = Integer.parseInt(response);
        }

        return result;
    }

    /*
     *  BC_SetBarcodeMultiScanType
     *	parameter: int BCMultiScanType, 0 or 1
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetBarcodeMultiScanType(int BCMultiScanType) {
        Logger.log(3, true, logTag, "BC_SetBarcodeMultiScanType");
        // 0 or 1.
        if(BCMultiScanType != 0 && BCMultiScanType != 1) {
            Logger.log(0, true, logTag, "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        }

        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        // Parameter 574.
        return protocol.barcodeSetParamStr(574, "value",Integer.toString(BCMultiScanType));
    }

    /*
     *  BC_GetBarcodeMultiScanType
     *	return int
     *      - multi scan type, or a negative error code
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_GetBarcodeMultiScanType() {
        Logger.log(3, true, logTag, "BC_GetBarcodeMultiScanType");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }
        // barcodeGetParamInt reads parameter 574.
        return protocol.barcodeGetParamInt(574, "value");
    }

    /*
     *  BC_SetBarcodeParam
     *	parameter: int BCItemType
     *  Parameter: String val. It can be received using the BC_GetBarcodeParam.
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    public int BC_SetBarcodeParam(int BCItemType, String val) {
        Logger.log(3, true, logTag, "BC_SetBarcodeParamStr");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }

        // Only the battery, condition and busy checks guard this call; there is no connection or
        // hot-swap check, and item and value go to barcodeSetParameter as given.
        return protocol.barcodeSetParameter(BCItemType, val);
    }

    /*
     *  BC_GetBarcodeParam
     *	parameter: int BCItemType
     *	return String
     *      - the parameter value, or a negative error code as text
     */
    @Override
    public String BC_GetBarcodeParam(int BCItemType) {
        Logger.log(3, true, logTag, "BC_GetBarcodeParam");
        if (getBatteryLevel() <= 4) {
            protocol.pauseBarcode();
            return Integer.toString(-12);
        }
        if (this.checkCondition() == false) {
            return Integer.toString(-7);
        }

        if (this.isCommandBlocked()) {
            return Integer.toString(-4);
        }
        if (this.isCommandProcessing()) {
            return Integer.toString(-4);
        }

        // Same three checks; the value comes back as text, with errors as decimal codes.
        return protocol.barcodeGetParameter(BCItemType);
    }




    private void reinit( Context context, Handler handler) {
        Logger.log(3, true, logTag, "reInit");

        // Null arguments clear initialized, so checkCondition fails with -7 until a later call
        // passes both.
        if(context == null || handler == null) {
            Logger.log(0, true, logTag, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
            return;
        }
        // Copy new parameters and initialize the creation
        this.context = context;
        this.handler = handler;
        this.initialized = true;
        // Clearing the cache makes isVersionAtLeast read the version again.
        this.cachedVersion = null;

        // helper is kept if it exists.
        if(this.helper == null)
            this.helper = new ReaderHelper();

        // protocol is re-inited only if it exists and reports available; a missing one waits for
        // SD_Open.
        if(protocol != null && protocol.isAvailable()) {
            protocol.reInit(this.context, this.handler);
        }
    }



    /*
     *  BTReader
     *  descript : For Creator
     */
    private BTReader( Context context, Handler handler) {
        Logger.log(3, true, logTag, "BTReader");

        // Same null rule as reinit: the object exists but stays uninitialised. getReader checks
        // both arguments first, so this path is not taken from there.
        if(context == null || handler == null) {
            Logger.log(0, true, logTag, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
            return;
        }

        // Copy new parameters and initialize the creation
        this.context = context;
        this.handler = handler;
        this.initialized = true;
        this.cachedVersion = null;
        this.helper = new ReaderHelper();
    }

    /*
     *  isBTConnected
     *  return : bool
     *      - True : Bluetooth is connected.
     *      - False : Bluetooth is disconnected.
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    private boolean isBtConnected() {
        Logger.log(3, true, logTag, "isBTConnected");

        // Connected means state 2 from BT_GetConnectState, which reports 0 for a disabled radio or
        // a null protocol.
        if (this.BT_GetConnectState() == 2) {
            return true;
        }
        return false;
    }

    /*
     *  isReaderAvailable
     *  return : bool
     *      - True
     *      - False
     */
    private boolean isReaderAvailable() {
        Logger.log(3, true, logTag, "isReaderAvailable");
        // Logs only when the reader is not initialised.
        if (initialized == false) {
            Logger.log(0, true, logTag, "Reader is not available. Retry GetReader.");
        }
        return this.initialized;
    }
    /*
     *  isBtObjectAvailable
     *  return : bool
     *      - True
     *      - False
     */
    private boolean isBtObjectAvailable() {
        Logger.log(3, true, logTag, "isBTObjectAvailable");

        if (protocol == null) {
            Logger.log(0, true, logTag, "Bluetooth object is not exist");
            return false;
        }
        return true;
    }


    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    private boolean isRfidMode() {
        Logger.log(3, true, logTag, "isRFIDMode");

        // SD_GetTriggerMode runs its own guard chain; an error code is not 0, so it counts as not
        // RFID mode and the inventory returns -6.
        if (this.SD_GetTriggerMode() == 0) {
            return true;
        }
        return false;
    }

    /*
     *	getBoardType
     *	return int
     *      - board type reported by the reader, 0 for older firmware
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    private int getBoardType() {
        Logger.log(3, true, logTag, "getBoardType");
        int result = 0;

        // Older firmware gives 0 without sending command 25.
        if(isVersionAtLeast(20161104)) {
            result = processSdCmd((byte) 25);
        }
        return result;
    }

    private boolean checkHotswapState() {
        Logger.log(3, true, logTag, "checkHotswapState");
        // Calls protocol directly; callers reach it only after checkCondition has passed.
        return protocol.isHotswapState();
    }

    private boolean checkCondition() {
        Logger.log(3, true, logTag, "checkCondition");
        // Both the initialised flag and a non-null protocol are needed.
        if(isReaderAvailable() == true && isBtObjectAvailable() == true) {
            return true;
        } else {
            return false;
        }
    }

    /*
     *  checkKillPassword
     *	return int
     *      - 0 (Success)
     *      - -3 (wrong length)
     */
    private int checkKillPassword(String killPassword) {
        Logger.log(3, true, logTag, "checkKillPassword");

        // Only the length is checked: exactly 8 characters.
        if(killPassword == null || killPassword.length() != 8) {
            Logger.log(0, true, logTag, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
            return -3;
        }
        return 0;
    }

    /*
     *  checkAccessPassword
     *	return int
     *      - 0 (Success)
     *      - -3 (wrong length)
     */
    private int checkAccessPassword(String accessPassword) {
        Logger.log(3, true, logTag, "checkAccessPassword");

        // Exactly 8 characters; null also returns -3.
        if(accessPassword == null || accessPassword.length() != 8) {
            Logger.log(0, true, logTag, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
            return -3;
        }
        return 0;
    }

    /*
     *  checkMemType
     *	return int
     *      - 0 (Success)
     *      - -3 (out of range 0 ~ 3)
     */
    private int checkMemType(int memType) {
        Logger.log(3, true, logTag, "checkMemType");

        // 0 to 3 inclusive.
        if(memType > 3 || memType < 0) {
            Logger.log(0, true, logTag, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
            return -3;
        }
        return 0;
    }

    /*
     *  processSbCmdString
     *  return : String reply of the command
     */
    private String processSbCmdString (byte command) {
        Logger.log(3, true, logTag, "processSBCmdString b");
        // The process helpers log and forward one call to protocol; mode-1 callers use
        // processSbCmd and processSdCmd forms, mode-2 callers the processSbCommand,
        // processSdCommand and E710 forms.
        return protocol.processSBCmdString(command);
    }

    /*
     *  processSbCmd
     *  return : int result of the command
     */
    private int processSbCmd(byte command) {
        Logger.log(3, true, logTag, "processSBCmd b");
        return protocol.processSBCmd(command);
    }

    /*
     *  processSbCmdBytes
     *  parameter : byte[] cmd, data sent with the command
     *  return : int result of the command
     */
    private int processSbCmdBytes(byte command, byte[] cmd) {
        Logger.log(3, true, logTag, "processSBCmd b b[]");
        return protocol.processSBCmdWithData(command, cmd);
    }

    /*
     *  processSdCmd
     *  return : int result of the command
     */
    private int processSdCmd(byte command) {
        Logger.log(3, true, logTag, "processSDCmd b");
        return protocol.processSDCmd1(command);
    }

    /*
     *  processSdCmdPair
     *  parameter : byte value1, value sent with the command
     *  return : int result of the command
     */
    private int processSdCmdPair(byte command, byte value1) {
        Logger.log(3, true, logTag, "processSDCmd b b");
        return protocol.processSDCmd2(command, value1);
    }

    /*
     *  processSdCmdBytes
     *  parameter : byte[] cmd, data sent with the command
     *  return : int result of the command
     */
    private int processSdCmdBytes(byte command, byte[] cmd) {
        Logger.log(3, true, logTag, "processSDCmd b b[]");
        return protocol.processSDCmd3(command, cmd);
    }

    /*
     *  processSdCmdString
     *  return : String reply, "Error" or "Timeout error" on failure
     */
    private String processSdCmdString (byte command) {
        Logger.log(3, true, logTag, "processSDCmdString b");

        String response = protocol.processSDCmdString2(command);

        // The protocol's "-1" becomes "Error" and "-32" becomes "Timeout error"; other replies,
        // including null, pass through.
        if(Integer.toString(-1).equals(response))
            response = "Error";
        else if(Integer.toString(-32).equals(response))
            response = "Timeout error";

        return response;
    }

    /*
     *  processSbCmdReply
     *  return : String reply of the command
     */
    private String processSbCmdReply(byte command) {
        Logger.log(3, true, logTag, "processSBCmdString b");
        return protocol.processStringCommand(command);
    }

    /*
     *  processSbCmdE710
     *  return : int result of the command
     */
    private int processSbCmdE710(byte command) {
        Logger.log(3, true, logTag, "processSBCmdE710 b");
        return protocol.processSbCmd(command);
    }




    @Override
    public int SD_GetType() {
        // Reports 0 as this reader's type.
        return 0;
    }

    private int processSbCommand(byte command, byte[] params) {
        Logger.log(3, true, logTag, "processSBCmdE710 b[]");

        return protocol.processSbCmdWithData(command, params);
    }

    private int processSdCommand(byte command) {
        Logger.log(3, true, logTag, "processSDCmdE710 b");

        return protocol.processSDCmd(command);
    }

    private int processSdCommandPair(byte command, byte data) {
        Logger.log(3, true, logTag, "processSDCmdE710 b b");

        return protocol.processSDCmdWithParam(command, data);
    }

    private int processSdCommandArray(byte command, byte[] data) {
        Logger.log(3, true, logTag, "processSDCmdE710 b b[]");

        return protocol.processSDCmdWithData(command, data);
    }

    private String processSdCommandString(byte command) {
        Logger.log(3, true, logTag, "processSDCmdStringE710 b");

        String result = protocol.processSDCmdString(command);

        // Same text mapping as processSdCmdString for the mode-2 path.
        if (Integer.toString(-1).equals(result)) {
            result = "Error";
        } else if (Integer.toString(-32).equals(result)) {
            result = "Timeout error";
        }

        return result;
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    private int applyRegionPowerLimit(int region) {
        // mapRegionIndex gives the group that canChangeRfr900Region and the power table below use.
        int regionGroup = protocol.mapRegionIndex(region);
        int result = 0;

        String serialNumber = processSdCmdString((byte) 0x09);

        // A null serial skips the permission check; a serial that does not allow the group returns
        // -1 before any power write.
        if (serialNumber != null) {
            if (!canChangeRfr900Region(regionGroup, serialNumber)) {
                return -1;
            }
        }

        // Limits by group use the 0 to 30 scale of setPowerLimit. Group 0 has per-region limits:
        // 0x23 gives 14, 0x21 gives 20, 0x1C, 0x16 and 0xA give 26, 0x22 gives 27, 0x13 gives 22,
        // others 30. Example: region 0x21 (33) in group 0 gets 20.
        if (regionGroup == 7) {
            result = setPowerLimit(26);
        } else if (regionGroup == 0) {
            if (region == 0x23) {
                result = setPowerLimit(14);
            } else if (region == 0x21) {
                result = setPowerLimit(20);
            } else if (region == 0x1C || region == 0x16 || region == 0xA) {
                result = setPowerLimit(26);
            } else if (region == 0x22) {
                result = setPowerLimit(27);
            } else if (region == 0x13) {
                result = setPowerLimit(22);
            } else {
                result = setPowerLimit(30);
            }
        } else if (regionGroup == 1) {
            // In group 1, regions 0x24 and 0x25 (36 and 37) get 26 and the rest 30.
            if (region == 0x24 || region == 0x25) {
                result = setPowerLimit(26);
            } else {
                result = setPowerLimit(30);
            }
        } else if (regionGroup == 3) {
            // Groups 3, 6 and 8 have single limits of 24, 17 and 27; every other group gets 30.
            result = setPowerLimit(24);
        } else if (regionGroup == 6) {
            result = setPowerLimit(17);
        } else if (regionGroup == 8) {
            result = setPowerLimit(27);
        } else {
            result = setPowerLimit(30);
        }

        // 0 means the limit was already in place or written; the region setters only proceed on 0.
        return result;
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    private int applyRegionPowerLimitE710(int region) {
        // Same table as applyRegionPowerLimit, with toSdCmdCodeAlt for grouping and
        // canChangeRfr901Region for the serial check.
        int regionGroup = protocol.toSdCmdCodeAlt(region);
        int result= 0;

        String serialNumber = processSdCommandString((byte) 0x09);

        if (serialNumber != null) {
            if (!canChangeRfr901Region(regionGroup, serialNumber)) {
                return -1;
            }
        }

        if (regionGroup == 7) {
            result = setPowerLimit(26);
        } else if (regionGroup == 0) {
            if (region == 0x23) {
                result = setPowerLimit(14);
            } else if (region == 0x21) {
                result = setPowerLimit(20);
            } else if (region == 0x1C || region == 0x16 || region == 0xA) {
                result = setPowerLimit(26);
            } else if (region == 0x22) {
                result = setPowerLimit(27);
            } else if (region == 0x13) {
                result = setPowerLimit(22);
            } else {
                result = setPowerLimit(30);
            }
        } else if (regionGroup == 1) {
            if (region == 0x24 || region == 0x25) {
                result = setPowerLimit(26);
            } else {
                result = setPowerLimit(30);
            }
        } else if (regionGroup == 3) {
            result = setPowerLimit(24);
        } else if (regionGroup == 6) {
            result = setPowerLimit(17);
        } else if (regionGroup == 8) {
            result = setPowerLimit(27);
        } else {
            result = setPowerLimit(30);
        }

        return result;
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    private boolean isVersionAtLeast(int version) {
        // The version text is fetched once through SD_GetVersion and cached. SD_GetVersion runs
        // the full guard chain, so a failure caches text such as "Error" or "-4"; those are
        // shorter than 15 and are cleared below.
        String versionText = cachedVersion;

        if (versionText == null) {
            versionText = SD_GetVersion();
            cachedVersion = versionText;
        }

        // Only the first 15 characters count, and the number is characters 7 to 14. Example: text
        // starting "ABCDEFG20161104" yields 20161104, which passes checks for 20160608 and
        // 20161104.
        if ((versionText != null) && (versionText.length() >= 15)) {
            String buffer = versionText.substring(0, 15);

            try {
                // The build number follows the 7-character prefix
                String part = buffer.substring(7, buffer.length());
                int number = Integer.parseInt(part);

                if (number < version) {
                    return false;
                }

                return true;
            } catch (NumberFormatException e) {
                // Non-numeric text returns false but keeps the cache, so later checks also return
                // false until the cache is cleared by SD_Open, SD_Close or reinit.
                Logger.log(0, true, logTag, "NumberFormatException");
                return false;
            }
        }

        cachedVersion = null;
        return false;
    }

    private int getBatteryLevel() {
        Intent intent = null;

        // A null receiver only reads the last sticky battery broadcast and registers nothing; from
        // API 26 the overload with a flags argument is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log(3, true, logTag, "A14::BT::checkBatteryLevel");
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            intent = context.registerReceiver(null, filter, 2);
        } else {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            intent = context.registerReceiver(null, filter);
        }

        // EXTRA_LEVEL defaults to 0 when missing, which the BC_ callers treat as low battery.
        return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    private boolean isRfr900File(String fileName) {
        // A missing file returns false.
        boolean exists = new File(fileName).exists();

        if (!exists) {
            return false;
        }

        File file = new File(fileName);
        byte[] fileBuffer = new byte[(int)file.length()];

        try {
            InputStream inputStream = new FileInputStream(file);
            inputStream.read(fileBuffer);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if(fileBuffer == null) {
            return false;
        }

        // At least 16 bytes are needed; the last 15 are turned into text that must contain
        // "RFR900".
        if (fileBuffer.length <= 15) {
            return false;
        }

        // The serial number is stored in the last 15 bytes
        byte[] serialBytes = new byte[15];

        System.arraycopy(fileBuffer, fileBuffer.length - 15, serialBytes, 0, 15);

        String serial = bytesToText(serialBytes);
        boolean contains = serial != null && serial.contains("RFR900");

        if (!contains) {
            return false;
        }

        return true;
    }

    /**
     * Same check as isRfr900File for the content behind a URI, read to its end.
     */
    private boolean isRfr900Uri(Uri uri) {
        InputStream inputStream = null;
        byte[] fileBuffer = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // A URI that cannot be opened returns false.
        if (inputStream == null) {
            return false;
        }

        fileBuffer = new byte[0];
        try {
            fileBuffer = SledUtil.readAll(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            SledUtil.closeQuietly(inputStream);
        }

        if(fileBuffer == null) {
            return false;
        }

        // Same tail rule as isRfr900File.
        if (fileBuffer.length <= 15) {
            return false;
        }

        // The serial number is stored in the last 15 bytes
        byte[] serialBytes = new byte[15];

        System.arraycopy(fileBuffer, fileBuffer.length - 15, serialBytes, 0, 15);

        String serial = bytesToText(serialBytes);
        boolean contains = serial != null && serial.contains("RFR900");

        if (!contains) {
            return false;
        }

        return true;
    }

    // Turns each byte into the character with the same code
    private String bytesToText(byte[] data) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            // Each byte is formatted as two hex digits and parsed back in base 16, giving its
            // unsigned value as a char. Example: byte -1 becomes "FF", then 255.
            builder.append((char) SledUtil.strToIntRadix(String.format("%02X", data[i]), 16));
        }

        return  builder.toString();
    }

    private boolean canChangeRfr900Region(int region, String serialNumber) {
        // Serials without "RFR900", and serials containing "RFR900-", may use any group; other
        // serials must carry the prefix for the requested group.
        if (!serialNumber.contains("RFR900")) {
            Logger.log(0, true, logTag, "BT RFR900/RFR971 first check TRUE");
            return true;
        }

        if (serialNumber.contains("RFR900-")) {
            return true;
        }

        boolean result = false;

        // Groups: 0 N, 1 W, 2 J1, 3 J2, 4 C except RFR900CL, 5 EG, 6 DZ, 7 MA, 8 CL, 9 IL. Each
        // accepts the RFR900, RFR901 and RFR971 forms with and without S.
        switch (region) {
            case 0:
                result = serialNumber.contains("RFR900N")
                        || serialNumber.contains("RFR900SN")
                        || serialNumber.contains("RFR901N")
                        || serialNumber.contains("RFR901SN")
                        || serialNumber.contains("RFR971N")
                        || serialNumber.contains("RFR971SN");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to FCC");
                }

                break;
            case 1:
                result = serialNumber.contains("RFR900W")
                        || serialNumber.contains("RFR900SW")
                        || serialNumber.contains("RFR901W")
                        || serialNumber.contains("RFR901SW")
                        || serialNumber.contains("RFR971W")
                        || serialNumber.contains("RFR971SW");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to EU");
                }

                break;
            case 2:
                result = serialNumber.contains("RFR900J1")
                        || serialNumber.contains("RFR900SJ1")
                        || serialNumber.contains("RFR901J1")
                        || serialNumber.contains("RFR901SJ1")
                        || serialNumber.contains("RFR971J1")
                        || serialNumber.contains("RFR971SJ1");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to JAPAN_1");
                }

                break;
            case 3:
                result = serialNumber.contains("RFR900J2")
                        || serialNumber.contains("RFR900SJ2")
                        || serialNumber.contains("RFR901J2")
                        || serialNumber.contains("RFR901SJ2")
                        || serialNumber.contains("RFR971J2")
                        || serialNumber.contains("RFR971SJ2");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to JAPAN_2");
                }

                break;
            case 4:
                result = serialNumber.contains("RFR900C")
                        || serialNumber.contains("RFR900SC")
                        || serialNumber.contains("RFR901C")
                        || serialNumber.contains("RFR901SC")
                        || serialNumber.contains("RFR971C")
                        || serialNumber.contains("RFR971SC");

                // CL serials also contain C, so RFR900CL is explicitly kept out of the China
                // group.
                if (!result || serialNumber.contains("RFR900CL")) {
                    result = false;
                    Logger.log(0, true, logTag, "This RFR900 can't change to CHINA");
                }

                break;
            case 5:
                result = serialNumber.contains("RFR900EG")
                        || serialNumber.contains("RFR900SEG")
                        || serialNumber.contains("RFR901EG")
                        || serialNumber.contains("RFR901SEG")
                        || serialNumber.contains("RFR971EG")
                        || serialNumber.contains("RFR971SEG");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to EGYPT");
                }

                break;
            case 6:
                result = serialNumber.contains("RFR900DZ")
                        || serialNumber.contains("RFR900SDZ")
                        || serialNumber.contains("RFR901DZ")
                        || serialNumber.contains("RFR901SDZ")
                        || serialNumber.contains("RFR971DZ")
                        || serialNumber.contains("RFR971SDZ");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to ALGERIA");
                }

                break;
            case 7:
                result = serialNumber.contains("RFR900MA")
                        || serialNumber.contains("RFR900SMA")
                        || serialNumber.contains("RFR901MA")
                        || serialNumber.contains("RFR901SMA")
                        || serialNumber.contains("RFR971MA")
                        || serialNumber.contains("RFR971SMA");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to MOROCCO");
                }

                break;
            case 8:
                result = serialNumber.contains("RFR900CL")
                        || serialNumber.contains("RFR900SCL")
                        || serialNumber.contains("RFR901CL")
                        || serialNumber.contains("RFR901SCL")
                        || serialNumber.contains("RFR971CL")
                        || serialNumber.contains("RFR971SCL");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to CHILE");
                }

                break;
            case 9:
                result = serialNumber.contains("RFR900IL")
                        || serialNumber.contains("RFR900SIL")
                        || serialNumber.contains("RFR901IL")
                        || serialNumber.contains("RFR901SIL")
                        || serialNumber.contains("RFR971IL")
                        || serialNumber.contains("RFR971SIL");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to other region except IL.");
                }

                break;
            // Unknown groups leave result false.
            default:
                Logger.log(0, true, logTag, "This device has abnormal serial number");
        }

        return result;
    }

    private boolean canChangeRfr901Region(int region, String serialNumber) {
        // Unlike the RFR900 check there is no early pass for other serial families; the serial
        // must match the group's prefixes.
        boolean result = false;

        switch (region) {
            // Group 0 also accepts RFR901WLAUNBA011, which group 1 refuses even though it contains
            // RFR901W.
            case 0:
                result = serialNumber.contains("RFR901N")
                        || serialNumber.contains("RFR901SN")
                        || serialNumber.contains("RFR900N")
                        || serialNumber.contains("RFR900SN")
                        || serialNumber.contains("RFR901WLAUNBA011")
                        || serialNumber.contains("RFR971N")
                        || serialNumber.contains("RFR971SN");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to FCC");
                }

                break;
            case 1:
                result = serialNumber.contains("RFR901W")
                        || serialNumber.contains("RFR901SW")
                        || serialNumber.contains("RFR900W")
                        || serialNumber.contains("RFR900SW")
                        || serialNumber.contains("RFR971W")
                        || serialNumber.contains("RFR971SW");

                if (!result || serialNumber.contains("RFR901WLAUNBA011")) {
                    result = false;
                    Logger.log(0, true, logTag, "This RFR901 can't change to EU");
                }

                break;
            case 2:
                result = serialNumber.contains("RFR901J1")
                        || serialNumber.contains("RFR901SJ1")
                        || serialNumber.contains("RFR900J1")
                        || serialNumber.contains("RFR900SJ1")
                        || serialNumber.contains("RFR971J1")
                        || serialNumber.contains("RFR971SJ1");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to JAPAN_1");
                }

                break;
            case 3:
                result = serialNumber.contains("RFR901J2")
                        || serialNumber.contains("RFR901SJ2")
                        || serialNumber.contains("RFR900J2")
                        || serialNumber.contains("RFR900SJ2")
                        || serialNumber.contains("RFR971J2")
                        || serialNumber.contains("RFR971SJ2");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to JAPAN_2");
                }

                break;
            case 4:
                result = serialNumber.contains("RFR901C")
                        || serialNumber.contains("RFR901SC")
                        || serialNumber.contains("RFR900C")
                        || serialNumber.contains("RFR900SC")
                        || serialNumber.contains("RFR971C")
                        || serialNumber.contains("RFR971SC");

                // RFR901CL is kept out of the China group here.
                if (!result || serialNumber.contains("RFR901CL")) {
                    result = false;
                    Logger.log(0, true, logTag, "This RFR901 can't change to CHINA");
                }

                break;
            case 5:
                result = serialNumber.contains("RFR901EG")
                        || serialNumber.contains("RFR901SEG")
                        || serialNumber.contains("RFR900EG")
                        || serialNumber.contains("RFR900SEG")
                        || serialNumber.contains("RFR971EG")
                        || serialNumber.contains("RFR971SEG");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to EGYPT");
                }

                break;
            case 6:
                result = serialNumber.contains("RFR901DZ")
                        || serialNumber.contains("RFR901SDZ")
                        || serialNumber.contains("RFR900DZ")
                        || serialNumber.contains("RFR900SDZ")
                        || serialNumber.contains("RFR971DZ")
                        || serialNumber.contains("RFR971SDZ");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to ALGERIA");
                }

                break;
            case 7:
                result = serialNumber.contains("RFR901MA")
                        || serialNumber.contains("RFR901SMA")
                        || serialNumber.contains("RFR900MA")
                        || serialNumber.contains("RFR900SMA")
                        || serialNumber.contains("RFR971MA")
                        || serialNumber.contains("RFR971SMA");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to MOROCCO");
                }

                break;
            case 8:
                result = serialNumber.contains("RFR901CL")
                        || serialNumber.contains("RFR901SCL")
                        || serialNumber.contains("RFR900CL")
                        || serialNumber.contains("RFR900SCL")
                        || serialNumber.contains("RFR971CL")
                        || serialNumber.contains("RFR971SCL");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to CHILE");
                }

                break;
            case 9:
                result = serialNumber.contains("RFR901IL")
                        || serialNumber.contains("RFR901SIL")
                        || serialNumber.contains("RFR900IL")
                        || serialNumber.contains("RFR900SIL")
                        || serialNumber.contains("RFR971IL")
                        || serialNumber.contains("RFR971SIL");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to other region except IL.");
                }

                break;
            default:
                Logger.log(0, true, logTag, "This device has abnormal serial number");
        }

        return result;
    }

    // true: save the current settings and apply fixed ones; false: restore the saved settings
    private int applySettings(boolean applyNewSettings) {
        int result = 0;

        // Save path: each setting is read, stored in inventoryTask and then overwritten, in order.
        // A negative read or non-zero write returns that code at once, leaving earlier settings
        // changed and saved unset.
        if (applyNewSettings) {
            if (inventoryTask == null) {
                inventoryTask = new Connection();
            }

            int temp = protocol.getRegSetting(33);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setSingulation(temp);

            temp = protocol.getRegSetting(26);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setMinSingulation(temp);

            temp = protocol.getRegSetting(28);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setMaxSingulation(temp);
            // Singulation becomes 1 with bounds 0 to 15.
            result = protocol.setRegSetting(
                    33,
                    Integer.toString(1),
                    Integer.toString(0),
                    Integer.toString(15),
                    "0");

            if (result != 0) {
                return result;
            }

            String buffer = protocol.getSettingValue(52);
            // Duty cycle is read as text (empty gives -1) and set to 0.
            temp = "".equals(buffer) ? -1 : SledUtil.strToInt2(buffer);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setDutyCycle(temp);
            result = protocol.setSettingValue(52, Integer.toString(0));

            if (result != 0) {
                return result;
            }

            temp = protocol.getRegSetting(19);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setDwellTime(temp);
            // Dwell time is set to 50.
            result = protocol.setRegSetting(19, Integer.toString(50), null, null, "0");

            if (result != 0) {
                return result;
            }

            temp = protocol.getRegSetting(31);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setRadioPower(temp);
            // Radio power is written as "300", which with mode 1's times-10 scaling matches
            // RF_SetRadioPowerState(30).
            result = protocol.setRegSetting(31, Integer.toString(300), null, null, "0");

            if (result != 0) {
                return result;
            }

            temp = protocol.getRegSetting(40);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setToggle(temp);
            // Toggle is set to 1.
            result = protocol.setRegSetting(40, Integer.toString(1), null, null, "0");

            if (result != 0) {
                return result;
            }

            buffer = protocol.getSettingValue(39);
            temp = "".equals(buffer) ? -1 : SledUtil.strToInt2(buffer);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setSelectionFlag(temp);
            // Selection flag is set to 3.
            result = protocol.setSettingValue(39, Integer.toString(3));

            if (result != 0) {
                return result;
            }

            // Marking saved is the last step, so it is set only when every change above succeeded.
            inventoryTask.setSaved(true);
        } else {
            // Restoring without an inventoryTask returns 0 and writes nothing.
            if (inventoryTask == null) {
                return result;
            }

            // Restore writes the saved values back in the same order; a non-zero write stops and
            // returns that code, keeping the saved values.
            result = protocol.setRegSetting(
                    33,
                    Integer.toString(inventoryTask.getSingulation()),
                    Integer.toString(inventoryTask.getMinSingulation()),
                    Integer.toString(inventoryTask.getMaxSingulation()),
                    "0");

            if (result != 0) {
                return result;
            }

            result = protocol.setSettingValue(52, Integer.toString(inventoryTask.getDutyCycle()));

            if (result != 0) {
                return result;
            }

            result = protocol.setRegSetting(19, Integer.toString(inventoryTask.getDwellTime()), null, null, "0");

            if (result != 0) {
                return result;
            }

            result = protocol.setRegSetting(31, Integer.toString(inventoryTask.getRadioPower() * 10), null, null, "0");

            if (result != 0) {
                return result;
            }

            result = protocol.setRegSetting(40, Integer.toString(inventoryTask.getToggle()), null, null, "0");

            if (result != 0) {
                return result;
            }

            result = protocol.setSettingValue(39, Integer.toString(inventoryTask.getSelectionFlag()));

            if (result != 0) {
                return result;
            }

            // After all six writes succeed the saved flag is cleared and the task cleared.
            inventoryTask.setSaved(false);
            inventoryTask.clear();
        }

        return result;
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    private int setPowerLimit(int limitValue) {
        Logger.log(3, true, logTag, "RF_SetPowerLimitation");

        // Limits 0 to 30; anything else returns -3.
        if (limitValue > 30 || limitValue < 0) {
            Logger.log(0, true, logTag, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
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

        int deviceType = protocol.getMode();

        switch (deviceType) {
            case 1: {
                int currentPower = protocol.getOemSetting2(44);

                // OEM register 44 is compared with the limit first; equality returns 0 with no
                // write.
                if (currentPower == limitValue) {
                    return 0;
                }

                // The limit goes to register 43 scaled like radio power: times 10 on mode 1 and
                // times 100 on mode 2. Example: 26 writes "260" on mode 1 and "2600" on mode 2.
                int status = protocol.setOemSetting2(43, Integer.toString(limitValue * 10));
                return status;
            }
            case 2: {
                int currentPower = protocol.getOemSetting(44);

                if (currentPower == limitValue) {
                    return 0;
                }

                int status = protocol.setOemSetting(43, Integer.toString(limitValue * 100));
                return status;
            }
            default:
                return -1;
        }
    }

    public int RF_IMPJ_M775_Authenticate(String password) {
        Logger.log(3, true, logTag, "RF_IMPJ_M775_Authenticate");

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

        // Needs RFID trigger mode, as inventories do.
        if (!isRfidMode()) {
            return -6;
        }

        int deviceType = protocol.getMode();

        switch (deviceType) {
            case 1:
                // Mode 1 returns -36; mode 2 passes the password to authenticateImj.
                return -36;
            case 2: {
                int result = protocol.authenticateImj(password);
                return result;
            }
            default:
                return -1;
        }
    }

    private int checkTamType(int tamType) {
        Logger.log(3, true, logTag, "check_ND_TamType");

        // 1 or 2.
        if (tamType > 2 || tamType < 1) {
            Logger.log(0, true, logTag, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }

        return 0;
    }

    private int checkKeyData(String keyData) {
        Logger.log(3, true, logTag, "check_ND_KeyData");

        int len = keyData.length();

        // Passes only when keyData is exactly 32 characters.
        if ((len % 8 != 0) || (len != 32)) {
            return -3;
        }

        Logger.log(3, true, logTag, "RFkeyData length = " + len);
        return 0;
    }

    private int checkNdMemType(int memType) {
        Logger.log(3, true, logTag, "check_ND_MemType");

        // 1 to 3; 0 is refused here although checkMemType accepts it.
        if (memType > 3 || memType < 1) {
            Logger.log(0, true, logTag, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }

        return 0;
    }

    private int checkPtrPos(int ptrPos) {
        Logger.log(3, true, logTag, "check_ND_PtrPos");

        // 0 or 1 only.
        if (ptrPos > 1 || ptrPos < 0) {
            Logger.log(0, true, logTag, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }

        return 0;
    }

    private int checkPtrLen(int ptrLen) {
        Logger.log(3, true, logTag, "check_ND_PtrLen");

        // 0 or 1 only.
        if (ptrLen > 1 || ptrLen < 0) {
            Logger.log(0, true, logTag, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }

        return 0;
    }

    public String getModuleName() {
        Logger.log(3, true, logTag, "getModuleName");

        String result;

        // Condition and busy checks come before the connection check, and failures are returned as
        // decimal text.
        if (!checkCondition()) {
            result = Integer.toString(-7);
            return result;
        }

        if (isCommandBlocked()) {
            result = Integer.toString(-4);
            return result;
        }

        if (isCommandProcessing()) {
            result = Integer.toString(-4);
            return result;
        }

        if (!isBtConnected()) {
            result = Integer.toString(-5);
            return result;
        }

        int deviceType = protocol.getMode();

        switch (deviceType) {
            case 1:
                int moduleValue = protocol.getOemSetting2(77);

                // Two known values of OEM register 77 map to module names; other values, and mode
                // 2, give "Not Supported API".
                if (moduleValue == 4326160) {
                    result = "BURM900";
                    return result;
                }

                if (moduleValue == 5374732) {
                    result = "IDRO900";
                    return result;
                }

                result = "Not Supported API";
                return result;
            case 2:
                result = "Not Supported API";
                return result;
            default:
                result = "Error";
                return result;
        }
    }
	

}

