package co.kr.veldazo.sled;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.RequiresPermission;

/**
 * Every public RF_ method checks in the same order: arguments first (-3), then isReady (-7),
 * isBlocked and isBusy (-4), then isSDConnected (-5). It then dispatches on
 * protocol.getDeviceType(), where 1 selects the V1 calls, 2 selects the V2 calls, and any other
 * type yields -1. Because arguments are checked first, bad input reports -3 even when the device
 * is not ready.
 */
public class Reader extends AbstractReader implements ISerialManager {

    private static final String TAG = Reader.class.getSimpleName();

    /** Serial communication protocol */
    private SerProtocol protocol = null;
    private boolean initialized = false;
    private Connection connection;
    private ReaderHelper helper;

    private static Reader instance = null;

    /** Handler for event */
    private Handler handler;


    // Inventory trigger mode names
    private static final String[] TRIGGER_MODE_NAMES =
            {
                    "Level",
                    "Pulse",
                    "Edge",
                    "Autostand"
            };

    /**
     * Update Firmware
     * @param filepath RFID Firmware File path
     * @return <li>0 : Success</li>
     *         <li>-1 : Unknown</li>
     *         <li>-3: Invalid parameter</li>
     *         <li>-4 : Operation failed</li>
     *         <li>-5 : Operation failed due to disconnection</li>
     *         <li>-7 : Device is not ready</li>
     *         <li>-14: Operation failed due to charging</li>
     * **/
    @Override
    @RequiresPermission(allOf = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE" })
    public int RF_UpdateRFIDFirmware(String filepath) {
        Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        if (filepath == null)
            return -3;

        if (!isReady())
            return -7;

        if (isBlocked())
            return -4;

        if (isBusy())
            return -4;

        if (!isSDConnected())
            return -5;

        // The update proceeds only when the charge state is exactly 1. Any other value, including
        // an error code, returns -14.
        if(SD_GetChargeState() != 1)
            return -14;

        // Device type 1 uses the file-based V1 update and type 2 the V2 update. The return code of
        // the protocol call is passed straight to the caller.
        switch (protocol.getDeviceType()) {
            case 1:
                return protocol.updateFirmwareFileV1(filepath);

            case 2:
                return protocol.updateFirmwareFileV2(filepath);

            default:
                return -1;
        }
    }

    /**
     * Update Firmware
     * @param uri RFID Firmware File uri
     * @return <li>0 : Success</li>
     *         <li>-1 : Unknown</li>
     *         <li>-3: Invalid parameter</li>
     *         <li>-4 : Operation failed</li>
     *         <li>-5 : Operation failed due to disconnection</li>
     *         <li>-7 : Device is not ready</li>
     *         <li>-14: Operation failed due to charging</li>
     * **/
    @Override
    @RequiresPermission(allOf = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE" })
    public int RF_UpdateRFIDFirmware(Uri uri) {
        Logger.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        // Both a null Uri and a null string form are rejected as invalid parameters before any
        // device state is checked.
        if (uri == null || uri.toString() == null)
            return -3;

        if (!isReady())
            return -7;

        if (isBlocked())
            return -4;

        if (isBusy())
            return -4;

        if (!isSDConnected())
            return -5;

        if(SD_GetChargeState() != 1)
            return -14;

        switch (protocol.getDeviceType()) {
            case 1:
                return protocol.updateFirmwareUriV1(uri);

            case 2:
                return protocol.updateFirmwareUriV2(uri);

            default:
                return -1;
        }
    }
    
    /**
     * RF_SetInventorySessionTarget
     * @param RFInvSessionTarget SDConsts.RFInvSessionTarget
     * @return <li>0 : Success</li>
	 *         <li>-1 : Unknown</li>
	 *         <li>-3: Invalid parameter</li>
	 *         <li>-4 : Operation failed</li>
	 *         <li>-5 : Operation failed due to disconnection</li>
	 *         <li>-7 : Device is not ready</li>
     */
    @Override
    public int RF_SetInventorySessionTarget(int RFInvSessionTarget) {
	    Logger.log(3, true, TAG, "RF_SetInventorySessionTarget");
	    // Only 0 and 1 are accepted. The log message prints the constant names, not the numeric
	    // bounds.
	    if(RFInvSessionTarget > 1 || RFInvSessionTarget < 0) {
	        Logger.log(0, true, TAG, "RFInvSessionTarget range = " + "SDConsts.RFInvSessionTarget.TARGET_A" + " ~ " + "SDConsts.RFInvSessionTarget.TARGET_B");
	        return -3;
	    }
	    
	    if (!isReady())
	        return -7;
	
	    if (isBlocked())
	        return -4;
	
	    if (isBusy())
	        return -4;
	    
	    if (!isSDConnected())
	        return -5;
	    
	
	    switch(protocol.getDeviceType()) {
	        case 1:
	            // Parameter id 25 carries the session target. V2 takes three extra arguments,
	            // which are passed as null here.
	            return protocol.setParameterV1(25, Integer.toString(RFInvSessionTarget));
	
	        case 2:
	            return protocol.setParameterV2(25, Integer.toString(RFInvSessionTarget),
	                    null, null, null);
	
	        default:
	            return -1;
	    }
    }
    
    
    /**
     * RF_GetSelectionFlag
     * @return <li>Selection flag</li>
	 *         <li>-1 : Unknown</li>
	 *         <li>-4 : Operation failed</li>
	 *         <li>-5 : Operation failed due to disconnection</li>
	 *         <li>-7 : Device is not ready</li>
     */
    @Override
    public int RF_GetSelectionFlag() {
	    Logger.log(3, true, TAG, "RF_GetSelectionFlag");
	
	    if (!isReady())
	        return -7;
	
	    if (isBlocked())
	        return -4;
	
	    if (isBusy())
	        return -4;
	    
	    if (!isSDConnected())
	        return -5;
	
	    switch(protocol.getDeviceType()) {
	        case 1:
	            String value = protocol.getParameterV1(39);
	            		
				// V1 returns the parameter as a string, and an empty reply maps to -1 before
				// conversion. V2 returns the int directly. Valid flags are 1..3, so a negative
				// result always means an error.
				if("".equals(value))
					return -1;
				
				return SledUtil.toInt(value);
	        case 2:
	            return protocol.getParameterV2(39);
	
	        default:
	            return -1;
	    }
    }
    
    
    /**
     * RF_SetSelectionFlag
     * @param RFSelectionFlag SDConsts.RFSelectionFlag
	 * @return <li>0 : Success</li>
	 *         <li>-1 : Unknown</li>
	 *         <li>-3: Invalid parameter</li>
	 *         <li>-4 : Operation failed</li>
	 *         <li>-5 : Operation failed due to disconnection</li>
	 *         <li>-7 : Device is not ready</li>
     */
    @Override
    public int RF_SetSelectionFlag(int RFSelectionFlag) {
	    Logger.log(3, true, TAG, "RF_SetSelectionFlag");
	    // Only 1..3 are accepted, and 0 is rejected with -3. The getter and setter share parameter
	    // id 39.
	    if(RFSelectionFlag > 3 || RFSelectionFlag < 1) {
	        Logger.log(0, true, TAG, "RFSelectionFlag range = " + "SDConsts.RFSelectionFlag.ALL" + " ~ " + "SDConsts.RFSelectionFlag.ASSERTED");
	        return -3;
	    }
	    
	    if (!isReady())
	        return -7;
	
	    if (isBlocked())
	        return -4;
	
	    if (isBusy())
	        return -4;
	    
	    if (!isSDConnected())
	        return -5;
	
	    switch(protocol.getDeviceType()) {
	        case 1:
	            return protocol.setParameterV1(39, Integer.toString(RFSelectionFlag));
	
	        case 2:
	            return protocol.setParameterV2(39, Integer.toString(RFSelectionFlag),
	                    null, null, null);
	
	        default:
	            return -1;
	    }

    }

	/**
	 * RF_PerformInventoryWithPhaseFreq <br>
	 * @param turboMode - Set this flag for high speed
	 * @param enableSelection - Set this flag for filtering
	 * @param ignorePC - Set this flag to ignore PC
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventoryWithPhaseFreq(boolean turboMode,
			boolean enableSelection, boolean ignorePC) {
		Logger.log(3, true, TAG, "RF_PerformInventoryWithPhaseFreq");
		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		if (!isRFIDMode())
			return -6;
		
		// decodeEpc is a field on the protocol, so it keeps its value between calls. Every
		// inventory entry sets it before starting, which stops a decode setting from an earlier
		// RF_PerformInventory call from carrying into this one.
		protocol.decodeEpc = false;

		switch (protocol.getDeviceType()) {
		case 1:

			// In phase mode 1 the cached module option is compared. Otherwise the option is
			// queried with processSDCmd. Either way a value of 7 or less rejects the inventory
			// with -12 before any state is touched.
			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}

			// A fresh or reset Connection marks the start of an inventory. RF_StopInventory reads
			// connection.needsRestore() on the V1 path to decide whether reader parameters must be
			// restored.
			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			// The second argument differs by operation. Inventories pass 18, kill 10, lock 12,
			// read 13 and custom inventory 47, so keep each value matched to its operation.
			if (!protocol.configureInventorySelectionV1(enableSelection, 18))
				return -1;

			protocol.prepareInventoryV1(false);
			
			// The four trailing flags tell the inventory entries apart. Phase-freq passes (false,
			// false, true, true), WithLocating passes (false, true, false, false) and plain
			// inventory passes all false.
			return protocol.startInventoryV1(turboMode, ignorePC, false, false, true, true);

		case 2:

			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7) {
					return -12;
				}
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}

			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.configureSelectionV2(enableSelection, 18))
				return -1;
			
			if(!protocol.prepareInventoryV2(false))
				return -1;

			return protocol.startInventoryV2(turboMode, ignorePC, false,
			        false, true, true);

		default:
			break;
		}
		// Reached only through the default branch, so an unknown device type reports -1.
		return -1;
	}
    
    
    /**
     * RF_PerformInventoryWithRssiLimitation<br>
     * @param turboMode - Set this flag for high speed
     * @param enableSelection - Set this flag for filtering
     * @param ignorePC - Set this flag to ignore PC
     * @param rssiLimitation - RSSI filter
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
     */
    @Override
    public int RF_PerformInventoryWithRssiLimitation(boolean turboMode, boolean enableSelection, boolean ignorePC, int rssiLimitation) {
        Logger.log(3, true, TAG, "RF_PerformInventoryWithRssiLimitation");
        if (!isReady())
            return -7;

        if (isBlocked())
            return -4;

        if (isBusy())
            return -4;

        if (!isSDConnected())
            return -5;

        if (!isRFIDMode())
            return -6;

        protocol.decodeEpc=false;

        switch (protocol.getDeviceType()) {
            case 1:

                // Unlike the other inventory entries, there is no phase-mode shortcut here: the
                // module option is always queried. No prepareInventory call is made before
                // starting.
                if(processSDCmd((byte)1) <= 7) {
                    return -12;
                }
                if(connection == null)
                    connection = new Connection();
                else
                    connection.reset();

                if (!protocol.configureInventorySelectionV1(enableSelection, 18))
                    return -1;

                return protocol.startInventoryWithRssiV1(turboMode, ignorePC, rssiLimitation);

            case 2:

                if(processSDCmdE710((byte)1) <= 7) {
                    return -12;
                }

                if(connection == null)
                    connection = new Connection();
                else
                    connection.reset();

                if (!protocol.configureSelectionV2(enableSelection, 18))
                    return -1;

                return protocol.startInventoryWithRssiV2(turboMode, ignorePC, rssiLimitation);

            default:
                break;
        }
        return -1;
    }

    /**
     * RF_PerformInventory<br>
     * @param turboMode - Set this flag for high speed
     * @param enableSelection - Set this flag for filtering
     * @param ignorePC - Set this flag to ignore PC
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventory(boolean turboMode, boolean enableSelection,
			boolean ignorePC) {
		Logger.log(3, true, TAG, "RF_PerformInventory");
		// Delegates with EPC decoding off, so this overload behaves like the four-argument form
		// with isEPCDecode false.
		return RF_PerformInventory(turboMode, enableSelection, ignorePC, false);
	}
    
    /**
     * RF_PerformInventory<br>
     * @param turboMode - Set this flag for high speed
     * @param enableSelection - Set this flag for filtering
     * @param ignorePC - Set this flag to ignore PC
     * @param isEPCDecode - Set this flag to decode EPC
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventory(boolean turboMode, boolean enableSelection,
			boolean ignorePC, boolean isEPCDecode) {
		Logger.log(3, true, TAG, "RF_PerformInventory 1");
		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		if (!isRFIDMode())
			return -6;

		protocol.decodeEpc = isEPCDecode;

		switch (protocol.getDeviceType()) {
		case 1:

			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}

			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.configureInventorySelectionV1(enableSelection, 18))
				return -1;

			protocol.prepareInventoryV1(false);
			
			return protocol.startInventoryV1(turboMode, ignorePC, false, false, false, false);

		case 2:

			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7)
					return -12;
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}

			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.configureSelectionV2(enableSelection, 18))
				return -1;
			
			if(!protocol.prepareInventoryV2(false))
				return -1;

			return protocol.startInventoryV2(turboMode, ignorePC, false,
					false, false, false);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_PerformInventoryWithLocating <br>
	 * @param turboMode - Set this flag for high speed
	 * @param enableSelection - Set this flag for filtering
	 * @param ignorePC - Set this flag to ignore PC
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventoryWithLocating(boolean turboMode,
			boolean enableSelection, boolean ignorePC) {
		Logger.log(3, true, TAG, "RF_PerformInventoryWithLocating");
		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		if (!isRFIDMode())
			return -6;
        protocol.decodeEpc=false;
		switch (protocol.getDeviceType()) {
		case 1:

			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}
			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.configureInventorySelectionV1(enableSelection, 18))
				return -1;

			protocol.prepareInventoryV1(false);
			
			return protocol.startInventoryV1(turboMode, ignorePC, false, true, false, false);

		case 2:

			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7)
					return -12;
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}
			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.configureSelectionV2(enableSelection, 18))
				return -1;
			
			if(!protocol.prepareInventoryV2(false))
				return -1;

			return protocol.startInventoryV2(turboMode, ignorePC, false,
			        true, false, false);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_PerformInventoryForLocating <br>
	 * @param epc - Target EPC tag
	 * (Hex decimal number string, even length, at most 64 characters)
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-6  : Operation failed due to trigger mode</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
	 **/
	@Override
	public int RF_PerformInventoryForLocating(String epc) {
		Logger.log(3, true, TAG, "RF_PerformInventoryForLocating");
		// The EPC must be non-empty, of even length and at most 64 hex characters. Its bit length
		// is characters times 4, so 24 characters give a 96-bit criterion and 64 characters give
		// 256 bits.
		if (epc == null || epc.length() == 0 || (epc.length() % 2) != 0 || epc.length() > 64)
			return -3;

		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		if (!isRFIDMode())
			return -6;
        protocol.decodeEpc=false;
		switch (protocol.getDeviceType()) {
		case 1:

			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}
			
			// Only the V1 path syncs RF parameters before installing the selection. This pairs
			// with the syncRfParams(false) restore done in RF_StopInventory.
			int iResult = syncRfParams(true);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 1 = "
						+ iResult);
				return -1;
			}

			SelectionCriterias ssc = new SelectionCriterias();
			iResult = ssc.makeCriteria(1, epc,
					4, (epc.length() * 4), 0);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 2 = "
						+ iResult);
				return -1;
			}

			// The EPC criterion is installed through RF_SetSelection. Selection is then enabled
			// unconditionally with configure...(true, 18), whatever selection the caller had
			// configured.
			iResult = RF_SetSelection(ssc);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 3 = "
						+ iResult);
				return -1;
			}
			
			if (!protocol.configureInventorySelectionV1(true, 18))
				return -1;

			protocol.prepareInventoryV1(false);
			
			// Turbo is forced off and ignorePC is forced on. The third flag is set only by this
			// locating entry.
			return protocol.startInventoryV1(false, true, true, false, false, false);

		case 2:

			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7)
					return -12;
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}
			
			SelectionCriterias sscV2 = new SelectionCriterias();
			iResult = sscV2.makeCriteria(1, epc,
					4, (epc.length() * 4), 0);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 2 = "
						+ iResult);
				return -1;
			}

			iResult = RF_SetSelection(sscV2);
			if (iResult != 0) {
				Logger.log(0, true, TAG, "Error reason 3 = "
						+ iResult);
				return -1;
			}
			

			if (!protocol.configureSelectionV2(true, 18))
				return -1;
			
			if(!protocol.prepareInventoryV2(false))
				return -1;

			return protocol.startInventoryV2(false, true, true,
			        false, false, false);

		default:
			break;
		}
		return -1;
	}
    
    /**
     * RF_StopInventory <br>
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
     **/
    @Override
    public int RF_StopInventory() {
        Logger.log(3, true, TAG, "RF_StopInventory");
    	// Stop checks only isAvailable and isSerialReady, so it never returns -4, -5 or -7. Every
    	// failure here, including an unknown device type, is -1.
    	if (!isAvailable() || !isSerialReady()) {
            return -1;
        }
        
        switch (protocol.getDeviceType()) {
        case 1:
            int ret = protocol.stopInventoryV1();

            // Restoring happens only after a successful V1 stop, and only when a Connection exists
            // and reports needsRestore. The V2 path never restores here.
            if(ret == 0) {
                if(connection != null) {
                    if(connection.needsRestore()) {
                        // Restore reader parameters
                        syncRfParams(false);
                    }
                }
            }

            return ret;

        case 2:
            return protocol.stopInventoryV2();

        }
        // Reached only when the device type is neither 1 nor 2.
        return -1;
    }




	/**
	 * RF_BlockWrite <br>
	 * @param RFMemType - Memory bank
	 * @param offset - Word Pointer
	 * @param data - Hexadecimal string value to write
	 * @param accessPassword - RFID Access Password
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_BlockWrite(int RFMemType, int offset, String data,
			String accessPassword) {
		// Only the memory type and access password are checked. offset and data are forwarded as
		// given.
		Logger.log(3, true, TAG, "RF_BlockWrite");
		// Check input values
		if (checkMemType(RFMemType) == -3) {
			return -3;
		}
		if(checkAccessPassword(accessPassword) == -3)
			return -3;


		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getDeviceType()) {
		case 1:
			return protocol.blockWriteV1(RFMemType, offset,
					data, accessPassword);

		case 2:
			return protocol.blockWriteV2(RFMemType,
					offset, data, accessPassword);

		default:
			break;
		}
		return -1;
	}


	/**
	 * RF_BlockPermalock <br>
	 * @param blockPtr - Block Pointer
	 * @param blockRange - Block Range
	 * @param action - Permalock action
	 * @param accessPassword - RFID Access Password
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_BlockPermalock(int blockPtr, int blockRange, int action,
			String accessPassword) {
		// Only the access password is validated here. All other arguments reach the protocol as
		// given.
		Logger.log(3, true, TAG, "RF_BlockPermalock");

		// Check input values
		if(checkAccessPassword(accessPassword) == -3)
			return -3;

		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getDeviceType()) {
		case 1:
			
			// The first argument is fixed at 3, so callers cannot choose it. blockPtr, blockRange
			// and action are passed to the protocol unchecked.
			return protocol.blockPermalockV1(3, blockPtr,
					blockRange, action, accessPassword);

		case 2:

				return protocol.blockPermalockV2(3, blockPtr,
						blockRange, action, accessPassword);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_BlockErase <br>
	 * @param RFMemType - Memory bank
	 * @param offset - Word Pointer
	 * @param count - Word count
	 * @param accessPassword - RFID Access Password
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_BlockErase(int RFMemType, int offset, int count,
			String accessPassword) {
		Logger.log(3, true, TAG, "RF_BlockErase");

		// Check input values
		if (checkMemType(RFMemType) == -3) {
			return -3;
		}
        if(checkAccessPassword(accessPassword) == -3)
            return -3;


		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getDeviceType()) {
		case 1:
			return protocol.blockEraseV1(RFMemType, offset,
					count, accessPassword);

		case 2:
				return protocol.blockEraseV2(RFMemType, offset,
						count, accessPassword);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_KILL <br>
	 * @param killPassword - RFID Kill Password to kill
	 * @param accessPassword - RFID Access Password
	 * @param enableSelection - Set this flag for filtering
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_KILL(String killPassword, String accessPassword,
			boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_KILL");

		// Both passwords are validated before any device state check, so a bad password reports -3
		// even when disconnected.
		if(checkKillPassword(killPassword) == -3)
			return -3;
		if(checkAccessPassword(accessPassword) == -3)
			return -3;

		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getDeviceType()) {
		case 1:

			// The kill is refused with -1 when the selection configuration fails, and nothing is
			// sent to the tag.
			if (!protocol.configureAccessSelectionV1(enableSelection,
					10))
				{
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			return protocol.killV1(killPassword,
					accessPassword);

		case 2:
			
			if (!protocol.configureSelectionV2(enableSelection,
					10))
				{
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			return protocol.killV2(killPassword,
					accessPassword);

		default:
			break;
		}
		return -1;
	}

	/**
	 * RF_LOCK <br>
	 * @param lockMask - 4 character mask string
	 *            <li>"0300"</li>
	 *            <li>"00C0"</li>
	 *            <li>"0030"</li>
	 *            <li>"000C"</li>
	 *            <li>"0003"</li>
	 * @param action - 4 character action string
	 * @param accessPassword - RFID Access Password
	 * @param enableSelection - Set this flag for filtering
	 * @return <li>0   : Success</li>
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_LOCK(String lockMask, String action, String accessPassword,
			boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_LOCK");
		// Both strings must be exactly 4 characters long. The V2 branch further limits them to the
		// listed mask and action pairs and returns -3 for any other pair. The V1 branch checks
		// nothing beyond the length.
		if (lockMask == null || lockMask.length() != 4) {
			Logger.log(0, true, TAG, "Mask error. Correct length = " + "SDConsts.LOCK_MASK_LENGTH");
			return -3;
		}
		if (action == null || action.length() != 4) {
			Logger.log(0, true, TAG, "Action error. Correct length = " + "SDConsts.LOCK_ACTION_LENGTH");
			return -3;
		}

		if(checkAccessPassword(accessPassword) == -3)
			return -3;

		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getDeviceType()) {
		case 1:

			// The lock is refused with -1 when the selection configuration fails, before the mask
			// and action are translated.
			if (!protocol.configureAccessSelectionV1(enableSelection,
					12))
				return -1;

			return protocol.lockV1(lockMask, action,
					accessPassword);

		case 2:

			if (!protocol.configureSelectionV2(enableSelection,
					12))
				return -1;

			// Only the V2 path maps the strings to indices; V1 passes them through unchanged.
			// Within each mask, "0000" maps to 0 and the action equal to the mask maps to 3. The
			// higher bit of the mask maps to 1 and the lower bit to 2. For example, mask "00C0"
			// with action "0080" gives maskEnum 1 and actionEnum 1, and "0003" with "0001" gives 4
			// and 2.
			int maskEnum, actionEnum;
			if (lockMask.equals("0300")) {
				maskEnum = 0;

				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0200"))	actionEnum = 1;
				else if (action.equals("0100"))	actionEnum = 2;
				else if (action.equals("0300"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else if (lockMask.equals("00C0")) {
				maskEnum = 1;
				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0080"))	actionEnum = 1;
				else if (action.equals("0040"))	actionEnum = 2;
				else if (action.equals("00C0"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else if (lockMask.equals("0030")) {
				maskEnum = 2;
				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0020"))	actionEnum = 1;
				else if (action.equals("0010"))	actionEnum = 2;
				else if (action.equals("0030"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else if (lockMask.equals("000C")) {
				maskEnum = 3;
				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0008"))	actionEnum = 1;
				else if (action.equals("0004"))	actionEnum = 2;
				else if (action.equals("000C"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else if (lockMask.equals("0003")) {
				maskEnum = 4;
				if (action.equals("0000"))	actionEnum = 0;
				else if (action.equals("0002"))	actionEnum = 1;
				else if (action.equals("0001"))	actionEnum = 2;
				else if (action.equals("0003"))	actionEnum = 3;
				else {
					Logger.log(0, true, TAG, "Action Error");
					return -3;
				}
			} else {
				Logger.log(0, true, TAG, "Lock mask Error");
				return -3;
			}

			Logger.log(0, true, TAG, "maskEnum = " + maskEnum
					+ " ,actionEnum = " + actionEnum + " ,accessPassword = "
					+ accessPassword);
			return protocol.lockV2((byte)maskEnum, (byte)actionEnum,
					accessPassword);

		default:
			break;
		}
		return -1;
	}




    /**
     * RF_PerformInventoryCustom<br>
     * @param RFMemType - Memory bank
     * @param startlocation - Set RF Start location
     * @param length - Set RF Inventory Length
     * @param accessPassword - RFID Access Password
     * @param enableSelection - Set this flag for filtering
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 * 		   <li>-12 : Operation failed due to module option setting error</li> 
     **/
	@Override
	public int RF_PerformInventoryCustom(int RFMemType, int startlocation,
			int length, String accessPassword, boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_PerformInventoryCustom");


		if (checkMemType(RFMemType) == -3) {
			return -3;
		}

        if(checkAccessPassword(accessPassword) == -3)
            return -3;

		if (!isReady())
			return -7;


		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		protocol.decodeEpc = false;

		switch (protocol.getDeviceType()) {
		case 1:
			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7)
					return -12;
			}
			else if(processSDCmd((byte)1) <= 7) {
				return -12;
			}

			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			// Custom inventory uses selection code 47 and logs a hint when the selection
			// configuration fails.
			if (!protocol.configureCustomSelectionV1(enableSelection,
					47)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}

			protocol.prepareInventoryV1(false);
			
			return protocol.startCustomInventoryV1(RFMemType, startlocation, length, accessPassword);

		case 2:
			if(protocol.getPhaseMode() == 1) {
				if(protocol.getModuleOption() <= 7)
					return -12;
			}
			else if(processSDCmdE710((byte)1) <= 7) {
				return -12;
			}
			if(connection == null)
				connection = new Connection();
			else
				connection.reset();
			
			if (!protocol.configureSelectionV2(enableSelection,
					47)) {
				Logger.log(0, true, TAG, "Please, Set selection");
				return -1;
			}
			
			// V2 needs a custom prepare that takes the same bank, range and password as the start
			// call. V1 uses the generic prepareInventoryV1 instead.
			if(!protocol.prepareCustomInventoryV2(RFMemType, startlocation, length, accessPassword))
				return -1;

			return protocol.startCustomInventoryV2(RFMemType, startlocation, length, accessPassword);

		}
 		// Reached only when the device type is neither 1 nor 2.
 		return -1;
    }

	/**
	 * RF_READ <br>
	 * @param RFMemType - Memory bank
	 * @param startlocation - Set RF Start location
	 * @param length - Set RF Read Length
	 * @param accessPassword - RF Access Password
	 * @param enableSelection - Set this flag for filtering
	 * @return <li>0   : Success</li> 
	 * 		   <li>-1  : Unknown</li> 
	 * 		   <li>-3  : Invalid parameter</li> 
	 * 		   <li>-4  : Operation failed</li>
	 * 		   <li>-5  : Operation failed due to disconnection</li> 
	 * 		   <li>-7  : Device is not ready</li> 
	 **/
	@Override
	public int RF_READ(int RFMemType, int startlocation, int length,
			String accessPassword, boolean enableSelection) {
		Logger.log(3, true, TAG, "RF_READ");
		if (checkMemType(RFMemType) == -3) {
			return -3;
		}
        if(checkAccessPassword(accessPassword) == -3)
            return -3;


		if (!isReady())
			return -7;

		if (isBlocked())
			return -4;

		if (isBusy())
			return -4;

		if (!isSDConnected())
			return -5;

		switch (protocol.getDeviceType()) {
		case 1:

			// The read is refused with -1 when the selection configuration fails.
			if (!protocol.configureAccessSelectionV1(enableSelection,
					13))
				return -1;

			return protocol.readV1(RFMemType, startlocation,
					length, accessPassword);

		case 2:

			if (!protocol.configureSelectionV2(enableSelection,
					13))
				return -1;

			return protocol.readV2(RFMemType, startlocation,
					length, accessPassword);

		default:
			break;
		}
		return -1;
	}
}
