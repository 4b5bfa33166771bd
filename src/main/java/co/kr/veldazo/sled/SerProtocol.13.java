/*
 * Drives a serial-attached reader through one command protocol. Each command method checks
 * isSledAvailable, records the command in commandInfo and writes a command-specific value through
 * setRegister. It then sends bytes with writeCommand, writeRequest, parseResponse or writeData and
 * blocks in startSdResponseThread until the response thread finishes or times out. The reply is
 * read back from getDeviceName, which most callers turn into an int with SledUtil.strToInt2,
 * mapping null to -1. Synchronized helpers start the reader, inventory-stop, settings and
 * access-command threads, each first replacing any earlier thread of the same kind.
 */
package co.kr.veldazo.sled;

import com.bluebird.sled.SledManager;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one connection's background threads; the start helpers below always discard and recreate
 * these threads rather than reuse them.
 */
class SerProtocol extends ReaderBase
{
	private static final String TAG = SerProtocol.class.getSimpleName();
	private String deviceName;
	private SelectionStore bridgeHandler;
	private Thread readThread;
	/**
	 * Current response waiter; startSdResponseThread cancels it before creating a new one, so this
	 * field holds at most one thread at a time.
	 */
	private SdResponseThread sdResponseThread;
	private AccessCmdResponseThreadE710 accessCmdResponseThreadE710;
	private AccessCmdTimeoutThread accessCmdState;
	private SledManager sledManager;
	/**
	 * Handed to every SerialReadThread built in startReadThread2, so each new reader reports
	 * through the same handler instance.
	 */
	protected final SerialHandler handler3 = new SerialHandler(this);

	int lastStatus = 0;

	int address;
	int flags;
	int errorCode;
	String commandData;

	int protocolVersion = 2;
	int count = 0;
	private boolean channelTableSet = false;

	protected static final Object lock = new Object();
	private TimerTask timeoutTask;
	private Timer timeoutTimer;


