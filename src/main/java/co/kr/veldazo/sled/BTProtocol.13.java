package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;

class BTProtocol extends BaseProtocol {
	private static final String TAG = BTProtocol.class.getSimpleName();
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothInterface bluetoothInterface;

	/**
	 * Both handlers are created during field initialisation with the no-argument Handler
	 * constructor. They bind to the Looper of the constructing thread, so a BTProtocol must be
	 * built on a thread that has one.
	 */
	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
	protected final BTHandler handler2 = new BTHandler(this);

	// Arguments kept for the command that is sent again on message 32
	int channelCount;
	int lastError;
	int flags;
	String firmwareVersion;

	int connectionType = 2;

	/**
	 * Checks whether the command byte of a response matches the given state.
	 */
	private boolean isValidCommand(int state, byte ccmd) {
		boolean result = false;
		// Masking and casting back to byte leaves the value signed, so command bytes of 0x80 and
		// above are matched as negatives below: 0x80 is -128, 0x84 is -124, 0xF1 is -15.
		ccmd = (byte) (ccmd & 0xFF);
		switch (state) {
			// The state codes here are 0x10000 plus a multiple of 0x10. For example, 65552 is
			// 0x10010.
			case 65552: // RS_SD_CONNECT
				if (ccmd == 112) result = true;
				break;
			case 65568: // RS_SD_DISCONNECT
				if (ccmd == 113) result = true;
				break;
			case 65584: // RS_SD_CONNECT_STATE
				if (ccmd == 8) result = true;
				break;
			case 65616: // RS_SD_GET_VERSION
				if (ccmd == 0) result = true;
				break;
			case 65632: // RS_SD_GET_BATTERY_STATUS
				if (ccmd == 1) result = true;
				break;
			case 65648: // RS_SD_GET_BATCH_TOTAL_COUNT
				if (ccmd == 2) result = true;
				break;
			case 65664: // RS_SD_GET_BATCH_RECORD
				if (ccmd == 3) result = true;
				break;
			case 65680: // RS_SD_GET_TRIGGER_MODE
				if (ccmd == 7) result = true;
				break;
			case 65792: // RS_SD_SET_RTC_TIME
				if (ccmd == -128) result = true;
				break;
			case 65808: // RS_SD_REMOVE_ALL_BATCH
				if (ccmd == -124) result = true;
				break;
			case 65824: // RS_SD_SET_BUZZER_LEVEL
				if (ccmd == -123) result = true;
				break;
			case 65840: // RS_SD_SET_AUTO_SLEEP_TIMEOUT
				if (ccmd == -122) result = true;
				break;
			case 65856: // RS_SD_GET_RTC_TIME
				if (ccmd == 16) result = true;
				break;
			case 65872: // RS_SD_SET_TRIGGER_MODE
				if (ccmd == -112) result = true;
				break;
			case 65888: // RS_SD_SET_BUZZER_MUTE
				if ((byte) (ccmd & 0xFF) == -119) result = true;
				break;
			case 65904: // RS_SD_GET_BUZZER_MUTE
				if ((byte) (ccmd & 0xFF) == 19) result = true;
				break;
			case 65920: // RS_SD_GET_BUZZER_LEVEL
				if (ccmd == 17) result = true;
				break;
			case 65936: // RS_SD_GET_AUTO_SLEEP_TIMEOUT
				if (ccmd == 18) result = true;
				break;
			case 66080: // RS_SD_GET_SERIAL_NUMBER
				if (ccmd == 9) result = true;
				break;
			case 66048: // RS_SD_RFID_REBOOT
				if (ccmd == -111) result = true;
				break;
			case 66064: // RS_SD_GET_CHARGE_STATE
				if (ccmd == 20) result = true;
				break;
			case 66944: // RS_SD_GET_SLED_BOARD_TYPE
				if (ccmd == 25) result = true;
				break;
			case 67088: // RS_SD_GET_SMART_BATT_STATUS
				if (ccmd == 64) result = true;
				break;
			case 67104: // RS_SD_GET_SMART_BATT_VOLTAGE
				if (ccmd == 65) result = true;
				break;
			case 67120: // RS_SD_GET_SMART_BATT_PRESENT_STATUS
				if (ccmd == 66) result = true;
				break;
			case 67136: // RS_SD_GET_SMART_BATT_LEVEL
				if (ccmd == 67) result = true;
				break;
			case 67152: // RS_SD_GET_SMART_BATT_LIFE_TIME
				if (ccmd == 68) result = true;
				break;
			case 67168: // RS_SD_GET_SMART_BATT_HEALTH
				if (ccmd == 69) result = true;
				break;
			case 67184: // RS_SD_GET_SMART_BATT_TEMPERATURE
				if (ccmd == 70) result = true;
				break;
			case 67200: // RS_SD_GET_SMART_BATT_CYCLE_COUNT
				if (ccmd == 71) result = true;
				break;
			case 67216: // RS_SD_GET_SMART_BATT_CAPACITY
				if (ccmd == 72) result = true;
				break;
			case 67328: // RS_SD_GET_SMART_BATT_SERIAL
				if (ccmd == 75) result = true;
				break;
			case 66816: // RS_SB_SET_PREFIX
				if (ccmd == -72) result = true;
				break;
			case 66832: // RS_SB_GET_PREFIX
				if (ccmd == -71) result = true;
				break;
			case 66848: // RS_SB_SET_SUFFIX
				if (ccmd == -70) result = true;
				break;
			case 66864: // RS_SB_GET_SUFFIX
				if (ccmd == -69) result = true;
				break;
			case 66880: // RS_SB_SET_PREAMBLE
				if (ccmd == -68) result = true;
				break;
			case 66896: // RS_SB_GET_PREAMBLE
				if (ccmd == -67) result = true;
				break;
			case 66912: // RS_SB_SET_POSTAMBLE
				if (ccmd == -66) result = true;
				break;
			case 66928: // RS_SB_GET_POSTAMBLE
				if (ccmd == -65) result = true;
				break;
			// These two states, and the carrier-on state, accept any command byte.
			case 66608: // RS_SB_REQ_COMMAND
				result = true;
				break;
			case 66624: // RS_SB_SET_COMMAND
				result = true;
				break;
			case 66640:
				if (ccmd == -77) result = true;
				break;
			case 66656:
				if (ccmd == -76) result = true;
				break;
			case 66672:
				if (ccmd == -75) result = true;
				break;
			case 66688:
				if (ccmd == -74) result = true;
				break;
			case 66704:
				if (ccmd == -73) result = true;
				break;
			case 2097152: // RS_CARRIER_ON
				result = true;
				break;
			case 66112: // RS_SD_UPDATE_FW_BEGIN
				if (ccmd == -15) result = true;
				break;
			case 66128: // RS_SD_UPDATE_FW
				if (ccmd == -14) result = true;
				break;
			case 66144: // RS_SD_UPDATE_FW_END
				if (ccmd == -13) result = true;
				break;
			case 66160: // RS_SD_TEST_LED_COMM
				if (ccmd == -31) result = true;
				break;
			case 66176: // RS_SD_TEST_LED_BATT
				if (ccmd == -30) result = true;
				break;
			case 66192: // RS_SD_TEST_LED_MODE
				if (ccmd == -29) result = true;
				break;
			case 66304: // RS_SD_TEST_LED_POWER
				if (ccmd == -28) result = true;
				break;
			case 66320: // RS_SD_TEST_LED_STATUS
				if (ccmd == -27) result = true;
				break;
			case 66448: // RS_SD_SLED_RESET_DEFAULT
				if (ccmd == -96) result = true;
				break;
			case 66400: // RS_SD_GET_BT_VERSION
				if (ccmd == 23) result = true;
				break;
			case 66432: // RS_SD_SET_BT_NAME
				if (ccmd == -125) result = true;
				break;
			case 66416: // RS_SD_GET_BT_NAME
				if (ccmd == 6) result = true;
				break;
			case 66336: // RS_SD_SET_MODE_KEY_ENABLE
				if (ccmd == -109) result = true;
				break;
			case 66352: // RS_SD_SET_TRIGGER_KEY_ENABLE
				if (ccmd == -108) result = true;
				break;
			case 66368: // RS_SD_GET_MODE_KEY_ENABLE_STATE
				if (ccmd == 21) result = true;
				break;
			case 66384: // RS_SD_GET_TRIGGER_KEY_ENABLE_STATE
				if (ccmd == 22) result = true;
				break;
			case 66560: // RS_SD_GET_BOOTLOADER_VERSION
				if (ccmd == 24) result = true;
				break;
			case 67344: // RS_SD_SET_LED_ENABLE
				if ((byte) (ccmd & 0xFF) == -117) result = true;
				break;
			case 67360: // RS_SD_GET_LED_ENABLE_STATE
				if ((byte) (ccmd & 0xFF) == 31) result = true;
				break;
			case 66576: // RS_SD_SET_TAG_BUZZER_ENABLE
				if ((byte) (ccmd & 0xFF) == -106) result = true;
				break;
			case 66592: // RS_SD_GET_TAG_BUZZER_STATE
				if ((byte) (ccmd & 0xFF) == 28) result = true;
				break;
			// Unlisted states, including ones that getStateName can name, fall through here and
			// are rejected.
			default:
				break;
		}
		if (!result) {
			Logger.log(3, false, TAG, "invalidCommnad result = " + result + " state = " + getStateName(state) + " ccmd = " + ccmd);
		}
		return result;
	}

