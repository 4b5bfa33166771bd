package co.kr.veldazo.sled;
import android.text.TextUtils;

import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import java.util.ArrayList;

class BTProtocol extends BaseProtocol {
    private static final String TAG = BTProtocol.class.getSimpleName();
    private String frequency = null;
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler handler2 = new BTHandler(this);
    
    int counter = 0;
    int lastError;
    private ArrayList<String> channelList;

    /**
     * Parses a packet from the E710 RFID module. Byte 0 holds the message type (1 = command response,
     * 2 = report), byte 1 the code and byte 2 the result; the payload starts at byte 3.
     */
    protected int analyzeRFE710(byte[] dataArray) {
        Logger.log(3, false, TAG, "analyzeRFE710");

        int startIdx = 3;
        int dataSize = dataArray.length;
        int messsageType = dataArray[0] & 0xff;
        int code = dataArray[1] & 0xff;
        int v = 0;
        int startPos = 0;

        Logger.log(3, false, TAG, "analyzeRFE710::msgType = " + messsageType + " ,code = " + code);

        switch (messsageType) {
            // command response
            case 1: {
                switch (code) {
                    case 0:{
                        String deviceName;
                        byte[] exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        if ((dataArray[2] & 0xff) == 0) {
                            StringBuilder asciivalue = new StringBuilder(exceptHeader.length);
                            for (v = 0; v < exceptHeader.length; v++) {
                                if ((char) (exceptHeader[v] & 0xff) == 46
                                        || (char) (exceptHeader[v] & 0xff) == 0 || (char) (exceptHeader[v] & 0xff) == 10)
                                    continue;
                                asciivalue.append(Character.toString((char) (exceptHeader[v] & 0xff)));
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS::RFID fw version = " + asciivalue.toString());
                            deviceName = asciivalue.toString();
                            deviceName = deviceName.replaceAll("[a-zA-Z-_.\\s]", "");
                            this.setDeviceName(deviceName);

                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 1: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
                        }
                    } break;
                    case 2: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
                        }
                    } break;
                    case 4:
                        byte[] exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setRfPower(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(BTSettings.getRfPower() / 100));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 5:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 6:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setRfMode(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(BTSettings.getRfMode()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 7: {
                        int status = dataArray[2] & 0xff;
                        if (status == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL::v = " + v);
                        }
                        this.setDeviceName(Integer.toString(status));
                        this.setRegister(0, getLastError());
                    } break;
                    case 8:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setTarget(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(BTSettings.getTarget()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 9:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 10:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        v = dataArray[2] & 0xff;

                        final int minQ = dataArray[3] & 0xff;
                        final int startQ = dataArray[4] & 0xff;
                        final int maxQ = dataArray[5] & 0xff;

                        if (v == 0) {
                            BTSettings.setStartQ(startQ);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION SUCCESS::minQ = " + minQ + " ,startQ = " + startQ + " ,maxQ = " + maxQ);
                            this.setDeviceName(Integer.toString(BTSettings.getStartQ()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 11:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 12:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setToggle(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(BTSettings.getToggle()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 13:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 14:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setDutyCycle(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY::v = " + v);
                            this.setDeviceName(Integer.toString(BTSettings.getDutyCycle()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 15:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 16:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setDwell(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(BTSettings.getDwell()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 17:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 18:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setAccessTimeout(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(BTSettings.getAccessTimeout()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 19:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 20:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setSession(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(BTSettings.getSession()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 21:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 22:
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setSelectFlag(v);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS::v = " + v);
                            this.setDeviceName(Integer.toString(BTSettings.getSelectFlag()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 23:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 25:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
                        }
                        break;
                    case 26:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 27:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                        break;
                    case 28: {
                        exceptHeader = new byte[dataSize - startIdx];

                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        if ((dataArray[2] & 0xff) == 0 && exceptHeader.length >= 10) {
                            final byte index = exceptHeader[0];
                            final byte target = exceptHeader[1];
                            final byte action = exceptHeader[2];
                            final byte bank = exceptHeader[3];
                            startPos = SledUtil.readIntLittleEndian(exceptHeader, 7);

                            // bank 1 addresses are reported with a 16-bit offset
                            if (startPos > 0 && bank == 1) {
                                startPos = startPos - 16;
                            }

                            startPos = startPos / 4;
                            final byte len = exceptHeader[8];
                            final byte maskLen = exceptHeader[9];
                            byte[] maskArray = new byte[exceptHeader.length - 10];
                            System.arraycopy(exceptHeader, 10, maskArray, 0,
                                    exceptHeader.length - 10);
                            String mask = SledUtil.bytesToHex(maskArray);

                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::index= " + index
                                    + " ,target=" + target + " ,action=" + action + " ,bank=" + bank + " ,startPos=" + startPos
                                    + " ,cnt=" + len + " ,mask=" + (mask != null ? mask : "NO CRITERIA"));

                            if (len != 0) {
                                Logger.log(3, false, "PCP",
                                        " CODE_E710_GET_SEL_PARM::ADD CRITERIA::INDEX =" + index
                                );
                                SelectionCriterion m = new SelectionCriterion(bank, mask, startPos, len, action);
                                storeSelectionCriterias(m);
                                this.setDeviceName("1");
                            } else {
                                Logger.log(3, false, "PCP",
                                        " CODE_E710_GET_SEL_PARM::NO CRITERIA::INDEX =" + index
                                );
                                this.setDeviceName("0");
                            }
                        } else {
                            this.setDeviceName(null);
                            Logger.log(3, false, "PCP",
                                    " CODE_E710_GET_SEL_PARM FAIL");
                        }

                        this.setRegister(0, getLastError());
                    } break;
                    case 29:
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
                        }
                        break;
                    case 30: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
                            this.setDeviceName(Integer.toString(0));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 32: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
                            this.setDeviceName(Integer.toString(v));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
                            this.setDeviceName(null);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 33: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
                            this.setDeviceName(Integer.toString(v));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
                            this.setDeviceName(null);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 34: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
                            this.setDeviceName(Integer.toString(v));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
                            this.setDeviceName(null);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 35: {
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                        v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                        if (v != -1) {
                            BTSettings.setRegion(v);
                        }
                        Logger.log(3, false, "PCP", " CODE_E710_GET_REGION::v = " + v);
                        this.setDeviceName(Integer.toString(BTSettings.getRegion()));
                        this.setRegister(0, getLastError());
                    } break;
                    case 36: {
                        if ((dataArray[2] & 0xff) == 0) {
                            this.sendCommand(0, 22, 0, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");
                        } else {
                            this.sendCommand(0, 22, -1, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL::v = " + v);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 37: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
                        }
                    } break;
                    case 38: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
                        }
                    } break;
                    case 39: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
                        }
                    } break;
                    case 40: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
                        }
                    } break;
                    case 46: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 47: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
                        }
                    } break;
                    case 52: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 53: {
                        int state = getLastError();
                        if ((dataArray[2] & 0xff) == 0) {
                            if (state == 512) {
                                final int status = dataArray[2] & 0xff;
                                if (dataSize < 4 || dataSize < 4 + (dataArray[3] & 0xff) * 4) {
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::INVALID LENGTH");
                                    this.setRegister(0, getLastError());
                                    break;
                                }
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");
                                final int channelCnt = dataArray[3] & 0xff;
                                byte[] channelArray = new byte[channelCnt * 4];
                                System.arraycopy(dataArray, 4, channelArray, 0, channelArray.length);

                                int index = 0;
                                byte[] channelDatas = new byte[4];
                                int chCnt = 0;
                                String ch = null;
                                // each channel is a 4-byte value
                                for (int byteIdx = 0; byteIdx < channelCnt; byteIdx++) {
                                    for (int j = 0; j < 4; j++, index++) {
                                        channelDatas[j] = channelArray[index];
                                    }
                                    ch = Integer.toString(SledUtil.readIntLittleEndian(channelDatas, channelDatas.length - 1));
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::channel = " + ch);
                                    channelList.add(ch);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 54: {
                        int state = getLastError();
                        if ((dataArray[2] & 0xff) == 0) {
                            if (state == 512) {
                                final int status = dataArray[2] & 0xff;
                                if (dataSize < 4 || dataSize < 4 + (dataArray[3] & 0xff) * 4) {
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::INVALID LENGTH");
                                    this.setRegister(0, getLastError());
                                    break;
                                }
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");
                                final int channelCnt = dataArray[3] & 0xff;
                                byte[] channelArray = new byte[channelCnt * 4];
                                System.arraycopy(dataArray, 4, channelArray, 0, channelArray.length);

                                int index = 0;
                                byte[] channelDatas = new byte[4];
                                int chCnt = 0;
                                String ch = null;
                                for (int byteIdx = 0; byteIdx < channelCnt; byteIdx++) {
                                    for (int j = 0; j < 4; j++, index++) {
                                        channelDatas[j] = channelArray[index];
                                    }
                                    ch = Integer.toString(SledUtil.readIntLittleEndian(channelDatas, channelDatas.length - 1));
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::channel = " + ch);
                                    channelList.add(ch);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 55: {
                        if ((dataArray[2] & 0xff) == 0) {
                            this.sendCommand(0, 22, 0, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
                        } else {
                            this.sendCommand(0, 22, -1, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 56: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
                        }
                    } break;
                    case 58: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
                        }
                    } break;
                    case 60: {
                        exceptHeader = new byte[dataSize - startIdx];
                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        if ((dataArray[2] & 0xff) == 0) {
                            v = SledUtil.readIntLittleEndian(exceptHeader, exceptHeader.length - 1);
                            if (v != -1) {
                                BTSettings.setRfPowerLimit(v/100);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS::v = " + BTSettings.getRfPowerLimit());
                            this.setDeviceName(Integer.toString(BTSettings.getRfPowerLimit()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 61: {
                        v = dataArray[2] & 0xff;
                        if (v == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
                        }
                        this.setDeviceName(Integer.toString(v));
                        this.setRegister(0, getLastError());
                    } break;
                    case 62: {
                        v = dataArray[2] & 0xff;
                        if (v == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + v);
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 68: {
                        if ((dataArray[2] & 0xff) == 0) {
                            this.setDeviceName(Integer.toString(dataArray[3] & 0xff));
                        } else {
                            this.setDeviceName(Integer.toString(dataArray[2] & 0xff));
                        }
                        this.setRegister(0, getLastError());
                    } break;
                    case 78: {
                        if ((dataArray[2] & 0xff) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
                        }
                    } break;
                    case 69: {
                        v = dataArray[2] & 0xff;
                        this.setDeviceName(Integer.toString(v));
                        this.setRegister(0, getLastError());
                    } break;
                    default:
                        Logger.log(3, false, "PCP", " CODE DEFAULT");
                        this.setRegister(0, getLastError());
                        break;
                }
            }
            break;
            // report
            case 2: {
                switch (code) {
                    case 3: {
                        if (dataSize < 15 || dataSize < 15 + (dataArray[2] & 0xff)) {
                            Logger.log(3, false, TAG, "CODE_E710_INVEN_DATA::INVALID LENGTH = " + dataSize);
                            break;
                        }
                        int bank = 0;
                        byte[] exceptHeader = new byte[dataSize - startIdx];

                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        int epcLength = dataArray[2] & 0xff;

                        byte[] epcArray = new byte[epcLength + 2];
                        System.arraycopy(dataArray, 3, epcArray, 0, epcArray.length);
                        StringBuilder epc = new StringBuilder(formatHex(epcArray, tagFormatFlag));

                        int index = 5 + epcLength + 2 - 1;
                        double rssi = (short)((dataArray[index] & 0xff) << 8 | dataArray[index -1] & 0xff) / 10.0;

                        //check for rssi values.
                        if(isInventory) {
                            if (rssiThreshold > rssi) {
                                break;
                            }
                        }

                        if (BTSettings.getRssiMode() > 0) {
                            epc.append(";rssi:");
                            epc.append(rssi);
                        }
                        index = 14 + epcLength;
                        int tidLength = dataArray[index] & 0xff;
                        if (index + 1 + tidLength > dataSize) {
                            Logger.log(3, false, TAG, "CODE_E710_INVEN_DATA::INVALID LENGTH = " + dataSize);
                            break;
                        }
                        if (tidLength != 0) {
                            byte[] custom = new byte[tidLength];
                            System.arraycopy(dataArray, index + 1 , custom, 0, custom.length);
                            epc.append("^custom=").append(formatBytes(custom, bank, custom.length));
                            Logger.log(3, false, "PCP", " TIDData::tidLength = " + tidLength + " ,tag = " + epc.toString());
                        }
                        if (isAborted) {
                            final EPCData epcData = EPCConvert.getInstance().decode(epc.toString());
                            if (epcData != null && !TextUtils.isEmpty(epcData.getDecodeData())) {
                                epc.append(";epcdc:").append(epcData.getDecodeData());
                            }
                        }
                        if (isWriting) {
                            this.sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(rssi));
                        }  else if (isScanning) {
                            epc.append(";loc:").append(SledUtil.dbmToPercent(rssi));
                            this.sendCommand(0, 5, 0, epc.toString());
                        } else {
                            if (isStopped) {
                                short phase = (short)(byte)(dataArray[9 + epcLength] & 0xff);
                                epc.append(":pha:").append(phase);
                                Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                            }

                            if (isPaused) {
                                final byte freqArray[] = new byte[4];
                                System.arraycopy(dataArray, 10 + epcLength, freqArray, 0, freqArray.length);
                                int frequency = (freqArray[0] & 0xff) + ((freqArray[1] & 0xff) << 8) + ((freqArray[2] & 0xff) << 16) + ((freqArray[3] & 0xff) << 24);
                                // number of decimal digits decides where the decimal point goes
                                int deNum = (int) (Math.log10(frequency) + 1);
                                int dim = 10;

                                switch (deNum) {
                                    case 4:
                                        dim = 10;
                                        break;
                                    case 5:
                                        dim = 100;
                                        break;
                                    case 6:
                                        dim = 1000;
                                        break;
                                }

                                if (deNum >= 4) {
                                    epc.append(":freq:");
                                    int refreq = frequency % dim;
                                    frequency = (int) (frequency / dim);
                                    String freq = String.format("%d.%d", frequency, refreq);
                                    this.frequency = new StringBuilder(freq).toString();
                                    epc.append(this.frequency);
                                }
                            }
                            this.sendCommand(0, 5, 0, epc.toString());
                        }
                    } break;
                    case 41: {
                        int state = getLastError();
                        int commandCode = toRFCmdMsg(CommandInfo.getCommand());

                        Logger.log(3, false, "PCP", " CODE_E710_ACCESS_REPORT::state = " + state);
                        if (state == 4) {
                            this.stopAccessCmdResponseThreadE710();
                            byte[] exceptHeader = new byte[dataSize - startIdx];
                            System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);
                            int status = dataArray[2] & 0xff;

                            if (status == 16) {
                                final StringBuilder builder = new StringBuilder();
                                Logger.log(3, false, TAG, " CODE_E710_ACCESS_READ_REPORT SUCCESS");
                                for (int i = 0; i < exceptHeader.length; i++) {
                                    builder.append(String.format("%02X", exceptHeader[i] & 0xff));
                                }
                                this.sendCommand(0, 7, 0, builder.toString());

                            } else {
                                Logger.log(3, false, TAG, " CODE_E710_ACCESS_READ_REPORT FAIL::result = " + status);
                                this.sendCommand(0, 7, status, null);
                            }

                            this.setRegister(0, getLastError());

                        } else if (state == 8) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
                                this.sendCommand(0, commandCode, 0, null);

                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
                                this.sendCommand(0, commandCode, v, null);
                            }

                            this.setRegister(0, getLastError());

                        } else if (state == 16) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
                                this.sendCommand(0, 15, 0, null);

                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
                                this.sendCommand(0, 15, v, null);
                            }

                            this.setRegister(0, getLastError());

                        } else if (state == 32) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
                                this.sendCommand(0, 16, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
                                this.sendCommand(0, 16, v, null);
                            }
                            this.setRegister(0, getLastError());

                        } else if (state == 64) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
                                this.sendCommand(0, 12, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
                                this.sendCommand(0, 12, v, null);
                            }
                            this.setRegister(0, getLastError());
                        } else if (state == 128) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
                                this.sendCommand(0, 14, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
                                this.sendCommand(0, 14, v, null);
                            }
                            this.setRegister(0, getLastError());
                        } else if (state == 256) {
                            this.stopAccessCmdResponseThreadE710();
                            v = dataArray[2] & 0xff;
                            if (v == 16) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
                                this.sendCommand(0, 13, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
                                this.sendCommand(0, 13, v, null);
                            }
                            this.setRegister(0, getLastError());
                        }
                    }
                    break;
                    case 78: {
                        if (dataSize < 15 || dataSize < 15 + (dataArray[2] & 0xff)) {
                            Logger.log(3, false, TAG, "INVENTORY_CUSTOM_READ::INVALID LENGTH = " + dataSize);
                            break;
                        }
                        int bank = 0;
                        byte[] exceptHeader = new byte[dataSize - startIdx];

                        System.arraycopy(dataArray, startIdx, exceptHeader, 0, dataSize - startIdx);

                        int epcLength = dataArray[2] & 0xff;

                        byte[] epcArray = new byte[epcLength + 2];
                        System.arraycopy(dataArray, 3, epcArray, 0, epcArray.length);
                        StringBuilder epc = new StringBuilder(formatHex(epcArray, tagFormatFlag));

                        int index = 5 + epcLength + 2 - 1;
                        double rssi = (short)((dataArray[index] & 0xff) << 8 | dataArray[index -1] & 0xff) / 10.0;
                        //check for rssi values.
                        if(isInventory) {
                            if (rssiThreshold > rssi) {
                                Logger.log(3, false, TAG, "RssiLimitation = " + rssiThreshold + " ,rssi = " + rssi);
                                break;
                            }
                        }

                        if (BTSettings.getRssiMode() > 0) {
                            epc.append(";rssi:");
                            epc.append(rssi);
                        }

                        index = 14 + epcLength;
                        int tidLength = dataArray[index] & 0xff;
                        if (index + 1 + tidLength > dataSize) {
                            Logger.log(3, false, TAG, "INVENTORY_CUSTOM_READ::INVALID LENGTH = " + dataSize);
                            break;
                        }
                        if (tidLength != 0) {
                            byte[] custom = new byte[tidLength];
                            System.arraycopy(dataArray, index + 1 , custom, 0, custom.length);
                            epc.append("^custom=").append(formatBytes(custom, bank, custom.length));
                            Logger.log(3, false, "PCP", " tidData::tidLength = " + tidLength + " ,tag = " + epc.toString());
                        }
                        if (isAborted) {
                            final EPCData epcData = EPCConvert.getInstance().decode(epc.toString());
                            if (epcData != null && !TextUtils.isEmpty(epcData.getDecodeData())) {
                                epc.append(";epcdc:").append(epcData.getDecodeData());
                            }
                        }
                        if (isWriting) {
                            this.sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(rssi));
                        }  else if (isScanning) {
                            epc.append(";loc:").append(SledUtil.dbmToPercent(rssi));
                            this.sendCommand(0, 5, 0, epc.toString());
                        } else {
                            if (isStopped) {
                                byte phase = (byte)(dataArray[9 + epcLength] & 0xff);
                                epc.append(":pha:").append(phase);
                                Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                            }

                            if (isPaused) {
                                final byte freqArray[] = new byte[4];
                                System.arraycopy(dataArray, 10 + epcLength, freqArray, 0, freqArray.length);
                                int frequency = (freqArray[0] & 0xff) + ((freqArray[1] & 0xff) << 8) + ((freqArray[2] & 0xff) << 16) + ((freqArray[3] & 0xff) << 24);
                                int deNum = (int) (Math.log10(frequency) + 1);
                                int dim = 10;

                                switch (deNum) {
                                    case 4:
                                        dim = 10;
                                        break;
                                    case 5:
                                        dim = 100;
                                        break;
                                    case 6:
                                        dim = 1000;
                                        break;
                                }

                                if (deNum >= 4) {
                                    epc.append(":freq:");
                                    int refreq = frequency % dim;
                                    frequency = (int) (frequency / dim);
                                    String freq = String.format("%d.%d", frequency, refreq);
                                    this.frequency = new StringBuilder(freq).toString();
                                    epc.append(this.frequency);
                                }
                            }
                            this.sendCommand(0, 18, 0, epc.toString());
                        }
                        Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + epc.toString());
                    }
                    break;
                    case 63: {
                        if (dataSize < 4 || dataSize < 4 + (dataArray[3] & 0xff) + 8 + 6 + 8) {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::INVALID LENGTH = " + dataSize);
                            break;
                        }

                        v = dataArray[2] & 0xff;
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + v);

                        // layout after the EPC: 8-byte TID, 6-byte challenge, 8-byte response
                        int idx = 4;
                        final int epcLength = dataArray[3] & 0xff;
                        final byte epcArray[] = new byte[epcLength];
                        System.arraycopy(dataArray, idx, epcArray, 0, epcArray.length);
                        StringBuilder tag = new StringBuilder("epc:" + formatHex(epcArray, false));
                        Logger.log(3, false, "PCP",
                                " CODE_E710_AUTHENTICATE_M775_REPORT::EPC = " + tag);

                        byte[] tidArray = new byte[8];
                        System.arraycopy(dataArray, idx + epcLength, tidArray, 0, tidArray.length);
                        tag.append(";tid:").append(SledUtil.bytesToHex(tidArray));
                        Logger.log(3, false, "PCP",
                                " CODE_E710_AUTHENTICATE_M775_REPORT::TID = " + tag);

                        byte[] authenticateArray = new byte[6];
                        System.arraycopy(dataArray, idx + epcLength + tidArray.length, authenticateArray, 0, authenticateArray.length);
                        tag.append(";challenge:").append(SledUtil.bytesToHex(authenticateArray));
                        Logger.log(3, false, "PCP",
                                " CODE_E710_AUTHENTICATE_M775_REPORT::AUTH = " + tag);

                        byte[] responseArray = new byte[8];
                        System.arraycopy(dataArray, idx + epcLength + tidArray.length + authenticateArray.length, responseArray, 0, responseArray.length);
                        tag.append(";response:").append(SledUtil.bytesToHex(responseArray));
                        Logger.log(3, false, "PCP",
                                " CODE_E710_AUTHENTICATE_M775_REPORT::RESPONSE = " + tag);

                        this.sendCommand(0, 56, 0, tag.toString());

                    }
                    break;
                    case 240: {
                        Logger.log(3, false, TAG, " CODE_E710_ALIVE_REPORT");
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }

        return 0;
    }
}
