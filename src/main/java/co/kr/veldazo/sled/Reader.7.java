package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.view.KeyEvent;

import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.keymapper.data.KeyMapperData;
import com.mypidion.custommanager.ICustomService;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Barcode and serial-module front end. Most public calls run the same guard order: connection
 * state, then initialisation and serial presence, then the blocked and busy flags. Only then is a
 * command sent.
 */
public class Reader extends AbstractReader implements ISerialManager {
    private static final Object LOCK = new Object();
    private static Reader instance = null;
    /**
     * Index order is the value exchanged with callers. BC_SetBarcodeTriggerMode sends the name at
     * the given index, and BC_GetBarcodeTriggerMode maps a name back to its index. Reordering
     * these entries changes both directions.
     */
    private static final String[] TRIGGER_MODE_NAMES = {
        "Level",
        "Pulse",
        "Edge",
        "Autostand",
    };
    private static final String TAG = Reader.class.getSimpleName();
    private int mode;
    private Context context = null;
    private Handler handler = null;
    private SerProtocol protocol = null;
    private ReaderHelper helper = null;
    private String cachedVersion;
    private Connection connection = null;
    private boolean initialized = false;

    /**
     * Returns 0 when neither scan key is remapped, and 1 when each is mapped to the other. Returns
     * 2 only when the left key is unmapped and the right key maps to the left. Any other mapping
     * gives 3, and -36 means the lookup is not available.
     */
    @Override
    public int BC_GetBarcodeKeyFormat() {
        Logger.log(3, true, TAG, "BC_GetBarcodeKeyFormat");
        int leftScanKey = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int rightScanKey = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
        try {
            // On devices without the key mapper class, this cast throws NoClassDefFoundError. That
            // is caught by the outer handler, which falls back to reading a system property.
            KeyMapperManager keyMapper = (KeyMapperManager) this.context.getSystemService("keymapper");
            if (keyMapper == null) {
                return -36;
            }
            try {
                KeyMapperData leftMapping = keyMapper.getKeyMapping(leftScanKey);
                KeyMapperData rightMapping = keyMapper.getKeyMapping(rightScanKey);
                if (leftMapping == null && rightMapping == null) {
                    return 0;
                }
                // both scan keys are mapped onto each other
                if (leftMapping != null && leftMapping.getTargetKey() == rightScanKey && rightMapping != null
                        && rightMapping.getTargetKey() == leftScanKey) {
                    return 1;
                }
                if (leftMapping != null && leftMapping.getTargetKey() == rightScanKey && rightMapping == null) {
                    return 3;
                }
                // Every case still holding a left mapping ends here with 3, as does a right key
                // that targets something other than the left key. So 2 is reached only for "left
                // unmapped, right maps to left".
                if (leftMapping != null || rightMapping == null || rightMapping.getTargetKey() != leftScanKey) {
                    return 3;
                }
                return 2;
            } catch (NoSuchMethodError e) {
                Logger.log(0, true, TAG, "not supported API.");
                return -36;
            } catch (NoClassDefFoundError e) {
                Logger.log(0, true, TAG, "not supported Class.");
                return -36;
            } catch (NullPointerException e) {
                Logger.log(0, true, TAG, "NullPointerException");
                return -36;
            }
        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find KeyMapper class");
            // without the key mapper the format is read from the key_custom system property
            if (Build.VERSION.SDK_INT >= 23) {
                // SystemProperties is reached through reflection on this path. Each reflective
                // failure returns -36 instead of propagating.
                Class<?> propertiesClass;
                try {
                    propertiesClass = Class.forName("android.os.SystemProperties");
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                Method getMethod;
                try {
                    getMethod = propertiesClass.getMethod("get", String.class, String.class);
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                String value;
                try {
                    // The default "0" means an unset property reads as format 0, the same as no
                    // remapping.
                    value = (String) getMethod.invoke(propertiesClass, "persist.bluebird.key_custom", "0");
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                    return -36;
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                if (value == null) {
                    return -36;
                }
                return Integer.parseInt(value);
            }
            // Below API 23 the property comes from the custom service. A RemoteException, a
            // missing service, or a null or empty value all yield 0, not an error.
            try {
                ICustomService service = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                if (service != null) {
                    String bbProperty;
                    try {
                        bbProperty = service.getBBProperty("persist.bluebird.key_custom");
                    } catch (RemoteException e1) {
                        return 0;
                    }
                    if (bbProperty != null && !bbProperty.equals("")) {
                        return Integer.parseInt(bbProperty);
                    }
                    return 0;
                }
                return 0;
            } catch (Exception e1) {
                Logger.log(0, true, TAG, "This API is not supported in this device.");
                return -36;
            } catch (NoClassDefFoundError e1) {
                Logger.log(0, true, TAG, "This API is not supported in this device.");
                return -36;
            }
        }
    }

    @Override
    public int BC_SetBarcodeTriggerMode(int BCBarcodeTriggerMode) {
        Logger.log(3, true, TAG, "BC_SetBarcodeTriggerMode");
        // 0..3 is exactly the index range of TRIGGER_MODE_NAMES. Widening this check without
        // extending the array would throw ArrayIndexOutOfBoundsException.
        if (BCBarcodeTriggerMode <= 3 && BCBarcodeTriggerMode >= 0) {
            // A state of 4 or below counts as disconnected. The protocol is told before -12 is
            // returned, so every guarded call reports the drop the same way.
            if (getConnectState() <= 4) {
                protocol.reportDisconnected();
                return -12;
            }
            if (!isReady()) {
                return -7;
            }
            if (isBlocked()) {
                return -4;
            }
            // Blocked and busy both return -4. They are checked separately so the log shows which
            // condition stopped the command.
            if (isBusy()) {
                return -4;
            }
            return protocol.setParam(503, "value", TRIGGER_MODE_NAMES[BCBarcodeTriggerMode]);
        }
        Logger.log(0, true, TAG,
                "BCBarcodeTriggerMode range = SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
        return -3;
    }

    @Override
    public int BC_GetBarcodeTriggerMode() {
        Logger.log(3, true, TAG, "BC_GetBarcodeTriggerMode");
        if (getConnectState() <= 4) {
            protocol.reportDisconnected();
            return -12;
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
        String result = protocol.getParamString(503, "value");
        if (result == null) {
            return -1;
        }
        // A name matching no entry falls through to the error-string checks. Error codes arrive as
        // decimal strings, such as "-36", and are passed through as ints.
        for (int index = 0; index < TRIGGER_MODE_NAMES.length; index++) {
            if (TRIGGER_MODE_NAMES[index].equals(result)) {
                return index;
            }
        }
        if ("-36".equals(result)) {
            return -36;
        }
        if ("-35".equals(result)) {
            return -35;
        }
        return -1;
    }

    @Override
    public int BC_SetBarcodeMultiScan(int BCMultiScanState) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScan");
        if (BCMultiScanState != 0 && BCMultiScanState != 1) {
            Logger.log(0, true, TAG,
                    "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        }
        if (getConnectState() <= 4) {
            protocol.reportDisconnected();
            return -12;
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
        return protocol.setParam(572, "value", Integer.toString(BCMultiScanState));
    }

    @Override
    public int BC_GetBarcodeMultiScanState() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanState");
        if (getConnectState() <= 4) {
            protocol.reportDisconnected();
            return -12;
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
        return protocol.getParamInt(572, "value");
    }

    @Override
    public int BC_SetBarcodeMultiScanNumber(int BCBarcodeMultiNumber) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        // Allowed range is 1..10 inclusive. 0 and 11 are rejected with -3 before any connection
        // check.
        if (BCBarcodeMultiNumber <= 10 && BCBarcodeMultiNumber >= 1) {
            if (getConnectState() <= 4) {
                protocol.reportDisconnected();
                return -12;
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
            return protocol.setParam(573, "value", Integer.toString(BCBarcodeMultiNumber));
        }
        Logger.log(0, true, TAG,
                "BCBarcodeMultiNumber range = SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
        return -3;
    }

    @Override
    public int BC_GetBarcodeMultiScanNumber() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanNumber");
        if (getConnectState() <= 4) {
            protocol.reportDisconnected();
            return -12;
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
        String result = protocol.getParamString(573, "value");
        if (result == null) {
            return -1;
        }
        if ("-36".equals(result)) {
            return -36;
        }
        if ("-35".equals(result)) {
            return -35;
        }
        // Error codes arrive as strings here too. "-36" and "-35" are returned as numbers, and
        // anything else is parsed as the scan count.
        return Integer.parseInt(result);
    }

    @Override
    public int BC_SetBarcodeMultiScanType(int BCMultiScanType) {
        Logger.log(3, true, TAG, "BC_SetBarcodeMultiScanType");
        if (BCMultiScanType != 0 && BCMultiScanType != 1) {
            Logger.log(0, true, TAG,
                    "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        }
        if (getConnectState() <= 4) {
            protocol.reportDisconnected();
            return -12;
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
        return protocol.setParam(574, "value", Integer.toString(BCMultiScanType));
    }

    @Override
    public int BC_GetBarcodeMultiScanType() {
        Logger.log(3, true, TAG, "BC_GetBarcodeMultiScanType");
        if (getConnectState() <= 4) {
            protocol.reportDisconnected();
            return -12;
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
        return protocol.getParamInt(574, "value");
    }

    @Override
    public int BC_SetBarcodeParam(int BCItemType, String val) {
        Logger.log(3, true, TAG, "BC_SetBarcodeParamStr");
        if (getConnectState() <= 4) {
            protocol.reportDisconnected();
            return -12;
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
        return protocol.setBarcodeParam(BCItemType, val);
    }

    /**
     * The return type is String, so guard failures come back as decimal codes. For example, a
     * disconnected reader gives "-12".
     */
    @Override
    public String BC_GetBarcodeParam(int BCItemType) {
        Logger.log(3, true, TAG, "BC_GetBarcodeParam");
        if (getConnectState() <= 4) {
            protocol.reportDisconnected();
            return Integer.toString(-12);
        }
        if (!isReady()) {
            return Integer.toString(-7);
        }
        if (isBlocked()) {
            return Integer.toString(-4);
        }
        if (isBusy()) {
            return Integer.toString(-4);
        }
        return protocol.getBarcodeParam(BCItemType);
    }

    /**
     * Keeps the existing protocol and helper and swaps in the new context and handler. The cached
     * version is cleared so the next version check re-reads it. A protocol receives the new
     * context only if it has already started.
     */
    private void reinit(Context context, Handler handler) {
        Logger.log(3, true, TAG, "reInit");

        if (context == null || handler == null) {
            this.initialized = false;
            Logger.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
        } else {
            this.initialized = true;
            this.context = context;
            this.handler = handler;
            this.cachedVersion = null;

            if (this.helper == null) {
                this.helper = new ReaderHelper();
            }

            if (this.protocol != null) {
                if (this.protocol.isStarted()) {
                    this.protocol.setContext(this.context, this.handler);
                }
            }
        }
    }

    /**
     * A null context or handler leaves the reader uninitialised. Every guarded call then returns
     * -7 through isReady.
     */
    private Reader(Context context, Handler handler) {
        Logger.log(3, true, TAG, "Reader");
        if (context == null || handler == null) {
            this.initialized = false;
            Logger.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
        } else {
            this.initialized = true;
            this.context = context;
            this.handler = handler;
            this.cachedVersion = null;

            this.helper = new ReaderHelper();
        }
    }

    private boolean isAvailable() {
        if (!this.initialized) {
            Logger.log(0, true, TAG, "Reader is not available. Retry GetReader.");
        }

        return this.initialized;
    }

    private boolean isSerialReady() {
        if (this.protocol == null) {
            Logger.log(0, true, TAG, "Serial is not exist");
            return false;
        }
        return true;
    }

    /**
     * Module type 1 goes through the SD path and type 2 through the E710 path. Any other type
     * leaves state at 0, so it reads as not connected. Only a reply of exactly 1 counts as
     * connected.
     */
    private   boolean isSDConnected() {
        int state = 0;

        Logger.log(3, true, TAG, "isSDConnected");

        switch (protocol.getModuleType()) {
            case 1:
                state = processSDCmd((byte) 8);
                break;

            case 2:
                state = processSDCmdE710((byte) 8);
                break;

            default:
                break;
        }

        if (state == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A trigger mode of 0 is treated as RFID mode. Any other value, including a negative error
     * code, is not.
     */
    private boolean isRFIDMode() {
        Logger.log(3, true, TAG, "isRFIDMode");

        if (SD_GetTriggerMode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Boards with firmware older than 20161104, or whose version cannot be read, report board type
     * 0 without sending the command.
     */
    private int getBoardType() {
        Logger.log(3, true, TAG, "getBoardType");

        if (isVersionAtLeast(20161104)) {
            return processSDCmd((byte) 25);
        } else {
            return 0;
        }
    }

    private boolean checkHotswapState() {
        Logger.log(3, true, TAG, "checkHotswapState");

        return this.protocol.getHotswapState();
    }

    private boolean isReady() {
        if (isAvailable() == true && isSerialReady() == true) {
            return true;
        }
        return false;
    }

    /**
     * A missing protocol counts as busy. Any nonzero protocol state means another command is still
     * in progress.
     */
    private boolean isBusy() {

        if (this.protocol == null) {
            return true;
        }

        if (this.protocol.getState() != 0) {
            Logger.log(0, true, TAG, "Can't process command. Other command is processing. " + this.protocol.getState());
            Logger.log(0, true, TAG, "Current state = " + this.protocol.getState());
            return true;
        }

        return false;
    }

    private boolean isBlocked() {
        if (this.protocol != null && this.protocol.isBlocked() == true) {
            Logger.log(0, true, TAG, "Can't process command. blocked. Other command is processing.");
            Logger.log(0, true, TAG, "Current state = " + this.protocol.getState());
            return true;
        }
        return false;
    }

    private int checkKillPassword(String killPassword) {
        Logger.log(3, true, TAG, "checkKillPassword");

        // Passwords must be exactly 8 characters. Null is rejected with -3, just like a wrong
        // length.
        if (killPassword != null && killPassword.length() == 8) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
            return -3;
        }
    }

    private int checkAccessPassword(String accessPassword) {
        Logger.log(3, true, TAG, "checkAccessPassword");

        if (accessPassword != null && accessPassword.length() == 8) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
            return -3;
        }
    }

    private int checkMemType(int memType) {
        Logger.log(3, true, TAG, "checkMemType");

        // Memory type must be 0..3 inclusive.
        if (memType <= 3 && memType >= 0) {
            return 0;
        } else {
            Logger.log(0, true, TAG, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
            return -3;
        }
    }

    private String processSBCmdString(byte cmd) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        return protocol.sendSBCmdString(cmd);
    }

    private int processSBCmd(byte cmd) {
        Logger.log(3, true, TAG, "processSBCmd b");
        return protocol.sendSBCmd(cmd);
    }

    private int processSBCmdWithData(byte cmd, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmd b[]");
        return protocol.sendSBCmd(cmd, data);
    }

    private int processSDCmd(byte cmd) {
        Logger.log(3, true, TAG, "processSDCmd b");
        int ret = protocol.sendSDCmd(cmd);
        // a NAK from module type 1 means the command is not supported
        if (protocol.getCurrentModuleType() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    /**
     * Same NAK mapping as processSDCmd, applied only to module type 1. Results from other module
     * types are returned unchanged.
     */
    private int processSDCmdWithParam(byte cmd, byte param) {
        Logger.log(3, true, TAG, "processSDCmd b b");
        int ret = protocol.sendSDCmd(cmd, param);
        if (protocol.getCurrentModuleType() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private int processSDCmdWithData(byte cmd, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmd b b[]");
        int ret = protocol.sendSDCmd(cmd, data);
        if (protocol.getCurrentModuleType() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private String processSDCmdString(byte cmd) {
        Logger.log(3, true, TAG, "processSDCmdString b");
        String result = protocol.sendSDCmdString(cmd);

        if (result == Integer.toString(-1)) {
            result = "Error";
        } else if (result == Integer.toString(-32)) {
            result = "Timeout error";
        }

        return result;
    }

    private String processSBCmdStringE710(byte cmd) {
        Logger.log(3, true, TAG, "processSBCmdString b");
        return protocol.sendSBCmdStringE710(cmd);
    }

    private int processSBCmdE710(byte cmd) {
        Logger.log(3, true, TAG, "processSBCmdE710 b");

        int ret = protocol.sendSBCmdE710(cmd);
        if (protocol.getCurrentModuleType() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private int processSBCmdE710WithData(byte cmd, byte[] data) {
        Logger.log(3, true, TAG, "processSBCmdE710 b[]");

        int ret = protocol.sendSBCmdE710(cmd, data);
        if (protocol.getCurrentModuleType() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private int processSDCmdE710(byte cmd) {
        Logger.log(3, true, TAG, "processSDCmdE710 b");
        int ret = protocol.sendSDCmdE710(cmd);
        if (protocol.getCurrentModuleType() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private int processSDCmdE710WithParam(byte cmd, byte param) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b");

        int ret = protocol.sendSDCmdE710(cmd, param);
        if (protocol.getCurrentModuleType() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private int processSDCmdE710WithData(byte cmd, byte[] data) {
        Logger.log(3, true, TAG, "processSDCmdE710 b b[]");

        int ret = protocol.sendSDCmdE710(cmd, data);
        if (protocol.getCurrentModuleType() == 1 && ret == 22) {
            ret = -36;
        }
        return ret;
    }

    private String processSDCmdStringE710(byte cmd) {
        Logger.log(3, true, TAG, "processSDCmdStringE710 b");

        String result = protocol.sendSDCmdStringE710(cmd);

        if (result == Integer.toString(-1)) {
            result = "Error";
        } else if (result == Integer.toString(-32)) {
            result = "Timeout error";
        }

        return result;
    }

    // Sets the power limit that the device's region allows for the given command.
    private int sendHostSerialCommand(int cmd) {
        // If the region is not allowed for this host serial, -1 is returned and no power limit is
        // set. If the serial is null, the region check is skipped and a limit is still applied.
        int region = protocol.getRegion(cmd);
        int ret = -1;
        String hostSerial = SD_GetHostSerialNumber();
        if (hostSerial != null && isHf550xRegionAllowed(region, hostSerial) == false) {
            return ret;
        }

        switch (region) {
            case 7:
                ret = setPowerLimit(26);
                break;

            // In region 0 the limit depends on the command. For example, cmd 35 gets 14, cmd 33
            // gets 20, and an unlisted cmd such as 40 gets 30.
            case 0:
                if (cmd == 35) {
                    ret = setPowerLimit(14);
                } else if (cmd == 33) {
                    ret = setPowerLimit(20);
                } else if (cmd == 28 ||
                        cmd == 22 ||
                        cmd == 10) {
                    ret = setPowerLimit(26);
                } else if (cmd == 34) {
                    ret = setPowerLimit(27);
                } else if (cmd == 19) {
                    ret = setPowerLimit(22);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 1:
                if (cmd == 36 ||
                        cmd == 37) {
                    ret = setPowerLimit(26);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 3:
                ret = setPowerLimit(24);
                break;

            case 6:
                ret = setPowerLimit(17);
                break;

            case 8:
                ret = setPowerLimit(27);
                break;

            default:
                ret = setPowerLimit(30);
                break;

        }

        return ret;
    }

    /**
     * Same region-to-limit table as sendHostSerialCommand. Here the host serial comes from SD
     * command 9 and is checked with the RFR900 rule. A change to one table has to be repeated in
     * all three copies.
     */
    private int sendSerialCommand(int cmd) {
        int region = protocol.getRegion(cmd);
        int ret = -1;

        String hostSerial = processSDCmdString((byte) 9);

        if (hostSerial != null && isRfr900RegionAllowed(region, hostSerial) == false) {
            return ret;
        }

        switch (region) {
            case 7:
                ret = setPowerLimit(26);
                break;

            case 0:
                if (cmd == 35) {
                    ret = setPowerLimit(14);
                } else if (cmd == 33) {
                    ret = setPowerLimit(20);
                } else if (cmd == 28 ||
                        cmd == 22 ||
                        cmd == 10) {
                    ret = setPowerLimit(26);
                } else if (cmd == 34) {
                    ret = setPowerLimit(27);
                } else if (cmd == 19) {
                    ret = setPowerLimit(22);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 1:
                if (cmd == 36 ||
                        cmd == 37) {
                    ret = setPowerLimit(26);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 3:
                ret = setPowerLimit(24);
                break;

            case 6:
                ret = setPowerLimit(17);
                break;

            case 8:
                ret = setPowerLimit(27);
                break;

            default:
                ret = setPowerLimit(30);
                break;

        }

        return ret;
    }

    /**
     * E710 variant of the same table. It takes the region from getRegionE710 and checks the serial
     * with the RFR901 rule.
     */
    private int sendCommandE710(int cmd) {
        int region = protocol.getRegionE710(cmd);
        int ret = -1;
        String hostSerial = processSDCmdStringE710((byte) 9);
        if (hostSerial != null && isRfr901RegionAllowed(region, hostSerial) == false) {
            return ret;
        }

        switch (region) {
            case 7:
                ret = setPowerLimit(26);
                break;

            case 0:
                if (cmd == 35) {
                    ret = setPowerLimit(14);
                } else if (cmd == 33) {
                    ret = setPowerLimit(20);
                } else if (cmd == 28 ||
                        cmd == 22 ||
                        cmd == 10) {
                    ret = setPowerLimit(26);
                } else if (cmd == 34) {
                    ret = setPowerLimit(27);
                } else if (cmd == 19) {
                    ret = setPowerLimit(22);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 1:
                if (cmd == 36 ||
                        cmd == 37) {
                    ret = setPowerLimit(26);
                } else {
                    ret = setPowerLimit(30);
                }
                break;

            case 3:
                ret = setPowerLimit(24);
                break;

            case 6:
                ret = setPowerLimit(17);
                break;

            case 8:
                ret = setPowerLimit(27);
                break;

            default:
                ret = setPowerLimit(30);
                break;
        }

        return ret;
    }

    /**
     * On -32 or -1 the op status is only logged. The caller still receives the original code.
     */
    private int getLastStatus() {

        int ret = processSDCmd((byte) 8);

        if (ret == -32 || ret == -1) {
            boolean isOpStatus = protocol.getOpStatus();
            Logger.log(1, true, TAG, "ret = " + ret + ", op status = " + isOpStatus);

        }
        return ret;
    }

    /**
     * API 26 and up is always supported. API 22, 23 and 25 need the first eight characters of the
     * build id to be strictly greater than the listed number. For example, 20180131 passes on API
     * 23, but 20180130 does not. API 24 and any other level below 26 are rejected.
     */
    private boolean isImageSupported() {
        String versionString = SystemProperties.get("ro.build.display.id");
        String prolId = versionString.substring(0, 8);

        if (Build.VERSION.SDK_INT >= 26) {
            return true;
        } else if (Build.VERSION.SDK_INT == 22
                && Integer.parseInt(prolId) > 20180129) {
            return true;
        } else if (Build.VERSION.SDK_INT == 23
                && Integer.parseInt(prolId) > 20180130) {
            return true;
        } else if (Build.VERSION.SDK_INT == 25
                && Integer.parseInt(prolId) > 20180208) {
            return true;
        } else {
            Logger.log(0, true, TAG, "RFR901 is not available with current image version. Please update the version to use RFR901.");
            return false;
        }
    }
    

    /**
     * Parses characters 7 to 14 of the cached version as an integer and compares it with ver. For
     * example, if those characters are "20161104", then ver 20161104 gives true and ver 20161105
     * gives false.
     */
    private boolean isVersionAtLeast(int ver) {
        int current_version = 0;
        boolean result = false;

        if (cachedVersion == null) {
            cachedVersion = SD_GetVersion();
        }

        // A missing or short version is cleared, not cached, so the next call asks the module
        // again. Meanwhile the result is false.
        if (cachedVersion == null || cachedVersion.length() < 15) {
            cachedVersion = null;
            return result;
        }

        String versionSubString = cachedVersion;
        versionSubString = versionSubString.substring(0, 15);

        try {
            current_version = Integer.parseInt(versionSubString.substring(7, versionSubString.length()));

            if (current_version < ver) {
                result = false;
            } else {
                result = true;
            }
        } catch (NumberFormatException e) {
            Logger.log(0, true, TAG, "NumberFormatException");
        }

        return result;
    }

}
