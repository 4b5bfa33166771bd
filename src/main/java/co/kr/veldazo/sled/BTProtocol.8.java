package co.kr.veldazo.sled;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

class BTProtocol extends BaseProtocol {
	
    private static final String TAG = BTProtocol.class.getSimpleName();
		
 // handler 선언부

	protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
	
protected final BTHandler handler2 = new BTHandler(this);

 	int channelCount;
 	private TimerTask scanTask;
 	private Timer scanTimer;
 	
	String deviceName;
	int mode2 = 2;
	 
	int counter = 0;
	
    /**
     * Static, so it is shared by every instance.
     */
    protected static final Object lock = new Object();

    private final Object responseLock = new Object();
    private BarcodeResponseThread barcodeResponseThread;
	
	private void writeMacMaskRegister(short baseAddr, int bitLen, String mask)
	{
		Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");
		byte[] dataBytes  = SledUtil.hexToBytes(mask);
		// Bits are rounded up to whole bytes, e.g. 12 bits gives 2 bytes and 40 bits gives 5. The
		// mask string must hold at least that many bytes. A bitLen of 0 writes nothing.
		int mask_len = (bitLen + 8 - 1) / 8;
		// packs up to four mask bytes per register word, little endian
		for(int i=0, offset=0  ; mask_len>0 ; ++i)
		{
			int dataWord = 0;
			int curWordCnt = mask_len>4 ? 4 : mask_len;
			mask_len -= curWordCnt;
			int j = 0;
			for( ; curWordCnt > 0 ; curWordCnt--){
									
				dataWord |= (dataBytes[offset++] & 0xff) << 8*j++;								
			}
			if (mask_len <= 0) 
			{
				// clears the unused bits of the last, partial byte
				if(bitLen % 8 > 0){
					 // Example: bitLen 12 gives j = 2 and bitLen % 8 = 4, so the shifts give
					 // ~0xFFFFFF00 and only the low byte of the word is kept.
					 dataWord &= ~(-1 << 32 - (8 - bitLen % 8) >> 32 - (8 * j - bitLen % 8));
				}					
			 
			}
			 	
			// Each word goes to the next register, so a 5-byte mask fills baseAddr and baseAddr+1.
			writeRegisterInt(baseAddr++, dataWord);
		
		}
		 
	}
	

	private int setHoppingTable(int hoppingMode){
		
		int result;
		
			// Any mode other than 1 writes 0x210.
			if(hoppingMode == 1){
				result = writeRegisterInt(0x201, 0x212);
			}
			else{
				result = writeRegisterInt(0x201, 0x210);
			}
			
			return  result;	
		
	}
	
	private int buildSelectionConfigValue(){
		int regValue, result=0;
		result+=writeRegisterInt(0x902, 1);
		// Toggling is enabled only when the device link toggle is non-zero. buildMatchConfigValue
		// always enables it.
		regValue=(deviceLink.getToggle() != 0 ? ParamEncoder.encodeInvAlgParm2Algo1ToggleEnabled() : 0);
		regValue=regValue | ParamEncoder.encodeInvAlgParm2Algo1Rfu1(0);
		result+=writeRegisterInt(0x905, regValue);
		return result;
	}
	
	private int buildMatchConfigValue(){
		int regValue, result=0;
		regValue=ParamEncoder.encodeInvAlgParm2Algo1ToggleEnabled();
		regValue=regValue | ParamEncoder.encodeInvAlgParm2Algo1Rfu1(0);
		result+=writeRegisterInt(0x902, 1);
		result+=writeRegisterInt(0x905, regValue);
		return result;
	}
	
	private int writeInventoryMode(){
		int result =0;
		// The dwell time is written to 0x705 unchanged.
		int target = deviceLink.getDwelltime();
		int regValue=target;
		result=writeRegisterInt(0x705, regValue);
		return result;
	}
	
