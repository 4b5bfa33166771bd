package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.CopyOnWriteArrayList;

// Bluetooth protocol layer of the sled reader: OEM and general settings, selection registers,
// packet building and sending, state handling, and the open, close and hotswap paths.
class BTProtocol extends ReaderBase {
	private static final String TAG = BTProtocol.class.getSimpleName();

	private ScanConfig bleController;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeScanner leScanner;
	private BluetoothInterface bluetoothInterface;
	private DeviceInfo deviceInfo;

	private String lastSettingValue;
	private String lastResult;

	private boolean hotswapState;

	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);

	protected final BTHandler handler2 = new BTHandler(this);

	int channelCount;
	int counter = 0;

	int lastError;
	int flags;
	String firmwareVersion;

	private CopyOnWriteArrayList<byte[]> pendingPackets;

	private ArrayList<String> channelList;

	/**
	 * Model codes matching the getModel cases in isConnected and sendSbCmd.
	 */
	int rfr900Model = 1;

	int rfr901Model = 2;

	protected int getOemSetting(int type)
	{
		SledLog.log(3, false, TAG, "indyGetOemSettingE710");
		
		if(!isAvailable()) 
		{
			return -1;
		}

		// Clearing the whole state word before setting 2048 leaves exactly that one flag set.
		setRegister(0, getLastError());
		setRegister(2048, 0);
		memValues.setDefaults();
		memValues.setRfCommand(type);	
		
		int ret = -1;
		
		// Each read opcode is one below its write opcode in setOemSetting: 35/36 for 11, 6/7 for
		// 24, 60/61 for 44 and 43, 68/69 for 68.
		switch (type)
		{
			case 11:
				ret = sendCommandType2(new byte[]{0, 35});
				break;
			case 24:
				ret = sendCommandType2(new byte[]{0, 6});
				break;
			case 44:
				ret = sendCommandType2(new byte[]{0, 60});					
				break;
			case 68:
				ret = sendCommandType2(new byte[]{0, 68});					
				break;
			default:
				return -1;				
		}
		

		// A send length of 0 counts as failure here. The reply is read from lastMessage only after
		// a frame went out.
		if(ret > 0)
		{
			startIndySettingResponseThread(0);
			SledLog.log(3, false, TAG, "end indyGetOemSettingE710");

			if(getDeviceName() == null)
				return -1;

			String retVal = getDeviceName();	

			return SledUtil.strToInt2(retVal);
		}
		else
		{
			setRegister(0, getLastError());
			return -1;
		}
	}

	/*************************************************************************************************************************
	*
	*	oem setting
	*
	**************************************************************************************************************************/		
	protected int setOemSetting(int type, String data)
	{
		SledLog.log(3, false, TAG, "indySetOemSettingE710");
		
		if(!isAvailable()) 
		{
			return -1;
		}		

		memValues.setDefaults();
		memValues.setRfCommand(type);

		byte[] tmp = null;
		int value = 0, ret = 0;
		
		value = SledUtil.strToIntWithDefault(data, 0);
		switch (type)
		{			
			case 11:
				sendCommand(0, 21, 0, (Object) null);
				// The cached setting is updated before sending, so it changes even when the send
				// fails.
				deviceLink.setGlobalBand(value);
				SledLog.log(3, false, TAG, "mSettings.nGlobalBand = " + value);
				tmp = SledUtil.intToBytes4(value);			
				byte[] region_packet = new byte[tmp.length + 2];
				region_packet[0] = 0;
				region_packet[1] = 36;
				System.arraycopy(tmp, 0, region_packet, 2, tmp.length);
				ret = sendCommandType2(region_packet);
				SledLog.log(3, false, TAG, "mSettings.nGlobalBand = " + value);
				break;

			case 24:
				deviceLink.setLinkProfile(value);
				SledLog.log(3, false, TAG, "mSettings.setLinkProfile = " + value);
			   
				tmp = SledUtil.intToBytes4(value);			
				byte[] profile_packet = new byte[tmp.length + 2];
				profile_packet[0] = 0;
				profile_packet[1] = 7;
				System.arraycopy(tmp, 0, profile_packet, 2, tmp.length);		
				ret = sendCommandType2(profile_packet);
				break;

			case 68:
				deviceLink.setLBTMode(value);				
				tmp = new byte[3];		
				tmp[0] = 0;
				tmp[1] = 69;
				// This register takes a single value byte rather than four.
				tmp[2] = SledUtil.intToHexByte(value);
				ret = sendCommandType2(tmp);
				break;

			case 43:
				deviceLink.setPowerLimitation(value);
				SledLog.log(3, false, TAG, "mSettings.setPowerLimitation = " + value);	
				tmp = SledUtil.intToBytes4(value);			
				// The fixed size of 6 relies on intToBytes4 returning four bytes; a longer array
				// would overflow the copy.
				byte[] power_packet = new byte[6];
				power_packet[0] = 0;
				power_packet[1] = 61;
				System.arraycopy(tmp, 0, power_packet, 2, tmp.length);
				ret = sendCommandType2(power_packet);
				break;

			case 75:					
				tmp = new byte[2];		
				tmp[0] = 0;
				tmp[1] = 27;
				ret = sendCommandType2(tmp);
				break;

			case 74:
				tmp = SledUtil.intToBytes4(value);			
				byte[] tx_packet = new byte[tmp.length + 2];
				tx_packet[0] = 0;				
				tx_packet[1] = 26;
				System.arraycopy(tmp, 0, tx_packet, 2, tmp.length);
				ret = sendCommandType2(tx_packet);
				break;

			default:
				break;
		}										

		SledLog.log(3, false, TAG, "indySetSettingE710::nResult = " + ret);

		// Here 0 also counts as success. Unknown types leave ret at 0, so they still start the
		// response thread and return 0.
		if(ret >= 0)
		{
			startIndySettingResponseThread(0);
			
			if (getDeviceName() == null )
			{
				return -1;
			}
			
			// For these types, register 0x24 is read back only when the send reported 0.
			if(type == 24 || type == 43 || type == 68)
			{
				if( ret == 0)
					indyGetRegSetting(0x24);
			}
			return 0;
		}		
		setRegister(0, getLastError());
		return -1;
	}
		
	/*************************************************************************************************************************
	*
	*	scanner setting
	*
	**************************************************************************************************************************/
	protected boolean restoreDefaultSettings() 
	{
		SledLog.log(3, false, TAG, "setSettingsDefaultE710");
		
		if(!isAvailable()) 
		{
			return false;
		}		

		if(deviceLink == null)
			return false;

		// Cached defaults are reset first because the register writes below take their values from
		// them.
		deviceLink.setDefault();
		sdCommands.setDefault();
	
		// Writes are spaced 20 ms apart, so the sequence blocks for about 160 ms. No write result
		// is checked; true only means the reader was available.
		indySetRegSetting(0x19, Integer.toString(0), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x21, Integer.toString(deviceLink.getStartQValue()), "0", "15", "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x34, Integer.toString(deviceLink.getIdleTime()), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x13, Integer.toString(deviceLink.getDwelltime()), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x33, Integer.toString(deviceLink.getAccessTimeout()), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x28, Integer.toString(deviceLink.getToggle()), null, null, "0");
		SledUtil.sleep(20);
		indySetRegSetting(0x1B, "1", null, "0", "0");
		SledUtil.sleep(20);
		// The power level is scaled by 100, so level 30 is written as "3000".
		indySetRegSetting(0x1F, Integer.toString(deviceLink.getPowerLevel()*100), null, null, "0");
		SledUtil.sleep(20);
		
		return true;
	}	

	/*************************************************************************************************************************
	*
	*	get setting
	*
	**************************************************************************************************************************/
	protected String getSetting(int type)
	{
		SledLog.log(3, false, TAG, "indyGetSetting");
		
		if(!isAvailable()) 
		{
			return null;
		}

		// Unknown types return an empty string; null comes back only when the reader is not
		// available.
		String retVal="";

		switch (type)
		{
			case 5:
				retVal = String.format("%d", deviceLink.getContinueMode());
				break;

			case 17:
				retVal = String.format("%d", deviceLink.getRssiTracking());
				break;

			case 21:
				retVal = String.format("5.80.27.15");
				break;

			case 45:
				byte[] accessbyte = new byte[4];
				for (int idx = 0; idx < 4; idx++)
				{
					// Splits the password big-endian: 0x12345678 gives bytes 12 34 56 78 and the
					// string "12345678". Values of zero or less give "0".
					accessbyte[idx]=(byte)((deviceLink.getAccessPassword()>>(24-idx*8))&0xFF);
				}					
				retVal = String.format("%s", (deviceLink.getAccessPassword() > 0) ? SledUtil.bytesToHex(accessbyte) : "0");
				break;

			case 50:
				retVal = String.format("%d", deviceLink.getINVTimeout());				
				break;

			case 61:
				retVal = String.format("%d", deviceLink.getHopping() ? 1 : 0);
				break;

			case 62:
				retVal = String.format("%d", deviceLink.getChannelNumber());
				break;

			case 0x3F:
				retVal = String.format("%d", deviceLink.getSimpleMode());				
				break;

			default:
				break;
		}
		return retVal;
	}

	/*************************************************************************************************************************
	*
	*	set setting
	*
	**************************************************************************************************************************/
	protected int setSetting(int type, String data)
	{
		SledLog.log(3, false, TAG, "indySetSetting");
		
		if(!isAvailable()) return -1;

		int ret = 0;
		int value = SledUtil.strToIntWithDefault(data, 0);

		switch (type)
		{
			case 5:
				deviceLink.setContinueMode(value);				
				break;

			case 17:
				deviceLink.setRssiTracking(value);				
				break;

			case 45:
				// The password is cleared first, so data that is not exactly eight characters
				// leaves it at 0. "0000ABCD" is assembled as 0xABCD.
				deviceLink.setAccessPassword(0);
				if (data.length() == 8)
				{
					byte[] accessByte = SledUtil.hexToBytes(data);
					deviceLink.setAccessPassword(
							((0x000000FF & accessByte[0]) << 24) +
							((0x000000FF & accessByte[1]) << 16) +
							((0x000000FF & accessByte[2]) << 8) +
							((0x000000FF & accessByte[3]) << 0));
				}
				break;

			case 50:
				deviceLink.setINVTimeout(value);				
				break;

			case 0x3F:
				deviceLink.setSimpleMode(value);
				setSimpleInventory(value);
				break;

			default:
				break;
		}
		// ret is never changed, so every type returns 0 once the reader is available.
		return ret;
	}

	/*************************************************************************************************************************
	*
	*	hard ware command string return
	*
	**************************************************************************************************************************/
	protected String processStringCommand(byte type)
	{
		SledLog.log(3, false, TAG, "processSBCmdStringE710");
		
		if(!isAvailable()) 
		{
			return Integer.toString(-1);
		}

		memValues.setDefaults();
		memValues.setSdCommand(type);	
		int ret = -1;

		switch (type)
		{
			// -93 is the only command accepted; anything else returns "-1" without sending.
			case -93:
				setRegister(66608, 0);
				ret = sendSbCmd(type);
				break;			
			default:
				return Integer.toString(-1);
		}
		if(ret > 0)
		{
			startSDResponseThread(0);
			SledLog.log(3, false, TAG, "end processSBCmdStringE710");
			String result = getDeviceName();

			if(result == null)
				return Integer.toString(-1);

			return result;
		}
		else
		{
			setRegister(0, getLastError());
			return Integer.toString(-1);
		}		
	}
	
	/*************************************************************************************************************************
	*
	*	hard ware command
	*
	**************************************************************************************************************************/
	protected int processSbCmd(byte type)
	{
		SledLog.log(3, false, TAG, "processSBCmdE710");
		
		if(!isAvailable()) 
		{
			return -1;
		}

		memValues.setDefaults();
		memValues.setSdCommand(type);

		switch (type)
		{
			case -60:
			case -59:
			case -56:
			case -48:
			case -47:
			case -46:
			case -40:
			case -28:
			case -27:
			case -23:
			case -22:
			case 16:
			case 17:
				// Only adds the flag; bits already set stay set.
				setRegister(66624, 0);				
				break;

			case -45:
			case -43:
				setRegister(66608, 0);				
				break;

			// Unsupported commands clear the state word and return -1 without sending.
			default:
				setRegister(0, getLastError());
				return -1;
		}
	
		if(sendSbCmd(type) > 0)
		{
			startSDResponseThread(0);
			SledLog.log(3, false, TAG, "end processSBCmdE710");
			String result = getDeviceName();

			if(result == null)
				return -1;

			return SledUtil.strToInt2(result);
		}
		else
		{
			setRegister(0, getLastError());
			return -1;
		}
	}		

	protected int processSbCmdWithData(byte type, byte[] data)
	{
		SledLog.log(3, false, TAG, "processSBCmd b");
		
		if(!isAvailable()) 
		{
			return -1;
		}

		memValues.setDefaults();
		memValues.setSdCommand(type);

		switch (type)
		{
			case -128:
			case -64:
			case -63:
			case -58:
			case -55:
			case -9:
				setRegister(66624, 0);				
				break;

			case -57:
				setRegister(66608, 0);				
				break;

			default:
				setRegister(0, getLastError());
				return -1;
		}

		if(sendSbCmdWithData(type, data) > 0)
		{
			startSDResponseThread(0);
			SledLog.log(3, false, TAG, "end processSBCmd b");
			String result = getDeviceName();

			if(result == null)
				return -1;

			return SledUtil.strToInt2(result);
		}
		else
		{
			setRegister(0, getLastError());
			return -1;
		}

	}
	
	
	/*************************************************************************************************************************
	*
	*	register setting & get
	*
	**************************************************************************************************************************/

	protected SelectionCriterias getRegSelSetting(int address)
	{
		SledLog.log(3, false, TAG, "indyGetRegSelSetting");
		
		if(!isAvailable()) 
		{
			return null;
		}	
		
		setRegister(0, getLastError());
		memValues.setDefaults();
		memValues.setRfCommand(address);
		SelectionCriterias criterias = null;

		// Only address 0x1E is read; any other address returns null after the state word is
		// cleared.
		switch (address)
		{
			case 0x1E:				
				criterias = readSelectionCriterias();				
				break;
		}

		SledLog.log(3, false, TAG, "end indyGetRegSelSetting");

		return criterias;
	}

	protected boolean reInit(Context context, Handler handler)
	{		
		SledLog.log(3, false, TAG, "reInit");

		// On success initialized is left as it was; only enable() turns it on.
		if (null == context || null == handler)
		{
			SledLog.log(0, true, TAG, "SLED Open Error");
			initialized = false;
			return false;
		}

		// This runs before retryCount is zeroed. setDeviceName only stores while a state bit is
		// set, so moving it below the reset would make it a no-op.
		setDeviceName("-1");
		retryCount = 0;
		this.setInitialized(false);

		// Existing helpers are kept and only missing ones are created; close() nulls channelList
		// and callbackWrapper but not the others.
		if(pendingPackets == null)
			pendingPackets = new CopyOnWriteArrayList<byte[]>();
		
		if(channelList == null)
			channelList = new ArrayList<String>();
		
		if(memValues == null)
			memValues = new MemoryValues();
		
		if(operations == null)
			operations = new OperationStats();
		
		if(macCommands == null)
			macCommands = new MacCommandBuilder();
		
		if(deviceLink == null)
			deviceLink = new ReaderSettings();
		
		if (sdCommands == null)
			sdCommands = new SelectParam();
		
		if (dataReader == null)
			dataReader = new SbParser();
		
		if (listener == null)
			listener = new SBBarcodePacketBuilder();
		
		this.context = context;
		this.handler = handler;		

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		leScanner = bluetoothAdapter.getBluetoothLeScanner();

		if(bluetoothInterface == null)
			bluetoothInterface = new BluetoothInterface(this.context, this, interfaceHandler);

		if(bleController == null)
			bleController = new ScanConfig(this.context, handler2);
		else
			bleController.configure(this.context, handler2);

		bleController.start();

		// The barcode scanner is restarted only while isRunning is false, that is, when isReady
		// has not released it.
		if(!this.isRunning)
		{
            if (callbackWrapper == null)
            {
                callbackWrapper = new BarcodeScanner(this.context, this);
            }
            else
            {
                callbackWrapper.reset(this.context, this);
            }

            callbackWrapper.start();
			callbackWrapper.setResumeListener((BCResumeListener) null);
		}
			
		return true;
	}
 
	/**
	 * The reader starts disabled: isAvailable rejects every command until enable() is called.
	 */
	protected BTProtocol(Context context, Handler handler)
	{	
		SledLog.log(3, false, TAG, "BTProtocol");

		retryCount = 0;
		this.setInitialized(false);

		counter = 0;

		pendingPackets = new CopyOnWriteArrayList<byte[]>();		
		channelList = new ArrayList<String>();
		memValues = new MemoryValues();
		operations = new OperationStats();
		macCommands = new MacCommandBuilder();
		deviceLink = new ReaderSettings();
		sdCommands = new SelectParam();
		dataReader = new SbParser();	
		listener = new SBBarcodePacketBuilder();

		setDeviceName("-1");

		this.context = context;
		this.handler = handler;

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		leScanner = bluetoothAdapter.getBluetoothLeScanner();
	
		bluetoothInterface = new BluetoothInterface(this.context, this, interfaceHandler);
		bluetoothInterface.reset();

		bleController = new ScanConfig(this.context, handler2);
		bleController.start();

		this.isRunning = false;
		callbackWrapper = new BarcodeScanner(this.context, this);
		callbackWrapper.start();
		callbackWrapper.setResumeListener((BCResumeListener) null);

		lastSettingValue = null;
		lastResult = null;
	}

    protected boolean enable()
    {
        initialized = true;

        return true;
    }			

	protected boolean close()
	{
		SledLog.log(3, false, TAG, "closeSled");
		
		// Response threads are stopped before resources are released and the handler is dropped.
		stopIndySettingResponseThread();
		stopSDResponseThread();
		stopINVResponseThread();
		stopAccessCmdResponseThread();
		stopAccessCmdTimeoutResponseThread();

		if(callbackWrapper != null)
		{
			callbackWrapper.stop();
			callbackWrapper.release();
			callbackWrapper = null;
		}

		if(channelList != null)
		{
			channelList.clear();
			channelList = null;
		}

		releaseResources();

		if(bleController != null)
			bleController.stop();		

		// After this every command returns -1 until enable(); reInit rebuilds channelList and
		// callbackWrapper.
		initialized = false;
        this.isRunning = false;

		this.handler = null;		
		
		return true;		
	}

	@Override
	protected boolean setResumeListener(BCResumeListener listener)
	{
		// Creates and starts a scanner only when none exists, and returns true only then.
		// isRunning is cleared either way.
		if(callbackWrapper == null)
		{
			callbackWrapper = new BarcodeScanner(this.context, this);
			callbackWrapper.start();
			callbackWrapper.setResumeListener(listener);
			this.isRunning = false;
			return true;
		}

		this.isRunning = false;
		return false;
	}	

	@Override
	protected boolean isReady()
	{
		// Stops and releases the scanner and sets isRunning, so reInit will not restart it.
		// Returns false when there was no scanner.
		if(callbackWrapper != null)
		{
			callbackWrapper.stop();
			callbackWrapper.release();
			callbackWrapper = null;
			this.isRunning = true;
			return true;
		}

		this.isRunning = true;
		return false;
	}

    protected boolean isAvailable() {
        if (!initialized) {
            SledLog.log(3, false, TAG, "Sled is not available");
        }

        return initialized;
    }   
	
    protected void clearHotswap() {
        this.hotswapState = false;
    }
    
    protected boolean isHotswapState() {

        if (hotswapState) {
            SledLog.log(3, false, TAG, "Sled is Hotswap State");
        }

        return hotswapState;
    }
	
    private boolean isConnected(byte[] data) {
        SledLog.log(3, false, TAG, "isConnected");
        
        switch (getModel()) {
            case 1:
                SledLog.log(3, false, TAG, "isConnected::RFR900");
                // For model 1, a frame of type 0x04 with byte 6 equal to 0x05 means not connected,
                // and data needs at least seven bytes. Model 2 always counts as connected; any
                // other model never does.
                if (data[0] == 'S' &&
                        data[1] == 'P' &&
                        data[2] == 0x04 &&
                        data[6] == 0x05)
                    return false;
                return true;
            case 2:
            	SledLog.log(3, false, TAG, "isConnected::RFR901");
                return true;
            default:
                SledLog.log(3, false, TAG, "isConnected::Other Error");
                return false;
        }
    }

	@Override
	protected void setDeviceName(String data)
	{
		// lastMessage is written only while the state word is nonzero. With no bits set the call
		// does nothing and the previous reply stays readable.
		if(getLastError() != 0)
		lastMessage =  data;
	}

	@Override
	protected String getDeviceName()
	{
		return lastMessage;
	}

	private String getRtcPayload(byte[] body)
	{
		SledLog.log(3, false, TAG, "getRtcPayload");
		
		if((body == null) || (body.length == 0))
            return null;

		// nLen is the big-endian total frame length from bytes 3 and 4. The payload starts at
		// index 7 and has nLen - 9 bytes, leaving out the seven bytes before it and the two sum
		// bytes.
		int nLen =((body[3] & 0xFF) * 256) + (body[4] & 0xFF);
		byte[] timeByte = new byte[nLen - 9];
		String result = null;

		System.arraycopy(body, 7, timeByte, 0, nLen - 2 - 7);		
		
		// Multi-byte payloads are read from last byte to first, the reverse of the order
		// getCurrentTimeBytes returns. They are split with the same 6/4/5/5/6/6 bit widths into a
		// 14-digit YYYYMMDDhhmmss string. The split reads 32 bits, so it needs four time bytes;
		// two or three would make substring throw.
		if(timeByte.length > 1)
		{
			StringBuilder sbReverseBit = new StringBuilder();

			for (int idx = timeByte.length - 1 ; idx >= 0 ; idx--)
			{
				String byteHex = String.format("%02X", timeByte[idx]);
				sbReverseBit.append(String.format("%8S", Integer.toBinaryString(SledUtil.strToIntRadix(byteHex, 16))));
			}

			String aReverseBit = sbReverseBit.toString().replaceAll(" ", "0");
			sbReverseBit.delete(0, sbReverseBit.length());

			// The 6-bit year field holds 0..63 and is offset by 2000.
			sbReverseBit.append(String.format("%4S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(0, 6), 2) + 2000)));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(6, 10), 2))));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(10, 15), 2))));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(15, 20), 2))));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(20, 26), 2))));
			sbReverseBit.append(String.format("%2S", Integer.toString(SledUtil.strToIntRadix(aReverseBit.substring(26, 32), 2))));

			result = sbReverseBit.toString().replaceAll(" ", "0");
		}
		else
		{
			// A single payload byte is returned as its unsigned decimal value, e.g. 0xFF gives
			// "255".
			String nHex = String.format("%02X", timeByte[0]);			
			result = Long.toString((long)Long.parseLong((String)nHex, 16));
		}

		return result;
	}

	private String formatHex(byte[] src, boolean pcRemove)
	{
		if((src == null) || (src.length == 0))
            return null;

		StringBuilder sbBody = new StringBuilder();

		try
		{
			// The top five bits of the first PC byte give the PC+EPC length in 16-bit words, minus
			// one. For example 0x30 gives 7 words, which is 14 bytes. A mismatch is only logged.
			int nHex = SledUtil.strToIntRadix(String.format("%02X", ((int)src[0]) & 0xFF), 16);
			int nPCLeng = (nHex >> 3) + 1;

			if (nPCLeng * 2 != src.length)
				SledLog.log(1, false, TAG, "If this value is PC + EPC, PC length Error");

			// skip the two PC bytes when requested
			int index = pcRemove ? 2 : 0;

			for (int idx = index ; idx < src.length ; idx++)
				sbBody.append(String.format("%02X", (int)(src[idx] & 0xFF)));			
		}
		catch(NegativeArraySizeException ex)
		{
		}
		catch(NumberFormatException ex)
		{
		}

		// Conversion errors are swallowed; the result is whatever hex was built before them,
		// possibly empty.
		return sbBody.toString();
	}

	// packs the current date and time into 32 bits: year(6) month(4) day(5) hour(5) minute(6) second(6)
	private final byte[] getCurrentTimeBytes()
	{
		SledLog.log(3, false, TAG, "getCurrentTime");
		
		GregorianCalendar cal = new GregorianCalendar();

		String sec = Integer.toBinaryString(cal.get(Calendar.SECOND));
		String min = Integer.toBinaryString(cal.get(Calendar.MINUTE));
		String hour = Integer.toBinaryString(cal.get(Calendar.HOUR_OF_DAY));
		String day = Integer.toBinaryString(cal.get(Calendar.DAY_OF_MONTH));
		String mon = Integer.toBinaryString(cal.get(Calendar.MONTH) + 1);
		String year = Integer.toBinaryString(cal.get(Calendar.YEAR) - 2000);
								
		SledLog.log(3, false, TAG, "sec = " + sec + " min = " + min + " hour = " + hour + " day = " + day + " mon = " + mon + " year = " + year);

		StringBuilder sbBit = new StringBuilder();
		// Each field is space-padded to its width and the spaces then become zeros. The widths
		// hold only while year - 2000 stays within 0..63; a larger value lengthens the string and
		// shifts every later byte.
		sbBit.append(String.format("%6S", year));
		sbBit.append(String.format("%4S", mon));
		sbBit.append(String.format("%5S", day));
		sbBit.append(String.format("%5S", hour));
		sbBit.append(String.format("%6S", min));
		sbBit.append(String.format("%6S", sec));

		String sTimeDateString = sbBit.toString().replaceAll(" ", "0");

		SledLog.log(3, false, TAG, "time string = " + sTimeDateString);
		
		long nTimeBit = 0;
		
		String shotBit = "";		

		byte[] reverseBit = new byte[4];
		
		// The 32-bit string is cut into four bytes, most significant first.
		for (int idx = 0; idx < 4; idx++)
		{
			String sLongBit = sTimeDateString.substring(idx * 8, idx * 8 + 8);
			nTimeBit = Long.parseLong((String)sLongBit, 2);
			reverseBit[idx] = SledUtil.intToHexByte((int)nTimeBit);
			SledLog.log(3, false, TAG, String.format("%02X", reverseBit[idx]));
		}

		return reverseBit;
	}
	
	

	private void setRegSelMode(boolean bCheck)
	{
		if (bCheck)
		{
			// Changes the shared regSelPacket, so later sendRegSel calls send this mode too.
			regSelPacket[2] = 1;
		}
		else
		{
			regSelPacket[2] = 2;
		}		
	}


	protected int sendRegSel()
	{
		return sendPacket(regSelPacket);
	}

	protected int sendRegSelMode(boolean bCheck)
	{		
		setRegSelMode(bCheck);
		
		byte[] inventoryOPCode = new byte[3];

		inventoryOPCode[0] = 0;
		inventoryOPCode[1] = 32;

		if (bCheck)
		{
			inventoryOPCode[2] = 1;
		}
		else
		{
			inventoryOPCode[2] = 2;
		}

		return sendPacket(inventoryOPCode);
	}

	@Override
	protected int parseResponse(byte[] body) {
		if(!isAvailable()) return -1;
		
		if( (body != null) && (body.length > 0) )
		{
			// Prefixes type byte 0. Null or empty input returns -2 without sending.
			byte[] message = new byte[body.length+1];

			message[0] = 0;
			System.arraycopy(body, 0, message, 1, body.length);

			return sendPacket(message);
		}

		return -2;
	}	

	protected int sendKeyEvent(byte type)
	{
		if(!isAvailable()) return -1;

		byte[] key = new byte[2];
		key[0] = 0;
		key[1] = type;

		return sendPacket(key);
	}

	/*************************************************************************************************************************
	*
	*	Packet Build & Send Command
	*
	**************************************************************************************************************************/
	protected int sendCommandType1(byte[] body) {	
		if(!isAvailable()) return -1;

		if( (body != null) && (body.length > 0) )
		{
			byte[] message = new byte[body.length+1];

			// Same framing as parseResponse, but with type byte 1.
			message[0] = 1;
			System.arraycopy(body, 0, message, 1, body.length);
			return sendPacket(message);			
		}
		return -2;
	}

	protected int sendSbCmd(byte type) {	
		if(!isAvailable()) return -1;

		byte[] cmdBuf = listener.buildPacket(type);

		// Model 1 uses the framed sendPacket path and model 2 uses sendPacketModel2; other models
		// return -1.
		if(getModel() == 1)
		{
			return sendPacket(cmdBuf);
		}
		else if(getModel() == 2)
		{
			return sendPacketModel2(cmdBuf);
		}

		SledLog.log(3, true, TAG, "ERROR OTHER MODEL 1");
		return -1;
	}

	protected int sendSbCmdWithData(byte type, byte[] data) {	
		if(!isAvailable()) return -1;

		byte[] cmdBuf = listener.buildPacketWithPayload(type, data);

		if(getModel() == 1)
		{
			return sendPacket(cmdBuf);
		}
		else if(getModel() == 2)
		{
			return sendPacketModel2(cmdBuf);
		}

		SledLog.log(3, true, TAG, "ERROR OTHER MODEL 2");
		return -1;
	}

	/**
	 * Returns the frame length on success. Returns 0 when the frame is empty or a
	 * NullPointerException occurs, such as for a null body or with no bluetoothInterface. A
	 * non-null empty body throws out of buildPacket uncaught, so callers must pass at least the
	 * type byte.
	 */
	private int sendPacket(byte[] body) {
		int packetLen = -1;
		byte[] aMsg = null;

		try
		{
			aMsg = buildPacket(body);

			if( (aMsg != null) && (aMsg.length > 0) )
			{
				packetLen = aMsg.length;
				
				// Sends under listenerLock so frames from different threads are written one at a
				// time.
				synchronized(listenerLock)
				{
					bluetoothInterface.sendData(aMsg);
				}
			}
			else
			{
				packetLen = 0;
			}
		}
		catch(NullPointerException ex)
		{
			packetLen = 0;
		}

		return packetLen;
	}

	// frame: 'S' 'P', type byte, 2-byte total length, payload, 2-byte byte sum
	private final byte[] buildPacket(byte[] body) {
		// The frame is two marker bytes, the type taken from body[0], a two-byte length, the rest
		// of body and a two-byte sum, so it is body.length + 6 bytes long. For body {0, 6} the
		// frame is 53 50 00 00 08 06 00 B1: the length is 8, and 0x53+0x50+0x00+0x00+0x08+0x06 =
		// 0xB1.
		int packetlength = body.length + 6;
		byte[] mbuf = new byte[packetlength];
		int idx = 0;
		mbuf[idx++] = 'S';
		mbuf[idx++] = 'P';
		mbuf[idx++] = body[0];
		mbuf[idx++] = (byte) ((packetlength >> 8) & 0xFF);
		mbuf[idx++] = (byte) ((packetlength) & 0xFF);
		System.arraycopy(body, 1, mbuf, idx, body.length - 1);
		idx += body.length - 1;

		// The sum adds every byte before it as an unsigned value. Only the low 16 bits are kept,
		// high byte first.
		int crc = 0;

		for (int j = 0; j < idx; j++) {
			crc += mbuf[j] & 0xff;
		}
		mbuf[idx++] = (byte) ((crc >> 8) & 0xFF);
		mbuf[idx++] = (byte) ((crc) & 0xFF);

		return mbuf;
	}
	
	/*************************************************************************************************************************
	*
	*	Barcode State Machine
	*
	**************************************************************************************************************************/
	@Override
	protected void setRegister(int reg, int reg2) {	

		SledLog.log(3, false, TAG, "SetState " + getStateName(reg2) + " -> " + getStateName(reg));

			// Bits in reg are set and then bits in reg2 are cleared; zero or negative arguments
			// are ignored. So setRegister(0, getLastError()) clears every bit, e.g. 0x0C becomes
			// 0.
			synchronized (operationLock) { 
	        	if (reg > 0) {
	            	retryCount |= reg;
				}
				
	        	if (reg2 > 0) {
	            	retryCount &= ~reg2;
				}
        }

		SledLog.log(3, false, TAG, "SetState = " + retryCount);
	}

	protected static final Object lock = new Object();
	protected int bcState = 0;
	
	@Override
	protected int getReaderState() {
		// The lock is static, so bcState reads and writes are serialized across all instances.
		synchronized (lock) {
			return this.bcState;
		}
	}

	@Override
	protected void setReaderState(int data) {
		SledLog.log(3, false, TAG, "SetBCState");
		
		synchronized (lock) {
			bcState = data;
		}
		
		SledLog.log(3, false, TAG, "SetState = " + bcState);
	}

	@Override
	protected int getLastError() {
		synchronized (operationLock) {
			return retryCount;
		}
	}
	
	/*************************************************************************************************************************
	*
	*	Variables
	*
	**************************************************************************************************************************/
	protected boolean isInitialized() {
		// Reports isSelected, not the initialized flag that isAvailable checks; enable() leaves
		// this value unchanged.
		return isSelected;
	}

	private void setInitialized(boolean data) {
		this.isSelected = data;
	}	
}
