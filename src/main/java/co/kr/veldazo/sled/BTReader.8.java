package co.kr.veldazo.sled;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.support.annotation.RequiresPermission;
import android.view.KeyEvent;

import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.keymapper.data.KeyMapperData;
import com.mypidion.custommanager.ICustomService;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BTReader extends AbstractReader implements IBluetoothManager {
    /**
     * Index in this array is the trigger mode number (0 Level, 1 Pulse, 2 Edge, 3 Autostand).
     * BC_SetBarcodeTriggerMode sends the name at that index, and BC_GetBarcodeTriggerMode maps a
     * reply back to its index, so reordering entries changes both directions.
     */
    private static final String[] MODE_NAMES  = {"Level", "Pulse",    "Edge", "Autostand"};
    /*
     *  isCommandProcessing
     *  return : bool
     *      - True : other command is processing.
     *      - False : Ready to use the command.
     *
     */
    private boolean isCommandProcessing() {
        // A null protocol counts as busy, and so does any nonzero last error. Public commands call
        // checkCondition first, so a null protocol normally returns -7 before reaching here.
        if(protocol != null) {
            if(protocol.getLastError() != 0) {
                Logger.log(0, true, logTag, "Can't process command. Other command is processing." + protocol.getLastError());
                Logger.log(0, true, logTag, "Current state = " + protocol.getLastError());
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    /*
     *  isCommandBlocked
     *  return : bool
     *      - True : commands are blocked.
     *      - False : Ready to use the command.
     *
     */
    private boolean isCommandBlocked() {
        // Commands are reported blocked whenever the protocol says it is initialized. A null
        // protocol is never blocked here; checkCondition handles that case.
        if(protocol != null && protocol.isInitialized()) {
            Logger.log(0, true, logTag, "Can't process command. blocked. Other command is processing.");
            Logger.log(0, true, logTag, "Current state = " + protocol.getLastError());
            return true;
        } else {
            return false;
        }
    }

    /*
     *	BC_SetTriggerState
     *      - true : press
     *      - false : release
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetTriggerState(boolean isPress) {
        Logger.log(3, true, logTag, "BC_SetTriggerState");

        // The battery check runs before every other check, so level 4 or below returns -12 even
        // when the reader is unavailable. The result of isReady() is not used.
        if(getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if(this.checkCondition() == false) {
            return -7;
        }
        if(this.isCommandBlocked()){
            return -4;
        }
        if(this.isCommandProcessing()){
            return -4;
        }

        // The hotswap and trigger-mode checks apply only while Bluetooth reports connected.
        // Otherwise the press or release goes straight to the protocol.
        if(this.isBtConnected()) {
            if(checkHotswapState()) {
                return -37;
            }

            // A press or release is refused with -6 when the trigger mode is anything but 1 and
            // the mode-key enable state is 1.
            if(this.SD_GetTriggerMode() != 1 &&
                    this.SD_GetModeKeyEnableState() == 1) {
                return -6;
            }
        }

        // -35 is the result whenever the protocol call returns false, for both press and release.
        int com_ret = -35;

        if(isPress) {
            if(protocol.barcodePressed())
                com_ret = 0;
            else
                com_ret = -35;
        } else {
            if(protocol.barcodeReleased(false))
                com_ret = 0;
            else
                com_ret = -35;
        }
        return com_ret;
    }


    /*
     *	BC_PauseBarcode
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    public int BC_PauseBarcode() {
        Logger.log(3, true, logTag, "BC_PauseBarcode");
        int com_ret;

        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }

        if (this.isCommandProcessing()) {
            return -4;
        }

        // Pausing is done through protocol.isReady(). A false reply becomes -34.
        com_ret = protocol.isReady() ?
                0 : -34;

        return com_ret;
    }

    /*
     *	BC_ResumeBarcode
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    public int BC_ResumeBarcode() {
        int com_ret;
        Logger.log(3, true, logTag, "BC_ResumeBarcode");

        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if(this.checkCondition() == false){
            return -7;
        }

        if(this.isCommandBlocked()){
            return -4;
        }

        if(this.isCommandProcessing()){
            return -4;
        }

        // This blocking variant passes a null listener, so the result is known only from the
        // boolean that setResumeListener returns.
        BCResumeListener sdkBCResumeListener = null;


        com_ret = protocol.setResumeListener(sdkBCResumeListener) == true ?
                    0 : -33;

        if (com_ret == 0) {
            // The 500 ms wait happens only after a successful resume, so the caller gets 0 only
            // after that delay.
            SledUtil.sleep(500L);
        }

        return com_ret;
    }

    /*
     *  BC_ResumeBarcode with a listener
     *	The result is reported through resumeListener.onCompleted.
     */
    @Override
    public void BC_ResumeBarcode(BCResumeListener resumeListener) {
        Logger.log(3, true, logTag, "BC_ResumeBarcode BCResumeListener");
        int com_ret;

        // A null listener gives the caller no result at all; the call only logs and returns.
        if(resumeListener == null) {
            Logger.log(0, true, logTag, "BCResumeListener is null");
            return;
        }


        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            resumeListener.onCompleted(-12);
            return;
        }
        if(this.checkCondition() == false){
            resumeListener.onCompleted(-7);
            return;
        }

        if(this.isCommandBlocked()){
            resumeListener.onCompleted(-4);
            return;
        }

        if(this.isCommandProcessing()){
            resumeListener.onCompleted(-4);
            return;
        }


        com_ret = protocol.setResumeListener(resumeListener) == true ?
                    0 : -33;

        // onCompleted is called here only on failure. On success the listener has been handed to
        // setResumeListener and nothing more is reported from this method.
        if (com_ret != 0) {
            resumeListener.onCompleted(com_ret);
        }
    }


    /*
     *  BC_GetBarcodeState
     *	return int
     *      - 0 : resumed, 1 : paused, 2 : no reader
     */
    @Override
    public int BC_GetBarcodeState() {
        Logger.log(3, true, logTag, "BC_GetBarcodeState");
        // A low battery reports state 1 (paused), not an error code.
        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return 1;
        }
        if (protocol != null) {
            // A non-null barcodeSession is what marks the barcode as resumed.
            if (protocol.barcodeSession != null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    /*
     *  BC_SetBarcodeKeyFormat
     *  parameter: int BCKeyFormat, 0 ~ 3
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    public int BC_SetBarcodeKeyFormat(int BCKeyFormat) {
        Logger.log(3, true, logTag, "BC_SetBarcodeKeyFormat");
        // The key codes are looked up by name. On a platform that does not define these names,
        // KeyEvent returns KEYCODE_UNKNOWN for both.
        int keyCodePTTSCAN_L = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int keyCodePTTSCAN_R = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
        KeyMapperManager pKeyMapperManager = null;

        // The range is checked before any other step, so an out-of-range format returns -3 even
        // when no key mapper exists.
        if(BCKeyFormat > 3 || BCKeyFormat < 0) {
            Logger.log(0, true, logTag, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
            return -3;
        }

        Logger.log(0, true, logTag, "BCKeyFormat = "+BCKeyFormat);
        try {
            pKeyMapperManager = (KeyMapperManager) context.getSystemService("keymapper");

            if (pKeyMapperManager == null)
                return -36;

            try {
                // Format table: 0 removes both mappings, 1 swaps L and R, 2 maps only R to L, 3
                // maps only L to R. BC_GetBarcodeKeyFormat decodes the same table, so the two must
                // change together.
                switch (BCKeyFormat) {
                    case 0:
                        pKeyMapperManager.removeKeyMapSetting(keyCodePTTSCAN_L);
                        pKeyMapperManager.removeKeyMapSetting(keyCodePTTSCAN_R);
                        break;
                    case 1:
                        pKeyMapperManager.setKeyMapping(keyCodePTTSCAN_L, keyCodePTTSCAN_R);
                        pKeyMapperManager.setKeyMapping(keyCodePTTSCAN_R, keyCodePTTSCAN_L);
                        break;
                    case 2:
                        pKeyMapperManager.removeKeyMapSetting(keyCodePTTSCAN_L);
                        pKeyMapperManager.setKeyMapping(keyCodePTTSCAN_R, keyCodePTTSCAN_L);
                        break;
                    case 3:
                        pKeyMapperManager.setKeyMapping(keyCodePTTSCAN_L, keyCodePTTSCAN_R);
                        pKeyMapperManager.removeKeyMapSetting(keyCodePTTSCAN_R);
                        break;
                }
            } catch (final NoSuchMethodError e) {
                Logger.log(0, true, logTag, "not supported API.");
                return -36;
            } catch (final NoClassDefFoundError e) {
                Logger.log(0, true, logTag, "not supported Class.");
                return -36;
            } catch (final NullPointerException e) {
                Logger.log(0, true, logTag, "NullPointerException");
                return -36;
            }
        } catch(final NoClassDefFoundError e) {
            int result = 0;
            Logger.log(0, true, logTag, "Can't find KeyMapper class");

            if (Build.VERSION.SDK_INT >= 23) {
                String device = Build.DEVICE;
                String product = Build.PRODUCT;
                String model = Build.MODEL;

                    // From SDK 23 on, the format is sent as the "mode" extra of a broadcast. No
                    // reply comes back, so result stays 0.
                    Intent intent = new Intent();
                    intent.setAction("com.bluebird.action.key_custom.switch");
                    intent.putExtra("mode", BCKeyFormat);
                    context.sendBroadcast(intent);
                    // The 20 ms pause follows the broadcast; nothing in this method checks that
                    // the broadcast took effect.
                    SledUtil.sleep(20L);
            } else {
                ICustomService custom_service = null;
                try {
                    // Below SDK 23 the format is stored as a decimal string in a property through
                    // the custom service. A RemoteException or a missing service gives -1, and any
                    // other failure gives -36.
                    custom_service = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));
                    if (custom_service != null) {
                        try {

                            custom_service.setBBProperty("persist.bluebird.key_custom", Integer.toString(BCKeyFormat));
                        } catch (RemoteException ex) {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } catch (Exception e1) {
                    result = -36;
                    Logger.log(0, true, logTag, "This API is not supported in this device.");
                } catch (NoClassDefFoundError e1) {
                    result = -36;
                    Logger.log(0, true, logTag, "This API is not supported in this device.");
                }
            }
            return result;
        }
        // 0 is returned here only after the KeyMapper path completed without an error.
        return 0;
    }

    /*
     *  BC_GetBarcodeKeyFormat
     *	return int
     *      - key format 0 ~ 3, or a negative error code
     */
    @Override
    public int BC_GetBarcodeKeyFormat() {
        Logger.log(3, true, logTag, "BC_GetBarcodeKeyFormat");
        KeyMapperData pKeyMapperDataL = null;
        KeyMapperData pKeyMapperDataR = null;
        int keyCodePTTSCAN_L = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int keyCodePTTSCAN_R = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
        KeyMapperManager pKeyMapperManager = null;

        try {
            pKeyMapperManager = (KeyMapperManager) context.getSystemService("keymapper");

            if (pKeyMapperManager == null)
                return -36;

            try {
                pKeyMapperDataL = pKeyMapperManager.getKeyMapping(keyCodePTTSCAN_L);
                pKeyMapperDataR = pKeyMapperManager.getKeyMapping(keyCodePTTSCAN_R);

                // No mapping on either key decodes as 0. The later branches follow the table in
                // BC_SetBarcodeKeyFormat.
                if (pKeyMapperDataL == null && pKeyMapperDataR == null) {
                    return 0;
                } else if (pKeyMapperDataL != null && pKeyMapperDataL.getTargetKey() == keyCodePTTSCAN_R && pKeyMapperDataR != null && pKeyMapperDataR.getTargetKey() == keyCodePTTSCAN_L) {
                    return 1;
                } else if (pKeyMapperDataL != null && pKeyMapperDataL.getTargetKey() == keyCodePTTSCAN_R && pKeyMapperDataR == null) {
                    return 3;
                } else if (pKeyMapperDataL == null && pKeyMapperDataR != null && pKeyMapperDataR.getTargetKey() == keyCodePTTSCAN_L) {
                    return 2;
                } else {
                    // Any mapping that matches none of the patterns is also reported as 3.
                    return 3;
                }
            } catch (final NoSuchMethodError e) {
                Logger.log(0, true, logTag, "not supported API.");
                return -36;
            } catch (final NoClassDefFoundError e) {
                Logger.log(0, true, logTag, "not supported Class.");
                return -36;
            } catch (final NullPointerException e) {
                Logger.log(0, true, logTag, "NullPointerException");
                return -36;
            }
        } catch(final NoClassDefFoundError e) {
            int result = 0;
            Logger.log(0, true, logTag, "Can't find KeyMapper class");

            if (Build.VERSION.SDK_INT >= 23) {
                Class systemPropertyClass = null;
                try {
                    // SystemProperties is reached through reflection. Its static get(key, default)
                    // is called with "0" as the default, so an unset property reads as format 0.
                    systemPropertyClass = Class.forName("android.os.SystemProperties");
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                Method getString = null;
                try {
                    getString = systemPropertyClass.getMethod("get", String.class, String.class);
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                    return -36;
                }
                String ret = null;
                try {
                    // The first argument to invoke is ignored for a static method, so passing the
                    // Class object works.
                    ret = (String) getString.invoke(systemPropertyClass, "persist.bluebird.key_custom", "0");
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
                if (ret != null)
                    return Integer.parseInt(ret);
                else
                    return -36;
            } else {
                ICustomService custom_service = null;
                try {
                    custom_service = ICustomService.Stub.asInterface(ServiceManager.getService("customservice"));

                    // A null service leaves result at 0. A RemoteException, an empty reply or a
                    // null reply also report format 0.
                    if (custom_service != null) {
                        String response = null;
                        try {
                            response = custom_service.getBBProperty("persist.bluebird.key_custom");
                        } catch (RemoteException ex) {
                            result = 0;
                            return result;
                        }
                        if (response == null || response.equals("")) {
                            result = 0;
                        } else {
                            result = Integer.parseInt(response);
                        }
                    }
                } catch (Exception e1) {
                    result = -36;
                    Logger.log(0, true, logTag, "This API is not supported in this device.");
                } catch (NoClassDefFoundError e1) {
                    result = -36;
                    Logger.log(0, true, logTag, "This API is not supported in this device.");
                }
            }

            return result;
        }
    }

    /*
     *  BC_SetBarcodeTriggerMode
     *	parameter: int BCBarcodeTriggerMode
     *      - 0 : Level
     *      - 1 : Pulse
     *      - 2 : Edge
     *      - 3 : Autostand
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetBarcodeTriggerMode(int BCBarcodeTriggerMode)
    {
        Logger.log(3, true, logTag, "BC_SetBarcodeTriggerMode");
        // The range is checked before the battery and state checks, so a bad mode always returns
        // -3.
        if(BCBarcodeTriggerMode > 3 || BCBarcodeTriggerMode < 0) {
            Logger.log(0, true, logTag, "BCBarcodeTriggerMode range = " +
                    "SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }

        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        // The mode is written as its name string from MODE_NAMES, not as its number.
        return protocol.barcodeSetParamStr(503, "value", MODE_NAMES[BCBarcodeTriggerMode]);
    }

    /*
     *  BC_GetBarcodeTriggerMode
     *	return int
     *      - trigger mode 0 ~ 3, or a negative error code
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_GetBarcodeTriggerMode()
    {
        Logger.log(3, true, logTag, "BC_GetBarcodeTriggerMode");

        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }
        String response = protocol.barcodeGetParamStr(503, "value");
        int ret = -1;

        // A reply that matches no mode name leaves -1.
        for (int i = 0; i < MODE_NAMES.length; i++) {
            if (MODE_NAMES[i].equals(response)) {
                ret = i;
                break;
            }
        }

        // The protocol's error replies arrive as the text "-36" or "-35" and are passed on as
        // those codes.
        if ("-36".equals(response)) {
            ret = -36;
        } else if ("-35".equals(response)) {
            ret = -35;
        }

        return ret;
    }

    /*
     *  BC_SetBarcodeMultiScan
     *	parameter: int BCMultiScanState
     *      - 0 : disable
     *      - 1 : enable
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetBarcodeMultiScan(int BCMultiScanState) {
        Logger.log(3, true, logTag, "BC_SetBarcodeMultiScan");
        // Only 0 and 1 are accepted; the value is sent to the reader as decimal text.
        if(BCMultiScanState != 0 && BCMultiScanState != 1) {
            Logger.log(0, true, logTag, "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        return protocol.barcodeSetParamStr(572, "value", Integer.toString(BCMultiScanState));
    }

    /*
     *  BC_GetBarcodeMultiScanState
     *	return int
     *      - multi scan state, or a negative error code
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_GetBarcodeMultiScanState() {
        Logger.log(3, true, logTag, "BC_GetBarcodeMultiScanState");
        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        return protocol.barcodeGetParamInt(572, "value");
    }

    /*
     *  BC_SetBarcodeMultiScanNumber
     *	parameter: int BCBarcodeMultiNumber, 1 ~ 10
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetBarcodeMultiScanNumber(int BCBarcodeMultiNumber) {
        Logger.log(3, true, logTag, "BC_SetBarcodeMultiScanNumber");
        // The scan count must be 1 to 10 inclusive.
        if(BCBarcodeMultiNumber > 10 || BCBarcodeMultiNumber < 1)
        {
            Logger.log(0, true, logTag, "BCBarcodeMultiNumber range = " +
                    "SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
            return -3;
        }
        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        return protocol.barcodeSetParamStr(573, "value", Integer.toString(BCBarcodeMultiNumber));
    }

    /*
     *  BC_GetBarcodeMultiScanNumber
     *	return int
     *      - multi scan number, or a negative error code
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_GetBarcodeMultiScanNumber() {
        Logger.log(3, true, logTag, "BC_SetBarcodeMultiScanNumber");
        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }
        String response = protocol.barcodeGetParamStr(573, "value");
        int result = -1;

        // A null reply gives -1, the error texts "-36" and "-35" give those codes, and anything
        // else is parsed as the number.
        if (response == null) {
            result = -1;
        } else if ("-36".equals(response)) {
            result = -36;
        } else if ("-35".equals(response)) {
            result = -35;
        } else {
            result = Integer.parseInt(response);
        }

        return result;
    }

    /*
     *  BC_SetBarcodeMultiScanType
     *	parameter: int BCMultiScanType, 0 or 1
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_SetBarcodeMultiScanType(int BCMultiScanType) {
        Logger.log(3, true, logTag, "BC_SetBarcodeMultiScanType");
        // Only 0 and 1 are accepted; the value is sent as decimal text under item 574.
        if(BCMultiScanType != 0 && BCMultiScanType != 1) {
            Logger.log(0, true, logTag, "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        }

        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }

        return protocol.barcodeSetParamStr(574, "value",Integer.toString(BCMultiScanType));
    }

    /*
     *  BC_GetBarcodeMultiScanType
     *	return int
     *      - multi scan type, or a negative error code
     */
    @Override
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    public int BC_GetBarcodeMultiScanType() {
        Logger.log(3, true, logTag, "BC_GetBarcodeMultiScanType");
        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if(isBtConnected() == true) {

            if(checkHotswapState()) {
                return -37;
            }
        }
        return protocol.barcodeGetParamInt(574, "value");
    }

    /*
     *  BC_SetBarcodeParam
     *	parameter: int BCItemType
     *  Parameter: String val. It can be received using the BC_GetBarcodeParam.
     *	return int
     *      - 0 on success, a negative error code otherwise
     */
    @Override
    public int BC_SetBarcodeParam(int BCItemType, String val) {
        Logger.log(3, true, logTag, "BC_SetBarcodeParamStr");
        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            return -12;
        }
        if (this.checkCondition() == false) {
            return -7;
        }

        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }

        // Unlike the typed setters, this method makes no range or hotswap check. Both the item and
        // the value go to the protocol as given.
        return protocol.barcodeSetParameter(BCItemType, val);
    }

    /*
     *  BC_GetBarcodeParam
     *	parameter: int BCItemType
     *	return String
     *      - the parameter value, or a negative error code as text
     */
    @Override
    public String BC_GetBarcodeParam(int BCItemType) {
        Logger.log(3, true, logTag, "BC_GetBarcodeParam");
        if (getBatteryLevel() <= 4) {
            protocol.isReady();
            // Errors are returned as decimal text in the same String as real values, so callers
            // must tell "-12", "-7" and "-4" apart from parameter content.
            return Integer.toString(-12);
        }
        if (this.checkCondition() == false) {
            return Integer.toString(-7);
        }

        if (this.isCommandBlocked()) {
            return Integer.toString(-4);
        }
        if (this.isCommandProcessing()) {
            return Integer.toString(-4);
        }

        return protocol.barcodeGetParameter(BCItemType);
    }




    /**
     * Null arguments only clear initialized; the old context and handler stay in place. A
     * successful call drops cachedVersion, keeps an existing helper, and passes the new context
     * and handler to the protocol only if it reports available.
     */
    private void reinit( Context context, Handler handler) {
        Logger.log(3, true, logTag, "reInit");

        if(context == null || handler == null) {
            Logger.log(0, true, logTag, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
            return;
        }
        // Copy new parameters and initialize the creation
        this.context = context;
        this.handler = handler;
        this.initialized = true;
        this.cachedVersion = null;

        if(this.helper == null)
            this.helper = new SbParameters();

        if(protocol != null && protocol.isAvailable()) {
            protocol.setContextAndHandler(this.context, this.handler);
        }
    }


    private static final String logTag = BTReader.class.getSimpleName();		// Log Tag

    private Context context;				// for bluetooth
    private Handler handler;				// for bluetooth

    private BTProtocol protocol;			// for bluetooth
    private boolean initialized = false;
    /**
     * This is the single shared reader object held by the class.
     */
    private static BTReader instance = null;

    private int status;
    private SbParameters helper;
    private String cachedVersion;
    private Connection inventoryTask;

    /*
     *  BTReader
     *  descript : For Creator
     */
    private BTReader( Context context, Handler handler) {
        Logger.log(3, true, logTag, "BTReader");

        // On null arguments the object is still created, but with initialized false and no context
        // or handler, so every command fails checkCondition with -7.
        if(context == null || handler == null) {
            Logger.log(0, true, logTag, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
            return;
        }

        // Copy new parameters and initialize the creation
        this.context = context;
        this.handler = handler;
        this.initialized = true;
        this.cachedVersion = null;
        this.helper = new SbParameters();
    }

    /*
     *  isBTConnected
     *  return : bool
     *      - True : Bluetooth is connected.
     *      - False : Bluetooth is disconnected.
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    private boolean isBtConnected() {
        Logger.log(3, true, logTag, "isBTConnected");

        // Only connect state 2 counts as connected; every other state counts as disconnected.
        if (this.BT_GetConnectState() == 2) {
            return true;
        }
        return false;
    }

    /*
     *  isReaderAvailable
     *  return : bool
     *      - True
     *      - False
     */
    private boolean isReaderAvailable() {
        Logger.log(3, true, logTag, "isReaderAvailable");
        if (initialized == false) {
            Logger.log(0, true, logTag, "Reader is not available. Retry GetReader.");
        }
        return this.initialized;
    }
    /*
     *  isBtObjectAvailable
     *  return : bool
     *      - True
     *      - False
     */
    private boolean isBtObjectAvailable() {
        Logger.log(3, true, logTag, "isBTObjectAvailable");

        if (protocol == null) {
            Logger.log(0, true, logTag, "Bluetooth object is not exist");
            return false;
        }
        return true;
    }


    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    private boolean isRfidMode() {
        Logger.log(3, true, logTag, "isRFIDMode");

        // Trigger mode 0 is what this class treats as RFID mode.
        if (this.SD_GetTriggerMode() == 0) {
            return true;
        }
        return false;
    }

    /*
     *	getBoardType
     *	return int
     *      - board type reported by the reader, 0 for older firmware
     */
    @RequiresPermission(android.Manifest.permission.BLUETOOTH)
    private int getBoardType() {
        Logger.log(3, true, logTag, "getBoardType");
        int result = 0;

        // Readers older than version 20161104 are not queried, and 0 is returned for them.
        if(isVersionAtLeast(20161104)) {
            result = processSdCmd((byte) 25);
        }
        return result;
    }

    private boolean checkHotswapState() {
        Logger.log(3, true, logTag, "checkHotswapState");
        return protocol.isHotswapState();
    }

    /**
     * Both conditions are required: the reader was created with a context and handler, and a
     * protocol object exists.
     */
    private boolean checkCondition() {
        Logger.log(3, true, logTag, "checkCondition");
        if(isReaderAvailable() == true && isBtObjectAvailable() == true) {
            return true;
        } else {
            return false;
        }
    }

    /*
     *  checkKillPassword
     *	return int
     *      - 0 (Success)
     *      - -3 (wrong length)
     */
    private int checkKillPassword(String killPassword) {
        Logger.log(3, true, logTag, "checkKillPassword");

        // The password must be exactly 8 characters; null fails with the same -3 as a wrong
        // length.
        if(killPassword == null || killPassword.length() != 8) {
            Logger.log(0, true, logTag, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
            return -3;
        }
        return 0;
    }

    /*
     *  checkAccessPassword
     *	return int
     *      - 0 (Success)
     *      - -3 (wrong length)
     */
    private int checkAccessPassword(String accessPassword) {
        Logger.log(3, true, logTag, "checkAccessPassword");

        // The same rule applies as for the kill password: exactly 8 characters, and null returns
        // -3.
        if(accessPassword == null || accessPassword.length() != 8) {
            Logger.log(0, true, logTag, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
            return -3;
        }
        return 0;
    }

    /*
     *  checkMemType
     *	return int
     *      - 0 (Success)
     *      - -3 (out of range 0 ~ 3)
     */
    private int checkMemType(int memType) {
        Logger.log(3, true, logTag, "checkMemType");

        // The memory type must be 0 to 3 inclusive.
        if(memType > 3 || memType < 0) {
            Logger.log(0, true, logTag, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
            return -3;
        }
        return 0;
    }

    /*
     *  processSbCmdString
     *  return : String reply of the command
     */
    private String processSbCmdString (byte command) {
        Logger.log(3, true, logTag, "processSBCmdString b");
        return protocol.processSBCmdString(command);
    }

    /*
     *  processSbCmd
     *  return : int result of the command
     */
    private int processSbCmd(byte command) {
        Logger.log(3, true, logTag, "processSBCmd b");
        return protocol.processSBCmd(command);
    }

    /*
     *  processSbCmdBytes
     *  parameter : byte[] cmd, data sent with the command
     *  return : int result of the command
     */
    private int processSbCmdBytes(byte command, byte[] cmd) {
        Logger.log(3, true, logTag, "processSBCmd b b[]");
        return protocol.processSBCmdWithData(command, cmd);
    }

    /*
     *  processSdCmd
     *  return : int result of the command
     */
    private int processSdCmd(byte command) {
        Logger.log(3, true, logTag, "processSDCmd b");
        return protocol.processSDCmd2(command);
    }

    /*
     *  processSdCmdPair
     *  parameter : byte value1, value sent with the command
     *  return : int result of the command
     */
    private int processSdCmdPair(byte command, byte value1) {
        Logger.log(3, true, logTag, "processSDCmd b b");
        return protocol.processSDCmd2(command, value1);
    }

    /*
     *  processSdCmdBytes
     *  parameter : byte[] cmd, data sent with the command
     *  return : int result of the command
     */
    private int processSdCmdBytes(byte command, byte[] cmd) {
        Logger.log(3, true, logTag, "processSDCmd b b[]");
        return protocol.processSDCmd3(command, cmd);
    }

    /*
     *  processSdCmdString
     *  return : String reply, "Error" or "Timeout error" on failure
     */
    private String processSdCmdString (byte command) {
        Logger.log(3, true, logTag, "processSDCmdString b");

        String response = protocol.processSDCmdString2(command);

        // Only the replies -1 and -32 are turned into text. Every other reply, including other
        // negative codes, is returned unchanged.
        if(Integer.toString(-1).equals(response))
            response = "Error";
        else if(Integer.toString(-32).equals(response))
            response = "Timeout error";

        return response;
    }

    /*
     *  processSbCmdReply
     *  return : String reply of the command
     */
    private String processSbCmdReply(byte command) {
        Logger.log(3, true, logTag, "processSBCmdString b");
        return protocol.processStringCommand(command);
    }

    /*
     *  processSbCmdE710
     *  return : int result of the command
     */
    private int processSbCmdE710(byte command) {
        Logger.log(3, true, logTag, "processSBCmdE710 b");
        return protocol.processSbCmd(command);
    }

}