	public int applyPostMatch(boolean isChecked) {
		Logger.log(4, false, TAG ,"postMatch = " + isChecked);
		int ret = -1;
		if(selectionCriteria != null) {

			ArrayList<SelectionCriterias.Criteria> criterias=selectionCriteria.getCriteria();

			if((criterias != null) && (criterias.size()==1)) {

				if(criterias.get(0).getSelectMemType() == 1) {	//support only EPC mem type
					if(isChecked) {
						// The offset is the start position times 4, e.g. a start position of 2 is
						// written as 8.
						int registerValue = 1
								| ParamEncoder
								.encodeInvEpcMatchCfgMatch(0)
								| ParamEncoder.encodeInvEpcMatchCfgLen(criterias
										.get(0).getMaskBitCount()) //masklength
								| ParamEncoder
										.encodeInvEpcMatchCfgOff(criterias
												.get(0).getSelectStartPosByte() * 4) // start postion
								| ParamEncoder.encodeInvEpcMatchCfgRfu1(0);
						ret = ret + writeRegisterInt(0x921, registerValue);

						writeMacMaskRegister((short)0x922,criterias.get(0).getMaskBitCount(), criterias.get(0).getSelectMask());

						Logger.log(3, true, TAG , "postmatch::filter enable, mask = "+criterias.get(0).getSelectMask()
								+" ,start pos = "+((criterias.get(0)).getSelectStartPosByte() * 4)
								+" ,bit cnt = "+(criterias.get(0)).getMaskBitCount()
								+" ,SelEndbit = "+(criterias.get(0)).getMaskLength()
								+" ,postmatch::HST_INV_EPC_MATCH_CFG_MATCH = "+ ParamEncoder.encodeInvEpcMatchCfgMatch(0)
								+" ,postmatch::HST_INV_EPC_MATCH_CFG_LEN = "+ParamEncoder.encodeInvEpcMatchCfgLen(criterias.get(0).getMaskLength())
								+" ,postmatch::HST_INV_EPC_MATCH_CFG_OFF = "+ParamEncoder.encodeInvEpcMatchCfgOff((criterias.get(0)).getSelectStartPosByte() * 4)
								+" ,postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = "+ParamEncoder.encodeInvEpcMatchCfgRfu1(0)
								+" ,postmatch::registerValue = "+registerValue
								+" ,postmatch::return = "+ret
						);

						// The enable path returns 0 whatever the register writes returned.
						return 0;	//success


					} else {	//disable
						ret = writeRegisterInt(0x921, 0);	//match config unset for off
						Logger.log(3, true, TAG , "postmatch::filter disable, return = "+ret);

						return ret;
					}

				} else { //Support EPC only
					Logger.log(3, true, TAG, "postmatch::support only EPC");
				}

			}
			else {
				Logger.log(3, true, TAG , "postmatch::no criteria item");
			}
		}
		else {
			Logger.log(3, true, TAG , "postmatch::Criterias instance is null");
		}

		// Any state other than a single EPC-bank criterion ends here, with post match switched
		// off.
		ret = writeRegisterInt(0x921, 0);	//match config unset for off
		Logger.log(3, true, TAG , "postmatch::filter disable, return = "+ret);

		return ret;
	}