	/**
	 * Applies one setting chosen by cmd, storing the value in btSettings and writing it to the
	 * device; data carries the main value and data2 to data4 are used only by some codes. Returns
	 * 0 when the per-command result is positive and -1 otherwise, including for unlisted codes,
	 * which leave btSettings untouched but still run the setRegister calls around the switch.
	 */
	protected int indySetRegSetting(int cmd, String data, String data2, String data3, String data4) {

		Logger.log(3, false, TAG, "indySetRegSetting");

		// Returns before any register or commandInfo change, so an unavailable device leaves
		// earlier state as it was.
		if (!isSledAvailable()) {
			return -1;
		}

		setRegister(0, getLastError());

		commandInfo.clear();
		commandInfo.setMode(cmd);

		int ret = 0;
		int intData1 = SledUtil.strToIntWithDefault(data, 0);

		// Paired with setRegister(0, 0x400) after the switch; every case runs between the two, so
		// a return added inside the switch would skip the second call.
		setRegister(0x400, 0);

		switch (cmd) {
			case 0x13:
				btSettings.setValue19(intData1);

				ret = setDefaultRegister2();
				break;

			case 0x1B:

				// The selection is built from all four strings first and removeSelections2
				// supplies the result; data3 and data4 go through strToInt2, not
				// strToIntWithDefault.
				buildSelectCondition(intData1, data2, SledUtil.strToInt2(data3), SledUtil.strToInt2(data4));
				ret = removeSelections2();
				break;

			case 0x1F:
				btSettings.setValue31(intData1);

				ret = writeRegister(0x706, intData1);
				break;

			case 0x21:

				btSettings.setValue33A(intData1);
				btSettings.setValue33B(SledUtil.strToIntWithDefault(data2, 0));
				btSettings.setValue33C(SledUtil.strToIntWithDefault(data3, 0));

				ret = setQValue(data, data2, data3);
				break;

			case 0x28:
				btSettings.setValue40(intData1);

				ret = setupInventoryRegisters();
				break;

			case 0x3D:
				// data must be non-null here because equals is called on it.
				if (data.equals("1")) {
					btSettings.setEnabledFlag(true);
					ret = setFrequencyHoppingTable(2, true);

				} else if (data.equals("0")) {
					btSettings.setEnabledFlag(false);
					ret = setFrequencyHoppingTable(2, false);
				}

				// A zero result from setFrequencyHoppingTable is raised to 1 so it counts as
				// success at the end; a negative result still ends in -1.
				if (ret == 0) {
					ret++;
				}
				break;
			case 0x3E:
				btSettings.setValue62(intData1);

				ret = setFrequencyHoppingTable(2, true);
				if (ret == 0) {
					ret++;
				}
				break;
			case 0x40:

				btSettings.setValue64(intData1);

				ret = readRegisterByMode(intData1);
				break;
			case 0x45:
				// btSettings keeps intData1, while the register gets the same string read in base
				// 16, so "10" writes 16 to 0xC19; the next three cases follow the same pattern.
				btSettings.setDynRfMode(intData1);
				int ret1 = SledUtil.strToIntRadix(data, 16);
				Logger.log(3, false, TAG, "DYNRFMODE = " + ret1);
				ret = writeRegister(0xC19, ret1);
				break;
			case 0x46:
				btSettings.setDynStartQ(intData1);
				int ret2 = SledUtil.strToIntRadix(data, 16);
				Logger.log(3, false, TAG, "DYN_START_Q val = " + ret2);
				ret = writeRegister(0xC1A, ret2);
				break;
			case 0x47:
				btSettings.setDynModeSequence(intData1);
				int ret3 = SledUtil.strToIntRadix(data, 16);
				Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + ret3);
				ret = writeRegister(0xC1B, ret3);
				break;
			case 0x48:
				btSettings.setDynModeMinMaxQ(intData1);
				int ret4 = SledUtil.strToIntRadix(data, 16);
				Logger.log(3, true, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + ret4);
				ret = writeRegister(0xC1C, ret4);
				break;

			case 0x49:
				// Both strings lose their first two characters before hex parsing, so "0x0C19"
				// gives 3097; the value is parsed as a long so "0xFFFFFFFF" gives 4294967295.
				// Strings shorter than two characters make substring throw.
				int mac = Integer.parseInt(data.substring(2, data.length()), 16);
				long write = Long.parseLong(data2.substring(2, data2.length()), 16);

				Logger.log(3, true, TAG, "mac = " + mac + " ,write = " + write);
				ret = writeRegisterLong(mac, write);
				break;
			case 0x4C:
				// The decimal input is scaled by 10 and negated in two's complement, so "70"
				// becomes -700 before the SledUtil helpers pack and reformat it; a non-numeric
				// string throws NumberFormatException.
				int asd = ((Integer.parseInt(data) * 10));
				asd = ~asd + 1;
				Logger.log(3, true, TAG, "rssi = " + asd);
				byte[] asdff = SledUtil.intToBytes4(asd);
				SledUtil.skipBytes(asdff, asdff.length);
				int data5 = SledUtil.strToIntRadix(SledUtil.bytesToHex(asdff), 16);
				Logger.log(3, true, TAG, "threshold = " + data5);
				// The 0x0907 write goes first and its result is only logged; ret depends on the
				// 0x0908 write alone.
				int a1 = writeRegister(0x0907, 0x0012);
				Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + a1);
				ret = writeRegister(0x0908, data5);
				Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + ret);

				break;
			case 0x50:

				ret = softReset2();

				break;
		}

		setRegister(0, 0x400);
		// Any positive per-command result maps to 0, everything else, including 0, maps to -1.
		if (ret > 0) {
			return 0;
		} else {
			ret = -1;
			return ret;
		}
	}

	/**
	 * trigger 1 zeroes the three Q inputs, applies setting 0x28 with value 1 through setRegSetting
	 * and runs setupSelectionRegisters. Any other trigger restores the Q values saved in
	 * btSettings and runs setupInventoryRegisters. Each step sits between the same setRegister
	 * calls used in indySetRegSetting. Inner results are ignored, so after the availability check
	 * this always returns 0.
	 */
	protected int indySetSimpleInventory(int trigger) {

		Logger.log(3, false, TAG, "indySetSimpleInventory");

		if (!isSledAvailable()) {
			return -1;
		}

		if (trigger == 1) {
			setRegister(0, getLastError());
			setRegister(0x400, 0);
			setQValue("0", "0", "0");
			setRegister(0, 0x400);

			setRegSetting(0x28, Integer.toString(1), null, null, "0");

			setRegister(0, getLastError());
			setRegister(0x400, 0);
			setupSelectionRegisters();
			setRegister(0, 0x400);

		} else {

			setRegister(0, getLastError());
			setRegister(0x400, 0);
			setQValue(Integer.toString(btSettings.getSetting1()), Integer.toString(btSettings.getSetting2()), Integer.toString(btSettings.getSetting3()));
			setRegister(0, 0x400);

			setRegister(0, getLastError());
			setRegister(0x400, 0);
			setupInventoryRegisters();
			setRegister(0, 0x400);
		}

		return 0;
	}

	/**
	 * Sends the payload through parseResponse for protocol version 1 or writeData for version 2,
	 * then waits with a 2500 ms timeout. Any other version leaves ret at 0 and returns -1 after
	 * recording getLastError().
	 */
	@Override
	protected int processInventory( byte[] data) {
		setRegister(0, getLastError());
		setRegister(0x10240, 0);

		int ret = 0;
		switch (getProtocolVersion()) {
			case 1:
				ret = parseResponse(data);
				break;

			case 2:
				ret = writeData(data);
				break;

			default:

				break;
		}

		if (ret > 0) {
			long timeout = 2500;
			startSdResponseThread(timeout);

		} else {
			ret = -1;
			setRegister(0, getLastError());
			return ret;
		}
		// getDeviceName is read only after the wait in startSdResponseThread has returned; null is
		// reported as -1.
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());


	}

	/**
	 * Same send-and-wait sequence as processInventory with its own setRegister value; the 10 ms
	 * sleep runs before anything is written.
	 */
	@Override
	protected int verifyChecksum(byte[] data) {
		SledUtil.sleep(10);
		int ret = 0;
		setRegister(0, getLastError());
		setRegister(0x10250, 0);


		switch (getProtocolVersion()) {
			case 1:
				ret = parseResponse(data);
				break;

			case 2:
				ret = writeData(data);
				break;

			default:

				break;
		}

		if (ret > 0) {
			long timeout = 2500;
			startSdResponseThread(timeout);

		} else {
			ret = -1;
			setRegister(0, getLastError());
			return ret;
		}
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}

	/**
	 * Third copy of the send-and-wait sequence, differing only in the value passed to setRegister
	 * before sending.
	 */
	@Override
	protected int checkResponse( byte[] data) {
		int ret = 0;
		setRegister(0, getLastError());
		setRegister(0x10260, 0);

		switch (getProtocolVersion()) {
			case 1:
				ret = parseResponse(data);
				break;

			case 2:
				ret = writeData(data);
				break;

			default:

				break;
		}

		if (ret > 0) {
			long timeout = 2500;
			startSdResponseThread(timeout);

		} else {
			ret = -1;
			setRegister(0, getLastError());
			return ret;
		}

		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}


	/**
	 * Maps a two-letter country code to a numeric index; many codes share 1 or 2, the values 14
	 * and 38 are never produced, and any unlisted or lower-case code, such as "kr", gives 250.
	 * Switching on a null String throws NullPointerException, so a code must be passed.
	 */
	protected int countryToRegionCode(String cCode) {
		int channelTablePreference = 0;

		switch (cCode) {
			case "KR":
				channelTablePreference = 0;
				break;
			case "AE":
			case "AM":
			case "AT":
			case "AZ":
			case "BE":
			case "BG":
			case "BA":
			case "BY":
			case "CH":
			case "CY":
			case "CZ":
			case "DE":
			case "DK":
			case "ES":
			case "EE":
			case "FI":
			case "FR":
			case "GB":
			case "GR":
			case "HR":
			case "HU":
			case "IE":
			case "IS":
			case "IT":
			case "LT":
			case "LU":
			case "LV":
			case "MK":
			case "MT":
			case "MD":
			case "NL":
			case "NO":
			case "NG":
			case "OM":
			case "PL":
			case "PT":
			case "RO":
			case "RS":
			case "SA":
			case "SK":
			case "SI":
			case "SE":
			case "TN":
			case "TR":
			case "UA":
			case "AD":
			case "AL":
			case "BH":
			case "GE":
			case "KW":
			case "KZ":
			case "LB":
			case "MC":
			case "ME":
			case "QA":
			case "XK":
				channelTablePreference = 1;
				break;
			case "CA":
			case "US":
			case "CR":
			case "DO":
			case "MX":
			case "PA":
			case "CO":
			case "AR":
			case "SV":
			case "HN":
				channelTablePreference = 2;
				break;
			case "AU":
				channelTablePreference = 3;
				break;
			case "BD":
				channelTablePreference = 4;
				break;
			case "BR":
				channelTablePreference = 5;
				break;
			case "BN":
				channelTablePreference = 6;
				break;
			case "CN":
				channelTablePreference = 7;
				break;
			case "HK":
				channelTablePreference = 8;
				break;
			case "IN":
				channelTablePreference = 9;
				break;
			case "ID":
				channelTablePreference = 10;
				break;
			case "IR":
				channelTablePreference = 11;
				break;
			case "IL":
				channelTablePreference = 12;
				break;
			case "JP":
				channelTablePreference = 13;
				break;
			case "JO":
				channelTablePreference = 15;
				break;
			case "MY":
				channelTablePreference = 16;
				break;
			case "MA":
				channelTablePreference = 17;
				break;
			case "NZ":
				channelTablePreference = 18;
				break;
			case "PK":
				channelTablePreference = 19;
				break;
			case "PE":
				channelTablePreference = 20;
				break;
			case "PH":
				channelTablePreference = 21;
				break;
			case "SG":
				channelTablePreference = 22;
				break;
			case "ZA":
				channelTablePreference = 23;
				break;
			case "TW":
				channelTablePreference = 24;
				break;
			case "TH":
				channelTablePreference = 25;
				break;
			case "UY":
				channelTablePreference = 26;
				break;
			case "VE":
				channelTablePreference = 27;
				break;
			case "VN":
				channelTablePreference = 28;
				break;
			case "RU":
				channelTablePreference = 29;
				break;
			case "DZ":
				channelTablePreference = 30;
				break;
			case "EG":
				channelTablePreference = 31;
				break;
			case "CL":
				channelTablePreference = 32;
				break;
			case "GT":
				channelTablePreference = 33;
				break;
			case "MO":
				channelTablePreference = 34;
				break;
			case "NI":
				channelTablePreference = 35;
				break;
			case "KH":
				channelTablePreference = 36;
				break;
			case "MM":
				channelTablePreference = 37;
				break;
			case "PY":
				channelTablePreference = 39;
				break;
			default:
				channelTablePreference = 250;
				break;
		}
		return channelTablePreference;
	}

	/**
	 * Collapses an index into a value from 0 to 9: 12 gives 9, 7 gives 4, 1 and 36 both give 1,
	 * and anything unlisted, such as 250, gives 0.
	 */
	@Override
	protected int getRegisterValue(int social) {
		int dft = 0;

		switch(social) {
			case 1:
			case 9:
			case 11:
			case 15:
			case 29:
			case 36:
			case 37:
				dft = 1;
				break;
			case 7:
				dft = 4;
				break;
			case 12:
				dft = 9;
				break;
			case 13:
				dft = 2;
				break;
			case 14:
				dft = 3;
				break;
			case 17:
				dft = 7;
				break;
			case 30:
				dft = 6;
				break;
			case 31:
				dft = 5;
				break;
			case 32:
				dft = 8;
				break;
			default:
				dft = 0;
				break;
		}
		return dft;
	}

	/**
	 * Holds the same table as getRegisterValue in a separate switch, so editing one does not
	 * change the other.
	 */
	protected int mapRegionIndexCopy(int val) {
		int dft = 0;
		switch (val) {
			case 1:
			case 9:
			case 11:
			case 15:
			case 29:
			case 36:
			case 37:
				dft = 1;
				break;
			case 7:
				dft = 4;
				break;
			case 12:
				dft = 9;
				break;
			case 13:
				dft = 2;
				break;
			case 14:
				dft = 3;
				break;
			case 17:
				dft = 7;
				break;
			case 30:
				dft = 6;
				break;
			case 31:
				dft = 5;
				break;
			case 32:
				dft = 8;
				break;
			default:
				dft = 0;
				break;
		}
		return dft;
	}

	// Command with a string response
	protected String processSbCmdString(byte cmd) {
		Logger.log(3, false, TAG, "processSBCmdString");

		if (!isSledAvailable()) {
			return Integer.toString(-1);
		}

		long timeout = 0;
		commandInfo.clear();
		commandInfo.setCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0xA3:
				setRegister(0x10430, 0);
				ret = writeRequest(cmd);
				if (ret <= 0) {
					setRegister(0, getLastError());
					return Integer.toString(-1);
				}

				// The thread is created with timeout 0; the caller waits at most the thread's
				// getTimeout() plus 100 ms.
				startSdResponseThread(timeout);
				Logger.log(3, false, TAG, "end processSBCmdString");
				if (getDeviceName() == null) {
					return Integer.toString(-1);
				}
				return getDeviceName();
			default:
				return Integer.toString(-1);
		}


	}

	/**
	 * Sends a no-argument request with writeRequest; the case groups differ only in the
	 * setRegister value written before sending, and unknown codes return -1 without writing
	 * anything.
	 */
	protected int processSbCmd(byte cmd) {
		Logger.log(3, false, TAG, "processSBCmd 1");

		if (!isSledAvailable()) {
			return -1;
		}

		long timeout = 0;
		commandInfo.clear();
		commandInfo.setCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0xC4:
			case (byte) 0xC5:
			case (byte) 0xC8:
			case (byte) 0xD0:
			case (byte) 0xD1:
			case (byte) 0xD2:
			case (byte) 0xD8:
			case (byte) 0xE4:
			case (byte) 0xE5:
			case (byte) 0xE9:
			case (byte) 0xEA:
			// These int literals can label a byte switch because they fit the byte range without a
			// cast.
			case 0x10:
			case 0x11:

				setRegister(0x10440, 0);
				break;

			case (byte) 0xD3:
			case (byte) 0xD5:
				setRegister(0x10430, 0);
				break;

			default:
				setRegister(0, getLastError());
				return -1;
		}
		ret = writeRequest(cmd);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}

		startSdResponseThread(timeout);
		Logger.log(3, false, TAG, "end processSBCmd");
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}

	/**
	 * Like processSbCmd, but the data bytes are sent with the command through
	 * writeRequestWithData; 0xC7 uses a different setRegister value from the other accepted codes.
	 */
	protected int processSdCmdWithBytes(byte cmd, byte[] data) {
		Logger.log(3, false, TAG, "processSBCmd b");

		if (!isSledAvailable()) {
			return -1;
		}

		long timeout = 0;
		commandInfo.clear();
		commandInfo.setCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0x80:
			case (byte) 0xC0:
			case (byte) 0xC1:
			case (byte) 0xC6:
			case (byte) 0xC9:
			case (byte) 0xF7:
				setRegister(0x10440, 0);
				break;

			case (byte) 0xC7:
				setRegister(0x10430, 0);
				break;


			default:
				setRegister(0, getLastError());
				return -1;
		}

		ret = writeRequestWithData(cmd, data);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}

		startSdResponseThread(timeout);
		Logger.log(3, false, TAG, "end processSBCmd b");
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());


	}

	// Command with a string response
	protected String processSdCmdWithString(byte cmd) {
		Logger.log(3, false, TAG, "processSDCmdString 1");

		int ret = 0xFF;

		if (!isSledAvailable()) {
			return Integer.toString(-1);
		}

		long timeout = 0;
		commandInfo.clear();
		commandInfo.setCommand(cmd);

		switch (cmd) {

			case (byte) 0xB9:
				setRegister(0x10510, 0);
				break;
			case (byte) 0xBB:
				setRegister(0x10530, 0);
				break;
			case (byte) 0xBD:
				setRegister(0x10550, 0);
				break;
			case (byte) 0xBF:
				setRegister(0x10570, 0);
				break;
			case 0x00:
				setRegister(0x10050, 0);
				break;
			case 0x09:
				setRegister(0x10220, 0);
				break;
			case 0x10:
				setRegister(0x10140, 0);
				break;
			case 0x17:
				setRegister(0x10360, 0);
				break;
			case 0x18:
				setRegister(0x10400, 0);
				break;

			default:
				setRegister(0, getLastError());
				return Integer.toString(-1);
		}

		ret = writeCommand(cmd);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return Integer.toString(-1);
		}

		startSdResponseThread(timeout);
		Logger.log(3, false, TAG, "end processSDCmdString 1");
		return this.getDeviceName();

	}

	/**
	 * Most codes only pick a setRegister value and a timeout here, then share the
	 * writeCommand-and-wait steps after the switch. A few codes return from inside the switch
	 * instead, as noted on each.
	 */
	protected int processSdCmd1(byte cmd) {
		Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + cmd);

		if (!isSledAvailable()) {
			return -1;
		}

		long timeout = 0;
		commandInfo.clear();
		commandInfo.setCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0x80:
				setRegister(0x10100, 0);

				// The command byte is followed by the first four bytes of getCurrentTime and sent
				// through parseResponse, not writeCommand; getCurrentTime must return at least
				// four bytes.
				byte[] data = getCurrentTime();
				ret = parseResponse(new byte[]{cmd, data[0], data[1], data[2], data[3]});
				if (ret <= 0) {
					setRegister(0, getLastError());
					return -1;
				}

				startSdResponseThread(timeout);

				if (getDeviceName() == null) {
					return -1;
				}

				return SledUtil.strToInt2(getDeviceName());

			case (byte) 0x84:
				setRegister(0x10110, 0);
				// Timeouts differ per code: 10000 ms here, 1000 for 0xA0, 2500 for 0xE1 to 0xE5,
				// 300 for 0x08, and 0 for every other code.
				timeout = 10000;
				break;

			case (byte) 0x91:
				setRegister(0x10200, 0);
				break;

			case (byte) 0xA0:
				timeout = 1000;
				setRegister(0x10390, 0);
				break;

			// No response is awaited for this command
			case (byte) 0xB3:
				// The callback is sent before the command is written and the writeCommand result
				// is ignored, so this case always returns 0.
				sendCallback(4, 89, 0, (Object) null);
				setRegister(0x10450, 0);
				writeCommand((byte) 0xB3);
				return 0;

			case (byte) 0xB5:
				setRegister(0x10470, 0);
				break;

			case (byte) 0xB7:
				setRegister(0x10490, 0);
				break;

			case (byte) 0xE1:
				timeout = 2500;
				setRegister(0x10270, 0);
				break;

			case (byte) 0xE2:
				timeout = 2500;
				setRegister(0x10280, 0);
				break;

			case (byte) 0xE3:
				timeout = 2500;
				setRegister(0x10290, 0);
				break;

			case (byte) 0xE4:
				timeout = 2500;
				setRegister(0x10300, 0);
				break;

			case (byte) 0xE5:
				timeout = 2500;
				setRegister(0x10310, 0);
				break;

			case 0x01:
				setRegister(0x10060, 0);
				break;

			case 0x02:
				setRegister(0x10070, 0);
				break;

			case 0x07:
				setRegister(0x10090, 0);
				break;

			case 0x08:
				setRegister(0x10030, 0);
				timeout = 300;
				break;

			case 0x11:
				setRegister(0x10180, 0);
				break;

			case 0x12:
				setRegister(0x10190, 0);
				break;

			case 0x13:
				setRegister(0x10170, 0);
				break;

			case 0x14:
				setRegister(0x10210, 0);
				break;

			case 0x15:
				setRegister(0x10340, 0);
				break;

			case 0x16:
				setRegister(0x10350, 0);
				break;

			case 0x19:
				setRegister(0x10580, 0);
				break;

			case 0x1C:
				setRegister(0x10420, 0);
				break;

			case 0x1D:
				// 0x1D skips the response wait and returns 0 once writeCommand succeeds; on
				// failure it returns -1 without calling setRegister again.
				setRegister(0, getLastError());
				ret = writeCommand(cmd);

				if (ret <= 0) {
					return -1;
				}

				return 0;

			case 0x1F:
				setRegister(0x10720, 0);
				break;

			case 0x70:
				setRegister(0x10010, 0);
				break;

			case 0x71:
				setRegister(0x10020, 0);
				break;

			default:
				setRegister(0, getLastError());
				return -1;
		}

		ret = writeCommand(cmd);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}


		startSdResponseThread(timeout);

		Logger.log(3, false, TAG, "end processSDCmd 1");
		if (getDeviceName() == null) {
			return -1;
		}

		int result = SledUtil.strToInt2(getDeviceName());

		// Settings are reloaded only after a 0x70 reply that parses to 0, with a 200 ms pause
		// first.
		if (cmd == 0x70 && result == 0) {
			SledUtil.sleep(200);
			loadSettings();
		}

		return result;


	}

	/**
	 * Sends the command byte and the one data byte as a two-byte array through parseResponse, then
	 * waits with timeout 0.
	 */
	protected int processSdCmd2(byte cmd, byte data) {

		Logger.log(3, false, TAG, "processSDCmd 2");

		if (!isSledAvailable()) {
			return -1;
		}

		commandInfo.clear();
		commandInfo.setCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0x85:
				setRegister(0x10120, 0);
				break;

			case (byte) 0x86:
				setRegister(0x10130, 0);
				break;

			case (byte) 0x89:
				setRegister(0x10160, 0);
				break;

			case (byte) 0x8B:
				setRegister(0x10710, 0);
				break;

			case (byte) 0x90:
				setRegister(0x10150, 0);
				break;

			case (byte) 0x93:
				setRegister(0x10320, 0);
				break;

			case (byte) 0x94:
				setRegister(0x10330, 0);
				break;

			case (byte) 0x96:
				setRegister(0x10410, 0);
				break;

			case (byte) 0xB4:
				setRegister(0x10460, 0);
				break;

			case (byte) 0xB6:
				setRegister(0x10480, 0);
				break;


			default:
				setRegister(0, getLastError());
				return -1;
		}

		ret = parseResponse(new byte[]{cmd, data});
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}

		startSdResponseThread(0);
		Logger.log(3, false, TAG, "end processSDCmd 2");
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}

	/**
	 * Accepts only 0xB8, 0xBA, 0xBC and 0xBE, each with its own setRegister value, then sends
	 * through parseResponse and waits with timeout 0.
	 */
	protected int processSdCmd3(byte cmd, byte[] data) {

		Logger.log(3, false, TAG, "processSDCmd 3");

		if (!isSledAvailable()) {
			return -1;
		}


		commandInfo.clear();
		commandInfo.setCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0xB8:
				setRegister(0x10500, 0);
				break;

			case (byte) 0xBA:
				setRegister(0x10520, 0);
				break;

			case (byte) 0xBC:
				setRegister(0x10540, 0);
				break;

			case (byte) 0xBE:
				setRegister(0x10560, 0);
				break;

			default:
				setRegister(0, getLastError());
				return -1;
		}


		byte[] response = null;

		// Prepends cmd to data, so 0xB8 with {0x01, 0x02} sends {0xB8, 0x01, 0x02}; null data
		// sends only the command byte.
		if (data != null) {

			response = new byte[data.length + 1];

			response[0] = cmd; // set cmd of elementAt 0

			for (int i = 0; i < data.length; i++) {
				response[i + 1] = data[i]; // populate the remaining bytes
			}
		} else {
			response = new byte[1];
			response[0] = cmd;
		}

		ret = parseResponse(response);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}

		startSdResponseThread(0);
		Logger.log(3, false, TAG, "end processSDCmd 3");

		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}

	/**
	 * Cancels any earlier settings thread, then starts a new one only when getLastError() is
	 * nonzero and blocks for at most the thread's timeout plus 100 ms; when getLastError() is 0
	 * nothing starts and the method returns at once.
	 */
	private synchronized void startIndySettingResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startIndySettingResponseThread");

		stopIndySettingResponseThread();

		if (getLastError() != 0) {
			indySettingResponseThread = new IndySettingResponseThread(this, timeout);
			indySettingResponseThread.setName("IndySettingResponseThread");
			indySettingResponseThread.start();

			try {
				if (indySettingResponseThread.isAlive()) {
					indySettingResponseThread.join(indySettingResponseThread.getTimeout() + 100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


	}

	private synchronized void stopIndySettingResponseThread() {
		Logger.log(3, false, TAG, "stopIndySettingResponseThread");
		if (indySettingResponseThread != null) {
			indySettingResponseThread.cancel();
			indySettingResponseThread = null;
		}
	}

	/**
	 * The command methods read getDeviceName right after this returns. Being synchronized on this
	 * instance, it stops two callers from running overlapping waits.
	 */
	private synchronized void startSdResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startSDResponseThread");

		stopSdResponseThread();

		if (getLastError() != 0) {
			sdResponseThread = new SdResponseThread(this, timeout);
			sdResponseThread.setName("SDResponseThread");
			sdResponseThread.start();

			try {
				if (sdResponseThread.isAlive()) {
					sdResponseThread.join(sdResponseThread.getTimeout() + 100);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Cancels and drops the thread without joining it.
	 */
	private synchronized void stopSdResponseThread() {
		Logger.log(3, false, TAG, "stopSDResponseThread");
		if (sdResponseThread != null) {
			sdResponseThread.cancel();
			sdResponseThread = null;
		}
	}

	/**
	 * Same replace-then-wait pattern as startSdResponseThread, applied to the inventory-stop
	 * thread.
	 */
	private synchronized void startInvResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startINVResponseThread");

		stopInvResponseThread();

		if (getLastError() != 0) {
			invStopResponseThread = new InventoryStopResponseThread(this, timeout);
			invStopResponseThread.setName("InventoryStopResponseThread");
			invStopResponseThread.start();

			try {
				if (invStopResponseThread.isAlive()) {
					invStopResponseThread.join(invStopResponseThread.getTimeout() + 100);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


	}

	private synchronized void stopInvResponseThread() {
		Logger.log(3, false, TAG, "stopINVResponseThread");
		if (invStopResponseThread != null) {
			invStopResponseThread.cancel();
			invStopResponseThread = null;
		}
	}

	/**
	 * Any existing reader is stopped and joined first, so this instance holds one SerialReadThread
	 * at a time; the new one runs at maximum priority.
	 */
	private synchronized void startReadThread2() {
		Logger.log(3, false, TAG, "startReadThread");

		stopReadThread2();

		readThread = new SerialReadThread(this, handler3);
		readThread.setName("SerialReadThread");
		readThread.setPriority(Thread.MAX_PRIORITY);

		readThread.start();
	}

	/**
	 * Asks the reader to stop, waits with no time limit for it to end, then clears its buffers;
	 * the casts assume readThread was created by startReadThread2.
	 */
	private synchronized void stopReadThread2() {
		Logger.log(3, false, TAG, "stopReadThread");
		if (readThread != null) {
			try {
				((SerialReadThread) readThread).stopReading();
				if (readThread.isAlive()) {
					readThread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			((SerialReadThread) readThread).clearBuffers();
			readThread = null;
		}
	}

	/**
	 * Enables selection, then cancels and joins any earlier access thread for up to its timeout
	 * plus 100 ms. A new thread starts only when getLastError() is nonzero and hasPendingCommand()
	 * is true, and unlike startSdResponseThread the caller does not wait for it.
	 */
	private synchronized void startAccessCmdResponseThreadE710(long timeout) {

		setSelectionEnabled(true);

		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");

		if (accessCmdResponseThreadE710 != null) {
			accessCmdResponseThreadE710.cancel();
			if (accessCmdResponseThreadE710.isAlive()) {
				try {
					accessCmdResponseThreadE710.join(accessCmdResponseThreadE710.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThreadE710 = null;
		}


		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710::GetState=" + getLastError() + " ,getAccessCmdRunningState=" + hasPendingCommand());
		if (getLastError() != 0) {

			if (hasPendingCommand()) {
				accessCmdResponseThreadE710 = new AccessCmdResponseThreadE710(this, timeout);
				accessCmdResponseThreadE710.setName("AccessCmdResponseThreadE710");
				accessCmdResponseThreadE710.start();
			}

		}

	}


}