	/**
	 * Used only to build log text. A state without a case yields "RS_SD_UNKNOWN = " followed by
	 * its number, so logging never fails on an unknown state.
	 */
	private String getStateName(int state) {
		String stateName;
		switch (state) {
			case 13172735:
				stateName = "RS_ALL";
				break;
			case 0:
				stateName = "RS_NONE";
				break;
			case 65552:
				stateName = "RS_SD_CONNECT";
				break;
			case 65568:
				stateName = "RS_SD_DISCONNECT";
				break;
			case 65584:
				stateName = "RS_SD_CONNECT_STATE";
				break;
			case 65616:
				stateName = "RS_SD_GET_VERSION";
				break;
			case 65632:
				stateName = "RS_SD_GET_BATTERY_STATUS";
				break;
			case 65648:
				stateName = "RS_SD_GET_BATCH_TOTAL_COUNT";
				break;
			case 65664:
				stateName = "RS_SD_GET_BATCH_RECORD";
				break;
			case 65680:
				stateName = "RS_SD_GET_TRIGGER_MODE";
				break;
			case 65792:
				stateName = "RS_SD_SET_RTC_TIME";
				break;
			case 65808:
				stateName = "RS_SD_REMOVE_ALL_BATCH";
				break;
			case 65824:
				stateName = "RS_SD_SET_BUZZER_LEVEL";
				break;
			case 65840:
				stateName = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
				break;
			case 65856:
				stateName = "RS_SD_GET_RTC_TIME";
				break;
			case 65872:
				stateName = "RS_SD_SET_TRIGGER_MODE";
				break;
			case 65888:
				stateName = "RS_SD_SET_BUZZER_MUTE";
				break;
			case 65904:
				stateName = "RS_SD_GET_BUZZER_MUTE";
				break;
			case 65920:
				stateName = "RS_SD_GET_BUZZER_LEVEL";
				break;
			case 65936:
				stateName = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
				break;
			case 66080:
				stateName = "RS_SD_GET_SERIAL_NUMBER";
				break;
			case 66096:
				stateName = "RS_SD_UPDATE_SD_FIRMWARE";
				break;
			case 66048:
				stateName = "RS_SD_RFID_REBOOT";
				break;
			case 66064:
				stateName = "RS_SD_GET_CHARGE_STATE";
				break;
			case 66944:
				stateName = "RS_SD_GET_SLED_BOARD_TYPE";
				break;
			case 67088:
				stateName = "RS_SD_GET_SMART_BATT_STATUS";
				break;
			case 67104:
				stateName = "RS_SD_GET_SMART_BATT_VOLTAGE";
				break;
			case 67120:
				stateName = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
				break;
			case 67136:
				stateName = "RS_SD_GET_SMART_BATT_LEVEL";
				break;
			case 67152:
				stateName = "RS_SD_GET_SMART_BATT_LIFE_TIME";
				break;
			case 67168:
				stateName = "RS_SD_GET_SMART_BATT_HEALTH";
				break;
			case 67184:
				stateName = "RS_SD_GET_SMART_BATT_TEMPERATURE";
				break;
			case 67200:
				stateName = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
				break;
			case 67216:
				stateName = "RS_SD_GET_SMART_BATT_CAPACITY";
				break;
			case 67328:
				stateName = "RS_SD_GET_SMART_BATT_SERIAL";
				break;
			case 2:
				stateName = "RS_INVENTORY";
				break;
			case 4:
				stateName = "RS_READ";
				break;
			case 8:
				stateName = "RS_WRITE";
				break;
			case 16:
				stateName = "RS_LOCK";
				break;
			case 32:
				stateName = "RS_KILL";
				break;
			case 524288:
				stateName = "RS_STOP";
				break;
			case 1048576:
				stateName = "RS_SD_COMMAND";
				break;
			case 66608:
				stateName = "RS_SB_REQ_COMMAND";
				break;
			case 66624:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66640:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66656:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66672:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66688:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66704:
				stateName = "RS_SB_SET_COMMAND";
				break;
			case 66816:
				stateName = "RS_SB_SET_PREFIX";
				break;
			case 66832:
				stateName = "RS_SB_GET_PREFIX";
				break;
			case 66848:
				stateName = "RS_SB_SET_SUFFIX";
				break;
			case 66864:
				stateName = "RS_SB_GET_SUFFIX";
				break;
			case 66880:
				stateName = "RS_SB_SET_PREAMBLE";
				break;
			case 66896:
				stateName = "RS_SB_GET_PREAMBLE";
				break;
			case 66912:
				stateName = "RS_SB_SET_POSTAMBLE";
				break;
			case 66928:
				stateName = "RS_SB_GET_POSTAMBLE";
				break;
			case 2048:
				stateName = "RS_READ_OEMDATA";
				break;
			case 4096:
				stateName = "RS_WRITE_OEMDATA";
				break;
			case 2097152:
				stateName = "RS_CARRIER_ON";
				break;
			case 64:
				stateName = "RS_BLOCKWRITE";
				break;
			case 128:
				stateName = "RS_BLOCKERASE";
				break;
			case 256:
				stateName = "RS_BLCOKPERMALOCK";
				break;
			case 512:
				stateName = "RS_READ_REGISTER";
				break;
			case 1024:
				stateName = "RS_WRITE_REGISTER";
				break;
			case 8192:
				stateName = "RS_UPDATE_FW_BEGIN";
				break;
			case 16384:
				stateName = "RS_UPDATE_FW";
				break;
			case 32768:
				stateName = "RS_UPDATE_FW_END";
				break;
			case 66112:
				stateName = "RS_SD_UPDATE_FW_BEGIN";
				break;
			case 66128:
				stateName = "RS_SD_UPDATE_FW";
				break;
			case 66144:
				stateName = "RS_SD_UPDATE_FW_END";
				break;
			case 66160:
				stateName = "RS_SD_TEST_LED_COMM";
				break;
			case 66176:
				stateName = "RS_SD_TEST_LED_BATT";
				break;
			case 66192:
				stateName = "RS_SD_TEST_LED_MODE";
				break;
			case 66304:
				stateName = "RS_SD_TEST_LED_POWER";
				break;
			case 66320:
				stateName = "RS_SD_TEST_LED_STATUS";
				break;
			case 66448:
				stateName = "RS_SD_SLED_RESET_DEFAULT";
				break;
			case 66400:
				stateName = "RS_SD_GET_BT_VERSION";
				break;
			case 66416:
				stateName = "RS_SD_GET_BT_NAME";
				break;
			case 66432:
				stateName = "RS_SD_SET_BT_NAME";
				break;
			case 66336:
				stateName = "RS_SD_SET_MODE_KEY_ENABLE";
				break;
			case 66352:
				stateName = "RS_SD_SET_TRIGGER_KEY_ENABLE";
				break;
			case 66368:
				stateName = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
				break;
			case 66384:
				stateName = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
				break;
			case 66560:
				stateName = "RS_SD_GET_BOOTLOADER_VERSION";
				break;
			case 67344:
				stateName = "RS_SD_SET_LED_ENABLE";
				break;
			case 67360:
				stateName = "RS_SD_GET_LED_ENABLE_STATE";
				break;
			case 1073741824:
				stateName = "RS_EXIT";
				break;
			case 66576:
				stateName = "RS_SD_SET_TAG_BUZZER_ENABLE";
				break;
			case 66592:
				stateName = "RS_SD_GET_TAG_BUZZER_STATE";
				break;
			case 65536:
				stateName = "RS_SD_TRIGGER_PRESSED";
				break;
			case 131072:
				stateName = "RS_SD_TRIGGER_RELEASED";
				break;
			case 262144:
				stateName = "RS_SD_TRIGGER_LOW_BAT";
				break;
			default:
				stateName = "RS_SD_UNKNOWN = " + state;
		}
		return stateName;
	}


