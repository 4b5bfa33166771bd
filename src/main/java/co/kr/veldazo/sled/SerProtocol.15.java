/*
 * Implements a serial sled protocol on top of ReaderBase. Handler messages pass through
 * SerialHandler to dispatchSerialMessage, which either parses received bytes or turns an event
 * code into a follow-up command or a retry of the last operation. The tag operations share one
 * sequence: reset OperationStats and CommandInfo, record a command code, write values to registers
 * from 2562 upward, then write a code to register 61440. When an access command fails or times
 * out, startRead and stopRead pass the recorded command through convertRfCmd to get the code
 * reported by sendCommand. The isReady flag, guarded by dataLock, is shared by setSelectionEnabled
 * and hasPendingCommand.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;

class SerProtocol extends ReaderBase {
	private static final String TAG = SerProtocol.class.getSimpleName();

	private SdResponseThread sdResponseThread;
	private AccessCmdResponseThread accessCmdResponseThread;
	private AccessCmdResponseThreadE710 accessCmdResponseThreadE710;

	private AccessCmdTimeoutThread accessCmdState;

	/**
	 * Shared handler that routes messages to dispatchSerialMessage; handleMessage2 feeds it
	 * directly.
	 */
	protected final SerialHandler handler3 = new SerialHandler(this);

	/**
	 * Holds the protocol only weakly, so a queued message does not keep it reachable; once it has
	 * been collected, messages are silently dropped.
	 */
	protected static class SerialHandler extends Handler {
		private final WeakReference<SerProtocol> protocolRef;

		public SerialHandler(SerProtocol instance) {
			protocolRef = new WeakReference<>(instance);
		}

		@Override
		public void handleMessage(Message msg) {
			SerProtocol instance = protocolRef.get();
			if (instance != null) {
				instance.dispatchSerialMessage(msg);
			}
		}
	}

	/**
	 * Turns a response code into a readable name for logging. Six codes share RS_SB_SET_COMMAND,
	 * and any unlisted code comes back as RS_SD_UNKNOWN followed by the number, so the result is
	 * never null.
	 */
	private String getRsName(int value) {
		String rsName;
		switch (value) {
			case 67360:
				rsName = "RS_SD_GET_LED_ENABLE_STATE";
				break;
			case 67344:
				rsName = "RS_SD_SET_LED_ENABLE";
				break;
			case 67328:
				rsName = "RS_SD_GET_SMART_BATT_SERIAL";
				break;
			case 67216:
				rsName = "RS_SD_GET_SMART_BATT_CAPACITY";
				break;
			case 67200:
				rsName = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
				break;
			case 67184:
				rsName = "RS_SD_GET_SMART_BATT_TEMPERATURE";
				break;
			case 67168:
				rsName = "RS_SD_GET_SMART_BATT_HEALTH";
				break;
			case 67152:
				rsName = "RS_SD_GET_SMART_BATT_LIFE_TIME";
				break;
			case 67136:
				rsName = "RS_SD_GET_SMART_BATT_LEVEL";
				break;
			case 67120:
				rsName = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
				break;
			case 67104:
				rsName = "RS_SD_GET_SMART_BATT_VOLTAGE";
				break;
			case 67088:
				rsName = "RS_SD_GET_SMART_BATT_STATUS";
				break;
			case 66944:
				rsName = "RS_SD_GET_SLED_BOARD_TYPE";
				break;
			case 66928:
				rsName = "RS_SB_GET_POSTAMBLE";
				break;
			case 66912:
				rsName = "RS_SB_SET_POSTAMBLE";
				break;
			case 66896:
				rsName = "RS_SB_GET_PREAMBLE";
				break;
			case 66880:
				rsName = "RS_SB_SET_PREAMBLE";
				break;
			case 66864:
				rsName = "RS_SB_GET_SUFFIX";
				break;
			case 66848:
				rsName = "RS_SB_SET_SUFFIX";
				break;
			case 66832:
				rsName = "RS_SB_GET_PREFIX";
				break;
			case 66816:
				rsName = "RS_SB_SET_PREFIX";
				break;
			case 66704:
			case 66688:
			case 66672:
			case 66656:
			case 66640:
			case 66624:
				rsName = "RS_SB_SET_COMMAND";
				break;
			case 66608:
				rsName = "RS_SB_REQ_COMMAND";
				break;
			case 66592:
				rsName = "RS_SD_GET_TAG_BUZZER_STATE";
				break;
			case 66576:
				rsName = "RS_SD_SET_TAG_BUZZER_ENABLE";
				break;
			case 66560:
				rsName = "RS_SD_GET_BOOTLOADER_VERSION";
				break;
			case 66448:
				rsName = "RS_SD_SLED_RESET_DEFAULT";
				break;
			case 66432:
				rsName = "RS_SD_SET_BT_NAME";
				break;
			case 66416:
				rsName = "RS_SD_GET_BT_NAME";
				break;
			case 66400:
				rsName = "RS_SD_GET_BT_VERSION";
				break;
			case 66384:
				rsName = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
				break;
			case 66368:
				rsName = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
				break;
			case 66352:
				rsName = "RS_SD_SET_TRIGGER_KEY_ENABLE";
				break;
			case 66336:
				rsName = "RS_SD_SET_MODE_KEY_ENABLE";
				break;
			case 66320:
				rsName = "RS_SD_TEST_LED_STATUS";
				break;
			case 66304:
				rsName = "RS_SD_TEST_LED_POWER";
				break;
			case 66192:
				rsName = "RS_SD_TEST_LED_MODE";
				break;
			case 66176:
				rsName = "RS_SD_TEST_LED_BATT";
				break;
			case 66160:
				rsName = "RS_SD_TEST_LED_COMM";
				break;
			case 66144:
				rsName = "RS_SD_UPDATE_FW_END";
				break;
			case 66128:
				rsName = "RS_SD_UPDATE_FW";
				break;
			case 66112:
				rsName = "RS_SD_UPDATE_FW_BEGIN";
				break;
			case 66096:
				rsName = "RS_SD_UPDATE_SD_FIRMWARE";
				break;
			case 66080:
				rsName = "RS_SD_GET_SERIAL_NUMBER";
				break;
			case 66064:
				rsName = "RS_SD_GET_CHARGE_STATE";
				break;
			case 66048:
				rsName = "RS_SD_RFID_REBOOT";
				break;
			case 65936:
				rsName = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
				break;
			case 65920:
				rsName = "RS_SD_GET_BUZZER_LEVEL";
				break;
			case 65904:
				rsName = "RS_SD_GET_BUZZER_MUTE";
				break;
			case 65888:
				rsName = "RS_SD_SET_BUZZER_MUTE";
				break;
			case 65872:
				rsName = "RS_SD_SET_TRIGGER_MODE";
				break;
			case 65856:
				rsName = "RS_SD_GET_RTC_TIME";
				break;
			case 65840:
				rsName = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
				break;
			case 65824:
				rsName = "RS_SD_SET_BUZZER_LEVEL";
				break;
			case 65808:
				rsName = "RS_SD_REMOVE_ALL_BATCH";
				break;
			case 65792:
				rsName = "RS_SD_SET_RTC_TIME";
				break;
			case 65680:
				rsName = "RS_SD_GET_TRIGGER_MODE";
				break;
			case 65664:
				rsName = "RS_SD_GET_BATCH_RECORD";
				break;
			case 65648:
				rsName = "RS_SD_GET_BATCH_TOTAL_COUNT";
				break;
			case 65632:
				rsName = "RS_SD_GET_BATTERY_STATUS";
				break;
			case 65616:
				rsName = "RS_SD_GET_VERSION";
				break;
			case 65584:
				rsName = "RS_SD_CONNECT_STATE";
				break;
			case 65568:
				rsName = "RS_SD_DISCONNECT";
				break;
			case 65552:
				rsName = "RS_SD_CONNECT";
				break;
			case 65536:
				rsName = "RS_SD_TRIGGER_PRESSED";
				break;
			case 131072:
				rsName = "RS_SD_TRIGGER_RELEASED";
				break;
			case 262144:
				rsName = "RS_SD_TRIGGER_LOW_BAT";
				break;
			case 524288:
				rsName = "RS_STOP";
				break;
			case 1048576:
				rsName = "RS_SD_COMMAND";
				break;
			case 1073741824:
				rsName = "RS_EXIT";
				break;
			case 2097152:
				rsName = "RS_CARRIER_ON";
				break;
			case 8192:
				rsName = "RS_UPDATE_FW_BEGIN";
				break;
			case 16384:
				rsName = "RS_UPDATE_FW";
				break;
			case 32768:
				rsName = "RS_UPDATE_FW_END";
				break;
			case 4:
				rsName = "RS_READ";
				break;
			case 8:
				rsName = "RS_WRITE";
				break;
			case 16:
				rsName = "RS_LOCK";
				break;
			case 32:
				rsName = "RS_KILL";
				break;
			case 64:
				rsName = "RS_BLOCKWRITE";
				break;
			case 128:
				rsName = "RS_BLOCKERASE";
				break;
			case 256:
				rsName = "RS_BLCOKPERMALOCK";
				break;
			case 512:
				rsName = "RS_READ_REGISTER";
				break;
			case 1024:
				rsName = "RS_WRITE_REGISTER";
				break;
			case 2048:
				rsName = "RS_READ_OEMDATA";
				break;
			case 4096:
				rsName = "RS_WRITE_OEMDATA";
				break;
			case 2:
				rsName = "RS_INVENTORY";
				break;
			case 0:
				rsName = "RS_NONE";
				break;
			case 13172735:
				rsName = "RS_ALL";
				break;
			default:
				rsName = "RS_SD_UNKNOWN = " + value;
				break;
		}
		return rsName;
	}

	/**
	 * Case 1 expects msg.obj to be a byte array; the other cases use only msg.arg1 or the last
	 * error, and a message with an unlisted what is ignored.
	 */
	public void dispatchSerialMessage(Message msg) {
		switch (msg.what) {
			case 1:
				processReceivedData((byte[]) msg.obj);
				break;

			case 2:
				// Stops the running operation with the call that matches the protocol version
				// before reporting; for any other version nothing is stopped, but the command is
				// still sent.
				if (getProtocolVersion() == 1)
					indyStop();
				else if (getProtocolVersion() == 2)
					stop();

				sendCommand(1, 46, -12, (Object) null);
				break;

			case 3:
				sendCommand(0, 24, msg.arg1, (Object) null);
				break;

			case 4:
				sendCommand(1, 49, msg.arg1, (Object) null);
				break;

			// Cases 5, 6 and 22 to 27 retry by writing a code to register 61440, but only when
			// getLastError equals the value getRsName names for that operation. For example, 4
			// (RS_READ) gives 16 and 8 (RS_WRITE) gives 17, the same codes that
			// indyKeyVerification and indyWriteE710 write.
			case 5:
				if (getLastError() == 2) {
					writeRegisterValue(61440, 15);
				}
				break;

			case 6:
				if (getLastError() == 4) {
					writeRegisterValue(61440, 16);
				}
				break;

			case 9:
				// Saves the last error into register 0 and clears readiness before sending, so
				// later checks see the failed state.
				setRegister(0, getLastError());
				setReady(false);
				sendCommand(1, 51, 0, (Object) null);
				break;

			case 11:
				// Only sleds of type 1 are reinitialised with the stored context and handler, and
				// the follow-up command is sent only after reInit.
				if (getSledType() == 1) {
					Logger.log(3, false, TAG, "MSG_SLED_UART_EVENT");
					reInit(context, handler);
					sendCommand(1, 52, 0, (Object) null);
				}
				break;

			case 20:
				sendCommand(2, 81, 0, (Object) null);
				break;

			case 21:
				sendCommand(2, 82, 0, (Object) null);
				break;

			case 22:
				if (getLastError() == 8) {
					writeRegisterValue(61440, 17);
				}
				break;

			case 23:
				if (getLastError() == 16) {
					writeRegisterValue(61440, 18);
				}
				break;

			case 24:
				if (getLastError() == 32) {
					writeRegisterValue(61440, 19);
				}
				break;

			case 25:
				if (getLastError() == 64) {
					writeRegisterValue(61440, 31);
				}
				break;

			case 26:
				if (getLastError() == 256) {
					writeRegisterValue(61440, 46);
				}
				break;

			case 27:
				if (getLastError() == 128) {
					writeRegisterValue(61440, 30);
				}
				break;

			case 31:
				sendCommand(1, 67, msg.arg1, (Object) null);
				break;

			case 32:
				// Replays a custom read with the saved address, flags, error code and data, and
				// only when the last error is 1.
				if (getLastError() == 1)
					indyCustomRead(this.address, this.flags, this.errorCode, this.commandData);
				break;

			case 33:
				sendCommand(0, 54, msg.arg1, (Object) null);
				break;

			case 34:
				if (getProtocolVersion() == 1)
					indyStop();
				else if (getProtocolVersion() == 2)
					stop();

				Logger.log(3, false, TAG, "GetDataForBBNotificationE710::SEND#2 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
				sendCommand(1, 43, -50, (Object) null);
				break;

			case 36:
				sendCommand(0, 58, msg.arg1, (Object) null);
				break;

			default:
				break;
		}
	}

	/**
	 * Arguments kept for the replay in message 32; they must be set before that message arrives.
	 */
	int address;
	int flags;
	int errorCode;
	String commandData;

	int lastStatus = 0;
	int modeFlag = 2;
	int stateFlag = 0;

	/**
	 * Maps the command code recorded in CommandInfo to the code that startRead and stopRead
	 * report. Unknown commands, including 50 set by indyImjAuthenticate, fall to 50; for example,
	 * indyWriteE710 records 14, which maps to 8.
	 */
	protected int convertRfCmd(int cmd) {
		Logger.log(3, false, TAG, "getRFAccessCmdMsgFromRFCmd");

		int ret;
		switch (cmd) {
			case 1:
				ret = 6;
				break;

			case 2:
				ret = 12;
				break;

			case 7:
				ret = 13;
				break;

			case 9:
				ret = 14;
				break;

			case 10:
				ret = 16;
				break;

			case 11:
				ret = 21;
				break;

			case 12:
				ret = 15;
				break;

			case 13:
				ret = 7;
				break;

			case 14:
				ret = 8;
				break;

			case 15:
				ret = 9;
				break;

			case 16:
				ret = 10;
				break;

			case 18:
				ret = 5;
				break;

			case 20:
				ret = 11;
				break;

			case 48:
				ret = 51;
				break;

			case 49:
				ret = 52;
				break;

			default:
				ret = 50;
				break;
		}
		return ret;
	}

	// **********************************************************
	// Override - Protected method in ReaderBase
	// **********************************************************
	@Override
	protected void writeRegister(short addr, long value) {
		// Forwards the short address and long value unchanged to setLongRegister.
		setLongRegister(addr, value);
	}

	@Override
	protected void setCredentials(String usrId, String usrKey) {
		// Versions 1 and 2 write the same setting 73 through their own routines; any other version
		// stores nothing.
		switch (getProtocolVersion()) {
			case 1:
				indySetRegSetting(73, usrId, usrKey, null, null);
				break;

			case 2:
				setRegSetting(73, usrId, usrKey, null, null);
				break;

			default:
				break;
		}
	}

	@Override
	protected void handleMessage2(Message msg) {
		// Handler.dispatchMessage calls handleMessage directly, so the message is processed
		// synchronously on the caller's thread rather than queued.
		handler3.dispatchMessage(msg);
	}

	@Override
	protected void stopInventory() {
		// Clearing the resume listener is all this does, and it is skipped when no callback
		// wrapper exists.
		if (callbackWrapper != null) callbackWrapper.setResumeListener((BCResumeListener) null);
	}

	@Override
	protected void startRead() {
		// Handles a failed access command. Readiness is cleared first, nothing is sent when the
		// last error is 0, error 1 is logged and ignored, and any other error is saved to register
		// 0 and reported with -32.
		Logger.log(0, true, TAG, "indyAccessCmdFailed " + getLastError());
		setSelectionEnabled(false);
		if (getLastError() != 0) {
			if (getLastError() == 1) {
				Logger.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
			} else {
				setRegister(0, getLastError());
				int msg = convertRfCmd(CommandInfo.getCommand());
				// Command 18 maps to 5, which is reported as 17 instead while a write is in
				// progress.
				if (msg == 5 && isWriting) {
					msg = 17;
				}

				sendCommand(0, msg, -32, (Object) null);
			}
		}
	}

	@Override
	protected void stopRead() {
		// On the timeout path, unlike startRead, it always reports, even when the last error is 0,
		// and uses 10 in place of -32.
		Logger.log(0, true, TAG, "indyAccessCmdTimeout " + getLastError());
		setRegister(0, getLastError());
		int msg = convertRfCmd(CommandInfo.getCommand());
		if (msg == 5 && isWriting) {
			msg = 17;
		}

		sendCommand(0, msg, 10, (Object) null);
	}

	@Override
	protected void setSelectionEnabled(boolean setSelectionEnabled) {
		Logger.log(3, false, TAG, "setAccessCndRunningState " + setSelectionEnabled);

		// isReady is shared with hasPendingCommand, so both read and write it under dataLock to
		// keep the value consistent across threads.
		synchronized (dataLock) {
			isReady = setSelectionEnabled;
		}
	}

	@Override
	protected boolean hasPendingCommand() {
		synchronized (dataLock) {
			return isReady;
		}
	}

	/**
	 * Writes the given characters as 16-bit words, one per four characters. The length must be a
	 * multiple of four; otherwise it returns -1 after CommandInfo has already been reset and set
	 * to 14, and it also returns -1 when the sled is unavailable.
	 */
	public int indyWriteE710(int membank, String epc) {
		Logger.log(3, false, TAG, "indyWriteE710");
		if (!isSledAvailable()) return -1;

		OperationStats.resetDefaults();
		CommandInfo.reset();
		CommandInfo.setCommand(14);
		int wordCount = 0;
		int divisor;

		int length = epc.length();
		if(length % 4 == 0) {
			wordCount = length / 4;
			char[] buffer = new char[100];
			char[] epcChars = epc.toCharArray();
			int[] wordValues = new int[100];
			SledUtil.packChars(wordValues, epcChars);

			// Saves the last error to register 0 and clears register 8 before loading the write
			// parameters.
			setRegister(0, getLastError());
			setRegister(8, 0);
			writeRegisterValue(2562, 3);

			// Membank 1 selects 192 for register 2563; every other value selects 208.
			if(membank == 1)
				writeRegisterValue(2563, 192);
			else
				writeRegisterValue(2563, 208);

			writeRegisterValue(2564, wordCount);

			// Words past the sixteenth form a second batch: 18 words give a divisor of 2, while 16
			// or fewer give 0.
			if(wordCount >= 17) {
				divisor = wordCount - 16;
			} else {
				divisor = 0;
			}

			Logger.log(3, true, TAG,"nWcount = "+wordCount +" ,nWcount17Over = "+divisor);

			writeRegisterValue(2568, 0);
			// The first batch always fills 16 registers from 2569, each value carrying its word
			// index in the high half and the packed word in the low half; for example, index 2
			// with word 0x1234 gives 0x21234. Unused slots take whatever wordValues holds, which
			// is zero unless packChars set them.
			for(short nIndex = 0; nIndex < 16; ++nIndex) {
				writeRegisterValue(2569 + nIndex, nIndex << 16 | wordValues[nIndex]);
			}

			if(divisor > 0) {
				// For the second batch, register 2568 is switched to 1 and the same registers from
				// 2569 are rewritten, now with indices from 16 upward.
				writeRegisterValue(2568, 1);

				for(short nIndex = 0; nIndex < divisor; ++nIndex) {
					int regValue = (nIndex + 16) << 16 | wordValues[nIndex + 16];
					Logger.log(3, true, TAG, "regValue = " + regValue);
					writeRegisterValue(2569 + nIndex, regValue);
				}
			}
			// Writing 17 to register 61440 comes last, after every parameter is in place.
			writeRegisterValue(61440, 17);

			return 0;
		} else {
			return -1;
		}
	}

	public int indyKeyVerification(int membank) {
		Logger.log(3, false, TAG, "indy_ND_KeyVerification");
		if(!isSledAvailable()) return -1;

		// Register 0 gets the value getRsName names RS_ALL. Fixed values (3, then 192 or 208 by
		// membank, then 8) are loaded before 16 is written to register 61440.
		setRegister(0, 13172735);
		setRegister(4, 0);
		OperationStats.resetDefaults();
		CommandInfo.reset();
		CommandInfo.setCommand(13);
		writeRegisterValue(2562, 3);
		if(membank == 1)
			writeRegisterValue(2563, 192);
		else
			writeRegisterValue(2563, 208);

		writeRegisterValue(2564, 8);
		writeRegisterValue(61440, 16);

		return 0;
	}

	public int indyKeyActivation(int membank) {
		Logger.log(3, false, TAG, "indy_ND_KeyActivation");
		if (!isSledAvailable()) return -1;

		setRegister(0, 13172735);
		setRegister(8, 0);
		OperationStats.resetDefaults();
		CommandInfo.reset();
		CommandInfo.setCommand(14);
		int wordCount = 0;

		// The data is fixed at four characters, so the length check always passes and wordCount is
		// 1, giving a single register write at 2569 with index 0.
		String epc = "E200";
		int length = epc.length();
		if(length % 4 == 0) {
			wordCount = length / 4;
			char[] buffer = new char[100];
			char[] epcChars = epc.toCharArray();
			int[] wordValues = new int[100];
			SledUtil.packChars(wordValues, epcChars);

			writeRegisterValue(2562, 3);

			// Activation uses 200 or 216 for register 2563, where verification and write use 192
			// or 208.
			if(membank == 1)
				writeRegisterValue(2563, 200);
			else
				writeRegisterValue(2563, 216);

			writeRegisterValue(2564, wordCount);

			for(short nIndex = 0; (long)nIndex < (long)wordCount; ++nIndex) {
				writeRegisterValue(2569 + nIndex, nIndex << 16 | wordValues[nIndex]);
			}

			writeRegisterValue(61440, 17);

			return 0;
		} else {
			return -1;
		}
	}

	public int indyAuthenticateTam1() {
		Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1");
		if (!isSledAvailable()) return -1;

		setRegister(0, 13172735);
		setRegister(4194304, 0);
		OperationStats.resetDefaults();
		CommandInfo.reset();
		// Needs no parameters; it records command 48, which convertRfCmd maps to 51 on failure,
		// and writes 48 to register 61440.
		CommandInfo.setCommand(48);
		writeRegisterValue(61440, 48);
		return 0;
	}

	public int indyAuthenticateTam2(int mode, int keyId, int index) {
		Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2");
		if (!isSledAvailable()) return -1;

		setRegister(0, 13172735);
		setRegister(8388608, 0);
		OperationStats.resetDefaults();
		CommandInfo.reset();
		CommandInfo.setCommand(49);
		// mode, keyId and index go unchecked into registers 2562 to 2564 before 49 is written to
		// 61440; command 49 maps to 52 on failure.
		writeRegisterValue(2562, mode);
		writeRegisterValue(2563, keyId);
		writeRegisterValue(2564, index);
		writeRegisterValue(61440, 49);

		return 0;
	}

	public int indyImjAuthenticate(String profile) {
		Logger.log(3, false, TAG, "indy_IMJ_Authenticate");
		if(!isSledAvailable()) return -1;

		setRegister(0, 13172735);
		setRegister(4194304, 0);
		OperationStats.resetDefaults();
		CommandInfo.reset();
		CommandInfo.setCommand(50);
		// Builds a six-byte buffer of two fixed bytes followed by the access password derived from
		// profile. The password must be at most four bytes or arraycopy throws, and a shorter one
		// leaves trailing zeros. Unlike the other operations, this goes out through readData
		// rather than a register write.
		byte[] data = new byte[6];
		byte[] password = SledUtil.toByteArray(SledUtil.makeAccessPwd(profile));
		data[0] = 0;
		data[1] = 62;
		System.arraycopy(password, 0, data, 2, password.length);
		readData(data);

		return 0;
	}

	protected int getBatteryCapacity() {
		// Reads the charge percentage of the Android device running this code, not a value
		// reported by the sled.
		return ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
	}

	/**
	 * Reports whether the host Android device is plugged in: "1" for AC, USB or wireless, "0"
	 * otherwise, and an empty string if anything throws.
	 */
	protected String getSledChargeInfo() {
		boolean acCharge = false;
		String result = "";

		try {
			Intent batteryChange;

			if (Build.VERSION.SDK_INT >= 26) {
				Logger.log(3, true, TAG, "A14::getSledInChargeInfo");
				IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// Registering a null receiver only returns the current sticky battery intent and
				// registers nothing; from SDK 26 upward the exported flag is also passed.
				batteryChange = context.getApplicationContext().registerReceiver(null, intentfilter, Context.RECEIVER_EXPORTED);
			} else {
				IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				batteryChange = context.getApplicationContext().registerReceiver(null, intentfilter);
			}

			// EXTRA_PLUGGED defaults to -1 when absent, which falls into the "0" branch; a null
			// intent makes this call throw, and the catch then returns an empty string.
			int chargePlug = batteryChange.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			boolean usbCharge = false;

			if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC && acCharge == false) {
				usbCharge = true;
				result = "1";
			} else if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
				usbCharge = true;
				result = "1";
			} else if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
				usbCharge = true;
				result = "1";
			} else {
				result = "0";
			}

		} catch (Exception e) {
			result = "";
		}

		return result;
	}
}
