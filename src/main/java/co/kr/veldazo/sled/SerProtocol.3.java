package co.kr.veldazo.sled;

import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.ArrayList;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();

    private String frequency = null;

    protected final SerialHandler _handler = new SerialHandler(this);

    int lastStatus = 0;
    int stateCode;
    int resultCode;

    //E710 value
    private ArrayList<String> channelNames;

    int protocolVersion = 2;

    private boolean channelTableSet = false;

    protected int parseResponse2(final byte[] data) {
        Logger.log(3, false, TAG, "analyzeRFE710");
        byte[] payload = null;

        final int MIN_FRAME_SIZE = 3;
        final int payloadLength = data.length;
        int length;
        int pos;

        final int messageType = data[0] & 0xFF;
        final int messageCode = data[1] & 0xFF;

        int value = 0;

        Logger.log(3, false, TAG, " analyzeRFE710::msgType = " + messageType+" ,code = "+messageCode);
        switch (messageType) {
            case 1:
                switch (messageCode) {
                    case 0:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            StringBuilder builder = new StringBuilder(payload.length);
                            for (int i = 0; i < payload.length; i++) {
                                if ((char) (payload[i] & 0xFF) != '.' && (char) (payload[i] & 0xFF) != '\u0000' && (char) (payload[i] & 0xFF) != '\n') {
                                    builder.append(Character.toString((char) (payload[i] & 0xFF)));
                                }
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS::RFID fw version = " + builder.toString().replaceAll("[a-zA-Z-_.\\s]",""));
                            setDeviceName(builder.toString().replaceAll("[a-zA-Z-_.\\s]",""));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 1:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
                        }
                        break;
                    case 2:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
                        }
                        break;
                    case 4:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        int result = (data[2] & 0xFF);
                        if (result == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setRfPower(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(settings.getRfPower() / 100));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL::resResult = " + result);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 5:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL::resResult = " + result);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 6:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setRfMode(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(settings.getRfMode()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 7:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL::v = " + value);
                        }
                        setDeviceName(Integer.toString(result));
                        setRegister(0, getLastError());
                        break;
                    case 8:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setTarget(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(settings.getTarget()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 9:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 10:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        result = (data[2] & 0xFF);
                        int minQ = (data[3] & 0xFF);
                        int startQ = (data[4] & 0xFF);
                        int maxQ = (data[5] & 0xFF);
                        if (result == 0) {
                            settings.setStartQ(startQ);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION SUCCESS::minQ = " + minQ + " ,startQ = " + startQ + " ,maxQ = " + maxQ);
                            setDeviceName(Integer.toString(settings.getStartQ()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 11:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 12:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setToggle(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(settings.getToggle()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 13:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 14:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setDutyCycle(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY::v = " + value);
                            setDeviceName(Integer.toString(settings.getDutyCycle()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 15:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 16:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setDwellTime(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(settings.getDwellTime()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 17:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 18:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setAccessTimeout(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(settings.getAccessTimeout()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 19:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 20:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setSession(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(settings.getSession()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 21:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 22:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setSelectFlag(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(settings.getSelectFlag()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 23:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 25:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
                        }
                        break;
                    case 26:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 27:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 28:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            int i = 0;

                            int selIdx = payload[i];
                            i += 1;
                            byte tgt = payload[i];
                            i += 1;
                            int action = payload[i];
                            i += 1;
                            int memBank = payload[i];
                            i += 1;
                            int bitAddr = SledUtil.readIntLittleEndian(payload, 7);
                            i += 4;
                            if (bitAddr > 0 && memBank == 0x01) {
                                bitAddr -= 16;
                            }
                            int wordAddr = bitAddr / 4;
                            byte dataLen = payload[i];
                            i += 1;
                            i += 1;
                            byte[] maskedBytes = new byte[payload.length - i];
                            System.arraycopy(payload, i, maskedBytes, 0, payload.length - i);
                            String maskedValue = SledUtil.bytesToHex(maskedBytes);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::index= " + selIdx + " ,target=" + tgt + " ,action=" + action + " ,bank=" + memBank + " ,startPos=" + wordAddr + " ,cnt=" + dataLen + " ,mask=" + (maskedValue != null ? maskedValue : "NO CRITERIA"));
                            if (dataLen != 0x00) {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::ADD CRITERIA" + "::" + "INDEX =" + selIdx);
                                BTCommand btCommand = new BTCommand((byte) (memBank & 0xFF), maskedValue, wordAddr, dataLen, (byte) (action & 0xFF));
                                setResultCallback(btCommand);
                                setDeviceName("1");
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::NO CRITERIA" + "::" + "INDEX =" + selIdx);
                                setDeviceName("0");
                            }
                        } else {
                            setDeviceName(null);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 29:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
                        }
                        break;
                    case 30:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
                            setDeviceName(Integer.toString(0));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 32:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
                            setDeviceName(Integer.toString(result));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
                            setDeviceName(null);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 33:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
                            setDeviceName(Integer.toString(result));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
                            setDeviceName(null);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 34:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
                            setDeviceName(Integer.toString(result));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
                            setDeviceName(null);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 35:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                        if (value != -1) {
                            settings.setRegion(value);
                        }
                        Logger.log(3, false, "PCP", " CODE_E710_GET_REGION::v = " + value);
                        setDeviceName(Integer.toString(settings.getRegion()));
                        setRegister(0, getLastError());
                        break;
                    case 36:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            if (!channelTableSet) {
                                sendCommand(0, 22, 0, null);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");
                        } else {
                            if (!channelTableSet) {
                                sendCommand(0, 22, -1, null);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL::v = " + value);

                        }
                        setDeviceName(Integer.toString(result));
                        setRegister(0, getLastError());
                        channelTableSet = false;
                        break;
                    case 37:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
                        }
                        break;
                    case 38:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
                        }
                        break;
                    case 39:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
                        }
                        break;
                    case 40:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
                        }
                        break;
                    case 46:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 47:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
                        }
                        break;
                    case 53: {
                        int state = getLastError();
                        if ((data[2] & 0xFF) == 0) {
                            if (state == 512) {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");
                                if (data.length < 4 || (data[3] & 0xFF) * 4 > data.length - 4) {
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::INVALID LENGTH");
                                    setRegister(0, getLastError());
                                    break;
                                }
                                int channelCount = (data[3] & 0xFF);
                                byte[] channelData = new byte[channelCount * 4];
                                System.arraycopy(data, 4, channelData, 0, channelData.length);
                                byte[] channelBytes = new byte[4];
                                int offset = 0;
                                // Each channel is a 4-byte value
                                for (int ch = 0; ch < channelCount; ch++) {
                                    for (int idx = 0; idx < 4; idx++) {
                                        channelBytes[idx] = channelData[offset];
                                        offset++;
                                    }
                                    String channel = Integer.toString(SledUtil.readIntLittleEndian(channelBytes, 3));
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::channel = " + channel);
                                    channelNames.add(channel);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    }
                    case 54: {
                        int state = getLastError();
                        if ((data[2] & 0xFF) == 0) {
                            if (state == 512) {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");
                                if (data.length < 4 || (data[3] & 0xFF) * 4 > data.length - 4) {
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::INVALID LENGTH");
                                    setRegister(0, getLastError());
                                    break;
                                }
                                int channelCount = (data[3] & 0xFF);
                                byte[] channelData = new byte[channelCount * 4];
                                System.arraycopy(data, 4, channelData, 0, channelData.length);
                                byte[] channelBytes = new byte[4];
                                int offset = 0;
                                for (int ch = 0; ch < channelCount; ch++) {
                                    for (int idx = 0; idx < 4; idx++) {
                                        channelBytes[idx] = channelData[offset];
                                        offset++;
                                    }
                                    int intCh = SledUtil.readIntLittleEndian(channelBytes, 3);
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::intCh = " + intCh);
                                    String channel = Integer.toString(intCh);
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::channel = " + channel);
                                    channelNames.add(channel);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    }
                    case 55:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            sendCommand(0, 22, 0, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
                        } else {
                            sendCommand(0, 22, -1, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL = " + result);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 56:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
                        }
                        break;
                    case 57:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 58:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
                        }
                        break;
                    case 60:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntLittleEndian(payload, payload.length - 1);
                            if (value != -1) {
                                settings.setRfPowerLimit(value / 100);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS::v = " + settings.getRfPowerLimit());
                            setDeviceName(Integer.toString(settings.getRfPowerLimit()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 61:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
                        }
                        setDeviceName(Integer.toString(result));
                        setRegister(0, getLastError());
                        break;
                    case 62:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + result);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 52:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 78:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
                        }
                        break;
                    case 68:
                        int alive_status = (data[2] & 0xFF), interval_time = 0;
                        if(alive_status == 0){
                            interval_time = (data[3] & 0xFF);
                            setDeviceName(Integer.toString(interval_time));
                        }else{
                            setDeviceName(Integer.toString(alive_status));
                        }
                        setRegister(0, getLastError());
                        break;
                    case 69:
                        int isAlive = (data[2] & 0xFF);
                        setDeviceName(Integer.toString(isAlive));
                        setRegister(0, getLastError());
                        break;
                    default:
                        Logger.log(3, false, "PCP", " CODE DEFAULT");
                        setRegister(0, getLastError());
                        break;
                }
                break;
            case 2:
                switch (messageCode) {
                    case 3: {
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        final int epcLength = (data[2] & 0xFF);
                        if (data.length < 15 + epcLength) {
                            Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::INVALID LENGTH");
                            break;
                        }

                        byte[] epc = new byte[MIN_FRAME_SIZE - 1 + epcLength];
                        System.arraycopy(data, MIN_FRAME_SIZE, epc, 0, epc.length);


                        StringBuilder sb = new StringBuilder(toHexString(epc, hexOutput));
                        pos = 5 + epcLength + 2;
                        int rssi = (short) ((((data[pos - 1] & 0xFF) << 8) | ((data[pos - 2] & 0xFF))));
                        final double dBm = rssi / 10.0;

                        if (rssiFilter && rssiLimit > dBm) {
                            Logger.log(3, false, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + dBm);
                            break;
                        }
                        if (settings.getRssiMode() > 0) {
                            sb.append(";rssi:").append(dBm);
                        }
                        pos = 14 + epcLength;
                        final int tidLength = (data[pos++] & 0xFF);
                        if (tidLength != 0) {
                            if (tidLength > data.length - pos) {
                                Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::INVALID TID LENGTH");
                                break;
                            }
                            final byte[] tidData = new byte[tidLength];
                            System.arraycopy(data, pos, tidData, 0, tidData.length);
                            sb.append("^").append("custom").append("=");
                            sb.append(getTidPayload(tidData, 0, tidData.length));
                            Logger.log(3, false, "PCP", " TIDData::tidLength = " + tidLength + " ,tag = " + sb.toString());
                        }
                        if (decodeEpc) {
                            final EPCData codec = EPCConvert.getInstance().decode(sb.toString());
                            if (codec != null && !TextUtils.isEmpty(codec.getDecodeData())) {
                                sb.append(";epcdc:").append(codec.getDecodeData());
                            }
                        }

                        if (asyncReport) {
                            sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(dBm));
                        } else {
                            if (locationReport) {
                                sb.append(";loc:").append(SledUtil.dbmToPercent(dBm));
                                sendCommand(0, 5, 0, sb.toString());
                            } else {
                                byte phaseValue;
                                int frequencyValue;
                                int intValue;
                                if (phaseReport) {
                                    phaseValue = (byte) (data[9 + epcLength] & 0xFF);
                                    sb.append(":pha:").append(phaseValue);
                                    Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                                }
                                if (freqReport) {
                                    byte[] frequencyValues = new byte[4];
                                    System.arraycopy(data, 10 + epcLength, frequencyValues, 0, frequencyValues.length);

                                    frequencyValue = (frequencyValues[0] & 0xFF) + ((frequencyValues[1] & 0xFF) << 8) + ((frequencyValues[2] & 0xFF) << 16) + ((frequencyValues[3] & 0xFF) << 24);
                                    intValue = (int) (Math.log10(frequencyValue) + 1.0);

                                    // Divisor that splits the raw frequency into integer and fractional parts by digit count
                                    int mFrequencyDigit = 10;
                                    if (intValue == 4) {
                                        mFrequencyDigit = 10;
                                    } else if (intValue == 5) {
                                        mFrequencyDigit = 100;
                                    } else if (intValue == 6) {
                                        mFrequencyDigit = 1000;
                                    }
                                    if (intValue >= 4) {
                                        sb.append(":freq:");
                                        intValue = frequencyValue % mFrequencyDigit;
                                        frequencyValue = frequencyValue / mFrequencyDigit;

                                        final StringBuilder callbackValue = new StringBuilder(String.format("%d.%d", frequencyValue, intValue));
                                        frequency = callbackValue.toString();
                                        sb.append(frequency);
                                    }
                                }
                                sendCommand(0, 5, 0, sb.toString());
                            }
                        }
                        Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::epcLength = " + epcLength + " ,TAG = " + sb.toString());
                        break;
                    }
                    case 41: {
                        int state = getLastError();
                        int cmd = convertRfCmd(CommandInfo.getCommand());
                        int result;
                        Logger.log(3, false,"PCP", " CODE_E710_ACCESS_REPORT::state = "+state+" ,cmdMsg = "+cmd);
                        if ((state == 4)) {
                            stopAccessCmdResponseThreadE710();
                            length = payloadLength - MIN_FRAME_SIZE;
                            pos = MIN_FRAME_SIZE;
                            payload = new byte[length];
                            System.arraycopy(data, pos, payload, 0, length);
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT SUCCESS");
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < payload.length; i++) {
                                    sb.append(String.format("%02X", payload[i] & 0xFF));
                                }
                                sendCommand(0, 7, 0, sb.toString());
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT FAIL");
                                sendCommand(0, 7, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 8) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
                                sendCommand(0, cmd, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
                                sendCommand(0, cmd, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 16) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
                                sendCommand(0, 15, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
                                sendCommand(0, 15, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 32) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
                                sendCommand(0, 16, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
                                sendCommand(0, 16, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 64) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
                                sendCommand(0, 12, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
                                sendCommand(0, 12, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 128) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
                                sendCommand(0, 14, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
                                sendCommand(0, 14, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 256) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
                                sendCommand(0, 13, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
                                sendCommand(0, 13, result, null);
                            }
                            setRegister(0, getLastError());
                        }
                        break;
                    }
                    case 63: {
                        int result = (data[2] & 0xFF);
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + result);
                        int i = 4;
                        if (data.length < i || data.length - i < (data[3] & 0xFF) + 8 + 6 + 8) {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::INVALID LENGTH");
                            break;
                        }
                        int lenOfEpc = (data[3] & 0xFF);
                        payload = new byte[lenOfEpc]; //EPC
                        System.arraycopy(data, i, payload, 0, payload.length);
                        StringBuilder epcSb = new StringBuilder("epc:" + toHexString(payload, false));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::EPC = " + epcSb);

                        payload = new byte[8];
                        System.arraycopy(data, i + lenOfEpc, payload, 0, payload.length); //TID
                        epcSb.append(";tid:").append(SledUtil.bytesToHex(payload));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::TID = " + epcSb);

                        payload = new byte[6];
                        System.arraycopy(data, i + lenOfEpc + 8, payload, 0, payload.length); //Challenge
                        epcSb.append(";").append("challenge:").append(SledUtil.bytesToHex(payload));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::AUTH = " + epcSb);

                        payload = new byte[8];
                        System.arraycopy(data, i + lenOfEpc + 8 + 6, payload, 0, payload.length); //Response
                        epcSb.append(";").append("response:").append(SledUtil.bytesToHex(payload));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::RESPONSE = " + epcSb);
                        sendCommand(0, 56, 0, epcSb.toString());
                        break;
                    }
                    case 240:
                        Logger.log(3, false, "PCP", " CODE_E710_ALIVE_REPORT");
                        break;
                    case 78: {
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        final int returnFromRFID = (data[2] & 0xFF);
                        if (data.length < 15 + returnFromRFID) {
                            Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::INVALID LENGTH");
                            break;
                        }

                        byte[] epcData = new byte[MIN_FRAME_SIZE - 1 + returnFromRFID];
                        System.arraycopy(data, MIN_FRAME_SIZE, epcData, 0, epcData.length);
                        StringBuilder custom_sb = new StringBuilder(toHexString(epcData, hexOutput));
                        pos = 5 + returnFromRFID + 2;
                        int custom_rssi = (short) ((((data[pos - 1] & 0xFF) << 8) | ((data[pos - 2] & 0xFF))));
                        final double custom_dBm = custom_rssi / 10.0;

                        if (rssiFilter && rssiLimit > custom_dBm) {
                            Logger.log(3, true, TAG, "RssiLimitation = " + rssiLimit + " ,rssi = " + custom_dBm);
                            break;
                        }
                        if (settings.getRssiMode() > 0) {
                            custom_sb.append(";rssi:").append(custom_dBm);
                        }

                        pos = 14 + returnFromRFID;
                        final int custom_tidLength = (data[pos++] & 0xFF);
                        if (custom_tidLength != 0) {
                            if (custom_tidLength > data.length - pos) {
                                Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::INVALID TID LENGTH");
                                break;
                            }
                            final byte[] tidData = new byte[custom_tidLength];
                            System.arraycopy(data, pos, tidData, 0, tidData.length);
                            custom_sb.append("^").append("custom").append("=");
                            custom_sb.append(getTidPayload(tidData, 0, tidData.length));
                            Logger.log(3, false, "PCP", " tidData::tidLength = " + custom_tidLength + " ,tag = " + custom_sb.toString());
                        }
                        if (decodeEpc) {
                            final EPCData codec = EPCConvert.getInstance().decode(custom_sb.toString());
                            if (codec != null && !TextUtils.isEmpty(codec.getDecodeData())) {
                                custom_sb.append(";epcdc:").append(codec.getDecodeData());
                            }
                        }

                        if (asyncReport) {
                            sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(custom_dBm));
                        } else {
                            if (locationReport) {
                                custom_sb.append(";loc:").append(SledUtil.dbmToPercent(custom_dBm));
                                sendCommand(0, 5, 0, custom_sb.toString());
                            } else {
                                byte phaseValue;
                                int frequencyValue;
                                int intValue;
                                if (phaseReport) {
                                    phaseValue = (byte) (data[9 + returnFromRFID] & 0xFF);
                                    custom_sb.append(":pha:").append(phaseValue);
                                    Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                                }
                                if (freqReport) {
                                    byte[] frequencyValues = new byte[4];
                                    System.arraycopy(data, 10 + returnFromRFID, frequencyValues, 0, frequencyValues.length);

                                    frequencyValue = (frequencyValues[0] & 0xFF) + ((frequencyValues[1] & 0xFF) << 8) + ((frequencyValues[2] & 0xFF) << 16) + ((frequencyValues[3] & 0xFF) << 24);
                                    intValue = (int) (Math.log10(frequencyValue) + 1.0);

                                    int mFrequencyDigit = 10;
                                    if (intValue == 4) {
                                        mFrequencyDigit = 10;
                                    } else if (intValue == 5) {
                                        mFrequencyDigit = 100;
                                    } else if (intValue == 6) {
                                        mFrequencyDigit = 1000;
                                    }
                                    if (intValue >= 4) {
                                        custom_sb.append(":freq:");
                                        intValue = frequencyValue % mFrequencyDigit;
                                        frequencyValue = frequencyValue / mFrequencyDigit;

                                        final StringBuilder callbackValue = new StringBuilder(String.format("%d.%d", frequencyValue, intValue));
                                        frequency = callbackValue.toString();
                                        custom_sb.append(frequency);
                                    }
                                }
                                sendCommand(0, 18, 0, custom_sb.toString());
                            }
                        }
                        Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + custom_sb.toString());

                        break;
                    }
                    default:
                        break;
                }
        }
        return 0;
    }




}
