package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.RequiresPermission;

/**
 * BTReader provides capabilities to connect to Bluetooth enabled SLEDs.
 * The RFID and Barcode / Symbology commands are specified in this layer.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static final String logTag = BTReader.class.getSimpleName();
    private static final String[] MODE_NAMES = { "Level", "Pulse", "Edge", "Autostand" };

    private BTProtocol protocol;
    private Context context;
    private Handler handler;
    private boolean initialized = false;
    private static BTReader instance = null;
    private int status;
    private ReaderHelper readerHelper;
    private String cachedVersion;

    /**
     * Every RF and SD command runs the same guards in the same order: Bluetooth on (-15), link
     * connected (-5), checkCondition (-7), command blocked or already processing (both -4, so
     * callers cannot tell them apart), then hotswap state (-37). Argument checks run before all of
     * them, so bad input returns -3 even when no reader is connected.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_WRITE(int RFMemType, int startlocation, String data, String accessPassword, boolean enableSelection) {
        Logger.log(3, true, logTag, "RF_WRITE");
        if (checkMemType(RFMemType) == -3)
            return -3;
        if (checkAccessPassword(accessPassword) == -3)
            return -3;

        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        // Model 1 and model 2 use different selection and write calls. Any other model value
        // returns -1 without sending anything.
        switch (protocol.getModel()) {
        case 1:
            // The selection call and the write get the same numeric argument. Each write method
            // uses its own value, so keep the pair matched if one of them changes.
            if (!protocol.enableSelection2(enableSelection, 14))
                return -1;
            return protocol.writeTagMemory(RFMemType, startlocation, data, accessPassword, 14);
        case 2:
            if (!protocol.enableSelection(enableSelection, 14))
                return -1;
            return protocol.indyWrite(RFMemType, startlocation, data, accessPassword, 14);
        default:
            return -1;
        }
    }

    /**
     * Writes the access password at a fixed memory type and location, so the caller gives only the
     * data and the current access password.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_WriteAccessPassword(String data, String accessPassword, boolean enableSelection) {
        Logger.log(3, true, logTag, "RF_WriteAccessPassword");
        if (checkAccessPassword(accessPassword) == -3)
            return -3;

        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            if (!protocol.enableSelection2(enableSelection, 15))
                return -1;
            // Model 1 writes memory type 0 at location 2.
            return protocol.writeTagMemory(0, 2, data, accessPassword, 15);
        case 2:
            if (!protocol.enableSelection(enableSelection, 15))
                return -1;
            return protocol.indyWrite(0, 2, data, accessPassword, 15);
        default:
            return -1;
        }
    }

    /**
     * The caller gives no address. Memory type and location are fixed per model, and the two
     * models pass different locations.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_WriteKillPassword(String data, String accessPassword, boolean enableSelection) {
        Logger.log(3, true, logTag, "RF_WriteKillPassword");
        if (checkAccessPassword(accessPassword) == -3)
            return -3;

        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            if (!protocol.enableSelection2(enableSelection, 16))
                return -1;
            return protocol.writeTagMemory(0, 2, data, accessPassword, 16);
        case 2:
            if (!protocol.enableSelection(enableSelection, 16))
                return -1;
            // Model 2 writes at location 0 of memory type 0.
            return protocol.indyWrite(0, 0, data, accessPassword, 16);
        default:
            return -1;
        }
    }

    /**
     * Memory type is fixed at 1, so checkMemType is not applied. Only startlocation comes from the
     * caller.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_WriteTagID(int startlocation, String data, String accessPassword, boolean enableSelection) {
        Logger.log(3, true, logTag, "RF_WriteTagID");
        if (checkAccessPassword(accessPassword) == -3)
            return -3;

        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            if (!protocol.enableSelection2(enableSelection, 20))
                return -1;
            return protocol.writeTagMemory(1, startlocation, data, accessPassword, 20);
        case 2:
            if (!protocol.enableSelection(enableSelection, 20))
                return -1;
            return protocol.indyWrite(1, startlocation, data, accessPassword, 20);
        default:
            return -1;
        }
    }

    /**
     * The NXP DNA methods use a different guard order from the write methods. checkCondition and
     * isCommandProcessing run before the Bluetooth checks, and there is no blocked or hotswap
     * check. A disconnected reader can therefore return -7 or -4 before -15 or -5.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_KeyInsertion(int tam, String keyData) {
        Logger.log(3, true, logTag, "RF_NXP_DNA_KeyInsertion");
        if (checkTamType(tam) == -3)
            return -3;
        if (checkKeyData(keyData) == -3)
            return -3;

        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getModel()) {
        case 1:
            // Selection is always switched off here, whatever the caller wants. Model 1 uses
            // enableSelection, not enableSelection2 as the write methods do.
            if (!protocol.enableSelection(false, 14))
                return -1;
            return protocol.nxpDnaKeyInsertion(tam, keyData);
        case 2:
            // Model 2 returns -36 for every NXP DNA call without contacting the device.
            return -36;
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_KeyVerification(int tam) {
        Logger.log(3, true, logTag, "RF_NXP_DNA_KeyVerification");
        if (checkTamType(tam) == -3)
            return -3;

        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getModel()) {
        case 1:
            // Verification passes 13 to enableSelection, while insertion and activation pass 14.
            if (!protocol.enableSelection(false, 13))
                return -1;
            return protocol.nxpDnaKeyVerification(tam);
        case 2:
            return -36;
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_KeyActivation(int tam) {
        Logger.log(3, true, logTag, "RF_NXP_DNA_KeyActivation");
        if (checkTamType(tam) == -3)
            return -3;

        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getModel()) {
        case 1:
            if (!protocol.enableSelection(false, 14))
                return -1;
            return protocol.nxpDnaKeyActivation(tam);
        case 2:
            return -36;
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_Authenticate_TAM1() {
        Logger.log(3, true, logTag, "RF_NXP_DNA_Authenticate_TAM1");
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getModel()) {
        case 1:
            if (!protocol.enableSelection(false, 48))
                return -1;
            return protocol.nxpDnaAuthenticateTam1();
        case 2:
            return -36;
        default:
            return -1;
        }
    }

    /**
     * All three block arguments are validated before any connection check. The first one out of
     * range returns -3.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int RF_NXP_DNA_Authenticate_TAM2(int RFNDMemType, int blockPtr, int blockLen) {
        Logger.log(3, true, logTag, "RF_NXP_DNA_Authenticate_TAM2");
        if (checkMemType2(RFNDMemType) == -3)
            return -3;
        if (checkPtrPos(blockPtr) == -3)
            return -3;
        if (checkPtrLen(blockLen) == -3)
            return -3;

        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;

        switch (protocol.getModel()) {
        case 1:
            if (!protocol.enableSelection(false, 49))
                return -1;
            return protocol.nxpDnaAuthenticateTam2(RFNDMemType, blockPtr, blockLen);
        case 2:
            return -36;
        default:
            return -1;
        }
    }

    /**
     * Opens with the fixed client id "default".
     */
    @Override
    public boolean SD_Open() {
        Logger.log(3, true, logTag, "SD_Open");
        return SD_Open("default");
    }

    @Override
    public boolean SD_Open(String clientId) {
        Logger.log(3, true, BTReader.logTag, "SD_Open with Id");
        // status is replaced with the hash of the client id on every open, even when the open then
        // fails.
        status = ClientHasher.hash(clientId);
        // The cached version is dropped so a reader reached by a new open is never reported with
        // the previous reader's version.
        cachedVersion = null;
        // A new BTProtocol is built only when both context and handler are set. Otherwise an
        // existing protocol is reused as it is. With neither, the method returns false.
        if (context != null && handler != null) {
            if (protocol == null) {
                protocol = new BTProtocol(context, handler);
            } else {
                protocol.setContextAndHandler(context, handler);
            }
        }

        if (protocol != null)
            return protocol.open();
        else
            return false;
    }

    /**
     * Returns false and changes nothing except the cached version when the reader or Bluetooth
     * object is not available.
     */
    @Override
    @RequiresPermission(allOf = { "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN" })
    public boolean SD_Close() {
        Logger.log(3, true, logTag, "SD_Close");
        cachedVersion = null;

        if (isReaderAvailable() && isBtObjectAvailable()) {
            // The link is disconnected before the protocol is released, because BT_Disconnect goes
            // through the protocol.
            BT_Disconnect();
            protocol.release();
            if (handler != null) {
                handler = null;
            }
            // After close, protocol is null, and a later SD_Open must rebuild it from context and
            // handler.
            protocol = null;
            return true;
        }
        return false;
    }

    @Override
    public int SD_GetModel() {
        return protocol.getModel();
    }

    /**
     * Failures come back as strings. Guard failures give the numeric code as text, such as "-15",
     * but a disconnected link and an unknown model give "Error". Callers must handle both forms.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public String SD_GetVersion() {
        Logger.log(3, true, logTag, "SD_GetVersion");
        if (!BT_IsEnabled())
            return Integer.toString(-15);
        if (!isBtConnected())
            return "Error";
        if (!checkCondition())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (checkHotswapState())
            return Integer.toString(-37);

        switch (protocol.getModel()) {
        case 1:
            // Model 1 uses the processSdCmd family and model 2 the processSdCommand family. Both
            // send the same command byte.
            return processSdCmdString((byte) 0);
        case 2:
            return processSdCommandString((byte) 0);
        default:
            return "Error";
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public String SD_GetBootLoaderVersion() {
        Logger.log(3, true, logTag, "SD_GetBootLoaderVersion");
        if (!BT_IsEnabled())
            return Integer.toString(-15);
        if (!isBtConnected())
            return "Error";
        if (!checkCondition())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (checkHotswapState())
            return Integer.toString(-37);

        switch (protocol.getModel()) {
        case 1:
            // On model 1, firmware that fails isVersionAtLeast gets the fixed text "Not Supported
            // API" instead of a numeric code. Model 2 has no version gate.
            if (isVersionAtLeast(20160608))
                return processSdCmdString((byte) 24);
            else
                return "Not Supported API";
        case 2:
            return processSdCommandString((byte) 24);
        default:
            return "Error";
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetBatteryStatus() {
        Logger.log(3, true, logTag, "SD_GetBatteryStatus");
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            return processSdCmd((byte) 1);
        case 2:
            return processSdCommand((byte) 1);
        default:
            return -1;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetTriggerMode() {
        Logger.log(3, true, logTag, "SD_GetTriggerMode");
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            return processSdCmd((byte) 7);
        case 2:
            return processSdCommand((byte) 7);
        default:
            return -1;
        }
    }

    /**
     * Valid values are 0 and 1 only. Anything else is logged and returns -3 before any connection
     * check.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetTriggerMode(int SDTriggerMode) {
        Logger.log(3, true, logTag, "SD_SetTriggerMode");
        if(SDTriggerMode >= 0 && SDTriggerMode <= 1) {
            if (!BT_IsEnabled())
                return -15;
            if (!isBtConnected())
                return -5;
            if (!checkCondition())
                return -7;
            if (isCommandBlocked())
                return -4;
            if (isCommandProcessing())
                return -4;
            if (checkHotswapState())
                return -37;

            // The barcode release is applied before the mode command is sent. It stays in effect
            // even if the command then fails or returns an error.
            if(SDTriggerMode == 0) // RFID only: release the barcode trigger
                protocol.barcodeReleased(true);

            switch (protocol.getModel()) {
                case 1:
                    // The mode value is sent through intToHexByte, while the on/off setters below
                    // use a plain byte cast.
                    return processSdCmdPair((byte) -112, SledUtil.intToHexByte(SDTriggerMode));
                case 2:
                    return processSdCommandPair((byte) -112, SledUtil.intToHexByte(SDTriggerMode));
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            return -3;
        }
    }

    /**
     * Valid levels are 0 to 2 inclusive. Anything else is logged and returns -3 before any
     * connection check.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetBuzzerLevel(int SDBuzzerLevel) {
        Logger.log(3, true, logTag, "SD_SetBuzzerLevel int");
        if(SDBuzzerLevel <= 2 && SDBuzzerLevel >= 0) {
            if (!BT_IsEnabled())
                return -15;
            if (!isBtConnected())
                return -5;
            if (!checkCondition())
                return -7;
            if (isCommandBlocked())
                return -4;
            if (isCommandProcessing())
                return -4;
            if (checkHotswapState())
                return -37;

            switch (protocol.getModel()) {
                case 1:
                    return processSdCmdPair((byte) -123, SledUtil.intToHexByte(SDBuzzerLevel));
                case 2:
                    return processSdCommandPair((byte) -123, SledUtil.intToHexByte(SDBuzzerLevel));
                default:
                    return -1;
            }
        } else {
            Logger.log(0, true, logTag, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetBuzzerLevel() {
        Logger.log(3, true, logTag, "SD_GetBuzzerLevel");
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            return processSdCmd((byte) 17);
        case 2:
            return processSdCommand((byte) 17);
        default:
            return -1;
        }
    }

    /**
     * Valid timeout values are 0 to 6 inclusive. Out-of-range values are logged and return -3
     * without touching the reader.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetAutoSleepTimeout(int SDSleepTimeout) {
        Logger.log(3, true, logTag, "SD_SetAutoSleepTimeout int");
        if(SDSleepTimeout <= 6 && SDSleepTimeout >= 0) {
            if (!BT_IsEnabled())
                return -15;
            if (!isBtConnected())
                return -5;
            if (!checkCondition())
                return -7;
            if (isCommandBlocked())
                return -4;
            if (isCommandProcessing())
                return -4;
            if (checkHotswapState())
                return -37;

            switch (protocol.getModel()) {
                case 1:
                    return processSdCmdPair((byte) -122, SledUtil.intToHexByte(SDSleepTimeout));
                case 2:
                    return processSdCommandPair((byte) -122, SledUtil.intToHexByte(SDSleepTimeout));
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetAutoSleepTimeout() {
        Logger.log(3, true, logTag, "SD_GetAutoSleepTimeout");
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            return processSdCmd((byte) 18);
        case 2:
            return processSdCommand((byte) 18);
        default:
            return -1;
        }
    }

    /**
     * Takes no argument and needs no range check. It runs the same guard chain as the other SD
     * commands.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetTagBuzzerSound() {
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            return processSdCmd((byte) 29);
        case 2:
            return processSdCommand((byte) 29);
        default:
            return -1;
        }
    }

    /**
     * Accepts 0 or 1 only. The value fits a byte, so it is sent with a plain cast rather than
     * intToHexByte.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetTagBuzzerEnable(int SDTagBuzzerState) {
        Logger.log(3, true, logTag, "SD_SetTagBuzzerEnable");
        if(SDTagBuzzerState >= 0 && SDTagBuzzerState <= 1) {
            if (!BT_IsEnabled())
                return -15;
            if (!isBtConnected())
                return -5;
            if (!checkCondition())
                return -7;
            if (isCommandBlocked())
                return -4;
            if (isCommandProcessing())
                return -4;
            if (checkHotswapState())
                return -37;

            switch (protocol.getModel()) {
                case 1:
                    return processSdCmdPair((byte) -106, (byte) SDTagBuzzerState);
                case 2:
                    return processSdCommandPair((byte) -106, (byte) SDTagBuzzerState);
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetTagBuzzerState() {
        Logger.log(3, true, logTag, "SD_GetTagBuzzerState");
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            return processSdCmd((byte) 28);
        case 2:
            return processSdCommand((byte) 28);
        default:
            return -1;
        }
    }

    /**
     * Accepts 0 or 1 only. Out-of-range values return -3 before Bluetooth state is checked.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetBuzzerEnable(int SDBuzzerMute) {
        Logger.log(3, true, logTag, "SD_SetBuzzerEnable");
        if(SDBuzzerMute >= 0 && SDBuzzerMute <= 1) {
            if (!BT_IsEnabled())
                return -15;
            if (!isBtConnected())
                return -5;
            if (!checkCondition())
                return -7;
            if (isCommandBlocked())
                return -4;
            if (isCommandProcessing())
                return -4;
            if (checkHotswapState())
                return -37;

            switch (protocol.getModel()) {
                case 1:
                    return processSdCmdPair((byte) -119, (byte) SDBuzzerMute);
                case 2:
                    return processSdCommandPair((byte) -119, (byte) SDBuzzerMute);
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetBuzzerState() {
        Logger.log(3, true, logTag, "SD_GetBuzzerState");
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            return processSdCmd((byte) 19);
        case 2:
            return processSdCommand((byte) 19);
        default:
            return -1;
        }
    }

    /**
     * Accepts 0 or 1 only. The value is sent with a plain byte cast.
     */
    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_SetLEDEnable(int SDLEDState) {
        Logger.log(3, true, logTag, "SD_SetLEDEnable");
        if(SDLEDState >= 0 && SDLEDState <= 1) {
            if (!BT_IsEnabled())
                return -15;
            if (!isBtConnected())
                return -5;
            if (!checkCondition())
                return -7;
            if (isCommandBlocked())
                return -4;
            if (isCommandProcessing())
                return -4;
            if (checkHotswapState())
                return -37;

            switch (protocol.getModel()) {
                case 1:
                    return processSdCmdPair((byte) -117, (byte) SDLEDState);
                case 2:
                    return processSdCommandPair((byte) -117, (byte) SDLEDState);
                default:
                    return -1;
            }
        } else{
            Logger.log(0, true, logTag , "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
            return -3;
        }
    }

    @Override
    @RequiresPermission("android.permission.BLUETOOTH")
    public int SD_GetLEDEnableState() {
        Logger.log(3, true, logTag, "SD_GetTagBuzzerState");
        if (!BT_IsEnabled())
            return -15;
        if (!isBtConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
        case 1:
            return processSdCmd((byte) 31);
        case 2:
            return processSdCommand((byte) 31);
        default:
            return -1;
        }
    }

}
