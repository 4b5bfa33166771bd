package co.kr.veldazo.sled;

import android.Manifest;
import android.os.Handler;
import android.support.annotation.RequiresPermission;

/**
 * Bluetooth-connected reader. Every RF_ command runs the same guard chain and returns the code of
 * the first failed check. Argument errors (-3) come first, then Bluetooth off (-15), not connected
 * (-5), checkCondition (-7), blocked or busy (-4), hot-swap (-37) and, for inventories, not in
 * RFID mode (-6). Only after that does it dispatch on protocol.getProtocolType(). Types 1 and 2
 * are handled, and any other type returns -1.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
	private static final String logTag = BTReader.class.getSimpleName();
	private static final String[] MODE_NAMES = { 
		"Level",      // 0
		"Pulse",      // 1
		"Edge",       // 2
		"Autostand",  // 3
    };
	private static BTReader instance = null;
	private	int status;
	private Handler handler;
	private BTProtocol protocol;
	private ReaderHelper helper;
	/**
	 * Created by the first inventory start and only reset on later ones, so its state carries
	 * across runs. RF_StopInventory reads needsRestore() from it to decide whether to call
	 * applySettings(false).
	 */
	private ConnectionHelper2 inventoryTask;

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_GetSelectionFlag(){
        Logger.log(3, true, logTag, "RF_GetSelectionFlag");
        if(!BT_IsEnabled()){
            return -15;
        }
        if(!isBtConnected()){
            return -5;
        }
        if(!checkCondition()){
            return -7;
        }
        if(isCommandBlocked()){
            return -4;
        }
        if(isCommandProcessing()){
            return -4;
        }
        if(checkHotswapState()){
            return -37;
        }

        switch (protocol.getProtocolType()) {
            case 1:
                // Protocol type 1 returns the setting as a string. An empty string maps to -1;
                // otherwise it is parsed as an int. Key 39 must match the one RF_SetSelectionFlag
                // writes.
                String temp = protocol.getSetting(39);
                if("".equals(temp)){
                    return -1;
                }else{
                    return ByteUtils.toInt(temp);
                }
            case 2:
                return protocol.indyGetRegSetting(39);
            default:
                return -1;
        }
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_SetSelectionFlag(int RFSelectionFlag) {
        Logger.log(3, true, BTReader.logTag, "RF_SetSelectionFlag");
        // The range check runs before the connection checks, so 0 or 4 returns -3 even with
        // Bluetooth off.
        if(!(RFSelectionFlag>=1 && RFSelectionFlag<=3)){
            Logger.log(0, true, BTReader.logTag, "RFSelectionType range = SDConsts.RFSelectionFlag.ALL ~ SDConsts.RFSelectionFlag.ASSERTED");
            return -3;
        }
        if(!BT_IsEnabled()){
            return -15;
        }
        if(!isBtConnected()){
            return -5;
        }
        if(!checkCondition()){
            return -7;
        }
        if(isCommandBlocked()){
            return -4;
        }
        if(isCommandProcessing()){
            return -4;
        }
        if(checkHotswapState()){
            return -37;
        }

        switch (this.protocol.getProtocolType()) {
            case 1:
                // The flag is sent as its decimal string, for example 2 becomes "2".
                return this.protocol.setSetting2(39, Integer.toString(RFSelectionFlag));
            case 2:
                return this.protocol.indySetRegSetting(39, Integer.toString(RFSelectionFlag), null, null, null);
            default:
                return -1;
        }
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC) {
        Logger.log(3, true, logTag, "RF_PerformInventory");
        // Same as the four-argument form with EPC decoding off.
        return RF_PerformInventory(turboMode, enableSelection, ignorePC, false);
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC, boolean isEPCDecode) {
        Logger.log(3, true, logTag, "RF_PerformInventoryWithEPCDecoder");
        if(!BT_IsEnabled()){
            return -15;
        }

        if(!isBtConnected()){
            return -5;
        }

        if(!checkCondition()){
            return -7;
        }

        if(isCommandBlocked()){
            return -4;
        }

        if(isCommandProcessing()){
            return -4;
        }

        if(checkHotswapState()){
            return -37;
        }

        if(!isRfidMode()){
            return -6;
        }

        // Set before any step that can fail, so the flag stays on the protocol even when this call
        // returns an error. The other inventory entry points set it back to false.
        protocol.epcDecode = isEPCDecode;
        switch (protocol.getProtocolType()) {
            case 1:
                // Only results above 7 let the inventory start. A result of 7 or less returns -12.
                // Protocol type 2 uses processSdCommand for the same check.
                if (processSdCmd((byte)1) <= 7) {
                    return -12;
                }else{
                    // Created once and reset on each later start rather than replaced, so the
                    // instance RF_StopInventory consults is always the current one.
                    if(inventoryTask==null){
                        inventoryTask = new ConnectionHelper2();
                    }else{
                        inventoryTask.reset();
                    }
                    // A failure to apply the selection setting aborts before the inventory starts,
                    // with -1. All inventory entry points pass the same value 18.
                    if(!protocol.enableSelectionForInventory(enableSelection, 18)){
                        return -1;
                    }
                    protocol.applyPostMatch(false);
                    return protocol.startInventory(turboMode, ignorePC, false, false, false, false);
                }
            case 2:
                if (processSdCommand((byte)1) <= 7) {
                    return -12;
                }else{
                    if(inventoryTask==null){
                        inventoryTask = new ConnectionHelper2();
                    }else{
                        inventoryTask.reset();
                    }
                    if(!protocol.enableSelection(enableSelection, 18)){
                        return -1;
                    }
                    // Protocol type 2 turns fast mode off before every standard inventory start.
                    // If that fails, -1 is returned and no inventory is started.
                    if(!protocol.enableFast(false)){
                        return -1;
                    }
                    return protocol.indyInventory(turboMode, ignorePC, false, false, false, false);
                }
        }
        // Reached only for a protocol type other than 1 or 2.
        return -1;
    }

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public int RF_PerformInventoryWithRssiLimitation(boolean turboMode, boolean enableSelection, boolean ignorePC, int rssiLimitation) {
		Logger.log(3, true, logTag, "RF_PerformInventoryWithRssiLimitation");
		if(!BT_IsEnabled()){
			return -15;
		}

		if(!isBtConnected()){
			return -5;
		}

		if(!checkCondition()){
			return -7;
		}

		if(isCommandBlocked()){
			return -4;
		}

		if(isCommandProcessing()){
			return -4;
		}

		if(checkHotswapState()){
			return -37;
		}

		if(!isRfidMode()){
			return -6;
		}

		// EPC decoding is switched off so a setting left by an earlier RF_PerformInventory does
		// not carry over.
		protocol.epcDecode = false;
		switch (protocol.getProtocolType()) {
			case 1:
				if (processSdCmd((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new ConnectionHelper2();
					}else{
						inventoryTask.reset();
					}
					if(!protocol.enableSelectionForInventory(enableSelection, 18)){
						return -1;
					}
					// Protocol type 1 passes rssiLimitation straight to the reader, and
					// applyPostMatch is not called on this path.
					int err = protocol.startRssiInventory(turboMode, ignorePC, rssiLimitation);
					return err;
				}
			case 2:
				if (processSdCommand((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new ConnectionHelper2();
					}else{
						inventoryTask.reset();
					}
					if(!protocol.enableSelection(enableSelection, 18)){
						return -1;
					}
					int err = protocol.inventory(turboMode, ignorePC, rssiLimitation);
					return err;
				}
		}
		return -1;
	}

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventoryWithPhaseFreq(boolean turboMode, boolean enableSelection, boolean ignorePC){
        Logger.log(3, true, BTReader.logTag, "RF_PerformInventoryWithPhaseFreq");
        if(!BT_IsEnabled()){
            return -15;
        }

        if(!isBtConnected()){
            return -5;
        }

        if(!checkCondition()){
            return -7;
        }

        if(isCommandBlocked()){
            return -4;
        }

        if(isCommandProcessing()){
            return -4;
        }

        if(checkHotswapState()){
            return -37;
        }

        if(!isRfidMode()){
            return -6;
        }

        protocol.epcDecode = false;
        switch (protocol.getProtocolType()) {
            case 1:
                if (processSdCmd((byte)1) <= 7) {
                    return -12;
                }else{
                    if(inventoryTask==null){
                        inventoryTask = new ConnectionHelper2();
                    }else{
                        inventoryTask.reset();
                    }
                    if(!protocol.enableSelectionForInventory(enableSelection, 18)){
                        return -1;
                    }
                    protocol.applyPostMatch(false);
                    boolean isPostRssi = false;
                    boolean isPreRssi = false;
                    // Phase and frequency are requested as post-data. RSSI is not.
                    boolean isPostPhase = true;
                    boolean isPostFrequency = true;
                    int err = protocol.startInventory(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
                    return err;
                }
            case 2:
                if (processSdCommand((byte)1) <= 7) {
                    return -12;
                }else{
                    if(inventoryTask==null){
                        inventoryTask = new ConnectionHelper2();
                    }else{
                        inventoryTask.reset();
                    }
                    if(!protocol.enableSelection(enableSelection, 18)){
						return -1;
					}
                    if(!protocol.enableFast(false)){
						return -1;
					}
                    boolean isPostRssi = false;
                    boolean isPreRssi = false;
                    boolean isPostPhase = true;
                    boolean isPostFrequency = true;
                    int err = protocol.indyInventory(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
                    return err;
                }
        }
        return -1;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventoryWithLocating(boolean turboMode, boolean enableSelection, boolean ignorePC){
        Logger.log(3, true, BTReader.logTag, "RF_PerformInventoryWithLocating");
		if(!BT_IsEnabled()){
			return -15;
		}

		if(!isBtConnected()){
			return -5;
		}

		if(!checkCondition()){
			return -7;
		}

		if(isCommandBlocked()){
			return -4;
		}

		if(isCommandProcessing()){
			return -4;
		}

		if(checkHotswapState()){
			return -37;
		}

		if(!isRfidMode()){
			return -6;
		}

		protocol.epcDecode = false;
		switch (protocol.getProtocolType()) {
			case 1:
				if (processSdCmd((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new ConnectionHelper2();
					}else{
						inventoryTask.reset();
					}
					if(!protocol.enableSelectionForInventory(enableSelection, 18)){
						return -1;
					}
					protocol.applyPostMatch(false);
                    // Only post-RSSI is requested, for signal-strength based locating.
                    boolean isPostRssi = true;
                    boolean isPreRssi = false;
                    boolean isPostPhase = false;
                    boolean isPostFrequency = false;
					return protocol.startInventory(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
				}
			case 2:
				if (processSdCommand((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new ConnectionHelper2();
					}else{
						inventoryTask.reset();
					}
					if(!protocol.enableSelection(enableSelection, 18)){
						return -1;
					}
                    if(!protocol.enableFast(false)){
						return -1;
					}
                    boolean isPostRssi = true;
                    boolean isPreRssi = false;
                    boolean isPostPhase = false;
                    boolean isPostFrequency = false;
					return protocol.indyInventory(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
				}
		}
		return -1;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventoryForLocating(String epc) {
        Logger.log(3, true, BTReader.logTag, "RF_PerformInventoryForLocating");
        // The EPC must be non-empty, of even length and at most 64 characters. A null or bad value
        // returns -3 before any connection check, so a disconnected reader still reports -3 here.
        if(epc == null || epc.length() == 0 || (epc.length() % 2 != 0) || epc.length() > 64){
            return -3;
        }

        if(!BT_IsEnabled()){
            return -15;
        }

        if(!isBtConnected()){
            return -5;
        }

        if(!checkCondition()){
            return -7;
        }

        if(isCommandBlocked()){
            return -4;
        }

        if(isCommandProcessing()){
            return -4;
        }

        if(checkHotswapState()){
            return -37;
        }

        if(!isRfidMode()){
            return -6;
        }

        protocol.epcDecode = false;
        switch (protocol.getProtocolType()) {
            case 1:
                if (processSdCmd((byte)1) <= 7) {
                    return -12;
                }else{
                    // Protocol type 1 only. Settings are applied before the criteria are built,
                    // and a nonzero result aborts with -1. The "Error reason" logs number the step
                    // that failed, because every failure returns the same -1.
                    int err = this.applySettings(true);
                    if(err != 0) {
                        Logger.log(0, true, BTReader.logTag, "Error reason 1 = " + err);
                        return -1;
                    }else{
                        SelectionCriterias criteria = new SelectionCriterias();
                        // The length argument is four per character: a 24-character EPC gives 96,
                        // and the 64-character maximum gives 256.
                        err = criteria.makeCriteria(1, epc, 4, epc.length() * 4, 0);
                        if(err != 0) {
                            Logger.log(0, true, BTReader.logTag, "Error reason 2 = " + err);
                            return -1;
                        }else{
                            // This replaces the reader's selection criteria with the one built
                            // from epc. Selection is then forced on below, whatever the caller
                            // previously chose.
                            err = this.RF_SetSelection(criteria);
                            if(err != 0) {
                                Logger.log(0, true, BTReader.logTag, "Error reason 3 = " + err);
                                return -1;
                            }else{
                                if(!protocol.enableSelectionForInventory(true, 18)){
                                    return -1;
                                }
                                protocol.applyPostMatch(false);
                                // The locating inventory uses fixed flags: turbo off, PC ignored,
                                // and only pre-RSSI reported.
                                boolean turboMode = false;
                                boolean ignorePC = true;
                                boolean isPreRssi = true;
                                boolean isPostRssi = false;
                                boolean isPostPhase = false;
                                boolean isPostFrequency = false;
                                err = protocol.startInventory(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
                                return err;
                            }
                        }
                    }
                }
            case 2:
                if (processSdCommand((byte)1) <= 7) {
                    return -12;
                }else{
                    int err = 0;
                    SelectionCriterias criteria = new SelectionCriterias();
                    err = criteria.makeCriteria(1, epc, 4, epc.length() * 4, 0);
                    if(err != 0) {
                        Logger.log(0, true, BTReader.logTag, "Error reason 2 = " + err);
                        return -1;
                    }else{
                        err = this.RF_SetSelection(criteria);
                        if(err != 0) {
                            Logger.log(0, true, BTReader.logTag, "Error reason 3 = " + err);
                            return -1;
                        }else{
                            if(!protocol.enableSelection(true, 18)){
                                return -1;
                            }
                            if(!protocol.enableFast(false)){
								return -1;
							}
                            boolean turboMode = false;
                            boolean ignorePC = true;
                            boolean isPreRssi = true;
                            boolean isPostRssi = false;
                            boolean isPostPhase = false;
                            boolean isPostFrequency = false;
                            err = protocol.indyInventory(turboMode, ignorePC, isPreRssi, isPostRssi, isPostPhase, isPostFrequency);
                            return err;
                        }
                    }
                }
        }
        return -1;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_StopInventory() {
        Logger.log(3, true, BTReader.logTag, "RF_StopInventory");
        // Unlike the start commands, stop checks neither blocked/busy state nor hot-swap state.
        // Every failed precondition here returns -1, not a specific code.
        if(!BT_IsEnabled() || !isReaderAvailable() || !isBtObjectAvailable() || !isBtConnected()){
            return -1;
        }

        int err = -1;
        switch (protocol.getProtocolType()) {
            case 1:
                err = protocol.stopInventory();
                // The restore runs only for protocol type 1, only after a successful stop, and
                // only if an inventory start ever created inventoryTask.
                if ((err == 0) && (inventoryTask != null)){
                    if (inventoryTask.needsRestore()){
                        applySettings(false);
                    }
                }
                break;
            case 2:
                err = protocol.indyStopInventory();
                break;
            default:
                err = -1;
        }
        return err;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_BlockWrite(int RFMemType, int offset, String data, String accessPassword){
        Logger.log(3, true, BTReader.logTag, "RF_BlockWrite");
		// Memory type and access password are validated before any Bluetooth state, so bad
		// arguments always yield -3.
		if(checkMemType(RFMemType)==-3){
			return -3;
		}
		
		if(checkAccessPassword(accessPassword)==-3){
			return -3;
		}
		if(!BT_IsEnabled()){
			return -15;
		}

		if(!isBtConnected()){
			return -5;
		}

		if(!checkCondition()){
			return -7;
		}

		if(isCommandBlocked()){
			return -4;
		}

		if(isCommandProcessing()){
			return -4;
		}

		if(checkHotswapState()){
			return -37;
		}

		switch (protocol.getProtocolType()) {
		case 1:
			return protocol.blockWrite(RFMemType, offset, data, accessPassword);
		case 2:
			return protocol.indyBlockWrite(RFMemType, offset, data, accessPassword);
		default:
			return -1;
		}
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_BlockPermalock(int blockPtr, int blockRange, int action, String accessPassword){
        Logger.log(3, true, BTReader.logTag, "RF_BlockPermalock");
		if(checkAccessPassword(accessPassword)==-3){
			return -3;
		}
		if(!BT_IsEnabled()){
			return -15;
		}

		if(!isBtConnected()){
			return -5;
		}

		if(!checkCondition()){
			return -7;
		}

		if(isCommandBlocked()){
			return -4;
		}

		if(isCommandProcessing()){
			return -4;
		}

		if(checkHotswapState()){
			return -37;
		}

		switch (protocol.getProtocolType()) {
		case 1:
			// The memory type is fixed at 3 here, not taken from the caller. Only the block
			// pointer, range and action vary.
			return protocol.blockPermalock(3, blockPtr, blockRange, action, accessPassword);
		case 2:
			return protocol.indyBlockPermaLock(3, blockPtr, blockRange, action, accessPassword);
		default:
			return -1;
		}
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_BlockErase(final int RFMemType, final int offset, final int count, final String accessPassword) {
        Logger.log(3, true, BTReader.logTag, "RF_BlockErase");

        if(this.checkMemType(RFMemType) == -3) {
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        switch(this.protocol.getProtocolType()) {
            case 1: {
                return this.protocol.blockErase(RFMemType, offset, count, accessPassword);
            }
            case 2: {
                return this.protocol.indyBlockErase(RFMemType, offset, count, accessPassword);
            }
            default: {
                return -1;
            }
        }
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_KILL(final String killPassword, final String accessPassword, final boolean enableSelection) {
        Logger.log(3, true, BTReader.logTag, "RF_KILL");

        // Both passwords are validated up front. A rejected kill password returns -3 before the
        // access password is checked.
        if(this.checkKillPassword(killPassword) == -3) {
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        switch(this.protocol.getProtocolType()) {
            case 1: {
                // If applying the selection setting fails, -1 is returned and the kill is never
                // sent.
                if(!this.protocol.enableSelection2(enableSelection, 10)) {
                    Logger.log(0, true, BTReader.logTag, "Please, Set selection");
                    return -1;
                }
                return this.protocol.kill(killPassword, accessPassword);
            }
            case 2: {
                if(!this.protocol.enableSelection(enableSelection, 10)) {
                    Logger.log(0, true, BTReader.logTag, "Please, Set selection");
                    return -1;
                }
                return this.protocol.indyKill(killPassword, accessPassword);
            }
            default: {
                return -1;
            }
        }

    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_LOCK(final String lockMask, final String action, final String accessPassword, final boolean enableSelection) {
        Logger.log(3, true, BTReader.logTag, "RF_LOCK");

        // Mask and action must each be exactly four characters. Anything else returns -3 before
        // the connection checks.
        if(lockMask == null || lockMask.length() != 4) {
            Logger.log(0, true, BTReader.logTag, "Mask error. Correct length = SDConsts.LOCK_MASK_LENGTH");
            return -3;
        }
        if(action == null || action.length() != 4) {
            Logger.log(0, true, BTReader.logTag, "Action error. Correct length = SDConsts.LOCK_ACTION_LENGTH");
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        // Selection is applied before the protocol switch for both protocol types. A false result
        // returns -1 before any protocol-specific handling.
        if(this.protocol.enableSelection(enableSelection, 12)) {
            switch(this.protocol.getProtocolType()) {
                case 1: {
                    if(this.protocol.enableSelection2(enableSelection, 12)) {
                        // Protocol type 1 passes the mask and action strings through unchanged.
                        return this.protocol.lock(lockMask, action, accessPassword);
                    }
                    break;
                }
                case 2: {
                    int maskEnum = 0;
                    int actionEnum = 0;
                    if(this.protocol.enableSelection(enableSelection, 12)) {
                        // Protocol type 2 maps the strings to small enums: maskEnum 0..4 by mask,
                        // and actionEnum 0..3 by action within that mask. For example, mask "00C0"
                        // with action "0080" gives maskEnum 1 and actionEnum 1, and action "0000"
                        // always gives 0. Matching uses equals, so it is case-sensitive: "00c0" is
                        // rejected with -3. Because selection has already been applied by this
                        // point, a -3 here can follow a selection change.
                        if(lockMask.equals("0300")) {
                            maskEnum = 0;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0200")) {
                                actionEnum = 1;
                            }else if(action.equals("0100")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("0300")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return  -3;
	                            }
                            }

                        }else if(lockMask.equals("00C0")) {
                            maskEnum = 1;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0080")) {
                                actionEnum = 1;
                            }else if(action.equals("0040")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("00C0")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return  -3;
	                            }
                            }

                        }else if (lockMask.equals("0030")) {
                            maskEnum = 2;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0020")) {
                                actionEnum = 1;
                            }else if(action.equals("0010")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("0030")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return -3;
	                            }
                            }

                        }else if(lockMask.equals("000C")) {
                            maskEnum = 3;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0020")) {
                                actionEnum = 1;
                            }else if(action.equals("0010")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("0030")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return  -3;
	                            }
                            }

                        }else if(lockMask.equals("0003")) {
                            maskEnum = 4;
                            if(action.equals("0000")) {
                                actionEnum = 0;
                            }else if(action.equals("0020")) {
                                actionEnum = 1;
                            }else if(action.equals("0010")) {
                                actionEnum = 2;
                            }else{
	                            if(action.equals("0030")){
	                                actionEnum = 3;
	                            }else{
	                                Logger.log(0, true, BTReader.logTag, "Action Error");
	                                return  -3;
	                            }
                            }

                        }else{
	                        Logger.log(0, true, BTReader.logTag, "Lock mask Error");
	                        return  -3;
                        }
                        //success mask & action
                        Logger.log(0, true, BTReader.logTag, "maskEnum = " + maskEnum + " ,actionEnum = " + actionEnum);
                        // The enums are narrowed to bytes, and all of their values fit.
                        return this.protocol.indyLock((byte)maskEnum, (byte)actionEnum, accessPassword);
                    }
                    return -1;
                }
            }
        }else {
            return -1;
        }
        return -1;

    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_PerformInventoryCustom(final int RFMemType, int startlocation, int length, String accessPassword, final boolean enableSelection) {
        Logger.log(3, true, BTReader.logTag, "RF_PerformInventoryCustom");
        if(this.checkMemType(RFMemType) == -3) {
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        // EPC decoding is cleared here too, so custom inventories never inherit it.
        protocol.epcDecode = false;
        switch (this.protocol.getProtocolType()){
			case 1:
				if(this.processSdCmd((byte)1) <= 7) {
					return -12;
				}
				if(this.inventoryTask == null) {
					this.inventoryTask = new ConnectionHelper2();
				}else{
					this.inventoryTask.reset();
				}
				// Protocol type 1 uses the custom selection call. If it fails, the "Please, Set
				// selection" log is written and -1 is returned.
				if(this.protocol.enableCustomSelection(enableSelection, 47)){
					this.protocol.applyPostMatch(false);
					return this.protocol.inventoryCustom(RFMemType, startlocation, length, accessPassword);
				}
				Logger.log(0, true, BTReader.logTag, "Please, Set selection");
				return -1;
			case 2:
				if (processSdCommand((byte)1) <= 7) {
					return -12;
				}else{
					if(inventoryTask==null){
						inventoryTask = new ConnectionHelper2();
					}else{
						inventoryTask.reset();
					}
					 if(protocol.enableSelection(enableSelection,47)){
						// Protocol type 2 must prepare the custom read first. If preparation
						// fails, -1 is returned and the inventory is not started.
						if(protocol.prepareCustomRead(RFMemType,startlocation,length,accessPassword)){
							return protocol.inventoryCustomRead(RFMemType,startlocation,length,accessPassword);
		                }else{
		                	return -1;
		                }
	                }else {
	                    Logger.log(0, true, BTReader.logTag, "Please, Set selection");
	                    return -1;
	                }
				}
		}
        return -1;
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public int RF_READ(final int RFMemType, int startlocation, int length, String accessPassword, final boolean enableSelection) {
        Logger.log(3, true, BTReader.logTag, "RF_READ");

        if(this.checkMemType(RFMemType) == -3) {
            return -3;
        }
        if(this.checkAccessPassword(accessPassword) == -3) {
            return -3;
        }
        if(!this.BT_IsEnabled()) {
            return -15;
        }
        if(!this.isBtConnected()) {
            return -5;
        }
        if(!this.checkCondition()) {
            return -7;
        }
        if(this.isCommandBlocked()) {
            return -4;
        }
        if(this.isCommandProcessing()) {
            return -4;
        }
        if(this.checkHotswapState()) {
            return -37;
        }
        switch(this.protocol.getProtocolType()) {
            case 1: {
                // Protocol type 1 uses enableSelection2 and type 2 uses enableSelection, both with
                // the value 13. A failure returns -1 before the read is sent.
                if(!this.protocol.enableSelection2(enableSelection, 13)) {
					return -1;
                }
                return this.protocol.read(RFMemType, startlocation, length, accessPassword);
            }
            case 2: {
                if(!this.protocol.enableSelection(enableSelection, 13)) {
					return -1;
                }
                
                // Memory type and password were checked above. Start location and length go to the
                // reader unchecked.
                return this.protocol.indyRead(RFMemType, startlocation, length, accessPassword);
            }
            default: {
                return -1;
            }
        }

    }

}
