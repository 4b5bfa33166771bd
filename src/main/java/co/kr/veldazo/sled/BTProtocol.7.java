package co.kr.veldazo.sled;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.ArrayList;

class BTProtocol extends ReaderBase {
    private static final String TAG = BTProtocol.class.getSimpleName();

    private AccessCmdResponseThread accessCmdResponseThread;

    /**
     * This is set only by a carrier-info packet whose value has at least 4 digits, and is null
     * until then. Tag reports add it only while paused.
     */
    private String frequency = null;

    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);

    protected final BTHandler handler2 = new BTHandler(this);

    int channelCount;

    int requestCode;

    int requestValue;

    int counter = 0;

    private ArrayList<String> channelList;

    String firmwareVersion;

    /**
     * This holds one tag's text from a tag packet until the following access packet consumes it.
     */
    private String pendingData;

    int mode2 = 2;
    
    /**
     * This dispatches on the value returned by getLastError(). Each register-reply case always
     * ends with setRegister(0, sameValue), even when the reply is too short to parse. pkt_type is
     * returned only from the default branch and is 0 otherwise.
     */
    protected int processResponse(byte[] responseBytes) {
        int pkt_type = 0;
        int command = getLastError();

        // "-1" is the result whenever no branch below sets another value, for example with a short
        // reply or an unknown address.
        setDeviceName("-1");
        switch (command) {
            case 512:
                if (responseBytes.length >= 8) {
                    memValues.setValues(ProtocolUtil.toUInt16(responseBytes, 3), ProtocolUtil.toInt32(responseBytes, 7), 0);
                    if (memValues.getAddress() == 0x0706) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        // A raw -1 counts as no value here. The stored setting is then left
                        // unchanged and its previous value is reported.
                        if (ret != -1) {
                            deviceLink.setInventoryRoundCount(ret);
                        }
                        // The report uses integer division. A stored count of 25 reports "2".
                        setDeviceName(Integer.toString(deviceLink.getInventoryRoundCount() / 10));
                    } else if (memValues.getAddress() == 0x0908) {
                        ProtocolUtil.dumpHex(responseBytes, responseBytes.length);
                        // This is a signed 16-bit value, low byte first, in tenths. Bytes 0x9C
                        // 0xFF give -100, which reports "-10.0".
                        double v = ((short) (((responseBytes[4 + 1] & 0xFF) << 8) | (responseBytes[4] & 0xFF)) / 10.0);
                        LogUtil.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + v);
                        setDeviceName(Double.toString(v));
                    } else if (memValues.getAddress() == 0xc19) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        if (ret != -1) {
                            String rString = Integer.toHexString(ret);
                            int r = ProtocolUtil.parseHex(rString, 0);
                            LogUtil.log(3, false, TAG, "DYN RF MODE = (int)" + ret + " ,x = 0x" + rString + " ,r = " + r);
                            deviceLink.setDynRfMode(r);
                        }
                        LogUtil.log(3, false, TAG, "DYN RF MODE = " + deviceLink.getDynRfMode());
                        setDeviceName(Integer.toString(deviceLink.getDynRfMode()));
                    } else if (memValues.getAddress() == 0xc1a) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        if (ret != -1) {
                            String rString = Integer.toHexString(ret);
                            int r = ProtocolUtil.parseHex(rString, 0);
                            LogUtil.log(3, false, TAG, "DYN START Q = (int)" + ret + " ,x = 0x" + rString + " ,r = " + r);
                            deviceLink.setDynStartQ(r);
                        }
                        LogUtil.log(3, false, TAG, "DYN START Q = " + deviceLink.getDynStartQ());
                        setDeviceName(Integer.toString(deviceLink.getDynStartQ()));
                    } else if (memValues.getAddress() == 0xc1b) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        if (ret != -1) {
                            String rString = Integer.toHexString(ret);
                            int r = ProtocolUtil.parseHex(rString, 0);
                            LogUtil.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + ret + " ,x = 0x" + rString + " ,r = " + r);
                            deviceLink.setDynModeSequence(r);
                        }
                        LogUtil.log(3, false, TAG, "DYN MODE SQEUENCE = " + deviceLink.getDynModeSequence());
                        setDeviceName(Integer.toString(deviceLink.getDynModeSequence()));
                    } else if (memValues.getAddress() == 0xc1c) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        if (ret != -1) {
                            String rString = Integer.toHexString(ret);
                            int r = ProtocolUtil.parseHex(rString, 0);
                            LogUtil.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + ret + " ,x = 0x" + rString + " ,r = " + r);
                            deviceLink.setDynMinMaxQ(r);
                        }
                        LogUtil.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + deviceLink.getDynMinMaxQ());
                        setDeviceName(Integer.toString(deviceLink.getDynMinMaxQ()));
                    } else if (memValues.getAddress() == 0x201) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        if (ret != -1) {
                            deviceLink.setRegister0201(ret);
                        }
                        setDeviceName(Integer.toString(deviceLink.getRegister0201()));
                    } else if (memValues.getAddress() == 0xc03) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        double uDouble = 0;
                        String uString = null;
                        if (ret != -1) {
                            // The low 16 bits are multiplied by 6 and divided by the high 16 bits.
                            // For example, 0x00020005 gives 5 * 6 / 2 = 15.0, and stripping the
                            // dot stores "150". When the high half is 0, double division gives
                            // Infinity or NaN rather than an exception.
                            uDouble = (((ret & 0xFFFF) * 6.0) / (ret >> 16));
                            uString = Double.toString(uDouble).replaceAll("\\.", "");
                            deviceLink.setRegister0C03(uString);
                        }
                        setDeviceName(deviceLink.getRegister0C03());
                    } else if (memValues.getAddress() == 0xc02) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        if (ret != -1) {
                            deviceLink.setRegister0C02(ret);
                        }
                        setDeviceName(Integer.toString(deviceLink.getRegister0C02()));
                    } else if (memValues.getAddress() == 0x905) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        if (ret != -1) {
                            deviceLink.setRegister0905(ret);
                        }
                        setDeviceName(Integer.toString(deviceLink.getRegister0905()));
                    } else if (memValues.getAddress() == 0x903) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        if (ret != -1) {
                            // The value is split into three 4-bit fields. For example, 0x0321
                            // gives read byte limit 1, max tag buffer size 2 and query sensitivity
                            // 3.
                            deviceLink.setReadByteLimit(((ret >> 0) & 0xF));
                            deviceLink.setMaxTagBufferSize(((ret >> 4) & 0xF));
                            deviceLink.setQuerySensitivity((ret >> 8) & 0xF);
                        }

                        // Which field is reported depends on the pending command. For any command
                        // other than 33, 26 or 28 the result stays "-1".
                        if (memValues.getCommand() == 33) {
                            setDeviceName(Integer.toString(deviceLink.getReadByteLimit()));
                        } else if (memValues.getCommand() == 26) {
                            setDeviceName(Integer.toString(deviceLink.getQuerySensitivity()));
                        } else if (memValues.getCommand() == 28) {
                            setDeviceName(Integer.toString(deviceLink.getMaxTagBufferSize()));
                        }
                    } else if (memValues.getAddress() == 0x0705) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        if (ret != -1) {
                            deviceLink.setRegister0705(ret);
                        }
                        setDeviceName(Integer.toString(deviceLink.getRegister0705()));
                    } else if (memValues.getAddress() == 0x0) {
                        // Bytes 7 down to 4 are joined as signed decimals with no separator. Bytes
                        // 1, 2, 0, 10 give "12010", and a byte 0xFF contributes "-1".
                        String data1 = Integer.toString(ProtocolUtil.parseInt(Byte.toString(responseBytes[7]), 10));
                        String data2 = data1 + Integer.toString(ProtocolUtil.parseInt(Byte.toString(responseBytes[6]), 10));
                        String data3 = data2 + Integer.toString(ProtocolUtil.parseInt(Byte.toString(responseBytes[5]), 10));
                        String data4 = data3 + Integer.toString(ProtocolUtil.parseInt(Byte.toString(responseBytes[4]), 10));
                        setDeviceName(data4);
                    } else if (memValues.getAddress() == 0xB67) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0xb68) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0xb6f) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0xFDBF) {
                        memValues.setValue(ProtocolUtil.toUInt16(responseBytes, 7));
                        // Only 0xFDBF and 0xFDBE map to results. Any other value leaves the
                        // default "-1".
                        if (memValues.getValue() == 0xFDBF) {
                            setDeviceName(Integer.toString(0));
                        } else if (memValues.getValue() == 0xFDBE) {
                            setDeviceName(Integer.toString(-1));
                        }
                    } else if (memValues.getAddress() == 0x801) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0x802) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0x803) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0x804) {
                        int ret = ProtocolUtil.toInt32(responseBytes, 7);
                        setDeviceName(Integer.toString(ret));
                    } else if (memValues.getAddress() == 0x805 ||
                            memValues.getAddress() == 0x806 ||
                            memValues.getAddress() == 0x807 ||
                            memValues.getAddress() == 0x808 ||
                            memValues.getAddress() == 0x809 ||
                            memValues.getAddress() == 0x80a ||
                            memValues.getAddress() == 0x80b ||
                            memValues.getAddress() == 0x80c) {
                        StringBuilder sb = new StringBuilder();
                        // Everything from byte 4 to the end becomes two uppercase hex digits per
                        // byte. For example, 0x0A 0xFF gives "0AFF".
                        for (int i = 4; i < responseBytes.length; i++) {
                            sb.append(String.format("%02X", responseBytes[i] & 0xFF));
                        }
                        String uidString = sb.toString();
                        setDeviceName(uidString);
                    } else if (memValues.getAddress() == 0xff1) {
                    }
                }

                setRegister(0, 512);
                break;

            case 2048:
                if (responseBytes.length >= 48) {
                    memValues.setValues(ProtocolUtil.toInt32(responseBytes, 27), ProtocolUtil.toInt32(responseBytes, 31), ProtocolUtil.toInt32(responseBytes, 47));

                    if (memValues.getAddress() == 0x00AC) {
                        deviceLink.setPower(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getPower()));
                    } else if (memValues.getAddress() == 0x008C) {
                        // The channel is the value above the low 8 bits. For example, 0x0305 gives
                        // channel 3.
                        deviceLink.setChannel(memValues.getValue() >> 8);
                        setDeviceName(Integer.toString(deviceLink.getChannel()));
                    } else if (memValues.getAddress() == 0x00A4) {
                        deviceLink.setDelay(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getDelay()));
                    } else if (memValues.getAddress() == 0x00A6) {
                        deviceLink.setDwell(memValues.getValue());
                        // The stored dwell is kept whole, and only the report is divided by 10 in
                        // integer arithmetic.
                        setDeviceName(Integer.toString(deviceLink.getDwell() / 10));
                    } else if (memValues.getAddress() == 0x03c3) {
                        deviceLink.setHopTime1(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getHopTime1()));
                    } else if (memValues.getAddress() == 0x015C) {
                        deviceLink.setHopTime2(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getHopTime2()));
                    } else if (memValues.getAddress() == 0x0600) {
                        deviceLink.setInventoryConfig(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getInventoryConfig()));
                    } else if (memValues.getAddress() == 0x0037) {
                        deviceLink.setBand(memValues.getValue());
                        setDeviceName(Integer.toString(deviceLink.getBand()));
                    }
                }

                setRegister(0, 2048);
                break;

            case 4096:
                if (responseBytes.length >= 32) {
                    memValues.setStatus(ProtocolUtil.toInt32(responseBytes, 31));
                    setDeviceName(Integer.toString(0));
                }
                setRegister(0, 4096);
                break;

            case 8192:
                if (responseBytes.length >= 64) {
                    // The status byte is signed. It is compared with 0x0E only after a reply of at
                    // least 64 bytes has arrived.
                    memValues.setStatus(responseBytes[60]);
                    if (memValues.getStatus() == 0x0E) {
                        setDeviceName(Integer.toString(0));
                    }
                }
                setRegister(0, 8192);
                break;

            case 16384:
                if (responseBytes.length >= 16) {
                    memValues.setStatus(responseBytes[12]);
                    if (memValues.getStatus() == 0x00) {
                        setDeviceName(Integer.toString(0));
                    }
                }
                setRegister(0, 16384);
                break;

            case 32768:
                if (responseBytes.length >= 16) {
                    memValues.setStatus(responseBytes[12]);
                    if (memValues.getStatus() == 0x0A || memValues.getStatus() == 0x09) {
                        setDeviceName(Integer.toString(0));
                    }
                }
                setRegister(0, 32768);
                break;

            default:
                pkt_type = processCmdPackets(responseBytes);
                if (pkt_type == 1) {
                    // Bit 2 is tested before bit 1. If both are set, only message 5 is scheduled.
                    if ((command & 2) > 0) {
                        handler2.sendEmptyMessageDelayed(5, deviceLink.getResponseDelay());
                    } else if ((command & 1) > 0) {
                        handler2.sendEmptyMessageDelayed(32, deviceLink.getResponseDelay());
                    } else {
                        int cmd = toRFCmdMsg(memValues.getCommand());
                        switch (cmd) {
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
                                // On a password mismatch, -32 is reported for the command and the
                                // method returns at once. No delayed message is scheduled in that
                                // case.
                                if (operations.isPasswordCheckEnabled()) {
                                    if (operations.isPasswordMismatch(deviceLink.getAccessPassword(), true)) {
                                        setRegister(0, getLastError());
                                        sendCommand(0, cmd, -32, null);
                                        return pkt_type;
                                    }
                                    // These are exact matches, so a last-error value with several
                                    // bits set falls through to setRegister.
                                    if (command == 4) {
                                        handler2.sendEmptyMessageDelayed(6, deviceLink.getAccessDelay());
                                    } else if (command == 8) {
                                        handler2.sendEmptyMessageDelayed(22, deviceLink.getAccessDelay());
                                    } else if (command == 16) {
                                        handler2.sendEmptyMessageDelayed(23, deviceLink.getAccessDelay());
                                    } else if (command == 32) {
                                        handler2.sendEmptyMessageDelayed(24, deviceLink.getAccessDelay());
                                    } else if (command == 64) {
                                        handler2.sendEmptyMessageDelayed(25, deviceLink.getAccessDelay());
                                    } else if (command == 256) {
                                        handler2.sendEmptyMessageDelayed(26, deviceLink.getAccessDelay());
                                    } else if (command == 128) {
                                        handler2.sendEmptyMessageDelayed(27, deviceLink.getAccessDelay());
                                    } else {
                                        setRegister(0, getLastError());
                                    }
                                    break;
                                }
                                setRegister(0, getLastError());
                                // Success takes priority over failure, and failure over error. A
                                // zero fail code is reported as -1 and a zero error code as -32,
                                // so the outcome without any success is never 0.
                                if (operations.getSuccessCount() > 0) {
                                    if (command == 4 ||
                                            command == 4194304 ||
                                            command == 8388608) {
                                        sendCommand(0, cmd, 0, operations.getResult());
                                    } else {
                                        sendCommand(0, cmd, 0, null);
                                    }
                                } else if (operations.getFailCount() > 0) {
                                    sendCommand(0, cmd, operations.getFailCode() == 0 ? -1 : operations.getFailCode(), null);
                                } else {
                                    sendCommand(0, cmd, operations.getErrorCode() == 0 ? -32 : operations.getErrorCode(), null);
                                }
                                break;

                            default:
                                setRegister(0, getLastError());
                                break;
                        }
                    }
                } else if (pkt_type == 4080) {
                    // The inventory start is handled only when bit 2 of the last-error value is
                    // clear.
                    if ((command & 2) == 0) {
                        handleInventoryStart();
                    }
                } else if (pkt_type == 4081) {
                    handleStopOperation();
                } else if (pkt_type == 64703) {
                    setDeviceName("0");
                    setRegister(0, 2);
                } else if (pkt_type == -3 && getLastError() != 2) {
                    setRegister(0, getLastError());
                }
                break;
        }
        
        return pkt_type;
    }

    /**
     * This reads the packet type from offset 3 and the data length from offset 5. It returns the
     * packet type, -1 for a tag packet with bit 0 of byte 1 set, or -3 for an unknown type.
     */
    private int processCmdPackets(byte[] responseBytes) {
        LogUtil.log(3, false, TAG, "processCmdPackets");
        int data_len;
        int pkt_type;

        pkt_type = ProtocolUtil.toUInt16(responseBytes, 3);
        data_len = ProtocolUtil.toUInt16(responseBytes, 5);

        switch (pkt_type)
        {
            case 0:
                LogUtil.log(3, false, TAG, "COMMAND_BEGIN");
                // A new command begins by ending any access response thread still running from the
                // previous one.
                if (accessCmdResponseThread != null) {
                    stopAccessCmdResponseThread();
                }
                int cmd = toRFCmdMsg(memValues.getCommand());
                switch (cmd) {
                    case 5:
                        if (isConnected == false)
                            startAccessCmdTimeoutResponseThread((long) (deviceLink.getRegister0705() + 5000));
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
                LogUtil.log(3, false, TAG, "COMMAND_END");
                stopAccessCmdTimeoutResponseThread();
                setDeviceName("0");
                break;

            case 14:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_COMMAND_ACTIVE");
                break;

            case 10:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
                break;

            case 4:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
                break;

            case 3:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_BEGIN");
                break;

            case 5:
            {
                // The payload length is counted in 4-byte words, three of which are not tag data.
                // For example, data_len 8 gives (8 - 3) * 4 = 20 bytes.
                data_len = (data_len - 3) * 4;

                if (data_len > 0)
                {
                    // Bit 0 of byte 1 set makes the whole packet return -1, so the caller sees
                    // neither a tag nor pkt_type 5.
                    switch (responseBytes[1] & 1) {
                        case 0:
                            // If any bit of 0xC001fc is set in the last-error value, the tag is
                            // neither counted nor reported.
                            if ((getLastError() & 0xC001fc) == 0) {
                                operations.countTag();
                                // In tag report mode 0 only the first tag of the operation is
                                // reported, and setRegister(0, 2) runs on that tag. Every later
                                // tag is counted and then dropped.
                                if (deviceLink.getTagReportMode() == 0) {
                                    if (operations.getTagCount() != 1) {
                                        break;
                                    }
                                    setRegister(0, 2);
                                }
                                // Bits 6-7 of byte 1 give a padding count from 0 to 3, which is
                                // taken off the end. With 20 bytes and a padding count of 2,
                                // tagDataLen is 18 and 16 bytes are copied from offset 20.
                                int tagDataLen = data_len - (responseBytes[1] >> 6 & 3);
                                // This check holds only when tagDataLen - 2 lies in 0..length-20.
                                // So any packet that gets past it has at least 20 bytes, which
                                // makes bytes 16-18 readable below.
                                if (tagDataLen - 2 < 0 || tagDataLen - 2 > responseBytes.length - 20) {
                                    LogUtil.log(3, false, TAG, "tag data length out of range = " + tagDataLen);
                                    break;
                                }
                                byte[] dataStorage = new byte[tagDataLen - 2];
                                try
                                {
                                    System.arraycopy(responseBytes, 20, dataStorage, 0, tagDataLen - 2);
                                }
                                catch (ArrayIndexOutOfBoundsException ex)
                                {
                                    ex.printStackTrace();
                                }
                                StringBuilder builder = new StringBuilder(formatHex(dataStorage, tagHexFormat));

                                // RSSI in tenths at bytes 16-17, phase at byte 18
                                if (responseBytes.length > 17) {
                                    short phase_short = (short) (responseBytes[18] & 0xFF);
                                    // While scanning, the RSSI goes out as a location value inside
                                    // the tag text on command 5. While writing, only the location
                                    // value goes out, as an Integer, through sendCommandAsync on
                                    // 17.
                                    if(isScanning || isWriting){
                                        double rssi = (short) (((responseBytes[16 + 1] & 0xFF) << 8) | (responseBytes[16] & 0xFF)) / 10.0;
                                        if(isScanning){
                                            builder.append(";loc:");
                                            builder.append(ProtocolUtil.rssiToLocValue(rssi));
                                            // Phase is appended only while isStopped. Frequency is
                                            // appended only while isPaused and after a
                                            // carrier-info packet has set frequency.
                                            if( isStopped) {
                                                builder.append(":pha:");
                                                builder.append(phase_short);
                                            }
                                            if( isPaused && frequency != null)
                                            {
                                                builder.append(":freq:");
                                                builder.append(frequency);
                                            }
                                            sendCommand(0, 5, 0, builder.toString());
                                        }else {
                                            sendCommandAsync(0, 17, 0, Integer.valueOf(ProtocolUtil.rssiToLocValue(rssi)));
                                        }
                                    } else {
                                        // RSSI is appended only when the RSSI mode is above 0. It
                                        // is printed as a double, so raw -652 becomes "-65.2".
                                        if (deviceLink.getRssiMode() > 0) {
                                            double rssi = (short) (((responseBytes[16 + 1] & 0xFF) << 8) | (responseBytes[16] & 0xFF)) / 10.0;

                                            builder.append(";rssi:");
                                            builder.append(rssi);
                                            if (isStopped) {
                                                builder.append(":pha:");
                                                builder.append(phase_short);
                                            }
                                            if (isPaused && frequency != null) {
                                                builder.append(":freq:");
                                                builder.append(frequency);
                                            }
                                        }
                                        if (isAborted)
                                        {
                                            // The decoder sees the whole builder text, including
                                            // any ";rssi:" suffix already added. The ";epcdc:"
                                            // part is added only when decoding gives non-empty
                                            // text.
                                            EPCData epcData = EPCConvert.getInstance().decode(builder.toString());
                                            if (epcData != null && !TextUtils.isEmpty(epcData.getDecodeData())) {
                                                builder.append(";epcdc:");
                                                builder.append(epcData.getDecodeData());
                                            }
                                        }

                                        // When bit 0 of the last-error value is set, the tag text
                                        // is kept in pendingData and not sent. The next access
                                        // packet joins it to its read data. When the last-error
                                        // value is 0, nothing is sent.
                                        if((getLastError() & 0x000001) > 0) {
                                            pendingData = builder.toString();
                                        } else  if(getLastError() != 0) {
                                            sendCommand(0, 5, 0, builder.toString());
                                        }
                                    }
                                }
                            }
                            break;

                        default:
                            return -1;
                    }
                }

                break;
            }

            case 6:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_18K6C_TAG_ACCESS");

                int offset = responseBytes[1] >> 6 & 3;
                int cmd_type = responseBytes[12] & 0xFF;
                operations.setAccessCommand(responseBytes[13] & 0xFF);
                operations.setErrorCode(ProtocolUtil.toUInt16(responseBytes, 15));
                // Bit 1 of byte 1 marks a failure and bit 1 is tested first. Fail code 1 is
                // recorded only while no access has succeeded yet.
                if((responseBytes[1] & 2) > 0) {
                    if (operations.getSuccessCount() == 0)
                    {
                        operations.setFailCode(1);
                    }
                } else if((responseBytes[1] & 1) > 0) {
                    if (operations.getSuccessCount() == 0)
                    {
                        // The error remap runs only while nothing has succeeded. 0xFFFF becomes 10
                        // and 2..4 become 12..14, while other codes keep the raw value read above.
                        int errorcode = operations.getErrorCode();
                        if(errorcode == 0xFFFF) {
                            errorcode = 10;
                        }
                        else if((errorcode == 2) || (errorcode == 3) || (errorcode == 4)) {
                            errorcode += 10;
                        }
                        operations.setErrorCode(errorcode);
                    }
                } else {
                    operations.addSuccess();
                    switch (cmd_type) {
                        case 194:
                        case 48:
                        case 49:
                        {
                            // This nets to data_len * 4 - 12. Here data_len is still the raw word
                            // count, because the case 5 rescaling never runs for this packet. For
                            // example, data_len 6 gives 12 bytes, and the bits 6-7 padding count
                            // of byte 1 is then subtracted.
                            int data_l = (data_len * 4) + 8 - 20 - 4;
                            data_l += 4;
                            // Data is copied only for the first successful access, or for every
                            // one when bit 0 of the last-error value is set. The bounds test keeps
                            // the copy inside the packet.
                            if (data_l > 0 && data_l - offset >= 0 && data_l - offset <= responseBytes.length - 20
                                    && (operations.getSuccessCount() == 1 || (getLastError() & 0x000001) > 0)) {
                                byte[] dataStorage = new byte[data_l - offset];
                                System.arraycopy(responseBytes, 20, dataStorage, 0, data_l - offset);
                                LogUtil.log(3, false, TAG, "Message_read -> " + dataStorage);

                                String templateString = formatHex(dataStorage, false);
                                if (templateString != null) {
                                    if((getLastError() & 0x000001) > 0)	{
                                        // This consumes the tag text stored by the preceding tag
                                        // packet and clears it, so each pending tag is joined to
                                        // at most one read result.
                                        templateString = pendingData + "^custom=" + templateString;
                                        pendingData = null;
                                        sendCommand(0, 18, 0, templateString);
                                    } else if(getLastError() == 0) {
                                    }
                                }

                                // The read result is stored even when it was also sent on command
                                // 18. processResponse passes it on for commands 4, 4194304 and
                                // 8388608.
                                if(templateString != null) {
                                    operations.setResult(templateString);
                                }
                            }
                        }
                        break;

                        default:
                            break;
                    }
                }
                break;

            case 11:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
                break;

            case 9:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
                break;

            case 8:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_END");
                break;

            case 2:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
                break;

            case 7:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
                break;

            case 12:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_CARRIER_INFO");
                // This reads bytes 12-14 low byte first.
                int freq = (short) (((responseBytes[12 + 2] & 0xFF) << 16) | ((responseBytes[12 + 1] & 0xFF) << 8) | (responseBytes[12] & 0xFF));
                // Whether the value is multiplied by 250 depends only on which values of
                // deviceLink.getPower() are listed in needsFreqScaling.
                if (needsFreqScaling())
                {
                    freq = 250 * freq;
                    LogUtil.log(3, true, TAG, "processing freq = " + freq);
                }
                LogUtil.log(3, true, TAG, "freq = " + freq);

                {
                    int multiple = 10;
                    // The digit count picks where the decimal point goes. For example, 902750 has
                    // 6 digits, so the divisor is 1000 and the text is "902.750". A value of 0 or
                    // less gives a count below 4, so frequency keeps its previous value.
                    int digits = (int) (Math.log10(freq) + 1);
                    if (digits==4)
                        multiple = 10;
                    else if (digits==5)
                        multiple = 100;
                    else if (digits==6)
                        multiple = 1000;


                    if (digits>=4)
                    {
                        int integerPart = freq/multiple;
                        int decimalPart = freq%multiple;

                        frequency = new StringBuilder(String.format("%d.%d", integerPart, decimalPart)).toString();
                        LogUtil.log(3, true, TAG, "a = " + integerPart + ", b = " + decimalPart + ", final freq = " + frequency);
                    }
                }
                break;

            case 4081:
                LogUtil.log(3, false, TAG, "STOP_OPERATION");
                break;

            case 2305:
                LogUtil.log(3, false, TAG, "HST_INV_CFG");
                break;

            case 64703:
                LogUtil.log(3, false, TAG, "RF_PACKET_TYPE_ABORT_OPERATION");
                break;

            case 4080:
                LogUtil.log(3, false, TAG, "INVENTORY_START");
                break;

            default:
                LogUtil.log(3, false, TAG, "default error pkt_type = " + pkt_type);
                pkt_type = -3;
                break;
        }

        return pkt_type;
    }

    /**
     * The result depends only on the value of deviceLink.getPower(), and every unlisted value
     * gives false.
     */
    private boolean needsFreqScaling()
    {
        switch (deviceLink.getPower())
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 12:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 39:
                return true;
            default:
                return false;
        }
    }

    /**
     * The address is written to 1280 before 3 is written to 61440. The return value is the sum of
     * both write results.
     */
    private int readOemData(short address) {
        LogUtil.log(3, false, TAG, "RF_MacReadOemData");
        int ret = 0;
        ret += writeRegisterInt(1280, address);
        ret += writeRegisterInt(61440, 3);
        return ret;
    }

    private int writeOemData(short address, int mask) {
        LogUtil.log(3, false, TAG, "RF_MacWriteOemData");
        int ret = 0;
        ret += writeRegisterInt(1280, address);
        ret += writeRegisterInt(1281, mask);
        ret += writeRegisterInt(61440, 2);
        // Each OEM write pauses with ProtocolUtil.sleep(30) before returning, while readOemData
        // does not.
        ProtocolUtil.sleep(30L);
        return ret;
    }

    private int writeOemDataLong(short address, long mask) {
        LogUtil.log(3, false, TAG, "RF_MacWriteOemData");
        int ret = 0;
        ret += writeRegisterInt(1280, address);
        ret += writeRegisterLong(1281, mask);
        ret += writeRegisterInt(61440, 2);
        ProtocolUtil.sleep(30L);
        return ret;
    }
    
    private int writeRegisterLong(int address, long value) {
        LogUtil.log(3, false, TAG, "RF_MacWriteRegister");
        int ret = 0;
        
        // 15 starts the response thread only while disconnected, and the other listed values
        // always start it. Unlike writeRegisterInt, the value 1 is sent unchanged here.
        if (address == 61440) {
            if (value == 15L) {
                if (isConnected == false)
                    startAccessCmdResponseThread(0L);
            } else if (value == 16L ||
                    value == 17L ||
                    value == 18L ||
                    value == 19L ||
                    value == 30L ||
                    value == 31L ||
                    value == 46L
            ) {
                startAccessCmdResponseThread(0L);
            }
        }
        
        byte[] cmd = commandBuilder.buildWriteRegisterLong(address, value);
        // A null or empty built command is not sent, and 0 is returned.
        if (cmd != null && cmd.length > 0) {
            ret = sendCommandType1(cmd);
        }
        
        return ret;
    }

    private int writeRegisterInt(int address, int value) {
        LogUtil.log(3, false, TAG, "RF_MacWriteRegister");
        int ret = 0;

        // The thread is started before the command is sent. This means it is already running when
        // the first response packet arrives.
        if (address == 61440) {
            if (value == 15) {
                if (isConnected == false)
                    startAccessCmdResponseThread(0L);
            } else if (value == 16 ||
                    value == 17 ||
                    value == 18 ||
                    value == 19 ||
                    value == 30 ||
                    value == 31 ||
                    value == 46
            ) {
                startAccessCmdResponseThread(0L);
            } else if (value == 1){
                LogUtil.log(3, false, TAG, "RF_MacWriteRegister::do not start access timeout thread");
                // command 1 is sent as 16 without starting the response thread
                value = 16;
            }
        }
        
        byte[] cmd = commandBuilder.buildWriteRegister(address, value);
        if (cmd != null && cmd.length > 0) {
            ret = sendCommandType1(cmd);
        }
        
        return ret;
    }

    private int readRegister(int address) {
        LogUtil.log(3, false, TAG, "RF_MacReadRegister");
        int ret = 0;
        
        byte[] cmd = commandBuilder.buildReadRegister(address);
        if (cmd != null && cmd.length > 0) {
            ret = sendCommandType1(cmd);
        }
        
        return ret;
    }
}
