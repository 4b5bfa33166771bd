package co.kr.veldazo.sled;

import android.util.Log;

class BTProtocol extends BaseProtocol {
	private static final String TAG = BTProtocol.class.getSimpleName();

	private boolean hotswapState;

	private BluetoothInterface bluetoothInterface;

	private String lastSettingValue;

	private String lastResult;

	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);

	protected final BTHandler btHandler = new BTHandler(this);



	/**
	 * Parses one frame and stores its answer through setDeviceName. Always returns 0, so callers
	 * must read the result string and register 0 rather than the return value.
	 */
	protected int analyzeSbePacket(byte[] packet) {
		int rtnVal = 0;
		// The result string starts as "-1". Every early return below leaves it at "-1", so callers
		// see "-1" when no usable answer was parsed.
		setDeviceName("-1");

		frameReader.parse(packet);

		//sb status field
		int sbStatus = frameReader.getSbStatus();
		if (sbStatus == 0) {
			boolean isError = (frameReader.getStatusFlags() & 0x01) == 1;

			// Bit 0 of the status flags marks an error frame. It returns with "-1" and without
			// touching register 0.
			if (isError)
				return rtnVal;

			int cmdCode = frameReader.getCommandCode();

			// These commands return before the end-of-packet check, so they never update register
			// 0. Only command 5 answers the device, echoing the frame payload back.
			if (cmdCode == 5) {
				sendCommand(4, 88, 0, frameReader.getPayload());
				return rtnVal;
			}
			else if (cmdCode == 7) {
				return rtnVal;
			}
			else if (cmdCode == 11) {
				return rtnVal;
			}
			else if (cmdCode == 6) {
				return rtnVal;
			}

			if (cmdCode == 3) {
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 4) {
				// One field is consumed before the status is stored. Removing it would leave that
				// field to whatever the reader parses next.
				frameReader.consumeField();
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 12) {
				sendCommand(4, 88, -32, null);
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 9) {
				setDeviceName(frameReader.getString());
			} else if (cmdCode == 2) {
				setDeviceName(Integer.toString(sbStatus));
				frameReader.readBootHeader();
				frameReader.readBootVersion();
				frameReader.readBootMode();
				frameReader.readBootState();
			} else if (cmdCode == 8) {
				// A battery status of 0 invalidates the cached battery value first. The level is
				// still stored as the result either way.
				if (frameReader.getBatteryStatus() == 0)
					memValues.invalidateBattery();
				setDeviceName(Integer.toString(frameReader.getBatteryLevel()));
			} else if (cmdCode == 10) {
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 0) {
				setDeviceName(Integer.toString(sbStatus));
			} else if (cmdCode == 1) {
				setDeviceName(Integer.toString(sbStatus));
			} else {
				setDeviceName(Integer.toString(sbStatus));
			}

			// Only the low two bits of the status flags decide this. A value of 2 means more
			// packets follow, so register 0 is left alone. For example, flags 0x06 give 2 (not the
			// end), while 0x01, 0x03 or 0x00 mark the end packet.
			boolean isEndPacket = (frameReader.getStatusFlags() & 0x03) != 2;
			Logger.log(Log.DEBUG, false, TAG, "analyzeSBE710::isEndPacket = " + isEndPacket + " ,SB STATUS = " + (frameReader.getStatusFlags() & 0x03));

			if (isEndPacket) {
				setRegister(0, getLastError());
			}
		} else {
			setRegister(0, getLastError());
		}
		return rtnVal;
	}

	protected int analyzeSdePacket(byte[] packet) {
		int rtnVal = 0;
		int state = getLastError();
		setDeviceName("-1");

		Logger.log(Log.DEBUG, false, TAG, "analyzeSDE710::state = " + state);

		// The branch is chosen by the value getLastError() holds when the packet arrives, not by
		// anything in the packet. Each branch reads packet[6], so packets shorter than 7 bytes are
		// dropped with the result still at "-1".
		if (state == 66112) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(responseToText(packet));

		} else if (state == 66128) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(responseToText(packet));

		} else if (state == 66144) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(responseToText(packet));

		} else if (state == 66640) {
			// This command goes out before the length and command checks, so it is sent even when
			// the packet is then rejected.
			sendCommand(4, 90, 0, null);
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(responseToText(packet));

		} else if (state == 65552) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName("0");
		} else if (state == 65568) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName("0");
		} else if (state == 65584) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(responseToValue(packet));
		} else if (state == 66448) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(responseToText(packet));
		} else if (state == 66064) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(responseToValue(packet));
		} else if (state == 66944) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			setDeviceName(responseToValue(packet));
		} else if (state == 66080) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToData(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65616) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToData(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66416) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToData(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66832) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToWords(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66864) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToWords(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66896) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToWords(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66928) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToWords(packet));
			} else
				setDeviceName(Integer.toString(-5));
		} else if (state == 66400) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToData(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66560) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToData(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66704) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66672) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67088) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67104) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67120) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67136) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67152) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67168) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67184) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67200) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67216) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67328) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToData(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65632) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65648) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65664) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65680) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66384) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66048) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65792) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65808) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66688) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66656) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65824) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65888) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66576) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66592) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67344) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 67360) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66816) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66848) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66880) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66912) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66336) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65904) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65920) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66368) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65936) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65872) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66352) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65840) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName("0");
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 65856) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToInfo(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66160) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToText(packet));
			} else
				setDeviceName(Integer.toString(-5));
		} else if (state == 66176) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToText(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66192) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToText(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66304) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToText(packet));
			} else
				setDeviceName(Integer.toString(-5));

		} else if (state == 66320) {
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToText(packet));
			} else
				setDeviceName(Integer.toString(-5));
		} else {
			// Any state not listed above lands here and is read as a value. A disconnected
			// response gives "-5", the same as the other connected-checked branches.
			if (packet.length < 7 || !isValidCommand(state, packet[6]))
				return rtnVal;
			if (isConnected(packet)) {
				setDeviceName(responseToValue(packet));
			} else
				setDeviceName(Integer.toString(-5));
		}

		// Register 0 is only updated when a branch accepts the packet. The early returns above
		// skip this, so a rejected packet leaves the register unchanged.
		setRegister(0, getLastError());

		return rtnVal;

	}

	protected boolean enableSelection(boolean enable, int postion) {
		Logger.log(Log.DEBUG, false, TAG, "enableSelectionE710");

		int result = -1;
		int value = (enable == true ? 1 : 0);

		// Two command bytes followed by room for four value bytes from intToBytes.
		byte[] buffer = new byte[6];
		byte[] tmp = SledUtil.intToBytes(value);

		buffer[0] = 0x00;
		buffer[1] = 0x19;
		System.arraycopy(tmp, 0, buffer, 2, tmp.length);

		result = writePacket(buffer);

		// True only when writePacket reports a positive count.
		return (result > 0);
	}

	/**
	 * Returns null when the link is unavailable or the write fails. A failed write also copies
	 * getLastError() into register 0.
	 */
	protected String readRegSetting(byte ucRegNumber) {
		Logger.log(Log.DEBUG, false, TAG, "indyGetRegSettingInternalE710");

		int rtnCode;

		byte[] buffer = new byte[3];

		//check available
		if(!isAvailable())
			return null;

		// Register 512 is cleared before the request, so a stale value is not read as this
		// request's state.
		setRegister(512, 0);
		buffer[0] = 0x00;
		buffer[1] = 0x1C; // read setting command
		buffer[2] = ucRegNumber; // register number

		rtnCode = writePacket(buffer);

		if (rtnCode <= 0) {
			setRegister(0, getLastError());
			return null;
		}

		// The value returned below is whatever the response handling stored through setDeviceName
		// during this call. It is null if nothing was stored.
		startIndySettingResponseThread(0L);

		Logger.log(Log.DEBUG, false, TAG, "end indyGetRegSettingInternalE710");

		if (getDeviceName() == null) {
			Logger.log(Log.DEBUG, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
			return null;
		}

		return getDeviceName();

	}

	private SelectionCriterias readSelectionCriterias() {
		SelectionCriterias selectionCriterias = new SelectionCriterias();
		String result = null;
		BTCommand command = null;

		// Slots 0 to 7 are queried in turn. A reply of "1" means the slot holds a criterion, "0"
		// means it is empty and null means the read failed. Any other reply is ignored.
		for (int i = 0; i < 8; i++) {
			result = readRegSetting((byte)i);

			if(result != null && result.equals("1")) {
				command = getSelectionCommand();
				if (command != null) {
					try{
						Logger.log(Log.DEBUG, true, TAG, "ADD CRITERIA TO LIST::type = " + command.getType() + " ,mask = " + command.getMask() + " ,startPos = " + command.getStartPos() + " ,length = " + command.getLength() + " ,action = " + command.getAction());
						// A criterion whose strings are too short for addCriteria is skipped, and
						// the loop moves on to the next slot.
						selectionCriterias.addCriteria(command.getTypeCode(), command.getMask(), command.getStartPos(), command.getLength(), command.getAction());
					}catch(java.lang.StringIndexOutOfBoundsException e){
						// malformed criteria is skipped
					}
				} else {
					Logger.log(Log.DEBUG, true, TAG, "CRITERIA is NULL");
				}

			} else if(result != null && result.equals("0")) {
				Logger.log(Log.DEBUG, true, TAG, "SUCCESS BUT NO CRITERIA");
			} else if(result == null){
				Logger.log(Log.DEBUG, true, TAG, "GET SELECTION FAILED");
			}


		}

		return selectionCriterias;

	}

	/**
	 * Returns 1 when there is nothing to apply. Otherwise it returns the result of the last write
	 * only, since each write overwrites the previous result.
	 */
	private int applySelection() {

		int result = 1;

		if (selectionCriteria != null){
			if(selectionCriteria.getCriteria() != null) {
				if (selectionCriteria.getCriteria().size() > 0) {
					byte[] buf = null;
					byte[] tmp = null;
					int i = 0;
					for (SelectionCriterias.Criteria criteria : selectionCriteria.getCriteria()) {
						Logger.log(Log.DEBUG, true, TAG, "setSelection::idx = " + i + " ,action = " + criteria.getAction() + " ,type = " + criteria.getType() + " ,startPos = " + criteria.getStartPos() + " ,length = " + criteria.getLength() + " ,bit cnt = " + criteria.getBitCount() + " ,mask = " + criteria.getMask());

						buf = SledUtil.stringToBytes(criteria.getMask());

						// Layout: two command bytes, slot index, 0x04, action, type, four bytes of
						// start position, mask bit length, a zero byte, then the mask. For
						// example, a 4-byte mask gives a 16-byte packet.
						byte[] buffer = new byte[12 + buf.length];

						buffer[0] = 0x00;
						buffer[1] = 0x1D;
						// Slots are numbered in list order from 0. The casts keep only the low 8
						// bits of index, action and type.
						buffer[2] = (byte) i;
						buffer[3] = 0x04;
						buffer[4] = (byte) criteria.getAction();
						buffer[5] = (byte) criteria.getType();

						tmp = SledUtil.intToBytes(criteria.getStartPos());
						System.arraycopy(tmp, 0, buffer, 6, tmp.length);

						buffer[10] = (byte) criteria.getSelectMaskLengthBit();
						buffer[11] = 0x00;
						System.arraycopy(buf, 0, buffer, 12, buf.length);

						result = writePacket(buffer);

						i++;
					}
				}
			}
		}

		return result;

	}

	private int removeSelection() {
		Logger.log(Log.DEBUG, false, TAG, "removeSelection");

		int result;

		// The local list is emptied before the remove command is sent. If selectionCriteria is
		// null, only the command goes out.
		if (selectionCriteria != null)
			selectionCriteria.getCriteria().clear();

		byte[] buffer = new byte[2];
		buffer[0] = 0x00;
		buffer[1] = 0x34;

		result = writePacket(buffer);
		return result;

	}


	protected boolean enableFast(boolean enable) {
		Logger.log(Log.DEBUG, false, TAG, "enableFastIDE710");

		int result = -1;
		int value = (enable == true ? 1 : 0);

		byte[] buffer = new byte[6];
		byte[] tmp = SledUtil.intToBytes(value);

		buffer[0] = 0x00;
		buffer[1] = 0x2F;
		System.arraycopy(tmp, 0, buffer, 2, tmp.length);

		result = writePacket(buffer);

		// True only when writePacket reports a positive count.
		return (result > 0);

	}

	protected boolean enableCustom(int mode, int intensityMode, int focusMode,
								   String pwd) {
		Logger.log(Log.DEBUG, false, TAG, "enableCustomE710");

		int result = -1;
		int value = SledUtil.stringToInt(pwd);

		byte[] tmp = SledUtil.intToBytes(value);
		// Two command bytes, three mode bytes, then four bytes from the password starting at
		// offset 5.
		byte[] buffer = new byte[9];

		buffer[0] = 0x00;
		buffer[1] = 0x4D;
		// Each mode keeps only its low byte. For example, 0x1FF is sent as 0xFF.
		buffer[2] = (byte) (mode & 0xff);
		buffer[3] = (byte) (intensityMode & 0xff);
		buffer[4] = (byte) (focusMode & 0xff);

		System.arraycopy(tmp, 0, buffer, 5, tmp.length);

		result = writePacket(buffer);
		Logger.log(Log.DEBUG, true, TAG, "enableCustomE710::ret = " + result);
		return (result > 0);

	}

	protected int inventoryCustomRead(int mode, int interval, int continuous,
									  String pwd) {
		Logger.log(Log.DEBUG, false, TAG, "indyInventoryCustomReadE710");

		//check availble
		if(!isAvailable())
			return -1;

		// The four arguments are kept in these fields as they stand. Note that interval overwrites
		// lastError here.
		this.channelCount = mode;
		lastError = interval;
		this.flags = continuous;
		firmwareVersion = pwd;

		this.isWriting = false;
		this.isScanning = false;
		this.isStopped = false;
		this.isPaused = false;
		// Unlike inventory(), this path leaves isInventory false.
		this.isInventory = false;

		// Registers 0 and 1 are reset before any queued work or the communication thread is
		// cleared.
		setRegister(0, 13172735);
		setRegister(1, 0);

		operations.clear();
		this.memValues.clear();
		this.memValues.setCommand(47);

		// operations is cleared on both sides of the communication thread reset.
		this.bluetoothInterface.communicationThread.reset();
		this.operations.clear();

		byte[] buffer = new byte[3];
		buffer[0] = 0x00;
		buffer[1] = 0x01;
		buffer[2] = 0x01;

		writePacket(buffer);
		// Returns 0 whatever writePacket reports. Only an unavailable link gives -1.
		return 0;
	}

	protected int inventory(boolean sync, boolean mode, int frequncy) {
		Logger.log(Log.DEBUG, false, TAG, "indyInventoryE710 3");
		//check availble
		if(!isAvailable())
			return -1;

		setRegister(0, getLastError());

		// The ignore-abort state is reset before the new inventory command is written.
		bluetoothInterface.resetIgnoreAbort();

		setRegister(2, 0);
		this.memValues.clear();
		this.memValues.setCommand(18);

		this.inventorySync = sync;
		this.inventoryMode = mode;
		this.isWriting = false;
		this.isScanning = false;
		this.isStopped = false;
		this.isPaused = false;
		this.isInventory = true;

		// The frequncy argument is stored as the RSSI threshold.
		this.rssiThreshold = frequncy;

		operations.clear();
		byte[] buffer = new byte[3];
		buffer[0] = 0x00;
		buffer[1] = 0x01;
		buffer[2] = 0x00;
		// The last byte is 1 for a sync inventory and 0 otherwise.
		if(sync == true){
			buffer[2] = 0x01;
		}

		writePacket(buffer);
		// Returns 0 whatever writePacket reports. Only an unavailable link gives -1.
		return 0;
	}

	int counter = 0;
	int channelCount;
	int lastError;
	int flags;
	String firmwareVersion;
	int protocolMode = 2;

}
