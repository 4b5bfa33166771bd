/*
 * Decodes reply packets from a serial RFID reader and turns them into settings updates, result
 * strings and outgoing events. analyzePacket branches on the pending state from getLastError():
 * six states read a register reply at fixed offsets into commandInfo and readerSettings, and every
 * other state hands the packet to processCmdPacket. processCmdPacket reads the packet type and
 * dispatches on it. For inventory and tag-access packets it builds tag strings, keeps counters in
 * operationStats and reports through sendCommand. analyzePacket then uses the returned type to
 * finish an access command, either by queuing delayed handler3 messages or by sending the final
 * result code.
 */
package co.kr.veldazo.sled;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.ArrayList;

class SerProtocol extends ReaderBase {
	private static final String TAG = SerProtocol.class.getSimpleName();
	private String deviceName;
	/**
	 * Stopped when a new command-begin packet arrives, so a leftover response thread never
	 * outlives its command.
	 */
	private AccessCmdResponseThread accessCmdResponseThread;
	private boolean busy;
	/**
	 * Last carrier frequency text built from a carrier-info packet, such as "917.5"; it stays null
	 * until one arrives and is appended to tag strings only when isPaused is set.
	 */
	private String frequency = null;

	/**
	 * Receives the delayed message codes that analyzePacket posts after a command ends, so the
	 * next step runs after the idle time rather than at once.
	 */
	protected final SerialHandler handler3 = new SerialHandler(this);
	int lastStatus = 0;
	int lastCode;
	int lastParam;
	String lastMessage;