	/**
	 * 
	 * Enables or disable custom selection of the specified tag type.
	 * 
	 * 
	 * @param isEnable
	 *            true for enable, false for disabled
	 * @return instruction send success or not
	 */
	protected boolean enableCustomSelection(boolean isEnable,int cmd) {
		
		int result = 0;
		
	    Logger.log(3, false, TAG, "enableSelectionCustom");

		// The state flags are reset before any register is written.
		isWriting = false;
		isScanning = false;
		isStopped = false;
		isPaused = false;

	     int session = deviceLink.getSession();
	     int inventorySessionTarget = deviceLink.getInventorySessionTarget();			
		
		int registerValue;
			
		if(isEnable) // enable
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x4001;
			ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);		
		}
		else
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(1) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x0001;
			ParamEncoder.encodeInvCfgSetAutoselDisabled(registerValue);	
		}
		
		Logger.log(3, false, TAG, "registerValue = " + registerValue);

		result+=	writeRegisterInt(0x901, registerValue);
		
 

		// True only when the summed write results are positive.
		return (result > 0) ? true : false;
	}

	
	
	/**
	 * Enables or disable selection of the specified tag type.
	 * 
	 * 
	 * @param isEnable
	 *            true for enable, false for disabled
	 * @return instruction send success or not
	 */
	protected boolean enableSelectionForInventory(boolean isEnable,int cmd) {
		
		int result = 0;

		Logger.log(3, false, TAG, "enableSelectionForINV");
	     int session = deviceLink.getSession();
	     int inventorySessionTarget = deviceLink.getInventorySessionTarget();
 
		int registerValue;
			
		if(isEnable) // enable
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x4001;
			ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);		
		}
		else
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(1) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x0001;
			ParamEncoder.encodeInvCfgSetAutoselDisabled(registerValue);	
		}
		
		 	
		if(cmd==0x12 || cmd == 0x2F) //cmd=18 , INV

		{
			System.out.println("selection inventory");
			// Only bit 0x40 is cleared here: 0x4001 stays 0x4001. The else branch below sets it,
			// turning 0x4001 into 0x4041.
			registerValue = (registerValue & 0xFFFFFFbf);
		}
		else{
			System.out.println("selection else cmd");
			registerValue = (registerValue | 0x40);
		}

		Logger.log(3, true, TAG, "registerValue = " + registerValue);

		result+=	writeRegisterInt(0x901, registerValue);

		return (result > 0) ? true : false;
	}	

	
	
	/**
	 * 
	 * Enables or disable selection of the specified tag type and, where the
	 * firmware supports it, the post match filter.
	 * 
	 * @param isEnable
	 *            true for enable, false for disabled
	 * @return instruction send success or not
	 */
	
	protected boolean enableSelection2(boolean isEnable, int cmd) {
		
		int result = 0;
	
        Logger.log(3, false, TAG, "enableSelection");
	     int session = deviceLink.getSession();
	     int inventorySessionTarget = deviceLink.getInventorySessionTarget();
			
		int registerValue;
			
		if(isEnable) // enable
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x4001;
			ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);		
		}
		else
		{
			result+= writeRegisterInt(0x900, ParamEncoder.encodeQueryCfgRfu1(0) | ParamEncoder.encodeQueryCfgTarg(inventorySessionTarget) | ParamEncoder.encodeQueryCfgSess(session) | ParamEncoder.encodeQueryCfgSel(1) | ParamEncoder.encodeQueryCfgRfu2(0));
			registerValue = 0x0001;
			ParamEncoder.encodeInvCfgSetAutoselDisabled(registerValue);	
		}
		
		if(cmd==0x12 || cmd == 0x2F) //cmd=18
		{
			System.out.println("selection inventory");
			registerValue = (registerValue & 0xFFFFFFbf);
		}
		else{
			System.out.println("selection else cmd");
			registerValue = (registerValue | 0x40);
		}
		Logger.log(3, true, TAG, "registerValue = " + registerValue);
		

		result+=	writeRegisterInt(0x901, registerValue);
		if(result > 0) {

			// Post match is only touched for these two firmware values. For any other value the
			// method returns true without calling applyPostMatch.
			int curFWVer = getOemSetting2(0x4D);

			if(curFWVer == 5374732)
			{

				String moduleVersion = Integer.toString(getRegSetting(0x16));
				// The module version is cut to its first six digits before comparing, e.g.
				// "17121501" becomes 171215.
				if (moduleVersion.length() >= 6) {
					moduleVersion = moduleVersion.substring(0, 6);
				}

				int curModuleFWVer = Integer.parseInt(moduleVersion);

				Logger.log(3, true, TAG, "curModuleFWVer = " + curModuleFWVer);

				if(curModuleFWVer >= 171212) {
					Logger.log(3, true, TAG, "postMatch "+ (isEnable ? "enable" : "disable") );
					applyPostMatch(isEnable);
				}
				else {
					Logger.log(3, true, TAG, "this fw version is not support postMatch");
					applyPostMatch(false);
				}
			}
			else if(curFWVer == 4326160)
			{
				int curMCUFWVer;
				try {
					String mcuVersion = processSDCmdString2((byte)0);
					// Drops the first seven characters and the last one. A short or non-numeric
					// reply throws, and the method then returns false.
					curMCUFWVer = Integer.parseInt(mcuVersion.substring(7, mcuVersion.length()-1));
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				Logger.log(3, true, TAG, "BURM900 curMCUFWVer = " + curMCUFWVer);

				if(curMCUFWVer >= 20211110) {
					Logger.log(3, true, TAG, "BURM900 postMatch "+ (isEnable ? "enable" : "disable") );
					applyPostMatch(isEnable);
				}
				else {
					Logger.log(3, true, TAG, "BURM900 this MCU FW version is not support postMatch");
					applyPostMatch(false);
				}

			}
		}
		else {
			return false;
		}

		return true;
	}
	

	private void makeSelectCondition(int maskbank, String mask, int offset, int matchLen) {

		Logger.log(3, false, TAG, "makeSelectCondition");

		SelectionMaskBuffer.clear();


		if (mask != null) {
			SelectionMaskBuffer.setMask(mask);
			SelectionMaskBuffer.setBank(maskbank);
			// One hex character is four bits, e.g. "3000" gives 16.
			SelectionMaskBuffer.setMaskBitLength((short) (mask.length() * 4));
			SelectionMaskBuffer.setOffset((short) offset);
			SelectionMaskBuffer.setMatchLength(matchLen);


		} else {


			// With a null mask only the default mask and its bit length are set. Bank, offset and
			// match length keep what clear() left.
			SelectionMaskBuffer.setMask(SelectParam.defaultMask);

			SelectionMaskBuffer.setMaskBitLength((short) (SelectParam.defaultMask.length()*4));		// EPC mem only

		}

		Logger.log(3, false, TAG, "make mask = " + SelectionMaskBuffer.getMask());

	}
	
	private SelectionCriterias readSelectionCriterias2()
	{
		SelectionCriterias stCriterias=new SelectionCriterias();
		for(int i=0; i<64; i++)
		{
			 writeRegisterInt(0x800, i);						
			int tagmskDescRaw=SledUtil.strToInt2(getRegSettingInternal(0x22));
			// Slots are read in order, and the first slot whose descriptor reads 0 ends the list.
			if(tagmskDescRaw==0)
				break;
						
			String tagmskDesc=Integer.toBinaryString(tagmskDescRaw);
			if(tagmskDesc.length()<=4)
				tagmskDesc="0";
			else
			{
				tagmskDesc=tagmskDesc.substring(0, tagmskDesc.length()-4);
				if(tagmskDesc.length()>3)
					tagmskDesc=tagmskDesc.substring(tagmskDesc.length()-3, tagmskDesc.length());
			}
			
			// The low four descriptor bits are dropped and the next three are kept as the action.
			// For example, raw 0x35 is 110101, which leaves "11", so the action is 3. Raw values
			// of four bits or fewer give action 0.
			int tagmskDescAction=SledUtil.strToIntRadix(tagmskDesc, 2);
			int tagmskBank=SledUtil.strToInt2(getRegSettingInternal(0x4));
			int tagmskLenRaw=SledUtil.strToInt2(getRegSettingInternal(0x17));
			int tagmskBptr=SledUtil.strToInt2(getRegSettingInternal(0x20));
			StringBuilder stBuilder = new StringBuilder();
			// Each mask register holds 32 bits, so this rounds up: a 40-bit mask reads two
			// registers starting at 0x35.
			int nLoop=tagmskLenRaw / 32;
			if(tagmskLenRaw % 32 > 0)
				nLoop++;			
			
			for(int reg=0x35, idx=0; idx<nLoop; idx++, reg++)
			{
				String str=getRegSettingInternal(reg);
				stBuilder.append(str);				
			}
			
			// EPC bank: skip the CRC and PC words
			if(tagmskBank == 1)
				tagmskBptr-=16;
			
			int maskStartPos =  tagmskBptr / 4;
				    
			// The mask is cut to one hex character per four bits, e.g. 40 bits gives 10
			// characters. The start position is in the same units, e.g. a pointer of 32 on a
			// non-EPC bank gives 8.
			stCriterias.addCriteria(tagmskBank, stBuilder.substring(0, tagmskLenRaw/4).toString(), maskStartPos, tagmskLenRaw, tagmskDescAction);
			
		}
		return stCriterias;
	}
 
	
	private void storeSelectionCriterias(SelectionCriterias stCriterias)
	{
		if(stCriterias !=null)
		{
			// A null or empty input leaves the current criteria untouched. Otherwise their
			// contents are replaced, and the holder is created if it is missing.
			if(stCriterias.getCriteria()!=null && stCriterias.getCriteria().size()>0)
			{
				if(this.selectionCriteria!=null)
				{
					if(this.selectionCriteria.getCriteria()!=null && this.selectionCriteria.getCriteria().size()>0)
						this.selectionCriteria.getCriteria().clear();
				}
				else
					this.selectionCriteria=new SelectionCriterias();
				
				for(SelectionCriterias.Criteria criteria : stCriterias.getCriteria())
				{
					this.selectionCriteria.makeCriteria(
							criteria.getSelectMemType(), 
							criteria.getMask(), 
							criteria.getSelectStartPosByte(), 
							criteria.getSelectMaskLengthBit(), 
							criteria.getSelectAction());
				}
			}
		}
		
	}

	private int writeSelectionCriterias() {
		int result = 0;
		// With no criteria nothing is written, including the slot disabling, and 0 is returned.
		if (this.selectionCriteria != null && this.selectionCriteria.getCriteria() != null
				&& this.selectionCriteria.getCriteria().size() > 0) {
			int idx = 0;
			for (SelectionCriterias.Criteria criteria : this.selectionCriteria.getCriteria()) {
				// Slot index 0x800 must be selected before the per-slot registers 0x801 to 0x805
				// are written.
				result += writeRegisterInt(0x800, idx);

				int registerValue = ParamEncoder.encodeTagmskDescCfgEnabled()
						| ParamEncoder.encodeTagmskDescCfgTarget(4)
						| ParamEncoder.encodeTagmskDescCfgAction(criteria.getAction())
						| 0
						| ParamEncoder.encodeTagmskDescCfgRfu1(0);

				result += writeRegisterInt(0x801, registerValue);

				registerValue = ParamEncoder.encodeTagmskBankBank(criteria.getMemType())
						| ParamEncoder.encodeTagmskBankRfu1(0);

				result += writeRegisterInt(0x802, registerValue);

				result += writeRegisterInt(0x803, criteria.getStartPos());
				result += writeRegisterInt(0x804,
						ParamEncoder.encodeTagmskLenLen(criteria.getMaskLength())
								| ParamEncoder.encodeTagmskLenRfu1(0));

				// Mask writes are not counted in result, so a failed mask write does not show in
				// the sum.
				writeMacMaskRegister((short) 0x805, criteria.getMaskBitCount(), criteria.getMask());

				result += writeRegisterInt(0x800, idx);

				idx++;
			}

			// disables the remaining mask slots
			for (int i = idx; i < 8; i++) {
				writeRegisterInt(0x800, i);
				writeRegisterInt(0x801, 0);
			}
		}
		return result;
	}
 
	private int removeSelection2() {
		
		int result = 0;		
		Logger.log(3, false, TAG, "removeSelection");

		if(selectionCriteria != null)
			selectionCriteria.getCriteria().clear();
		// Each slot from 7 down to 0 is first written with the buffer contents and then disabled
		// by writing 0 to 0x801. Those final writes are not counted in result.
		for (int i = 7; i >=0; i--) {
			writeRegisterInt(0x800, i);
						
			int registerValue=ParamEncoder.encodeTagmskDescCfgEnabled(
					)|ParamEncoder.encodeTagmskDescCfgTarget(4
					)|ParamEncoder.encodeTagmskDescCfgAction(0
					)|0
					|ParamEncoder.encodeTagmskDescCfgRfu1(0);
			
			result += writeRegisterInt(0x801, registerValue);
			
			registerValue=ParamEncoder.encodeTagmskBankBank(SelectionMaskBuffer.getBank()
					)|ParamEncoder.encodeTagmskBankRfu1(0);
			result += writeRegisterInt(0x802, registerValue);

			result += writeRegisterInt(0x803, SelectionMaskBuffer.getOffset());
			result += writeRegisterInt(0x804, ParamEncoder.encodeTagmskLenLen(SelectionMaskBuffer.getMatchLength()
					)|ParamEncoder.encodeTagmskLenRfu1(0));

			writeMacMaskRegister((short) 0x805, SelectionMaskBuffer.getMaskBitLength(),SelectionMaskBuffer.getMask());

			writeRegisterInt(0x800, i);
			writeRegisterInt(0x801, 0);
		}
		return result;
	}
	
	protected int setQValue(String startQval, String minQval, String maxQval) {
		
		Logger.log(3, false, TAG, "setQvalue");

		int result = 0;
		 
        result+= writeRegisterInt(0x901, ParamEncoder.encodeInvCfgAlgo(1) | ParamEncoder.encodeInvCfgRep(0) | 0 | ParamEncoder.encodeInvCfgRfu1(0));
                				
        result+= writeRegisterInt(0x902, 1);
        
		// The Q strings are parsed with strToInt2, and 0x902 is written before these parameter
		// words, the same order used in buildMatchConfigValue.
		result+= writeRegisterInt(0x903, ParamEncoder.encodeInvAlgParm0Algo1Startq(SledUtil.strToInt2(startQval)) | ParamEncoder.encodeInvAlgParm0Algo1Maxq(SledUtil.strToInt2(maxQval)) | ParamEncoder.encodeInvAlgParm0Algo1Minq(SledUtil.strToInt2(minQval)) | ParamEncoder.encodeInvAlgParm0Algo1Tmult(4) | ParamEncoder.encodeInvAlgParm0Algo1Rfu1(0));
		result+=writeRegisterInt(0x904, ParamEncoder.encodeInvAlgParm1Algo1Retry(0) | ParamEncoder.encodeInvAlgParm1Algo1Rfu1(0));
 			
		result+=writeRegisterInt(0x906, 0);
        result+=writeRegisterInt(0x707, 0);
        
        return result;
	}
	
	private int softResetRadio() {
		
		Logger.log(3, true, TAG, "RF_SoftReset");
		byte [] buffer = null;
		int result = 0;

		buffer = RadioCommands.buildSoftResetCommand();	
		// A null or empty command buffer is not sent, and 0 is returned.
		if(buffer != null && buffer.length > 0)
		{
			result = sendCommandType1(buffer);
		}

		return result;
	}
	
	private int rebootRadio() {
		
		Logger.log(3, false, TAG, "RF_RadioReboot");
		byte [] buffer = null;
		int result = 0;

		buffer = RadioCommands.buildRebootCommand();	
		if(buffer != null && buffer.length > 0)
		{
			result = sendCommandType1(buffer);
		}

		return result;
	}
	

	private int abortRadioOperation() {
		
		Logger.log(3, false, TAG, "RF_RadioAbortOperation");
		byte [] buffer = null;

		buffer = RadioCommands.buildAbortCommand();	
		if(buffer != null && buffer.length > 0)
		{
			sendCommandType1(buffer);
		}

		startINVResponseThread(5000L);
		// The return value is the device name parsed by strToInt2, not the result of the send,
		// which is ignored.
		return SledUtil.strToInt2(getDeviceName());
	}
	
	private double randomUniform(double value) {
		Logger.log(3, false, TAG, "uniform");

		// Keeps the low 15 bits, so n1 below runs from 0 to 1 inclusive.
		double random_number = new Random().nextInt() & 0x7FFF;

		double n1 = random_number / 32767;
		double result = Math.abs(value) * n1;
		if (value < 0)
			result = Math.abs(value) - (Math.abs(value) * n1) * 2;
		return result;
	}
	
	private int saveFrequencyHoppingTable() {
		Logger.log(3, false, TAG, "indy_save_frequency_hopping_table");
		// The work runs on its own thread, so the 0 returned below only means it was started. The
		// outcome is reported through sendCommand with code 22, carrying -1 on region failure and
		// 0 on completion.
		Thread thread=new Thread(){
			@Override
        	public void run(){        
        		setInitialized(true);
				sendCommand(0,21,0,null);
				int regionResult = setRegion(2, true);
				// On a region error nothing in the table is written and the initialized flag is
				// cleared again.
				if(regionResult !=0){
					Logger.log(0, false, TAG, "Region setting error nResult = " + regionResult);
					setInitialized(false);
					sendCommand(0,22,-1,null);
					return;
				}
					int REG_HOP_TABLE_VALUE = 0;
					int hopping_table_size = 0;

					int _hoppingRegNum = deviceLink.getGlobalBand();

					if(getRegisterValue(_hoppingRegNum) == 1){
						REG_HOP_TABLE_VALUE = 0x14070300 ;
					}
					else
					{
						REG_HOP_TABLE_VALUE = 0x14070100 ;
					}
									
					hopping_table_size = 250;
					
					// 0xAC holds the table size while the entries are written and is set back to
					// the global band at the end.
					writeRegister((short) 0xAC, hopping_table_size);
				
				int often_use = 0x03;		 

				// each table entry takes three registers: repeat count, frequency, table value
				for(int i=0;i<50;i++)
				{
					if (i<deviceLink.getMaxChannel())
					{
						int hop_table_repeat = often_use;
						writeRegister((short) (0xBC+i*3), hop_table_repeat);
						
						int RegValue = hop_table_repeat;
						if(_hoppingRegNum == 0x05){
							if(deviceLink.getChannelArrayValue(i)<10){
								// The channel frequency goes in the low bits and the PLL divide
								// ratio goes in bit 16 and above. For bands 0x05 and 0x20, higher
								// channel indices are counted from a fixed base instead of the
								// start frequency.
								RegValue = ( ( ( deviceLink.getStartFreq() + ( deviceLink.getChannelArrayValue(i)* deviceLink.getChannelSpacing() ))) | ( deviceLink.getPllDivideRatio() << 16 ));
							}else
								RegValue = (((0x0E4D + (( deviceLink.getChannelArrayValue(i)-10)* deviceLink.getChannelSpacing() )) | (deviceLink.getPllDivideRatio() << 16 )));
						
						}else if (_hoppingRegNum == 0x20){
							if(deviceLink.getChannelArrayValue(i)<12){
								RegValue = ( ( ( deviceLink.getStartFreq() + ( deviceLink.getChannelArrayValue(i)* deviceLink.getChannelSpacing() ))) | ( deviceLink.getPllDivideRatio() << 16 ));
							}else
								RegValue = (((0x0E75 + (( deviceLink.getChannelArrayValue(i)-12)* deviceLink.getChannelSpacing() )) | (deviceLink.getPllDivideRatio() << 16 )));						
						}else if(_hoppingRegNum == 0x0D || _hoppingRegNum == 0x0E){
							
							if( deviceLink.getChannelArrayValue(i) < 3)
							{
								if( deviceLink.getChannelArrayValue(i) == 0)
									RegValue = (deviceLink.getStartFreq() | ( ( deviceLink.getPllDivideRatio() << 16 )));
								else if( deviceLink.getChannelArrayValue(i) == 1)
									RegValue = ( 0x23DC | ( ( deviceLink.getPllDivideRatio() << 16 )));
								else if( deviceLink.getChannelArrayValue(i) ==2)
									RegValue = ( 0x23E8 | ( ( deviceLink.getPllDivideRatio() << 16 )));
								
							}
							else{
								RegValue = (((0x23F4 + (( deviceLink.getChannelArrayValue(i)-3)* deviceLink.getChannelSpacing() )) | (deviceLink.getPllDivideRatio() << 16 )));						
							}
												
						}
						else{
							RegValue = ( ( ( deviceLink.getStartFreq() + ( deviceLink.getChannelArrayValue(i)* deviceLink.getChannelSpacing() ))) | ( deviceLink.getPllDivideRatio() << 16 ));
						}
						
						writeRegister((short) (0xBD+i*3), RegValue);
						writeRegister((short) (0xBE+i*3), REG_HOP_TABLE_VALUE);
					}
					else
					{
						// Entries beyond the channel count only get a repeat count of 1. Their
						// frequency and value registers keep whatever they held.
						int hop_table_repeat = 1;
						writeRegister((short) (0xBC+i*3), hop_table_repeat);
					}
				}	

				

				writeRegister((short) 0xAC, deviceLink.getGlobalBand());
				getOemSetting2(0x0B);
				
				setInitialized(false);
				sendCommand(0,22,0,null);
        	}
        };
        
        thread.setName("save_hopping");
        thread.start();
        

		return 0;
	}
	
		 	
}
