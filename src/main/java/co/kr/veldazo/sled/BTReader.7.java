package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.RequiresPermission;
import com.bluebird.logger.LoggerManager;

/**
 * The type Bt reader.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {

	private static final String logTag = BTReader.class.getSimpleName();
	private static final String[] MODE_NAMES = { "Level", "Pulse", "Edge", "Autostand" };
	
	private int status;

	private boolean initialized = false;

	private static BTReader instance = null;
	private BTProtocol protocol;

	private Context context;
	private Handler handler;
	private SbParameters helper;

	@Override
	public int SD_GetSmartBatteryCapacity() {
		Logger.log(3, true, logTag, "SD_GetSmartBatteryCapacity");

		// The guards run in a fixed order, and the first failing one picks the code: -15 Bluetooth
		// off, -5 not connected, -7 reader not ready, -4 busy or awaiting a response, -37 blocked.
		// The command methods below repeat this order.
		if (!BT_IsEnabled())
			return -15;

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		// Only protocol type 2 can read this value; type 1 always gets -36. Any other protocol
		// type leaves result at -1.
		switch (protocol.getProtocolType()) {
			case 1:
				return -36;
			case 2:
				result = getValueV2((byte) 0x48);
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

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				// On protocol 1, a barcode module state of 0 refuses the reset with -36 before
				// anything is sent.
				if (getBarcodeModuleState() == 0) {
					return -36;
				}

				result = getValueV1((byte) 0xB3);
				// A raw 0xFF from the reader is reported as -36. The methods below apply the same
				// mapping.
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = getValueV2((byte) 0xB3);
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

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		// The sound flag goes out as one byte, 1 or 0.
		byte buzzer = (byte) (enable ? 1 : 0);
		switch (protocol.getProtocolType()) {
		case 1:
			result = setValueV1((byte) 0xB4, buzzer);
			if (result == 0xFF) {
				return -36;
			}
			break;
		case 2:
			result = setValueV2((byte) 0xB4, buzzer);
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

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
		case 1:
			result = getValueV1((byte) 0xB5);
			if (result == 0xFF) {
				return -36;
			}
			break;
		case 2:
			result = getValueV2((byte) 0xB5);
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

		// Checked before the Bluetooth guards, so a bad mode gives -3 even when Bluetooth is off.
		// Values 0..3 go out as a single byte unchanged.
		if (SBBarcodeTriggerMode < 0
				|| SBBarcodeTriggerMode > 3) {
			Logger.log(0, true, logTag, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL ~ SBBarcodeTriggerMode.AUTOSTAND");
			return -3;
		}

		if (!BT_IsEnabled())
			return -15;

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				result = setValueV1((byte) 0xB6, (byte) SBBarcodeTriggerMode);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = setValueV2((byte) 0xB6, (byte) SBBarcodeTriggerMode);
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

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				result = getValueV1((byte) 0xB7);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = getValueV2((byte) 0xB7);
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

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				// Protocol 1 accepts this command only when isFirmwareAtLeast passes; otherwise it
				// returns -36 and nothing is sent. Protocol 2 skips this check.
				if (!isFirmwareAtLeast(20161104)) {
					return -36;
				}

				result = 0;
				if (enable) {
					result = sendCommandV1((byte) 0xE9);
				} else {
					result = sendCommandV1((byte) 0xEA);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = 0;
				if (enable) {
					result = sendCommandV2((byte) 0xE9);
				} else {
					result = sendCommandV2((byte) 0xEA);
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

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				if (!isFirmwareAtLeast(20161104)) {
					return -36;
				}

				result = 0;
				if (enable) {
					result = sendCommandV1((byte) 0xC5);
				} else {
					result = sendCommandV1((byte) 0xC4);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = 0;
				if (enable) {
					result = sendCommandV2((byte) 0xC5);
				} else {
					result = sendCommandV2((byte) 0xC4);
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

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				if (!isFirmwareAtLeast(20161104)) {
					return -36;
				}

				result = 0;
				if (enable) {
					result = sendDataV1((byte) 0xC1, (byte[]) null);
				} else {
					result = sendDataV1((byte) 0xC0, (byte[]) null);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = 0;
				if (enable) {
					result = sendDataV2((byte) 0xC1, (byte[]) null);
				} else {
					result = sendDataV2((byte) 0xC0, (byte[]) null);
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

		// In this method Bluetooth is checked before the argument, so -15 wins over -3. A null
		// imageData passes through to the send; otherwise at most 251 bytes are accepted.
		if (imageData != null) {
			if (imageData.length < 0 || imageData.length > 251) {
				Logger.log(0, true, logTag, "imageData length range = 0 ~ SB_ILLUMINATION_DATA_MAX_SIZE");
				return -3;
			}
		}

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				if (!isFirmwareAtLeast(20161104)) {
					return -36;
				}

				result = 0;
				if (enable) {
					result = sendDataV1((byte) 0xC1, imageData);
				} else {
					result = sendDataV1((byte) 0xC0, imageData);
				}
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = 0;
				if (enable) {
					result = sendDataV2((byte) 0xC1, imageData);
				} else {
					result = sendDataV2((byte) 0xC0, imageData);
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

	/**
	 * Errors come back as the decimal text of the negative code, for example "-5", so callers must
	 * tell them apart from a revision string. An unknown protocol type returns null.
	 */
	@Override
	@RequiresPermission("android.permission.BLUETOOTH")
	public String SB_GetRevision() {
		Logger.log(3, true, logTag, "SB_GetRevision");

		if (!BT_IsEnabled())
			return Integer.toString(-15);

		if (!isConnected())
			return Integer.toString(-5);

		if (!isReaderReady())
			return Integer.toString(-7);

		if (isBusy())
			return Integer.toString(-4);

		if (isWaitingForResponse())
			return Integer.toString(-4);

		if (isBlocked())
			return Integer.toString(-37);

		String result = null;
		switch (protocol.getProtocolType()) {
			case 1:
				if (!isFirmwareAtLeast(20161104)) {
					return Integer.toString(-36);
				}

				result = getStringV1((byte) 0xA3);
				// A raw 0xFF arrives as the text "255", which is turned into "-36".
				if (Integer.toString(0xFF).equals(result)) {
					return Integer.toString(-36);
				}
				return result;
			case 2:
				result = getStringV2((byte) 0xA3);
				if (Integer.toString(0xFF).equals(result)) {
					return Integer.toString(-36);
				}
				return result;
			default:
				break;
		}
		return result;
	}

	/**
	 * Delegates unchanged to SB_StartScan, so both return the same codes.
	 */
	@Deprecated
	@RequiresPermission("android.permission.BLUETOOTH")
	public int SD_StartScanSLEDBarcode(boolean start) {
		Logger.log(1, true, logTag, "This api is deprecated, use SB_StartScan");
		return SB_StartScan(start);
	}

	@Override
	public boolean SD_StartLogTrace() {
		Logger.log(3, true, logTag, "SD_StartLogger");

		LoggerManager bbLogger = null;
		try {
			// The logger is looked up as a named system service and may be absent. A null service,
			// a missing class or method, or any other exception yields false rather than
			// propagating to the caller.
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

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				if (!isFirmwareAtLeast(20161104)) {
					return -36;
				}

				// While the trigger mode is not 1 and the mode key enable state is 1, both
				// starting and stopping a scan are refused with -6. Both values are queried before
				// any scan command is sent.
				if ((SD_GetTriggerMode() != 1)
						&& (SD_GetModeKeyEnableState() == 1)) {
					return -6;
				}

				result = 0;
				if (start) {
					result = sendCommandV1((byte) 0xE4);
				} else {
					result = sendCommandV1((byte) 0xE5);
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
					result = sendCommandV2((byte) 0xE4);
				} else {
					result = sendCommandV2((byte) 0xE5);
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

		// Parameter checks come after the Bluetooth guard but before the connection guards, so an
		// unknown parameter gives -3 even when disconnected.
		if (!helper.isValidParam(SBParam)) {
			Logger.log(0, true, logTag, "Value of SBParam argument is not available");
			return -3;
		}

		byte[] param = helper.toParamBytes(SBParam);
		if (param == null) {
			return -3;
		}

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				if (!isFirmwareAtLeast(20161104)) {
					return -36;
				}

				// The reply itself is returned as the parameter value, so a parameter whose value
				// is 255 reads back as -36.
				result = sendDataV1((byte) 0xC7, param);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = sendDataV2((byte) 0xC7, param);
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
		
		if (!helper.isValidParamValue(SBParam, paramData)) {
			Logger.log(0, true, logTag, "Value of paramData argument is not available");
			return -3;
		}

		byte[] param = helper.toParamBytes(SBParam);
		if (param == null) {
			return -3;
		}

		// The command payload is the parameter bytes followed by one value byte. For a two-byte
		// parameter and paramData 300, buf has three bytes and the last is 44, since a byte cast
		// keeps only the low 8 bits. isValidParamValue decides which values get this far.
		byte[] buf = new byte[param.length + 1];
		System.arraycopy(param, 0, buf, 0, param.length);
		buf[buf.length - 1] = (byte) paramData;

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				if (!isFirmwareAtLeast(20161104)) {
					return -36;
				}
				result = sendDataV1((byte) 0xC8, buf);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = sendDataV2((byte) 0xC8, buf);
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

		byte presetType = 0;
		// Each preset type maps to its own write code. The matching read codes in
		// SB_GetBarcodePresetValue are each one higher.
		switch (SBPresetType) {
		case 0:
			presetType = (byte) 0xB8;
			break;
		case 1:
			presetType = (byte) 0xBA;
			break;
		case 2:
			presetType = (byte) 0xBC;
			break;
		case 3:
			presetType = (byte) 0xBE;
			break;
		default:
			Logger.log(0, true, logTag, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
			return -3;
		}
		byte[] preset = null;
		// A null or empty presetData leaves preset null, and null is what gets sent. Longer text
		// is capped at 15 characters.
		if (presetData != null && presetData.length() > 0) {
			if (presetData.length() > 15) {
				Logger.log(0, true, logTag, "presetValue length Error : length = 0 ~ SB_PRESET_VALUE_MAX_LENGTH");
				return -3;
			}
			preset = new byte[presetData.length()];
			for (int i = 0; i < presetData.length(); i++) {
				// convert char to byte...
				char temp = presetData.charAt(i);
				// A char is never negative, so this check allows 0..127. Each such char fits in
				// one byte unchanged, for example 'A' becomes 65.
				if (temp < Byte.MIN_VALUE || temp > 127) {
					Logger.log(0, true, logTag, "presetValue ascii value Error : range = 0 ~ 127(dec)");
					return -3;
				}
				preset[i] = (byte) temp;
			}
		}

		// Here argument errors are reported before Bluetooth state, so -3 wins over -15.
		if (!BT_IsEnabled())
			return -15;

		if (!isConnected())
			return -5;

		if (!isReaderReady())
			return -7;

		if (isBusy())
			return -4;

		if (isWaitingForResponse())
			return -4;

		if (isBlocked())
			return -37;

		int result = -1;
		switch (protocol.getProtocolType()) {
			case 1:
				result = setPresetV1(presetType, preset);
				if (result == 0xFF) {
					return -36;
				}
				break;
			case 2:
				result = setPresetV2(presetType, preset);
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

		byte presetType = 0;
		String result = null;
		// The same 0..3 range as the setter, checked before any Bluetooth guard.
		switch (SBPresetType) {
		case 0:
			presetType = (byte) 0xB9;
			break;
		case 1:
			presetType = (byte) 0xBB;
			break;
		case 2:
			presetType = (byte) 0xBD;
			break;
		case 3:
			presetType = (byte) 0xBF;
			break;
		default:
			Logger.log(0, true, logTag, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
			return Integer.toString(-3);
		}

		if (!BT_IsEnabled())
			return Integer.toString(-15);

		if (!isConnected())
			return Integer.toString(-5);

		if (!isReaderReady())
			return Integer.toString(-7);

		if (isBusy())
			return Integer.toString(-4);

		if (isWaitingForResponse())
			return Integer.toString(-4);

		if (isBlocked())
			return Integer.toString(-37);

		switch (protocol.getProtocolType()) {
			case 1:
				// Protocol 1 has no "255" check. A reply longer than the 15-character preset limit
				// counts as the failure instead.
				result = getPresetV1(presetType);
				// 15 = Max.length
				if (result != null && result.length() > 15) {
					return Integer.toString(-36);
				}
				return result;
			case 2:
				result = getPresetV2(presetType);
				// On this protocol a preset whose text is exactly "255" is reported as "-36".
				if (Integer.toString(0xFF).equals(result)) {
					return Integer.toString(-36);
				}
				return result;
			default:
				break;
		}
		// An unknown protocol type returns null, not an error code.
		return null;
	}

}