	protected static final Object lock = new Object();
	/**
	 * The pending state is read before anything else and decides the whole path, so callers must
	 * set it before feeding a packet. The result string starts as "-1" and is kept when a reply is
	 * too short or its command code is not handled. Register-reply states return 0 and clear their
	 * own state bit afterwards. Other states return the type from processCmdPacket, or -3 for an
	 * unknown one.
	 */
	protected int analyzePacket(byte[] pkts) {
		int pkt_type = 0;
		int pre_status = getLastError();

		setDeviceName("-1");

		Logger.log(3, false, TAG, "analyze state = " + pre_status);

		// Register reads need at least 8 bytes: the command code is the short at offset 3 and the
		// value is the int at offset 7; -1 there means no value, so the stored setting is kept.
		if (pre_status == 512) {
			if (pkts.length >= 8) {
				commandInfo.set(SledUtil.readShortBigEndian(pkts, 3), SledUtil.readIntBigEndian(pkts, 7), 0);

				if (commandInfo.getCommand() == 1798) {
					int v = SledUtil.readIntBigEndian(pkts, 7);

					if (v != -1) {
						readerSettings.setPowerLevel(v);
					}
					// The stored power level is reported in units of ten, for example 300 becomes
					// "30".
					setDeviceName(Integer.toString(readerSettings.getPowerLevel() / 10));
				} else if (commandInfo.getCommand() == 2312) {
					SledUtil.dumpPacket(pkts, pkts.length);
					// bytes 4 ~ 5 hold the signed threshold in tenths
					final double v = (short) ((pkts[5] & 0xFF) << 8 | pkts[4] & 0xFF) / 10.0;
					String str = Double.toString(v);

					Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + v);
					setDeviceName(str);
				} else if (commandInfo.getCommand() == 3097) {
					int v = SledUtil.readIntBigEndian(pkts, 7);

					if (v != -1) {
						String x = Integer.toHexString(v);

						// The value is turned into its hexadecimal text before strToIntWithDefault
						// parses it, with 0 as the fallback; the three branches below follow the
						// same pattern.
						int r = SledUtil.strToIntWithDefault(x, 0);
						Logger.log(3, false, TAG, "DYN RF MODE = (int)" + v + " ,x = 0x" + x + " ,r = " + r);
						readerSettings.setDYNRFMode(r);
					}
					Logger.log(3, false, TAG, "DYN RF MODE = " + readerSettings.getDYNRFMode());
					setDeviceName(Integer.toString(readerSettings.getDYNRFMode()));
				} else if (commandInfo.getCommand() == 3098) {
					int v = SledUtil.readIntBigEndian(pkts, 7);

					if (v != -1) {
						String x = Integer.toHexString(v);

						int r = SledUtil.strToIntWithDefault(x, 0);
						Logger.log(3, false, TAG, "DYN START Q = (int)" + v + " ,x = 0x" + x + " ,r = " + r);
						readerSettings.setDYNStartQ(r);
					}
					Logger.log(3, false, TAG, "DYN START Q = " + readerSettings.getDYNStartQ());
					setDeviceName(Integer.toString(readerSettings.getDYNStartQ()));
				} else if (commandInfo.getCommand() == 3099) {
					int v = SledUtil.readIntBigEndian(pkts, 7);

					if (v != -1) {
						String x = Integer.toHexString(v);

						int r = SledUtil.strToIntWithDefault(x, 0);
						Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + v + " ,x = 0x" + x + " ,r = " + r);
						readerSettings.setDYNModeSequence(r);
					}
					Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + readerSettings.getDYNModeSequence());
					setDeviceName(Integer.toString(readerSettings.getDYNModeSequence()));
				} else if (commandInfo.getCommand() == 3100) {
					int v = SledUtil.readIntBigEndian(pkts, 7);

					if (v != -1) {
						String x = Integer.toHexString(v);

						int r = SledUtil.strToIntWithDefault(x, 0);
						Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + v + " ,x = 0x" + x + " ,r = " + r);
						readerSettings.setDYNModeQPerMode(r);
					}
					Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + readerSettings.getDYNModeQPerMode());
					setDeviceName(Integer.toString(readerSettings.getDYNModeQPerMode()));
				} else if (commandInfo.getCommand() == 513) {
					int v = SledUtil.readIntBigEndian(pkts, 7);
					if (v != -1)
						readerSettings.setFreqState(v);
					Logger.log(3, false, TAG, "carier v = " + v);
					setDeviceName(Integer.toString(readerSettings.getFreqState()));
				} else if (commandInfo.getCommand() == 3075) {
					int v = SledUtil.readIntBigEndian(pkts, 7);
					if (v != -1) {
						// The low 16 bits are scaled by 6 and divided by the high 16 bits, and the
						// decimal point is then removed; for example v = 0x00020005 gives 6.0 * 5
						// / 2 = 15.0, stored as "150".
						double x = 6.0 * (v & 0x0000ffff) / (v >> 16);
						Double d = x;
						String strEnabledChannel = d.toString().replaceAll("\\.", "");
						readerSettings.setEnabledChannel(strEnabledChannel);
					}
					setDeviceName(readerSettings.getEnabledChannel());
				} else if (commandInfo.getCommand() == 3074) {
					int v = SledUtil.readIntBigEndian(pkts, 7);

					if (v != -1)
						readerSettings.setOnChannel(v);
					setDeviceName(Integer.toString(readerSettings.getOnChannel()));
				} else if (commandInfo.getCommand() == 2321) {
					int v = SledUtil.readIntBigEndian(pkts, 7);
					Logger.log(3, true, TAG, "# 0x0911 = " + v);
				} else if (commandInfo.getCommand() == 2322) {
					int v = SledUtil.readIntBigEndian(pkts, 7);
					Logger.log(3, true, TAG, "# 0x0912 = " + v);
				} else if (commandInfo.getCommand() == 2323) {
					int v = SledUtil.readIntBigEndian(pkts, 7);
					Logger.log(3, true, TAG, "# 0x0913 = " + v);
				} else if (commandInfo.getCommand() == 2324) {
					int v = SledUtil.readIntBigEndian(pkts, 7);
					Logger.log(3, true, TAG, "# 0x0914 = " + v);
				} else if (commandInfo.getCommand() == 2309) {
					int v = SledUtil.readIntBigEndian(pkts, 7);
					if (v != -1)
						readerSettings.setToggle(v);
					setDeviceName(Integer.toString(readerSettings.getToggle()));
				} else if (commandInfo.getCommand() == 2307) {
					int v = SledUtil.readIntBigEndian(pkts, 7);

					if (v != -1) {
						// One int packs three 4-bit Q fields; for example v = 0x3F4 gives start 4,
						// max 15 and min 3. The sub code then picks which of the three becomes the
						// result.
						readerSettings.setStartQValue(v & 0x0000000f);
						readerSettings.setMaxQValue((v >> 4) & 0x0000000f);
						readerSettings.setMinQValue((v >> 8) & 0x0000000f);
					}

					if (commandInfo.getSubCode() == 33) {
						setDeviceName(Integer.toString(readerSettings.getStartQValue()));
					} else if (commandInfo.getSubCode() == 26) {
						setDeviceName(Integer.toString(readerSettings.getMinQValue()));
					} else if (commandInfo.getSubCode() == 28) {
						setDeviceName(Integer.toString(readerSettings.getMaxQValue()));
					}
				} else if (commandInfo.getCommand() == 1797) {
					int v = SledUtil.readIntBigEndian(pkts, 7);
					if (v != -1)
						readerSettings.setDwelltime(v);
					setDeviceName(Integer.toString(readerSettings.getDwelltime()));

				} else if (commandInfo.getCommand() == 0) {
					// The version string joins bytes 7, 6, 5 and 4 in that order, and a
					// one-character minor or update part gets a leading "0"; for example minor
					// byte 2 appears as "02".
					String strMajor = Integer.toString(SledUtil.strToIntRadix(Byte.toString(pkts[7]), 10));
					String minor = Byte.toString(pkts[6]);
					if (minor.length() < 2) {
						strMajor = strMajor + "0" + minor;
					} else {
						strMajor = strMajor + Integer.toString(SledUtil.strToInt2(minor), 10);
					}
					String update = Byte.toString(pkts[5]);
					if (update.length() < 2) {
						strMajor = strMajor + "0" + update;
					} else {
						strMajor = strMajor + Integer.toString(SledUtil.strToInt2(update), 10);
					}
					strMajor = strMajor + Integer.toString(SledUtil.strToIntRadix(Byte.toString(pkts[4]), 10));

					setDeviceName(strMajor);

				} else if (commandInfo.getCommand() == 2919) {

					setDeviceName(Integer.toString(SledUtil.readIntBigEndian(pkts, 7)));

				} else if (commandInfo.getCommand() == 2920) {

					setDeviceName(Integer.toString(SledUtil.readIntBigEndian(pkts, 7)));

				} else if (commandInfo.getCommand() == 2927) {

					setDeviceName(Integer.toString(SledUtil.readIntBigEndian(pkts, 7)));

				} else if (commandInfo.getCommand() == 64959) {

					// For this code the short at offset 7 is read into commandInfo again; 64959
					// there gives "0", 64958 gives "-1", and any other value keeps "-1".
					commandInfo.set(SledUtil.readShortBigEndian(pkts, 7));

					if (commandInfo.getParam() == 64959) {
						setDeviceName(Integer.toString(0));
					} else if (commandInfo.getParam() == 64958) {
						setDeviceName(Integer.toString(-1));
					}

				} else if (commandInfo.getCommand() == 2049) {

					setDeviceName(Integer.toString(SledUtil.readIntBigEndian(pkts, 7) & 0xFFFFFFFF));

				} else if (commandInfo.getCommand() == 2050) {

					setDeviceName(Integer.toString(SledUtil.readIntBigEndian(pkts, 7) & 0xFFFFFFFF));

				} else if (commandInfo.getCommand() == 2051) {

					setDeviceName(Integer.toString(SledUtil.readIntBigEndian(pkts, 7) & 0xFFFFFFFF));

				} else if (commandInfo.getCommand() == 2052) {

					setDeviceName(Integer.toString(SledUtil.readIntBigEndian(pkts, 7) & 0xFFFFFFFF));

				} else if (commandInfo.getCommand() == 2053 || commandInfo.getCommand() == 2054
						|| commandInfo.getCommand() == 2055
						|| commandInfo.getCommand() == 2056
						|| commandInfo.getCommand() == 2057
						|| commandInfo.getCommand() == 2058
						|| commandInfo.getCommand() == 2059
						|| commandInfo.getCommand() == 2060) {
					// the payload from byte 4 on is returned as a hex string
					StringBuilder tagData = new StringBuilder();
					// Every byte from offset 4 to the end becomes two uppercase hex digits, for
					// example 0x0A becomes "0A", so the string length is twice the remaining
					// payload.
					for (int i = 4; i < pkts.length; i++) {
						tagData.append(String.format("%02X", (pkts[i] & 0xFF)));
					}
					setDeviceName(tagData.toString());

				} else if (commandInfo.getCommand() == 4081) {

				}
			}
			// The state bit is passed to setRegister even when the reply was too short to decode.
			setRegister(0, 512);
		} else if (pre_status == 2048) {
			// These replies need 48 bytes; the command, parameter and a third value are ints at
			// offsets 27, 31 and 47.
			if (pkts.length >= 48) {
				commandInfo.set(SledUtil.readIntBigEndian(pkts, 27), SledUtil.readIntBigEndian(pkts, 31),
						SledUtil.readIntBigEndian(pkts, 47));

				if (commandInfo.getCommand() == 172) {
					readerSettings.setGlobalBand(commandInfo.getParam());
					setDeviceName(Integer.toString(readerSettings.getGlobalBand()));
				} else if (commandInfo.getCommand() == 140) {
					// Only the byte above the low byte is kept, for example a param of 0x0300
					// stores 3.
					readerSettings.setLinkProfile(commandInfo.getParam() >> 8);
					setDeviceName(Integer.toString(readerSettings.getLinkProfile()));
				} else if (commandInfo.getCommand() == 164) {
					readerSettings.setBaudRate(commandInfo.getParam());
					setDeviceName(Integer.toString(readerSettings.getBaudRate()));
				} else if (commandInfo.getCommand() == 166) {
					readerSettings.setPowerLimitation(commandInfo.getParam());
					setDeviceName(Integer.toString(readerSettings.getPowerLimitation() / 10));
				} else if (commandInfo.getCommand() == 963) {
					readerSettings.setLBTMode(commandInfo.getParam());
					setDeviceName(Integer.toString(readerSettings.getLBTMode()));
				} else if (commandInfo.getCommand() == 348) {
					readerSettings.setLBTOnPossiblity(commandInfo.getParam());
					setDeviceName(Integer.toString(readerSettings.getLBTOnPossiblity()));
				} else if (commandInfo.getCommand() == 1536) {
					readerSettings.setRFMode4(commandInfo.getParam());
					setDeviceName(Integer.toString(readerSettings.getRFMode4()));
				} else if (commandInfo.getCommand() == 55) {
					readerSettings.setModule(commandInfo.getParam());
					setDeviceName(Integer.toString(readerSettings.getModule()));
				}
			}
			setRegister(0, 2048);
		} else if (pre_status == 4096) {
			if (pkts.length >= 32) {
				// A reply of at least 32 bytes stores the int at offset 31 and reports "0" as
				// success.
				commandInfo.setIntValue(SledUtil.readIntBigEndian(pkts, 31));
				setDeviceName(Integer.toString(0));
			}
			setRegister(0, 4096);
		} else if (pre_status == 8192) {
			if (pkts.length >= 64) {
				// Success is reported only when byte 60 gives index 14; the next two states do the
				// same with byte 12 and indexes 0, 9 or 10.
				commandInfo.setByteValue(pkts[60]);

				if (commandInfo.getIndex() == 14) {
					setDeviceName(Integer.toString(0));
				}
			}
			setRegister(0, 8192);
		} else if (pre_status == 16384) {
			if (pkts.length >= 16) {
				commandInfo.setByteValue(pkts[12]);

				if (commandInfo.getIndex() == 0) {
					setDeviceName(Integer.toString(0));
				}
			}
			setRegister(0, 16384);
		} else if (pre_status == 32768) {
			if (pkts.length >= 16) {
				commandInfo.setByteValue(pkts[12]);

				if (commandInfo.getIndex() == 10
						|| commandInfo.getIndex() == 9) {
					setDeviceName(Integer.toString(0));
				}
			}
			setRegister(0, 32768);
		} else {
			pkt_type = processCmdPacket(pkts);
			Logger.log(3, false, "PCP", "AnalyzerRF::nPacketType = " + pkt_type + ", state = " + pre_status);

			// A command-end packet finishes the current operation. State bit 2 queues message 5
			// and state bit 1 queues message 32, both after the idle time; otherwise the access
			// command is completed below.
			if (pkt_type == 1) {
				if ((pre_status & 2) > 0) {
					handler3.sendEmptyMessageDelayed(5, readerSettings.getIdleTime());
				} else if ((pre_status & 1) > 0) {
					handler3.sendEmptyMessageDelayed(32, readerSettings.getIdleTime());
				} else {
					int self_cmd = convertRfCmd(commandInfo.getSubCode());
					switch (self_cmd) {
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 51:
					case 52:
						// While operationStats is idle the command is retried. If the access
						// timeout watch has expired, it ends with -32; otherwise each known state
						// value queues its own handler message after the access idle time.
						if (operationStats.isIdle()) {
							if (operationStats.isWatchExpired(readerSettings.getAccessTimeout(), true)) { // expired
								setRegister(0, getLastError());
								sendCommand(0, self_cmd, -32, null);
								break;
							}

							if (pre_status == 4) {
								handler3.sendEmptyMessageDelayed(6, readerSettings.getAccessIdleTime());
							} else if (pre_status == 8) {
								handler3.sendEmptyMessageDelayed(22, readerSettings.getAccessIdleTime());
							} else if (pre_status == 16) {
								handler3.sendEmptyMessageDelayed(23, readerSettings.getAccessIdleTime());
							} else if (pre_status == 32) {
								handler3.sendEmptyMessageDelayed(24,
										readerSettings.getAccessIdleTime());
							} else if (pre_status == 64) {
								handler3.sendEmptyMessageDelayed(25, readerSettings.getAccessIdleTime());
							} else if (pre_status == 256) {
								handler3.sendEmptyMessageDelayed(26,
										readerSettings.getAccessIdleTime());
							} else if (pre_status == 128) {
								handler3.sendEmptyMessageDelayed(27,
										readerSettings.getAccessIdleTime());
							} else {
								setRegister(0, getLastError());
							}
						} else {
							// The final result takes this priority: any successful access packet
							// gives 0, with the tag data only for states 4, 4194304 and 8388608.
							// Next comes a backscatter error, sending the tag error code or -1 if
							// that is zero. Otherwise the protocol error code is sent, or -32 if
							// it is zero.
							setRegister(0, getLastError());

							if (operationStats.getSuccessfulAccessPackets() > 0) {
								if ((pre_status == 4) || (pre_status == 4194304)
										|| (pre_status == 8388608)) {
									sendCommand(0, self_cmd, 0, operationStats.getTagData());
								} else {
									sendCommand(0, self_cmd, 0, null);
								}
							} else if (operationStats.getBackScatteredError() > 0) {
								sendCommand(0, self_cmd,
										(operationStats.getTagErrorCode() == 0) ? -1
												: (operationStats.getTagErrorCode()),
										null);
							} else {
								sendCommand(0, self_cmd,
										(operationStats.getProErrorCode() == 0) ? -32
												: (operationStats.getProErrorCode()),
										null);
							}
						}
						break;
					default:
						setRegister(0, getLastError());
						break;
					}
				}
			} else if (pkt_type == 4080) {
				Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_18K6C_INVENTORY_START");
				// Inventory start is acted on only when state bit 2 is clear.
				if ((pre_status & 2) == 0) {
					indyInventory();
				}
			} else if (pkt_type == 4081) {
				Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_STOP_OPERATION");
				indyStop();
			} else if (pkt_type == 64703) {
				Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_ABORT_OPERATION");
				// An abort packet cancels the timeout, reports "0" and calls setRegister with
				// state 2.
				cancelTimeout();
				setDeviceName("0");
				setRegister(0, 2);
			} else if (pkt_type == -3) {
				// An unknown packet calls setRegister with the current state unless that state is
				// already 2.
				if (getLastError() != 2) {
					setRegister(0, getLastError());
				}
			}
		}

		return pkt_type;
	}

	private ArrayList<String> channelNames;

	/**
	 * Every packet has its flags at byte 1, its type as the short at offset 3 and its length as
	 * the short at offset 5. Unknown types return -3, as does the initial value.
	 */
	private int processCmdPacket(byte[] pkts) {
		int result = -3; // default
		double dbm = 0;
		Logger.log(3, false, TAG, "processCmdPackets");

		byte flags = pkts[1];
		int pkt_type = SledUtil.readShortBigEndian(pkts, 3);
		int dummy2 = SledUtil.readShortBigEndian(pkts, 5);

		Logger.log(3, false, "PCP", "processCmdPackets::impinJ pkt::flags = " + flags + " ,type = " + pkt_type
				+ " ,len = " + dummy2);

		switch (pkt_type) {
		case 0:
			Logger.log(3, false, "PCP", "COMMAND_BEGIN");
			result = pkt_type;
			// A command-begin packet first stops any leftover response thread. It then starts a
			// timeout thread when the sub code converts to 5 and the reader is not connected,
			// waiting the dwell time plus 1000, or when it converts to 8 through 16, with a delay
			// of 0.
			if (accessCmdResponseThread != null) {
				stopAccessCmdResponseThread();
			}

			switch (convertRfCmd(commandInfo.getSubCode())) {
			case 5:
				if (!isConnected) {
					startAccessCmdTimeoutResponseThread(readerSettings.getDwelltime() + 1000);
				}
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				startAccessCmdTimeoutResponseThread(0L);
				break;
			}

			setDeviceName("0");
			break;
		case 1:
			Logger.log(3, false, "PCP", "COMMAND_END");
			result = pkt_type;
			// Command end cancels the pending timeout and stops the access timeout thread before
			// reporting "0".
			cancelTimeout();
			stopAccessCmdTimeoutResponseThread();
			setDeviceName("0");
			break;
		case 2:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
			result = pkt_type;
			break;
		case 7:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
			result = pkt_type;
			break;
		case 3:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_BEGIN");
			result = pkt_type;
			break;
		case 8:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_END");
			result = pkt_type;
			break;

		case 4:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
			result = pkt_type;
			break;
		case 9:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
			result = pkt_type;
			break;
		case 5:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY");
			cancelTimeout();
			result = pkt_type;

			// The length field counts 4-byte words and includes three header words, for example a
			// length of 8 gives 20 payload bytes; zero or fewer bytes skips the tag entirely.
			int bytes = ((dummy2 - 3) * 4);

			if (bytes > 0) {
				// Only packets with flag bit 0 clear are decoded; a set bit makes the result -1.
				switch (flags & 0x1) {
				case 0:
					// A tag read is ignored while any state bit in the 0xc001fc mask is set.
					if ((getLastError() & 0xc001fc) == 0) {
						operationStats.incTotalReadCount();

						// outside continuous mode only the first read is handled
						if (readerSettings.getContinueMode() == 0) {
							if (operationStats.getTotalReadCount() != 1) {
								break;
							}
							setRegister(0, 2);
						}

						// Flag bits 6 and 7 give the padding byte count. For example, a length of
						// 8 with flags 0x80 leaves 20 - 2 = 18 bytes, and 16 of them are copied
						// from offset 20 as tag data.
						int skipBytes = ((flags >> 6) & 0x3);

						bytes -= skipBytes;

						byte[] _data = new byte[Math.max(bytes - 2, 0)];

						try {
							System.arraycopy(pkts, 20, _data, 0, _data.length);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						StringBuilder strPkt = new StringBuilder(toHexString(_data, isReading));

						if (pkts.length > 18) {
							// Byte 18 is the phase, and bytes 16 and 17 form a little-endian
							// signed RSSI in tenths, so 0xFF38 = -200 becomes -20.0.
							short uPhase = (short) ((pkts[18]) & 0x00FF); // byte
																			// u8Phase

							if (!isScanning && !isWriting) {
								if (readerSettings.getRssiTracking() > 0) {
									// byte 16 ~ 17(rssi)
									final double v = ((short) (((pkts[17]) & 0x00FF) << 8 | ((pkts[16]) & 0x00FF))) / 10.0;
									String str = Double.toString(v);

									strPkt.append(";rssi:" + str);

									if (isStopped)
										strPkt.append(":pha:" + uPhase);

									if (isPaused && frequency != null)
										strPkt.append(":freq:" + frequency);
								}

								// Extra parts are added only while their flags are set: ";rssi:"
								// needs RSSI tracking, ":pha:" needs isStopped, and ";epcdc:"
								// needs isAborted and a non-empty decode.
								if (isAborted) {
									EPCData data = EPCConvert.getInstance().decode(strPkt.toString());
									if (data != null && !TextUtils.isEmpty(data.getDecodeData())) {
										strPkt.append(";epcdc:").append(data.getDecodeData());
									}
								}

								// With state bit 1 set, the tag string is held in deviceName
								// instead of being sent; a later tag-access packet adds it as the
								// prefix of its "^custom=" message.
								if ((getLastError() & 1) > 0) {
									deviceName = strPkt.toString();
									break;
								}
								if (getLastError() != 0) {
									sendCommand(0, 5, 0, strPkt.toString());
								}
							} else {
								// In scanning or writing mode the RSSI becomes a percentage.
								// Scanning appends it as ";loc:" to the tag and sends it; writing
								// sends only the percentage, asynchronously, as event 17.
								dbm = ((short) (((pkts[17]) & 0x00FF) << 8 | ((pkts[16]) & 0x00FF))) / 10.0;

								if (isScanning) {
									strPkt.append(";loc:" + SledUtil.dbmToPercent(dbm));

									if (isStopped) {
										strPkt.append(":pha:" + uPhase);
									}

									if (isPaused && frequency != null)
										strPkt.append(":freq:" + frequency);

									sendCommand(0, 5, 0, strPkt.toString());
								} else {
									sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(dbm));
								}
							}
						}
						// The timeout is cancelled on entry and re-armed after each handled read,
						// so it runs from the most recent tag.
						scheduleTimeout();
					}
					break;
				default:
					result = -1;
					break;
				}
			}
			break;
		case 6:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_TAG_ACCESS");
			result = pkt_type;

			// ack
			int ack = pkts[12] & 0xFF;
			// tag error
			operationStats.setTagErrorCode(pkts[13] & 0xFF);
			// The tag error is byte 13 and the protocol error is the short at offset 15. Both are
			// overwritten by every access packet, whatever its flags.
			operationStats.setProErrorCode(SledUtil.readShortBigEndian(pkts, 15));

			// Flag bit 1 marks a backscatter error and flag bit 0 a protocol error; each is
			// recorded only while no access packet has succeeded. Protocol code 65535 becomes 10,
			// and codes 2, 3 and 4 become 12, 13 and 14.
			if ((flags & 0x2) > 0) {
				if (operationStats.getSuccessfulAccessPackets() == 0) {
					operationStats.setBackScatteredError(1);
				}
			} else if ((flags & 0x1) > 0) {
				if (operationStats.getSuccessfulAccessPackets() == 0) {
					int pro_error = operationStats.getProErrorCode();
					if (pro_error == 65535) {
						pro_error = 10;
					} else if ((pro_error == 2) || (pro_error == 3) || (pro_error == 4)) {
						pro_error += 10;
					}
					operationStats.setProErrorCode(pro_error);
				}
			} else {
				operationStats.incSuccessfulAccessPackets();

				if (0xC2 == ack || 48 == ack || 49 == ack) {
					// The tag length is words times 4 minus 12, for example a length of 7 gives 16
					// bytes, less the padding from flag bits 6 and 7. A length that would read
					// past the packet after offset 20 stops here without copying.
					int count = dummy2 * 4;
					count += 8;
					count -= 24;
					count += 4;

					// Data is taken only from the first successful packet, or from every packet
					// while state bit 1 is set.
					if (count > 0 && (operationStats.getSuccessfulAccessPackets() == 1
							|| ((getLastError() & 1) > 0))) {
						int skipBytes = (flags >> 6) & 0x3;
						count -= skipBytes;
						if (count > pkts.length - (12 + 8)) {
							break;
						}
						byte[] tag_pkt = new byte[count];

						System.arraycopy(pkts, 12 + 8, tag_pkt, 0, count);
						String strEPC = toHexString(tag_pkt, false);

						if (strEPC != null) {
							if ((getLastError() & 1) > 0) {
								strEPC = deviceName + "^custom=" + strEPC;
								deviceName = null;
								sendCommand(0, 18, 0, strEPC);
							} else if (getLastError() == 0) {
							}
						}

						if (strEPC != null)
							operationStats.setTagData(strEPC);
					}
				}
			}
			break;

		case 10:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
			result = pkt_type;

			break;
		case 11:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
			result = pkt_type;
			break;
		case 14:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_COMMAND_ACTIVE");
			cancelTimeout();
			result = pkt_type;
			break;
		case 12:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_CARRIER_INFO");
			result = pkt_type;

			// The carrier value comes from bytes 12 to 14, least significant first, and is
			// multiplied by 250 when isCommandSupported() is true.
			int freq = (short) (((pkts[14] & 0xFF) << 16) | ((pkts[13] & 0xFF) << 8) | (pkts[12] & 0xFF));

			if (isCommandSupported()) {
				freq *= 250;
			}

			// The digit count places the decimal point. For example, 9175 has 4 digits, so the
			// divisor is 10 and the text is "917.5"; 917500 has 6 digits, so the divisor is 1000
			// and the text is "917.500". Fewer than four digits leaves the previous frequency.
			int digits = (int) (Math.log10(freq) + 1);
			int div = 10; // default : 4 digit

			if (digits == 4) {
				div = 10;
			} else if (digits == 5) {
				div = 100;
			} else if (digits == 6) {
				div = 1000;
			}

			if (digits >= 4) {
				int mod = freq / div;
				int rem = freq % div;

				frequency = new StringBuilder(String.format("%d.%d", mod, rem)).toString();
			}
			break;
		case 64703:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ABORT_OPERATION");
			result = pkt_type;
			break;

		case 2305:
			Logger.log(3, false, "PCP", "HST_INV_CFG");
			result = pkt_type;
			break;

		case 4080:
			Logger.log(3, false, "PCP", "INVENTORY_START");
			result = pkt_type;
			break;

		case 4081:
			Logger.log(3, false, "PCP", "STOP_OPERATION");
			result = pkt_type;
			break;
		default:
			result = -3;
			Logger.log(3, false, "PCP", "default error pkt_type = " + pkt_type);
			break;
		}
		return result;
	}
}
