package co.kr.veldazo.sled;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresPermission;

/**
 * Every SD_ device call in this class runs the same guard chain and returns the first failing
 * code: -15 when Bluetooth is off, -5 when not connected, -7 when checkCondition fails, -4 when a
 * command is blocked or still processing, and -37 when checkHotswapState reports true. Only then
 * is the command sent, chosen by protocol.getConnectionMode(). Mode 1 uses the processSdCmd*
 * helpers and mode 2 the processSdCommand* helpers. Any other mode leaves the initial return value
 * untouched. Callers see only the first failing code, so new commands should keep this order.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
	private static final String logTag = BTReader.class.getSimpleName();
	private static final String[] MODE_NAMES = {"Level", "Pulse", "Edge", "Autostand"};

	private ReaderHelper helper;

	private Context context;
	private boolean initialized = false;
	private BTProtocol protocol;
	private int status;

	private static BTReader instance = null;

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

		int ret = -1;
		switch (protocol.getConnectionMode()) {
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
			// A disconnected reader returns the literal "Error", while the other guard failures
			// return their code as a decimal string such as "-15". Callers must handle both forms.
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

		// An unknown connection mode also yields "Error".
		String ret = "Error";
		switch (protocol.getConnectionMode()) {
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
		String sn1 = "";
		
		Logger.log(3, true, logTag, "SD_GetHostSerialNumber");

		// This method skips the Bluetooth guards because it reads the Android host's serial, not
		// the reader's, so it works while disconnected. Build.SERIAL is deprecated on newer
		// platforms, so from API 28 the value comes from HostSerialProvider instead.
		if (Build.VERSION.SDK_INT < 28) {
			sn1 = Build.SERIAL;
			Logger.log(3, true, logTag, "sn1 = " + sn1);
		}
		else {
			HostSerialProvider hostSerialProvider = new HostSerialProvider(context);
			sn1 = hostSerialProvider.getSerialNumber();
		}
		return sn1;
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

		// The null path is checked after the connection guards, so a disconnected reader reports
		// -5 even when the path is null.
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

		// SD_GetChargeState runs only when the first value is below 30, because && short-circuits.
		// For example, 25 with charge state 1 proceeds, while 25 with any other result returns
		// -14, including a negative error code from SD_GetChargeState. A value of 30 or more
		// proceeds without asking for the charge state.
		if (SD_GetBatteryStatus() < 30 && SD_GetChargeState() != 1) {
			return -14;
		}

		// This path does not branch on connection mode, so the same protocol call is made in every
		// mode. The DYN, bootloader and smart variants instead return -36 in mode 2.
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

		// The file check runs before checkCondition and the busy checks. A wrong file returns -3
		// even while another command is in progress.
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

		// Unlike the plain update, this path needs charge state 1 whatever the battery level. A
		// failed SD_GetChargeState call also ends in -14.
		if (SD_GetChargeState() != 1) {
			return -14;
		}

		int ret = -1;
		// The mode check comes after all guards and the charge-state query. In mode 2, an
		// uncharged reader therefore reports -14 rather than -36.
		switch (protocol.getConnectionMode()) {
			case 1:
				ret = protocol.sledUpdateFirmwareWithDynFile(filepath, false, false);
				break;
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

		if (SD_GetBatteryStatus() < 30 && SD_GetChargeState() != 1) {
			return -14;
		}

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
		switch (protocol.getConnectionMode()) {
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
		switch (protocol.getConnectionMode()) {
			case 1:
				// The final flag is true here and false in SD_UpdateSLEDFirmware. That flag is the
				// only difference between the bootloader update and the plain firmware update on
				// this call.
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
		switch (protocol.getConnectionMode()) {
			case 1:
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
		switch (protocol.getConnectionMode()) {
			case 1:
				// The second flag set to true is what separates the smart update from
				// SD_UpdateSLEDFirmware on the same protocol call.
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
		switch (protocol.getConnectionMode()) {
			case 1:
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

		// Only 0 and 1 are accepted. The range is checked before any Bluetooth guard, so an
		// out-of-range value returns -3 even with Bluetooth off.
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
		switch (protocol.getConnectionMode()) {
			case 1:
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
		switch (protocol.getConnectionMode()) {
			case 1:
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

		// As with the mode key, only 0 and 1 pass, and this check comes before the Bluetooth
		// guards.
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
		switch (protocol.getConnectionMode()) {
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
		switch (protocol.getConnectionMode()) {
			case 1:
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
		switch (protocol.getConnectionMode()) {
			case 1:
				// The length limit counts chars, but the payload is getBytes() in the default
				// charset, which is UTF-8 on Android. For example, a 9-char name containing one
				// 'é' sends 10 bytes.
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

		// ret starts as null, so an unknown connection mode returns null here, unlike
		// SD_GetSerialNumber, which returns "Error".
		String ret = null;
		switch (protocol.getConnectionMode()) {
			case 1:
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
		switch (protocol.getConnectionMode()) {
			case 1:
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
		switch (protocol.getConnectionMode()) {
			case 1:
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
		switch (protocol.getConnectionMode()) {
			case 1:
				// Mode 1 returns the literal "Not Supported API" rather than "-36", which is what
				// the int smart-battery getters return.
				ret = "Not Supported API";
				break;
			case 2:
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
		switch (protocol.getConnectionMode()) {
			// Mode 1 returns -36 without sending anything to the reader, as in all the
			// SD_GetSmartBattery* getters. Only mode 2 issues the query.
			case 1:
				ret = -36;
				break;
			case 2:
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
		switch (protocol.getConnectionMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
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
		switch (protocol.getConnectionMode()) {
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
		switch (protocol.getConnectionMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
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
		switch (protocol.getConnectionMode()) {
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
		switch (protocol.getConnectionMode()) {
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
		switch (protocol.getConnectionMode()) {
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
		switch (protocol.getConnectionMode()) {
			case 1:
				ret = -36;
				break;
			case 2:
				ret = processSdCommand((byte) 71);
				break;
		}
		return ret;
	}
}
