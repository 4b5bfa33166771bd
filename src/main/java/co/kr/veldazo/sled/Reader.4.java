package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import com.bluebird.logger.LoggerManager;
import com.bluebird.sled.SledManager;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Facade over SerProtocol. Most calls check in the same order: argument checks (-3), isReady (-7),
 * isBlocked or isBusy (-4), isSDConnected (-5). They then branch on protocol.getModel(): model 1
 * uses the indy*, enableSelection2 and processSdCmd1 paths, model 2 the write, enableSelection and
 * processSDCmd paths, and any other model returns -1.
 */
public class Reader extends AbstractReader implements ISerialManager {
	private static final String TAG = Reader.class.getSimpleName();

	private static Reader instance = null;

    private static final String[] TRIGGER_MODE_NAMES = {"Level", "Pulse", "Edge", "Autostand"};

	private Context context;
	private Handler handler;
	private SbParameters helper;
	private SerProtocol protocol;
	private Connection connection;
	private int mode;

	private String cachedVersion;

	@Override
	public int RF_WRITE(int RFMemType, int startlocation, String data, String accessPassword, boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_WRITE");

		if (checkMemType(RFMemType) == -3) {
			return -3;
		}
		if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBlocked()) {
			return -4;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		// The same operation code, 14, goes to both the selection call and the write, so the two
		// calls agree on which operation they prepare.
		switch (protocol.getModel()) {
		case 1:
			if(!protocol.enableSelection2(enableSelection, 14)) return -1;
			return protocol.indyWrite(RFMemType, startlocation, data, accessPassword, 14);
		case 2:
			if(!protocol.enableSelection(enableSelection, 14)) return -1;
			return  protocol.write(RFMemType, startlocation, data, accessPassword, 14);
		default:
			break;

		}
		return -1;
	}

	/**
	 * Returns false only when not ready. Otherwise it requests registers 68 through 71 in order
	 * and returns true whatever those reads return.
	 */
	public boolean RF_GetSettingWriteInfo() {
		Logger.log(3, true, TAG, "start RF_GetSettingWriteInfo");
		if (!isReady())
			return false;

		protocol.getRegSettingWrite(68);

		protocol.getRegSettingWrite(69);

		protocol.getRegSettingWrite(70);

		protocol.getRegSettingWrite(71);

		Logger.log(3, true, TAG, "end RF_GetSettingWriteInfo");

		return true;
	}

	/** Tag access password write */
	@Override
	public int RF_WriteAccessPassword(String data, String accessPassword, boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_WriteAccessPassword");
		if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBlocked()) {
			return -4;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}


		// Always writes memory type 0 at start location 2 with operation code 15; the caller picks
		// only the data and the selection flag.
		switch (protocol.getModel()) {
			case 1:
				if(!protocol.enableSelection2(enableSelection, 15)) return -1;
				return protocol.indyWrite(0, 2, data, accessPassword, 15);
			case 2:
				if(!protocol.enableSelection(enableSelection, 15)) return -1;
				return protocol.write(0, 2, data, accessPassword, 15);
			default:
				break;
		}

