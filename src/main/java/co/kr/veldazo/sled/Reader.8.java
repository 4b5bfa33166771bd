package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Methods here return 0 on success and negative codes on failure: -3 argument out of range, -4
 * busy or inventory running, -5 not ready, -7 not connected, -1 unknown module type.
 */
public class Reader extends AbstractReader implements ISerialManager {

    private final static String TAG = Reader.class.getSimpleName();
    private static final String[] TRIGGER_MODE_NAMES =
            {"Level", "Pulse", "Edge", "Autostand"};
    private int mode;
    private boolean initialized = false;
    private static Reader instance = null;
    private ReaderHelper helper;
    private SerProtocol protocol;

    private Handler handler;
    private Context context;

    private Connection connection;

    private int getBatteryLevel() {
        Intent batteryStatus = null;

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            Logger.log(android.util.Log.DEBUG, true, TAG, "A14::Serial::checkBatteryLevel");
            // With a null receiver this only returns the current sticky battery intent; nothing
            // stays registered, so no unregister is needed.
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED),Context.RECEIVER_EXPORTED);
        }
        else
        {
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        // 0 is returned when the intent carries no level extra.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        return level;
    }

    // Checks the last 15 bytes of the file for an RFR900 / RFR901 model tag.
    private boolean isRfrFileModel(String szFilePath) {

        File fData = new File(szFilePath);
        // A missing file counts as not an RFR model rather than an error.
        if (!fData.exists())
        {
            return false;
        }

        byte[] buffer = new byte[(int) fData.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(fData);
            ios.read(buffer);
            ios.close();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        // Only content longer than 15 bytes is checked, and a tag is found only if it lies wholly
        // within the last 15 bytes.
        if(buffer != null && buffer.length > 15) {
            byte[] tempTotalSize = new byte[15];
            System.arraycopy(buffer, buffer.length - 15, tempTotalSize, 0, tempTotalSize.length);
            String strTempTotalSize = bytesToHex(tempTotalSize);
            if(strTempTotalSize != null && (strTempTotalSize.contains("RFR900") || strTempTotalSize.contains("RFR901")) )
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    // Checks the last 15 bytes of the content for an RFR900 / RFR901 model tag.
    private boolean isRfrUriModel(Uri uri) {

        InputStream fin = null;
        try {
            fin = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // An open failure is only printed; a null stream means not an RFR model.
        if(fin == null) {
            return false;
        }

        byte[] buffer = new byte[0];

        try {
            // The buffer is sized from available(), the byte count the stream reports it can give
            // without blocking.
            buffer = new byte[fin.available()];
            fin.read(buffer);
            fin.close();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        if(buffer != null && buffer.length > 15) {
            byte[] tempTotalSize = new byte[15];
            System.arraycopy(buffer, buffer.length - 15, tempTotalSize, 0, tempTotalSize.length);
            String strTempTotalSize = bytesToHex(tempTotalSize);
            if(strTempTotalSize != null && (strTempTotalSize.contains("RFR900") || strTempTotalSize.contains("RFR901")) )
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    // Turns each byte into the character with the same code.
    private String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i=0;i<bytes.length;i++){
            // %02X on a Byte prints its unsigned value, so byte -1 becomes "FF" and then char 255;
            // every char lies in 0..255, so ASCII tags can be matched as plain text.
            String temp = String.format("%02X", Byte.valueOf(bytes[i]));
            int test = SledUtil.parseInt(temp, 16);
            result.append((char)test);
        }
        return result.toString();
    }

    /**
     * regionType 0..9 stands for FCC, EU, JAPAN_1, JAPAN_2, CHINA, EGYPT, ALGERIA, MOROCCO, CHILE
     * and IL, going by the log texts; anything else is rejected. Codes are matched as substrings
     * anywhere in serialStr.
     */
    private boolean isHf550xRegionAllowed(int regionType, String serialStr) {

        switch (regionType) {

            case 0: {
                // This full-serial match is tested before the generic code, so that serial passes
                // FCC without containing "HF550XRN".
                if(serialStr.contains("HF550XANLHNR")) {
                    return true;
                }
                if(!serialStr.contains("HF550XRN")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to FCC");
                    return false;
                }
            }
            break;

            case 1:
            {
                if(serialStr.contains("HF550XANLHWR") || serialStr.contains("HF550XANLCR")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EU");
                    return true;
                }
                if(!serialStr.contains("HF550XRW")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EU");
                    return false;
                }

            } break;

            case 2:
            {
                if(!serialStr.contains("HF550XRJ1")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to JAPAN_1");
                    return false;
                }

            } break;

            case 3:
            {
                // Same pattern: this serial passes JAPAN_2 without containing "HF550XRJ2".
                if(serialStr.contains("HF550XANLBJ2R")) {
                    return true;
                }
                if(!serialStr.contains("HF550XRJ2")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to JAPAN_2");
                    return false;
                }

            } break;

            case 4:
            {
                if(!serialStr.contains("HF550XRC")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to CHINA");
                    return false;
                }

            } break;

            case 5:
            {
                if(!serialStr.contains("HF550XREG")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to EGYPT");
                    return false;
                }

            } break;

            case 6:
            {
                if(!serialStr.contains("HF550XRDZ")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to ALGERIA");
                    return false;
                }
            } break;

            case 7:
            {
                if(!serialStr.contains("HF550XRMA")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to MOROCCO");
                    return false;
                }
            } break;

            case 8:
            {
                if(!serialStr.contains("HF550XRCL")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to CHILE");
                    return false;
                }
            } break;

            case 9:
            {
                if(!serialStr.contains("HF550XRIL")) {
                    Logger.log(0, true, TAG, "This HF550X can't change to other region except IL.");
                    return false;
                }
            } break;

            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    private boolean isRfr900RegionAllowed(int regionType, String serialStr) {

        // Serials without "RFR900" pass for every region, and so does any serial containing
        // "RFR900-"; only the remaining RFR900 serials reach the switch.
        if(serialStr.contains("RFR900")) {
            if (serialStr.contains("RFR900-")) {
                return true;
            }
        } else {
            return true;
        }

        switch (regionType) {

            case 0:
            {
                // A serial passes when it carries the region code of RFR900, RFR901 or RFR971,
                // with or without the S.
                if(!serialStr.contains("RFR900N") && !serialStr.contains("RFR900SN")
                        && !serialStr.contains("RFR901N")&& !serialStr.contains("RFR901SN")
                        && !serialStr.contains("RFR971N")&& !serialStr.contains("RFR971SN")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to FCC");
                    return false;
                }

            } break;

            case 1:
            {
                if(!serialStr.contains("RFR900W") && !serialStr.contains("RFR900SW")
                        && !serialStr.contains("RFR901W")&& !serialStr.contains("RFR901SW")
                        && !serialStr.contains("RFR971W")&& !serialStr.contains("RFR971SW")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to EU");
                    return false;
                }

            } break;

            case 2:
            {
                if(!serialStr.contains("RFR900J1") && !serialStr.contains("RFR900SJ1")
                    && !serialStr.contains("RFR901J1")&& !serialStr.contains("RFR901SJ1")
                        && !serialStr.contains("RFR971J1")&& !serialStr.contains("RFR971SJ1")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to JAPAN_1");
                    return false;
                }

            } break;

            case 3:
            {
                if(!serialStr.contains("RFR900J2") && !serialStr.contains("RFR900SJ2")
                        && !serialStr.contains("RFR901J2")&& !serialStr.contains("RFR901SJ2")
                        && !serialStr.contains("RFR971J2")&& !serialStr.contains("RFR971SJ2")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to JAPAN_2");
                    return false;
                }

            } break;

            case 4:
            {
                // "RFR900CL" also contains "RFR900C", so it is rejected explicitly to keep the
                // CHILE code out of CHINA.
                if((!serialStr.contains("RFR900C") && !serialStr.contains("RFR900SC")
                        && !serialStr.contains("RFR901C")&& !serialStr.contains("RFR901SC")
                        && !serialStr.contains("RFR971C")&& !serialStr.contains("RFR971SC"))
                    || serialStr.contains("RFR900CL")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to CHINA");
                    return false;
                }

            } break;

            case 5:
            {
                if(!serialStr.contains("RFR900EG") && !serialStr.contains("RFR900SEG")
                        && !serialStr.contains("RFR901EG")&& !serialStr.contains("RFR901SEG")
                        && !serialStr.contains("RFR971EG")&& !serialStr.contains("RFR971SEG")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to EGYPT");
                    return false;
                }

            } break;

            case 6:
            {
                if(!serialStr.contains("RFR900DZ") && !serialStr.contains("RFR900SDZ")
                        && !serialStr.contains("RFR901DZ")&& !serialStr.contains("RFR901SDZ")
                && !serialStr.contains("RFR971DZ")&& !serialStr.contains("RFR971SDZ")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to ALGERIA");
                    return false;
                }
            } break;

            case 7:
            {
                if(!serialStr.contains("RFR900MA") && !serialStr.contains("RFR900SMA")
                        && !serialStr.contains("RFR901MA")&& !serialStr.contains("RFR901SMA")
                        && !serialStr.contains("RFR971MA")&& !serialStr.contains("RFR971SMA")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to MOROCCO");
                    return false;
                }
            } break;

            case 8:
            {
                if(!serialStr.contains("RFR900CL") && !serialStr.contains("RFR900SCL")
                        && !serialStr.contains("RFR901CL")&& !serialStr.contains("RFR901SCL")
                        && !serialStr.contains("RFR971CL")&& !serialStr.contains("RFR971SCL")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to CHILE");
                    return false;
                }
            } break;

            case 9:
            {
                if(!serialStr.contains("RFR900IL") && !serialStr.contains("RFR900SIL")
                        && !serialStr.contains("RFR901IL")&& !serialStr.contains("RFR901SIL")
                        && !serialStr.contains("RFR971IL")&& !serialStr.contains("RFR971SIL")) {
                    Logger.log(0, true, TAG, "This RFR900 can't change to other region except IL.");
                    return false;
                }
            } break;

            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    private boolean isRfr901RegionAllowed(int regionType, String serialStr) {

        // Unlike the RFR900 check, no family gate comes first; every serial goes through the
        // switch.
        Logger.log(0, true, TAG, "isAvailableRegionE710::devType = " + regionType + " ,serialStr = " + serialStr);

        switch (regionType) {

            case 0:
            {
                // "RFR901WLAUNBA011" is accepted for FCC even though it carries no N code.
                if(!serialStr.contains("RFR901N") && !serialStr.contains("RFR901SN")
                        && !serialStr.contains("RFR900N")
                        && !serialStr.contains("RFR900SN")
                        && !serialStr.contains("RFR901WLAUNBA011")
                        && !serialStr.contains("RFR971N")
                        && !serialStr.contains("RFR971SN")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to FCC");
                    return false;
                }

            } break;

            case 1:
            {
                // && binds before ||, so "RFR901WLAUNBA011" is refused EU even though it contains
                // "RFR901W".
                if(!serialStr.contains("RFR901W") && !serialStr.contains("RFR901SW")
                        && !serialStr.contains("RFR900W")&& !serialStr.contains("RFR900SW")
                        && !serialStr.contains("RFR971W")&& !serialStr.contains("RFR971SW")
                        || serialStr.contains("RFR901WLAUNBA011")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to EU");
                    return false;
                }

            } break;

            case 2:
            {
                if(!serialStr.contains("RFR901J1") && !serialStr.contains("RFR901SJ1")
                        && !serialStr.contains("RFR900J1")&& !serialStr.contains("RFR900SJ1")
                        && !serialStr.contains("RFR971J1")&& !serialStr.contains("RFR971SJ1")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to JAPAN_1");
                    return false;
                }

            } break;

            case 3:
            {
                if(!serialStr.contains("RFR901J2") && !serialStr.contains("RFR901SJ2")
                        && !serialStr.contains("RFR900J2")&& !serialStr.contains("RFR900SJ2")
                        && !serialStr.contains("RFR971J2")&& !serialStr.contains("RFR971SJ2")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to JAPAN_2");
                    return false;
                }

            } break;

            case 4:
            {
                // "RFR901CL" contains "RFR901C"; it is excluded so a CHILE unit does not pass as
                // CHINA.
                if((!serialStr.contains("RFR901C") && !serialStr.contains("RFR901SC")
                        && !serialStr.contains("RFR900C")&& !serialStr.contains("RFR900SC")
                        && !serialStr.contains("RFR971C")&& !serialStr.contains("RFR971SC"))
                      || serialStr.contains("RFR901CL")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to CHINA");
                    return false;
                }

            } break;

            case 5:
            {
                if(!serialStr.contains("RFR901EG") && !serialStr.contains("RFR901SEG")
                        && !serialStr.contains("RFR900EG")&& !serialStr.contains("RFR900SEG")
                        && !serialStr.contains("RFR971EG")&& !serialStr.contains("RFR971SEG")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to EGYPT");
                    return false;
                }

            } break;

            case 6:
            {
                if(!serialStr.contains("RFR901DZ") && !serialStr.contains("RFR901SDZ")
                        && !serialStr.contains("RFR900DZ")&& !serialStr.contains("RFR900SDZ")
                        && !serialStr.contains("RFR971DZ")&& !serialStr.contains("RFR971SDZ")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to ALGERIA");
                    return false;
                }

            } break;

            case 7:
            {
                if(!serialStr.contains("RFR901MA") && !serialStr.contains("RFR901SMA")
                        && !serialStr.contains("RFR900MA")&& !serialStr.contains("RFR900SMA")
                        && !serialStr.contains("RFR971MA")&& !serialStr.contains("RFR971SMA")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to MOROCCO");
                    return false;
                }

            } break;

            case 8:
            {
                if(!serialStr.contains("RFR901CL") && !serialStr.contains("RFR901SCL")
                        && !serialStr.contains("RFR900CL") && !serialStr.contains("RFR900SCL")
                        && !serialStr.contains("RFR971CL") && !serialStr.contains("RFR971SCL")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to CHILE");
                    return false;
                }

            } break;

            case 9:
            {
                if(!serialStr.contains("RFR901IL") && !serialStr.contains("RFR901SIL")
                        && !serialStr.contains("RFR900IL")&& !serialStr.contains("RFR900SIL")
                        && !serialStr.contains("RFR971IL")&& !serialStr.contains("RFR971SIL")) {
                    Logger.log(0, true, TAG, "This RFR901 can't change to ISRAEL");
                    return false;
                }

            } break;

            default:
                Logger.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    // true: back up the current RF parameters and apply fixed ones; false: restore the backup.
    private int syncRfParams(boolean p_bSync) {
        int result = 0;

        // Each parameter is read into the backup before it is overwritten, so the restore branch
        // can put it back. The first negative read or nonzero write returns at once; writes
        // already done stay applied and setSaved(true) is not reached.
        if(p_bSync) {
            if(connection == null)
                connection = new Connection();

            int p_RfRegionType = protocol.readParam(33);
            if(p_RfRegionType < 0) {
                return p_RfRegionType;
            } else {
                connection.setRegionType(p_RfRegionType);
            }

            int p_MaxChan = protocol.readParam(26);
            if(p_MaxChan < 0) {
                return p_MaxChan;
            } else {
                connection.setMaxChannel(p_MaxChan);
            }

            int p_MinChan = protocol.readParam(28);
            if(p_MinChan < 0) {
                return p_MinChan;
            } else {
                connection.setMinChannel(p_MinChan);
            }

            // Region, max channel and min channel are backed up from parameters 33, 26 and 28 but
            // written together through parameter 33 in one call.
            result = protocol.writeParams(33, Integer.toString(1), Integer.toString(0),
                    Integer.toString(15), "0");
            if(result != 0)
                return result;

            String p_PlTxPower = protocol.readParamString(52);
            // An empty reply becomes "-1", so it comes out as error -1 through the check below
            // instead of failing in parseInt.
            p_PlTxPower = ""
                    .equals(p_PlTxPower) ? "-1" : SledUtil
                    .toInt(p_PlTxPower)
                    + "";
            if(Integer.parseInt(p_PlTxPower) < 0) {
                return Integer.parseInt(p_PlTxPower);
            } else {
                connection.setTxPower(Integer.parseInt(p_PlTxPower));
            }

            result = protocol.writeParam(52, Integer.toString(0));
            if(result != 0)
                return result;

            int p_RadioRssi = protocol.readParam(19);
            if(p_RadioRssi < 0) {
                return p_RadioRssi;
            } else {
                connection.setRadioRssi(p_RadioRssi);
            }

            result = protocol.writeParams(19, Integer.toString(50), null, null, "0");
            if(result != 0)
                return result;

            int p_LbtEnv = protocol.readParam(31);
            if(p_LbtEnv < 0) {
                return p_LbtEnv;
            } else {
                connection.setLbtEnv(p_LbtEnv);
            }

            result = protocol.writeParams(31, Integer.toString(300), null, null, "0");
            if(result != 0)
                return result;

            int p_RttUp = protocol.readParam(40);
            if(p_RttUp < 0) {
                return p_RttUp;
            } else {
                connection.setRttUp(p_RttUp);
            }

            result = protocol.writeParams(40, Integer.toString(1), null, null, "0");
            if(result != 0)
                return result;

            String p_FixedRttUp = protocol.readParamString(39);
            // As with the TX power read, an empty reply turns into -1 and is returned as the error
            // code.
            p_FixedRttUp = ""
                    .equals(p_FixedRttUp) ? "-1" : SledUtil
                    .toInt(p_FixedRttUp)
                    + "";
            if(Integer.parseInt(p_FixedRttUp) < 0) {
                return Integer.parseInt(p_FixedRttUp);
            } else {
                connection.setFixedRttUp(Integer.parseInt(p_FixedRttUp));
            }

            result = protocol.writeParam(39, Integer.toString(3));
            if(result != 0)
                return result;

            // Reached only when every parameter was backed up and overwritten.
            connection.setSaved(true);

        } else {
            // With no backup object there is nothing to restore, so 0 is returned.
            if(connection == null) {
                return result;
            } else {
                // Region and both channel limits go back in one call to parameter 33, the same one
                // the sync path wrote.
                result = protocol.writeParams(33, Integer.toString(connection.getRegionType()), Integer.toString(connection.getMaxChannel()),
                        Integer.toString(connection.getMinChannel()), "0");
                if(result != 0) {
                    return result;
                }

                result = protocol.writeParam(52, Integer.toString(connection.getTxPower()));
                if(result != 0) {
                    return result;
                }

                result = protocol.writeParams(19, Integer.toString(connection.getRadioRssi()), null, null, "0");
                if(result != 0) {
                    return result;
                }

                // The backup keeps the LBT value exactly as read, but the restore writes ten times
                // it, while the sync path writes 300 directly; a read of 30 goes back as "300".
                result = protocol.writeParams(31, Integer.toString(connection.getLbtEnv() * 10), null, null, "0");
                if(result != 0) {
                    return result;
                }

                result = protocol.writeParams(40, Integer.toString(connection.getRttUp()), null, null, "0");
                if(result != 0) {
                    return result;
                }

                result = protocol.writeParam(39, Integer.toString(connection.getFixedRttUp()));
                if(result != 0) {
                    return result;
                }

                // The backup is cleared only after every write succeeded; a failed restore returns
                // early and keeps it.
                connection.setSaved(false);
                connection.clear();
            }
        }

        return result;
    }

    private int setPowerLimit(int value) {
        Logger.log(3, true, TAG, "RF_SetPowerLimitation");
        int result = 0;

        // Accepts 0..30 inclusive; anything else returns -3 before the device is queried.
        if (value > 30 || value < 0) {
            Logger.log(0, true, TAG, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }

        // The checks run in a fixed order, so a disconnected reader reports -7 even when later
        // checks would also fail.
        if (!isConnected()) {
            return -7;
        }
        if (isInventoryRunning()) {
            return -4;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isReady()) {
            return -5;
        }

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.getUhfConfig(44);
                // The read-back is compared with the unscaled value; on a match the write is
                // skipped and 0 returned.
                if (result == value) {
                    return 0;
                }
                // UHF takes ten times the value: 25 is sent as "250".
                result = protocol.setUhfConfig(43,
                        Integer.toString(value * 10));
                break;

            case 2:
                result = protocol.getHfConfig(44);
                if (result == value) {
                    return 0;
                }
                // HF takes a hundred times the value: 25 is sent as "2500".
                result = protocol.setHfConfig(43,
                        Integer.toString(value * 100));
                break;

            default:
                return -1;
        }

        return result;
    }

    public int RF_IMPJ_M775_Authenticate(String szPwd) {
        Logger.log(3, true, TAG, "RF_IMPJ_M775_Authenticate");
        int result = 0;

        if (!isConnected()) {
            return -7;
        }
        if (isBusy()) {
            return -4;
        }
        if (!isReady()) {
            return -5;
        }

        // Only module type 2 supports this; type 1 returns -36 and any other type -1. Unlike
        // setPowerLimit, a running inventory is not checked here.
        switch (protocol.getModuleType()) {
            case 1:
                result = -36;
                break;

            case 2:
                result = protocol.impjM775Authenticate(szPwd);
                break;

            default:
                result = -1;
                break;
        }

        return result;
    }

    private int checkTamType(int tamType) {
        Logger.log(3, true, TAG, "check_ND_TamType");

        // Valid range is 1..2; anything else returns -3.
        if (!(tamType <= 2 && tamType >= 1)) {
            Logger.log(0, true, TAG, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }
        return 0;
    }

    private int checkKeyData(String keyData) {
        Logger.log(3, true, TAG, "check_ND_KeyData");
        int keyLength = keyData.length();

        // Only a length of exactly 32 passes, which is already a multiple of 8. A null keyData
        // throws.
        if (keyLength % 8 != 0 || !(keyLength == 32)) {
            return -3;
        }
        Logger.log(3, true, TAG, "RFkeyData length = " + keyLength);
        return 0;
    }

    private int checkMemType2(int memType) {
        Logger.log(3, true, TAG, "check_ND_MemType");

        // Valid range is 1..3; anything else returns -3.
        if (!(memType <= 3 && memType >= 1)) {
            Logger.log(0, true, TAG, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }
        return 0;
    }

    private int checkPtrPos(int ptrPos) {
        Logger.log(3, true, TAG, "check_ND_PtrPos");

        // Only 0 and 1 are accepted; anything else returns -3.
        if (!(ptrPos <= 1 && ptrPos >= 0)) {
            Logger.log(0, true, TAG, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }
        return 0;
    }

    private int checkPtrLen(int ptrLen) {
        Logger.log(3, true, TAG, "check_ND_PtrLen");

        // Only 0 and 1 are accepted; anything else returns -3.
        if (!(ptrLen <= 1 && ptrLen >= 0)) {
            Logger.log(0, true, TAG, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }
        return 0;
    }

    public String getModuleName(){

        Logger.log(3, true, TAG, "getModuleName");
        String result = "";

        // Errors come back as numeric strings such as "-7", so callers must tell them apart from a
        // module name.
        if (!isConnected()) {
            return Integer.toString(-7);
        }
        if (isInventoryRunning()) {
            return Integer.toString(-4);
        }
        if (isBusy()) {
            return Integer.toString(-4);
        }
        if (!isReady()) {
            return Integer.toString(-5);
        }

        switch (protocol.getModuleType()) {
            case 1:
                // Only the two IDs below map to names; any other UHF ID yields "Not Supported
                // API".
                int uiModuleID = protocol.getUhfConfig(77);

                if (uiModuleID == 4326160)
                    result = "BURM900";

                else if (uiModuleID == 5374732)
                    result = "IDRO900";

                else
                    result = "Not Supported API";

                break;

            case 2:
                result = "Not Supported API";
                break;

            // Module types other than 1 and 2 give "Error" rather than a numeric code.
            default:
                result = "Error";
                break;
        }

        return result;
    }
}