	/**
	 * Holds the protocol only weakly, so a queued message does not keep it alive. Once it has been
	 * collected, messages are silently dropped.
	 */
	protected static class BTInterfaceHandler extends Handler {

		private final WeakReference<BTProtocol> protocolRef;

		public BTInterfaceHandler(BTProtocol protocol) {
			protocolRef = new WeakReference<>(protocol);
		}

		public void handleMessage(Message msg) {
			BTProtocol protocol = protocolRef.get();
			if (protocol != null) {
				protocol.handleInterfaceMessage(msg);
			}
		}
	}

	/**
	 * Same weak-reference pattern as BTInterfaceHandler, routing to dispatchMessage instead.
	 */
	protected static class BTHandler extends Handler {

		private final WeakReference<BTProtocol> protocolRef;

		public BTHandler(BTProtocol protocol) {
			protocolRef = new WeakReference<>(protocol);
		}

		public void handleMessage(Message msg) {
			BTProtocol protocol = protocolRef.get();
			if (protocol != null) {
				protocol.dispatchMessage(msg);
			}
		}
	}

	/**
	 * Cases 15, 28, 30 and 35 cast msg.obj to Bundle, and case 1 casts it to byte[]. A message of
	 * those kinds carrying anything else fails here with ClassCastException, or
	 * NullPointerException when obj is null.
	 */
	public void dispatchMessage(Message msg) {
		String name;
		String addr;
		int bondResult;
		BluetoothDevice bluetoothDevice;
		switch (msg.what) {
			case 1:
				processCommand((byte[]) msg.obj);
				break;
			case 2:
				// The next-command state is handled before the event is sent: 1 triggers resetSD
				// and 2 triggers tempSD, while any other value does neither.
				if (getNextCmdState() == 1) {
					resetSD();
				} else if (getNextCmdState() == 2) {
					tempSD();
				}
				// arg1 selects the event code: 2 gives -12, 9 gives -16 and anything else gives
				// -32.
				int event = -32;
				if (msg.arg1 == 2) {
					event = -12;
				} else if (msg.arg1 == 9) {
					event = -16;
				}
				sendCommand(1, 46, event, null);
				break;
			case 3:
				sendCommand(0, 24, msg.arg1, null);
				break;
			case 4:
				sendCommand(1, 49, msg.arg1, null);
				break;
			// Each of these cases writes register 61440 only when the last error equals one
			// specific value; otherwise the message is ignored. The pairs are 2→15, 4→16, 8→17,
			// 16→18, 32→19, 64→31, 256→46 and 128→30.
			case 5:
				if (getLastError() == 2) {
					writeRegisterInt(61440, 15);
				}
				break;
			case 6:
				if (getLastError() == 4) {
					writeRegisterInt(61440, 16);
				}
				break;
			case 9:
				// Order matters here. The error is stored in register 0 and the initialized flag
				// is cleared before the notification goes out.
				setRegister(0, getLastError());
				setInitialized(false);
				sendCommand(1, 51, 0, null);
				break;
			case 10:
				malformMsg(3, 52, 0, msg.obj);
				break;
			case 11:
				Logger.log(2, true, TAG, "BOND_STATE_CHANGED");
				malformMsg(3, 53, 0, msg.obj);
				Logger.log(2, false, TAG, "getState = " + bluetoothInterface.getState());
				break;
			case 12:
				Logger.log(2, true, TAG, "PAIRING_REQUEST");
				sendCommand(3, 54, 0, null);
				break;
			case 13:
				Logger.log(2, true, TAG, "DISCOVERY_STARTED");
				sendCommand(3, 55, 0, null);
				break;
			case 14:
				Logger.log(2, true, TAG, "DISCOVERY_FINISHED");
				sendCommand(3, 56, 0, null);
				break;
			case 15:
				Logger.log(2, true, TAG, "STATE_CHANGED");
				// The link is dropped only when the bundle's new_state is 10 and the interface
				// state is nonzero. The event is forwarded in either case.
				if (((Bundle) msg.obj).getInt("new_state") == 10 && bluetoothInterface.getState() != 0) {
					bluetoothInterface.lostConnection();
				}
				malformMsg(3, 57, 0, msg.obj);
				break;
			case 16:
				Logger.log(2, true, TAG, "CONNECTION_STATE_CHANGED");
				malformMsg(3, 59, 0, msg.obj);
				break;
			case 20:
				sendCommand(2, 81, 0, null);
				break;
			case 21:
				sendCommand(2, 82, 0, null);
				break;
			case 22:
				if (getLastError() == 8) {
					writeRegisterInt(61440, 17);
				}
				break;
			case 23:
				if (getLastError() == 16) {
					writeRegisterInt(61440, 18);
				}
				break;
			case 24:
				if (getLastError() == 32) {
					writeRegisterInt(61440, 19);
				}
				break;
			case 25:
				if (getLastError() == 64) {
					writeRegisterInt(61440, 31);
				}
				break;
			case 26:
				if (getLastError() == 256) {
					writeRegisterInt(61440, 46);
				}
				break;
			case 27:
				if (getLastError() == 128) {
					writeRegisterInt(61440, 30);
				}
				break;
			case 28:
				Logger.log(2, true, TAG, "ACL_CONNECTED");
				name = ((Bundle) msg.obj).getString("name");
				addr = ((Bundle) msg.obj).getString("addr");
				Logger.log(2, true, TAG, "ACL_CONNECTED::Name=" + name + ", addr=" + addr);
				malformMsg(3, 63, 0, msg.obj);
				break;
			case 29:
				Logger.log(2, true, TAG, "ACL_DISCONNECT_REQUESTED");
				malformMsg(3, 64, 0, msg.obj);
				break;
			case 30: {
				Logger.log(2, true, TAG, "ACL_DISCONNECTED");
				name = ((Bundle) msg.obj).getString("name");
				addr = ((Bundle) msg.obj).getString("addr");
				String connectedAddr = BTSettings.getConnectedAddress();
				Logger.log(2, true, TAG, "ACL_DISCONNECTED::disconnect Name=" + name + ", addr=" + addr + ", connected addr=" + connectedAddr);
				if (connectedAddr != null) {
					// Only report the disconnect when it concerns the connected device
					if (connectedAddr.equals(addr)) {
						// lostConnection is skipped when the interface state is already 0, but the
						// disconnect event is still forwarded.
						if (bluetoothInterface.getState() != 0) {
							bluetoothInterface.lostConnection();
						}
						malformMsg(3, 65, 0, msg.obj);
					}
					// Leaves the case whether or not the address matched, so a known connected
					// address never reaches the fallback below.
					break;
				}
				// No connected address known: report any disconnect that names a device
				if (addr != null) {
					if (bluetoothInterface.getState() != 0) {
						bluetoothInterface.lostConnection();
					}
					malformMsg(3, 65, 0, msg.obj);
				}
				break;
			}
			case 31:
				sendCommand(1, 67, msg.arg1, null);
				break;
			case 32:
				// Sends the stored fields again. It passes the field lastError, not
				// getLastError(), so those fields must be set before message 32 is posted.
				sendPendingCommand(this.channelCount, lastError, this.flags, firmwareVersion);
				break;
			case 33:
				sendCommand(0, 54, msg.arg1, null);
				break;
			case 34:
				// Same reset/temp handling as case 2, followed by a fixed event code of -50.
				if (getNextCmdState() == 1) {
					resetSD();
				} else if (getNextCmdState() == 2) {
					tempSD();
				}
				Logger.log(3, false, TAG, "GetDataForBBNotificationE710::SEND#2 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
				sendCommand(1, 43, -50, null);
				break;
			case 35:
				Logger.log(2, true, TAG, "MSG_PAIRING_WITH_UNKNOWN_DEVICE");
				name = ((Bundle) msg.obj).getString("name");
				addr = ((Bundle) msg.obj).getString("addr");
				Logger.log(4, false, TAG, "MSG_PAIRING_DONE::Name=" + name + ", addr=" + addr);
				bondResult = msg.arg1;
				Logger.log(3, false, TAG, "bondResult = " + bondResult);
				// Bond results act only while the interface state is 0. Any result other than 0 or
				// -1 is just logged.
				if (bluetoothInterface.getState() == 0) {
					if (bondResult == 0) {
						Logger.log(1, false, TAG, "bond SUCCESS -> connectBT");
						connectBT(addr);
						// Leaving here keeps a successful bond from also starting a BLE
						// connection.
						break;
					}
					if (bondResult == -1) {
						Logger.log(1, false, TAG, "bond NONE -> connectBLE");
						// addr must be a valid Bluetooth address, because getRemoteDevice throws
						// IllegalArgumentException otherwise.
						bluetoothDevice = bluetoothAdapter.getRemoteDevice(addr);
						bluetoothInterface.connectBLE(bluetoothDevice, false);
						// The connect state is set right after starting the BLE connection, not
						// when it completes.
						setConnectState(2);
					}
				}
				break;
			case 36:
				sendCommand(0, 58, msg.arg1, null);
				break;
			default:
				break;
		}
	}

	/**
	 * Maps a command state to the RF message type sent for it. Any unmapped state, including 0,
	 * maps to 50; 48 and 49 map to 51 and 52, next to that default.
	 */
	protected int toRFCmdMsg(int cmd_state) {
		Logger.log(3, false, TAG, "getRFCmdMsgFromRFCmd");
		int rf_msg_type;
		switch (cmd_state) {
			case 1:
				rf_msg_type = 6;
				break;
			case 2:
				rf_msg_type = 12;
				break;
			case 7:
				rf_msg_type = 13;
				break;
			case 9:
				rf_msg_type = 14;
				break;
			case 10:
				rf_msg_type = 16;
				break;
			case 11:
				rf_msg_type = 21;
				break;
			case 12:
				rf_msg_type = 15;
				break;
			case 13:
				rf_msg_type = 7;
				break;
			case 14:
				rf_msg_type = 8;
				break;
			case 15:
				rf_msg_type = 9;
				break;
			case 16:
				rf_msg_type = 10;
				break;
			case 18:
				rf_msg_type = 5;
				break;
			case 20:
				rf_msg_type = 11;
				break;
			case 48:
				rf_msg_type = 51;
				break;
			case 49:
				rf_msg_type = 52;
				break;
			default:
				rf_msg_type = 50;
				break;
		}
		return rf_msg_type;
	}
}