		return -1;
	}

	/** Tag kill password write */
	@Override
	public int RF_WriteKillPassword(String data, String accessPassword, boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_WriteKillPassword");
		if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBlocked()) {
			return -4;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}


		switch (protocol.getModel()) {
			case 1:
				if(!protocol.enableSelection2(enableSelection, 16)) return -1;
				return protocol.indyWrite(0, 2, data, accessPassword, 16);
			case 2:
				if(!protocol.enableSelection(enableSelection, 16)) return -1;
		    	return protocol.write(0, 0, data, accessPassword, 16);
			default:
				break;
		}

		return -1;
	}

	/** Tag ID write */
	@Override
	public int RF_WriteTagID(int startlocation, String data, String accessPassword, boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_WriteTagID");
		if (checkAccessPassword(accessPassword) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBlocked()) {
			return -4;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getModel()) {
			case 1:
				if(!protocol.enableSelection2(enableSelection, 20)) return -1;
				return protocol.indyWrite(1, startlocation, data, accessPassword, 20);
			case 2:
				if(!protocol.enableSelection(enableSelection, 20)) return -1;
				return protocol.write(1, startlocation, data, accessPassword, 20);
			default:
				break;
		}

		return -1;
	}

	/** NXP DNA key insertion (write key) */
	@Override
	public int RF_NXP_DNA_KeyInsertion(int tam, String keyData) {
		Logger.log(3, true, TAG, "RF_NXP_DNA_KeyInsertion");

		if (checkTamType(tam) == -3) {
			return -3;
		}
		if (checkKeyData(keyData) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getModel()) {
			case 1:
				if(!protocol.enableSelection2(false, 14)) return -1;
				return protocol.indyWriteE710(tam, keyData);
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** NXP DNA key verification */
	@Override
	public int RF_NXP_DNA_KeyVerification(int tam) {
		Logger.log(3, true, TAG, "RF_NXP_DNA_KeyVerification");

		if (checkTamType(tam) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getModel()) {
			case 1:
				if(!protocol.enableSelection2(false, 13)) return -1;
				return protocol.indyKeyVerification(tam);
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** NXP DNA key activation */
	@Override
	public int RF_NXP_DNA_KeyActivation(int tam) {
		Logger.log(3, true, TAG, "RF_NXP_DNA_KeyActivation");

		if (checkTamType(tam) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getModel()) {
			case 1:
				if(!protocol.enableSelection2(false, 14)) return -1;
				return protocol.indyKeyActivation(tam);
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** NXP DNA Authenticate TAM1 */
	@Override
	public int RF_NXP_DNA_Authenticate_TAM1() {
		Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM1");
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getModel()) {
			case 1:
				if(!protocol.enableSelection2(false, 48)) return -1;
				return protocol.indyAuthenticateTam1();
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** NXP DNA Authenticate TAM2 */
	@Override
	public int RF_NXP_DNA_Authenticate_TAM2(int RFNDMemType, int blockPtr, int blockLen) {
		// Memory type, block pointer and block length are each range-checked before any state
		// check, so any invalid one returns -3 first.
		Logger.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM2");
		if (checkMemType2(RFNDMemType) == -3) {
			return -3;
		}
		if (checkPtrPos(blockPtr) == -3) {
			return -3;
		}
		if (checkPtrLen(blockLen) == -3) {
			return -3;
		}
		if (!isReady()) {
			return -7;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}

		switch (protocol.getModel()) {
			case 1:
				if(!protocol.enableSelection(false, 49)) return -1;
				return protocol.indyAuthenticateTam2(RFNDMemType, blockPtr, blockLen);
			case 2:
				return -36;
			default:
				break;
		}
		return -1;
	}

	/** SD - wakeup from sleep */
	@Override
	public int SD_Wakeup() {
		Logger.log(3, true, TAG, "SD_Wakeup");
		if (!isReady()) {
			return -7;
		}

		int delay = 850;
		int ret = -1;
		if (protocol != null) {
	        ret = protocol.wakeupSerial();
	        if(ret >= 0) {
	            protocol.sendMessageDelayed(1, 47, 0, null, delay);
	        }
	        return ret;
		}
		return -1;
	}

	/** SD_Connect */
	@Override
	public int SD_Connect() {
		// The connecting state (65552) is checked before isBusy, so a caller retrying during a
		// connect gets -8 rather than the generic busy -4.
		Logger.log(3, true, TAG, "SD_Connect");

		if (!isReady()) {
			return -7;
		}
		if (isBlocked()) {
			return -4;
		}

		int stateCode = protocol.getStateCode();
		if (stateCode==65552) {
			Logger.log(1, true, TAG, "Wait now is connecting... ");
			return -8;
		}
		if (isBusy()) {
			return -4;
		}

		int connectStateInternal = getLastStatus();
		Logger.log(1, true, TAG, "connectStateInternal = " + connectStateInternal);

		int connectState = SD_GetConnectState();
		Logger.log(4, true, TAG, "connectState = " + connectState);
		String temp = "success";

		// 1 means already connected (-10), 0 starts a new connect, and any other state gives -32.
		if (connectState == 1) { // Connected
			return -10;
		} else if (connectState == 0) { // Disconnected
		    // Leftover threads are cleared before command 112 is sent, and the command's result is
		    // returned as-is, with 0 meaning success. Both models use processSdCmd1 here.
		    protocol.clearThreadCollection();
			connectState = protocol.processSdCmd1((byte) 112);
			temp = (connectState == 0) ? "success" : "fail";
			Logger.log(4, true, TAG, ">>> final connectState = " + temp);

			return connectState;
		} else {
			return -32;
		}
	}

	/** SD_Disconnect */
	@Override
	public int SD_Disconnect() {
		Logger.log(3, true, TAG, "SD_Disconnect");
		if (!isReady()) {
			return -7;
		}

		int stateCode = protocol.getStateCode();
		if (stateCode==65568) {
			Logger.log(1, true, TAG, "Wait now is disconnecting... ");
			return -8;
		}

		// an inventory in progress is stopped before disconnecting
		if (stateCode == 2) {
			RF_StopInventory();
		}

		int connectState = SD_GetConnectState();
		if (connectState == 1) { // Connected
	        // The state is reset to 0xFF before command 113, which is sent only while connected;
	        // disconnected returns -9 and any other state -32.
	        protocol.resetState((byte) 0xFF);
	        switch (protocol.getModel()) {
	        case 1:
	            return protocol.processSdCmd1((byte) 113);
	        case 2:
	            return protocol.processSDCmd((byte) 113);
	        default:
	            break;
	        }
		} else if (connectState == 0) {
			return -9;
		} else {
			return -32;
		}
		return -1;
	}

	@Deprecated
	public boolean RF_Open() {
		Logger.log(1, true, TAG, "This api is deprecated, use SD_Open");
		return SD_Open();
	}

	/** INITIAL - open */
	@Override
	public boolean SD_Open() {
		Logger.log(3, true, TAG, "SD_Open");
		return SD_Open("default");
	}

    @Deprecated
    public boolean RF_Open(String clientId) {
        Logger.log(1, true, TAG, "This api is deprecated, SD_Open(String clientId)");
        return SD_Open(clientId);
    }

	/** INITIAL - open */
    @Override
	public boolean SD_Open(String clientId) {
        // Each open derives mode from the client id and clears the cached version, so a reopened
        // reader never reports a stale version.
        mode = ClientHasher.hash(clientId);

        cachedVersion = null;

        // The protocol is created on the first open and reinitialized on later ones, and only when
        // both context and handler are set. With neither set and no protocol, the open returns
        // false.
        if (context != null && handler != null) {
            if (protocol == null) {
                protocol = new SerProtocol(context, handler);
            } else {
                protocol.reInit(context, handler);
            }
        }
        if (protocol != null) {
            boolean checkApiSupportVersion = false;
            // An integrated image opens through openSledIntegrated. Other images go through
            // openSled with the "RFR900" name.
            if (isImageSupported()) {
                checkApiSupportVersion  = protocol.openSledIntegrated();
            } else {
                Logger.log(4, true, TAG, "[checkBaudAPISupportVersion]");
                checkApiSupportVersion  = protocol.openSled("RFR900");
            }
            return checkApiSupportVersion;
        }
        return false;
    }
    /** SD - wakeup from sleep */
    @Override
	public int SD_WakeupFaster() {
		Logger.log(3, true, TAG, "SD_Wakeup 2");
		if (!isReady()) {
			return -7;
		}
        int delay = 200;
		int ret = -1;
		if (protocol != null) {
            ret = protocol.wakeupSerial();
            if(ret >= 0) {
                protocol.sendMessageDelayed(1, 47, 0, null, delay);
            }
            return ret;
        }
		return -1;
	}

	/** close */
	@Deprecated
	public boolean RF_Close() {
		Logger.log(1, true, TAG, "This api is deprecated, SD_Close");
		return SD_Close();
	}



    /** start the Logger */
    @Override
    public boolean SD_StartLogTrace() {
        Logger.log(3, true, TAG, "SD_StartLogger");
        try {
            LoggerManager logManager = (LoggerManager) context.getSystemService("bblogger_service");
            if (logManager == null) {
                Logger.log(3, true, TAG, "LoggerManager is NULL!");
                return false;
            }

            if (logManager.isLoggerStarted()) {
                Logger.log(3, true, TAG, "LoggerManager is Started!");
                return true;
            }

            int[] logTypes = {1};
            logManager.startLogger(logTypes);

            return true;
        } catch (NoClassDefFoundError ex) {
            Logger.log(0, true, TAG, "Can't find NoClassDefFoundError");
            ex.printStackTrace();
            return false;
        } catch (NoSuchMethodError ex) {
            Logger.log(0, true, TAG, "Can't find NoSuchMethodError");
            ex.printStackTrace();
            return false;
        }catch (NullPointerException ex) {
            Logger.log(0, true, TAG, "Can't find NullPointerException");
            ex.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** stop the Logger */
    @Override
    public boolean SD_StopLogTrace() {
        Logger.log(3, true, TAG, "SD_StoptLogger");
        try {
            LoggerManager logManager = (LoggerManager) context.getSystemService("bblogger_service");
            if (logManager == null) {
                Logger.log(3, true, TAG, "LoggerManager is NULL!");
                return false;
            }

            if (!logManager.isLoggerStarted()) {
                Logger.log(3, true, TAG, "LoggerManager is not Started!");
                return false;
            }

            logManager.stopLogger();

            return true;
        } catch (NoClassDefFoundError ex) {
            Logger.log(0, true, TAG, "Can't find NoClassDefFoundError");
            ex.printStackTrace();
            return false;
        } catch (NoSuchMethodError ex) {
            Logger.log(0, true, TAG, "Can't find NoSuchMethodError");
            ex.printStackTrace();
            return false;
        }catch (NullPointerException ex) {
            Logger.log(0, true, TAG, "Can't find NullPointerException");
            ex.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Get Region Info Version */
    @Override
    public int SD_GetRegionInfoVersion() {
        Logger.log(3, true, TAG, "SD_GetRegionInfoVersion");
        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                // Model 1 has no region info commands and returns -36 for all four region calls.
                return protocol.processSDCmd((byte) -44);
            default:
                break;
        }

        return -1;
    }

    /** Set Region Info Version */
    @Override
    public int SD_SetRegionInfoVersion(int regionVer) {
        Logger.log(3, true, TAG, "SD_SetRegionInfoVersion");
        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                // The region version is sent as four bytes built by intToBytes4.
                byte[] data = SledUtil.intToBytes4(regionVer);
                return protocol.processSDCmdWithData((byte) -45, data);
            default:
                break;
        }

        return -1;
    }

    /** Get Region Info */
    @Override
    public int SD_GetRegionInfo(int regionCode) {
        Logger.log(3, true, TAG, "SD_GetRegionInfo");
        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                byte invBuf = SledUtil.intToHexByte(regionCode);
                return protocol.processSDCmdPair((byte) -47, invBuf);
            default:
                break;
        }

        return -1;
    }

    /** Set Region Info */
    @Override
    public int SD_SetRegionInfo(String path) {
        // A null path falls back to fixed files under /data/barcode on API 29 and later, and under
        // /sdcard before that. A copy path is set only for that fallback; an explicit path passes
        // null as the destination.
        Logger.log(3, true, TAG, "SD_SetRegionInfo");
        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2: {
                byte[] regionCode = new byte[1];
                byte[] powerLimit = new byte[1];
                byte[] E710channelStartFreq = new byte[4];
                byte[] channelSpace = new byte[2];
                byte[] channelCnt = new byte[1];
                byte[] channelPLL = new byte[1];
                byte[] hopping = new byte[1];

				try {
				    String srcPath = null;
				    String destPath = null;
				    if (path == null) {
				        if (Build.VERSION.SDK_INT >= 29) {
                            srcPath = "/data/barcode/RFIDRegionInfo.json";
                            destPath = "/data/barcode/RFIDRegionInfoCOPY.json";
                        } else  {
                            srcPath = "/sdcard/RFIDRegionInfo.json";
                            destPath = "/sdcard/RFIDRegionInfoCOPY.json";
                        }
                    } else {
				        srcPath = path;
                    }

                    Logger.log(0, true, TAG, "SD_SetRegionInfo::srcPath = " + srcPath + " ,destPath = " + destPath);
                    String result = "";
                    SledManager sledManager = (SledManager)context.getSystemService("sled");
                    result = sledManager.BBGetRegionItemFromPath(-1, srcPath, destPath);
                    // A null result from the sled service returns -1 and sends nothing to the
                    // module.
                    if (result == null) {
                        Logger.log(0, true, TAG, "SD_SetRegionInfo::we need to set region info old way");
                        return -1;
                    }

                    Logger.log(0, true, TAG, "SD_SetRegionInfo::" + result);
                    JSONArray jsonObj = new JSONArray(result);
				    int regionIdx = 1;
					HashMap<String, String> regionInfoMap_e710 = null;

					// Iteration starts at index 1, so element 0 of the array is never sent. Each
					// remaining element becomes one command -46.
					for (regionIdx = 1; regionIdx < jsonObj.length(); regionIdx ++) {
                        String result_e710 = "";
                        result_e710 = RegionItem.getRegionInfoItem(jsonObj, regionIdx);
						Logger.log(3, true, TAG, "SD_SetRegionInfo::result = " + result_e710);
						regionInfoMap_e710 = new HashMap<>(SledUtil.parseRegionInfo(result_e710));

						regionCode[0] = (byte) (SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("regionCode"))) & 0xFF);
						powerLimit[0] = (byte) (SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("powerLimit"))) & 0xFF);
						E710channelStartFreq = SledUtil.intToBytes4(SledUtil.strToInt2(regionInfoMap_e710.get("E710channelStartFreq")));
						// Channel spacing is scaled by 100 before it is packed into two bytes; for
						// example, 5 becomes 500.
						channelSpace = SledUtil.intToBytes2(SledUtil.strToInt2(regionInfoMap_e710.get("channelSpace")) * 100);
						channelCnt[0] = (byte)(SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("channelCnt"))) & 0xFF);
						channelPLL[0] = (byte)(SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("channelPLL"))) & 0xFF);
						hopping[0] = (byte)(SledUtil.intToHexByte(SledUtil.strToInt2(regionInfoMap_e710.get("hopping"))) & 0xFF);

						String channelIndexStr = regionInfoMap_e710.get("channelIndex");
						byte[] channelIndex = null;
						int channelIndexSize = 0;
						// "~" means every channel from 1 to channelCnt, so a channelCnt of 4 gives
						// {1, 2, 3, 4}. "^" separates an explicit list, so "3^7^9" gives three
						// index bytes.
						if(channelIndexStr.contains("~")) {
							channelIndexSize = SledUtil.strToInt2(regionInfoMap_e710.get("channelCnt"));
							channelIndex = new byte[channelIndexSize];
							for (int i = 0; i < channelIndexSize; i++) {
								channelIndex[i] = (byte)(SledUtil.intToHexByte(i+1) & 0xFF);
							}
						} else if(channelIndexStr.contains("^")) {
							String[] strCI = channelIndexStr.split("\\^");
							channelIndexSize = strCI.length;
							channelIndex = new byte[channelIndexSize];
							for (int i = 0; i < channelIndexSize; i++) {
								channelIndex[i] = (byte)SledUtil.intToHexByte((SledUtil.strToInt2(strCI[i]) & 0xFF));
							}
						}

						// The fixed part of the block is 11 bytes. regionCode is at 0, powerLimit
						// at 1, the start frequency at 2 to 5, the spacing at 6 and 7, channelCnt
						// at 8, channelPLL at 9 and hopping at 10. Channel indices start at 11, so
						// four channels make a 15-byte block.
						byte[] param = new byte[11+channelIndexSize];
						int curCopyIndex = 0;
						System.arraycopy(regionCode, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(powerLimit, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(E710channelStartFreq, 0, param, curCopyIndex, 4);
						curCopyIndex+=4;
						System.arraycopy(channelSpace, 0, param, curCopyIndex, 2);
						curCopyIndex+=2;
						System.arraycopy(channelCnt, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(channelPLL, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(hopping, 0, param, curCopyIndex, 1);
						curCopyIndex+=1;
						System.arraycopy(channelIndex, 0, param, curCopyIndex, channelIndexSize);

						SledUtil.skipBytes(param, param.length);
						processSDCmdE710WithData((byte) -46, param);
					}
				} catch (NoClassDefFoundError ex) {
					Logger.log(0, true, TAG, "Can't find SLED class");
					return -1;
				} catch (JSONException ex) {
					Logger.log(0, true, TAG, "loadJSONFile::JSONexception!!!");
					ex.printStackTrace();
				}
                return 0;
            }
            default:
                break;
        }
        return -1;
    }

    @Override
	public boolean SD_Close() {
		Logger.log(3, true, TAG, "SD_Close");

        cachedVersion = null;
		if (!isAvailable() || !isSerialReady()) {
			return false;
		}

		// Order matters: disconnect while the protocol still exists, then close the sled and
		// release mode 1, and only then drop the references.
		SD_Disconnect();

		protocol.closeSled();

		protocol.releaseMode(1);

		// The handler is cleared here, so a later SD_Open can rebuild the protocol only after a
		// handler is assigned again.
		if (handler != null) {
			handler = null;
		}

		protocol = null;

		return true;
	}
    @Override
    public int SD_GetModel() {
        return protocol.getModel();
    }
	@Override
	public String SD_GetVersion() {
		Logger.log(3, true, TAG, "SD_GetVersion");
		if (!isReady()) {
			return Integer.toString(-7);
		}
		if (isBlocked()) {
			return Integer.toString(-4);
		}
		if (isBusy()) {
			return Integer.toString(-4);
		}
		if (!isSDConnected()) {
			return "Error";
		}

		String version = "Error";
		switch (protocol.getModel()) {
		case 1:
			version = processSDCmdString((byte) 0);
			break;
		case 2:
			version = processSDCmdStringE710((byte) 0);
			break;
		default:
			break;
		}
		return version;
	}


	@Override
	public String SD_GetBootLoaderVersion() {
		Logger.log(3, true, TAG, "SD_GetBootLoaderVersion");
		if (!isReady()) {
			return Integer.toString(-7);
		}
		if (isBlocked()) {
			return Integer.toString(-4);
		}
		if (isBusy()) {
			return Integer.toString(-4);
		}
		if (!isSDConnected()) {
			return "Error";
		}

		String version = "Error";
		switch (protocol.getModel()) {
		case 1:
			// On model 1 the bootloader version is queried only when isVersionAtLeast(20160608)
			// holds. Otherwise the fixed text "Not Supported API" is returned.
			if (isVersionAtLeast(20160608)) {
				version = processSDCmdString((byte) 24);
			} else {
				version = "Not Supported API";
			}
			break;
		case 2:
			version = processSDCmdStringE710((byte) 24);
			break;
		default:
			break;
		}
		return version;
	}

    /** SD Get Battery Status */
    @Override
    public int SD_GetBatteryStatus () {
        Logger.log(3, true, TAG, "SD_GetBatteryStatus");
        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        // In charge mode 1 the capacity comes from the protocol and no command is sent to the
        // module.
        if (protocol.getChargeMode() == 1) {
            return protocol.getBatteryCapacity();
        }

        switch (protocol.getModel()) {
            case 1:
                return processSDCmd((byte) 1);
            case 2:
                return processSDCmdE710((byte) 1);
            default:
                break;
        }
        return -1;
    }

    /** SD Get Trigger Mode */
    @Override
    public int SD_GetTriggerMode () {
        Logger.log(3, true, TAG, "SD_GetTriggerMode");
        if (!isReady()) {
            return -7;
        }
        if (isBlocked()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isSDConnected()) {
            return -5;
        }

        switch (protocol.getModel()) {
        case 1:
            return processSDCmd((byte) 7);
        case 2:
            return processSDCmdE710((byte) 7);
        default:
            break;
        }
        return -1;
	}

	/**
	 * Gives the same classification as SD_GetType but without the guards, so it assumes a ready,
	 * connected protocol. Keep the two in step.
	 */
	protected int getTypeInternal() {
		Logger.log(3, true, TAG, "SD_GetTypeInternal");
		int type = -1;
		String version = "";
		switch (protocol.getModel()) {
		case 1:
			version = processSDCmdString((byte) 0);
			// A version containing "HF550X" or "INTERNAL" maps to type 1. Any other version maps
			// to 2 on model 1 and 3 on model 2, and an unknown model gives -1.
			if (!version.contains("HF550X") && !version.contains("INTERNAL")) {
				type = 2;
			} else {
				type = 1;
			}
			break;
		case 2:
			version = processSDCmdStringE710((byte) 0);
			if (!version.contains("HF550X") && !version.contains("INTERNAL")) {
				type = 3;
			} else {
				type = 1;
			}
			break;
		default:
			type = -1;
			break;
		}
		return type;
	}

	@Override
	public int SD_GetType() {
		Logger.log(3, true, TAG, "SD_GetType");
		if (!isReady()) {
			return -7;
		}
		if (isBlocked()) {
			return -4;
		}
		if (isBusy()) {
			return -4;
		}
		if (!isSDConnected()) {
			return -5;
		}
		int type = -1;
		String version = "";
		switch (protocol.getModel()) {
		case 1:
			version = processSDCmdString((byte) 0);
			if (!version.contains("HF550X") && !version.contains("INTERNAL")) {
				type = 2;
			} else {
				type = 1;
			}
			break;
		case 2:
			version = processSDCmdStringE710((byte) 0);
			if (!version.contains("HF550X") && !version.contains("INTERNAL")) {
				type = 3;
			} else {
				type = 1;
			}
			break;
		default:
			type = -1;
			break;
		}

		return type;
	}

}
