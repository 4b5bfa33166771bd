package co.kr.veldazo.sled;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Bluetooth reader that sends every device command through protocol. Public commands run the same
 * guard checks first and report failure as negative codes.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {

    // Members
    private static final String   logTag       = BTReader.class.getSimpleName();
    private static final String[] MODE_NAMES   = {"Level", "Pulse", "Edge", "Autostand"};
	
    private BTProtocol protocol;

    private Context      context;
    private Handler      handler;
    private Connection   inventoryTask;
    private ReaderTask   readerTask;
    
    private boolean initialized        = false;
    private String  cachedVersion;
    private int     status;

    private static BTReader instance = null;

    @Override
    public int SD_GetType() {
        return 0;
    }

    /**
     * Each process method logs and returns the protocol's result unchanged.
     */
    private int processSbCommand(byte command, byte[] params) {
        Logger.log(3, true, logTag, "processSBCmdE710 b[]");

        return protocol.sendSbCommand(command, params);
    }

    private int processSdCommand(byte command) {
        Logger.log(3, true, logTag, "processSDCmdE710 b");

        return protocol.sendSdCommand(command);
    }

    private int processSdCmdPair(byte command, byte data) {
        Logger.log(3, true, logTag, "processSDCmdE710 b b");

        return protocol.sendSdCommandByte(command, data);
    }

    private int processSdCommandArray(byte command, byte[] data) {
        Logger.log(3, true, logTag, "processSDCmdE710 b b[]");

        return protocol.sendSdCommandData(command, data);
    }

    /**
     * Only the exact replies "-1" and "-32" are translated. Every other reply, including null, is
     * returned unchanged.
     */
    private String processSdCommandString(byte command) {
        Logger.log(3, true, logTag, "processSDCmdStringE710 b");

        String result = protocol.sendSdCommandForString(command);

        if (Integer.toString(-1).equals(result)) {
            result = "Error";
        } else if (Integer.toString(-32).equals(result)) {
            result = "Timeout error";
        }

        return result;
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    private int resolveCommandCode(int powerCode) {
        int region = protocol.getRegionForRfr900(powerCode);
        int result = 0;

        String serialNumber = processSdCmdString((byte) 0x09);

        if (serialNumber != null) {
            if (!canChangeRfr900Region(region, serialNumber)) {
                return -1;
            }
        }

        if (region == 7) {
            result = setPowerLimit(26);
        } else if (region == 0) {
            if (powerCode == 0x23) {
                result = setPowerLimit(14);
            } else if (powerCode == 0x21) {
                result = setPowerLimit(20);
            } else if (powerCode == 0x1C || powerCode == 0x16 || powerCode == 0xA) {
                result = setPowerLimit(26);
            } else if (powerCode == 0x22) {
                result = setPowerLimit(27);
            } else if (powerCode == 0x13) {
                result = setPowerLimit(22);
            } else {
                result = setPowerLimit(30);
            }
        } else if (region == 1) {
            if (powerCode == 0x24 || powerCode == 0x25) {
                result = setPowerLimit(26);
            } else {
                result = setPowerLimit(30);
            }
        } else if (region == 3) {
            result = setPowerLimit(24);
        } else if (region == 6) {
            result = setPowerLimit(17);
        } else if (region == 8) {
            result = setPowerLimit(27);
        } else {
            result = setPowerLimit(30);
        }

        return result;
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    private int resolveCommandCodeAlt(int powerCode) {
        int region = protocol.getRegionForRfr901(powerCode);
        int result= 0;

        String serialNumber = processSdCommandString((byte) 0x09);

        if (serialNumber != null) {
            if (!canChangeRfr901Region(region, serialNumber)) {
                return -1;
            }
        }

        if (region == 7) {
            result = setPowerLimit(26);
        } else if (region == 0) {
            if (powerCode == 0x23) {
                result = setPowerLimit(14);
            } else if (powerCode == 0x21) {
                result = setPowerLimit(20);
            } else if (powerCode == 0x1C || powerCode == 0x16 || powerCode == 0xA) {
                result = setPowerLimit(26);
            } else if (powerCode == 0x22) {
                result = setPowerLimit(27);
            } else if (powerCode == 0x13) {
                result = setPowerLimit(22);
            } else {
                result = setPowerLimit(30);
            }
        } else if (region == 1) {
            if (powerCode == 0x24 || powerCode == 0x25) {
                result = setPowerLimit(26);
            } else {
                result = setPowerLimit(30);
            }
        } else if (region == 3) {
            result = setPowerLimit(24);
        } else if (region == 6) {
            result = setPowerLimit(17);
        } else if (region == 8) {
            result = setPowerLimit(27);
        } else {
            result = setPowerLimit(30);
        }

        return result;
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    private boolean isVersionAtLeast(int version) {
        String versionText = cachedVersion;

        if (versionText == null) {
            versionText = SD_GetVersion();
            cachedVersion = versionText;
        }

        if ((versionText != null) && (versionText.length() >= 15)) {
            String buffer = versionText.substring(0, 15);

            try {
                // The build number follows the 7-character prefix
                String part = buffer.substring(7, buffer.length());
                int number = Integer.parseInt(part);

                if (number < version) {
                    return false;
                }

                return true;
            } catch (NumberFormatException e) {
                Logger.log(0, true, logTag, "NumberFormatException");
                return false;
            }
        }

        // Dropping the cache makes the next call ask the device again. A version that is long
        // enough but fails to parse stays cached.
        cachedVersion = null;
        return false;
    }

    /**
     * Returns EXTRA_LEVEL from the last battery broadcast, or 0 when that extra is absent. The
     * value is on the EXTRA_SCALE scale and is not turned into a percentage.
     */
    private int getBatteryLevel() {
        Intent intent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log(3, true, logTag, "A14::BT::checkBatteryLevel");
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver registers nothing; the call only returns the sticky broadcast.
            intent = context.registerReceiver(null, filter, 2);
        } else {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            intent = context.registerReceiver(null, filter);
        }

        return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    /**
     * Accepts a file only if it is longer than 15 bytes and its last 15 bytes, read as characters,
     * contain "RFR900". A missing file or a read error gives false.
     */
    private boolean isRfr900File(String fileName) {
        boolean exists = new File(fileName).exists();

        if (!exists) {
            return false;
        }

        File file = new File(fileName);
        byte[] fileBuffer = new byte[(int)file.length()];

        try {
            InputStream inputStream = new FileInputStream(file);
            inputStream.read(fileBuffer);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if(fileBuffer == null) {
            return false;
        }

        // A file of exactly 15 bytes is refused as well.
        if (fileBuffer.length <= 15) {
            return false;
        }

        // The serial number is stored in the last 15 bytes
        byte[] serialBytes = new byte[15];

        System.arraycopy(fileBuffer, fileBuffer.length - 15, serialBytes, 0, 15);

        String serial = bytesToHex(serialBytes);
        boolean contains = serial != null && serial.contains("RFR900");

        if (!contains) {
            return false;
        }

        return true;
    }

    /**
     * Same check as isRfr900File for the content behind a URI. The buffer size comes from
     * available().
     */
    private boolean isRfr900Uri(Uri uri) {
        InputStream inputStream = null;
        byte[] fileBuffer = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (inputStream == null) {
            return false;
        }

        fileBuffer = new byte[0];
        try {
            fileBuffer = new byte[inputStream.available()];
            inputStream.read(fileBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if(fileBuffer == null) {
            return false;
        }

        if (fileBuffer.length <= 15) {
            return false;
        }

        // The serial number is stored in the last 15 bytes
        byte[] serialBytes = new byte[15];

        System.arraycopy(fileBuffer, fileBuffer.length - 15, serialBytes, 0, 15);

        String serial = bytesToHex(serialBytes);
        boolean contains = serial != null && serial.contains("RFR900");

        if (!contains) {
            return false;
        }

        return true;
    }

    // Turns each byte into the character with the same code
    private String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < data.length; i++) {
            // "%02X" gives two hex digits of the unsigned byte, never a sign: 0x52 becomes "52"
            // and -1 becomes "FF".
            builder.append((char) SledUtil.strToInt(String.format("%02X", data[i]), 16));
        }

        return  builder.toString();
    }

    /**
     * Decides from the serial number whether the device may switch to a region. A serial without
     * "RFR900" is always allowed, and one with "RFR900-" is allowed for every region. Otherwise
     * the serial must contain a model prefix (RFR900, RFR901 or RFR971, with or without S)
     * followed by that region's suffix. Region numbers outside 0 to 9 are refused.
     */
    private boolean canChangeRfr900Region(int region, String serialNumber) {
        if (!serialNumber.contains("RFR900")) {
            Logger.log(0, true, logTag, "BT RFR900/RFR971 first check TRUE");
            return true;
        }

        if (serialNumber.contains("RFR900-")) {
            return true;
        }

        boolean result = false;

        switch (region) {
            case 0:
                result = serialNumber.contains("RFR900N")
                        || serialNumber.contains("RFR900SN")
                        || serialNumber.contains("RFR901N")
                        || serialNumber.contains("RFR901SN")
                        || serialNumber.contains("RFR971N")
                        || serialNumber.contains("RFR971SN");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to FCC");
                }

                break;
            case 1:
                result = serialNumber.contains("RFR900W")
                        || serialNumber.contains("RFR900SW")
                        || serialNumber.contains("RFR901W")
                        || serialNumber.contains("RFR901SW")
                        || serialNumber.contains("RFR971W")
                        || serialNumber.contains("RFR971SW");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to EU");
                }

                break;
            case 2:
                result = serialNumber.contains("RFR900J1")
                        || serialNumber.contains("RFR900SJ1")
                        || serialNumber.contains("RFR901J1")
                        || serialNumber.contains("RFR901SJ1")
                        || serialNumber.contains("RFR971J1")
                        || serialNumber.contains("RFR971SJ1");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to JAPAN_1");
                }

                break;
            case 3:
                result = serialNumber.contains("RFR900J2")
                        || serialNumber.contains("RFR900SJ2")
                        || serialNumber.contains("RFR901J2")
                        || serialNumber.contains("RFR901SJ2")
                        || serialNumber.contains("RFR971J2")
                        || serialNumber.contains("RFR971SJ2");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to JAPAN_2");
                }

                break;
            case 4:
                result = serialNumber.contains("RFR900C")
                        || serialNumber.contains("RFR900SC")
                        || serialNumber.contains("RFR901C")
                        || serialNumber.contains("RFR901SC")
                        || serialNumber.contains("RFR971C")
                        || serialNumber.contains("RFR971SC");

                // "RFR900CL" also contains "RFR900C", so a CL serial matches the list above and
                // has to be refused here explicitly.
                if (!result || serialNumber.contains("RFR900CL")) {
                    result = false;
                    Logger.log(0, true, logTag, "This RFR900 can't change to CHINA");
                }

                break;
            case 5:
                result = serialNumber.contains("RFR900EG")
                        || serialNumber.contains("RFR900SEG")
                        || serialNumber.contains("RFR901EG")
                        || serialNumber.contains("RFR901SEG")
                        || serialNumber.contains("RFR971EG")
                        || serialNumber.contains("RFR971SEG");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to EGYPT");
                }

                break;
            case 6:
                result = serialNumber.contains("RFR900DZ")
                        || serialNumber.contains("RFR900SDZ")
                        || serialNumber.contains("RFR901DZ")
                        || serialNumber.contains("RFR901SDZ")
                        || serialNumber.contains("RFR971DZ")
                        || serialNumber.contains("RFR971SDZ");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to ALGERIA");
                }

                break;
            case 7:
                result = serialNumber.contains("RFR900MA")
                        || serialNumber.contains("RFR900SMA")
                        || serialNumber.contains("RFR901MA")
                        || serialNumber.contains("RFR901SMA")
                        || serialNumber.contains("RFR971MA")
                        || serialNumber.contains("RFR971SMA");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to MOROCCO");
                }

                break;
            case 8:
                result = serialNumber.contains("RFR900CL")
                        || serialNumber.contains("RFR900SCL")
                        || serialNumber.contains("RFR901CL")
                        || serialNumber.contains("RFR901SCL")
                        || serialNumber.contains("RFR971CL")
                        || serialNumber.contains("RFR971SCL");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to CHILE");
                }

                break;
            case 9:
                result = serialNumber.contains("RFR900IL")
                        || serialNumber.contains("RFR900SIL")
                        || serialNumber.contains("RFR901IL")
                        || serialNumber.contains("RFR901SIL")
                        || serialNumber.contains("RFR971IL")
                        || serialNumber.contains("RFR971SIL");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR900 can't change to other region except IL.");
                }

                break;
            default:
                Logger.log(0, true, logTag, "This device has abnormal serial number");
        }

        return result;
    }

    /**
     * Same check for the RFR901 path, but nothing is accepted early. Every serial must carry the
     * suffix of the requested region.
     */
    private boolean canChangeRfr901Region(int region, String serialNumber) {
        boolean result = false;

        switch (region) {
            case 0:
                result = serialNumber.contains("RFR901N")
                        || serialNumber.contains("RFR901SN")
                        || serialNumber.contains("RFR900N")
                        || serialNumber.contains("RFR900SN")
                        || serialNumber.contains("RFR901WLAUNBA011")
                        || serialNumber.contains("RFR971N")
                        || serialNumber.contains("RFR971SN");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to FCC");
                }

                break;
            case 1:
                result = serialNumber.contains("RFR901W")
                        || serialNumber.contains("RFR901SW")
                        || serialNumber.contains("RFR900W")
                        || serialNumber.contains("RFR900SW")
                        || serialNumber.contains("RFR971W")
                        || serialNumber.contains("RFR971SW");

                // "RFR901WLAUNBA011" contains "RFR901W" and would otherwise pass for region 1.
                // This serial is accepted for region 0 instead.
                if (!result || serialNumber.contains("RFR901WLAUNBA011")) {
                    result = false;
                    Logger.log(0, true, logTag, "This RFR901 can't change to EU");
                }

                break;
            case 2:
                result = serialNumber.contains("RFR901J1")
                        || serialNumber.contains("RFR901SJ1")
                        || serialNumber.contains("RFR900J1")
                        || serialNumber.contains("RFR900SJ1")
                        || serialNumber.contains("RFR971J1")
                        || serialNumber.contains("RFR971SJ1");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to JAPAN_1");
                }

                break;
            case 3:
                result = serialNumber.contains("RFR901J2")
                        || serialNumber.contains("RFR901SJ2")
                        || serialNumber.contains("RFR900J2")
                        || serialNumber.contains("RFR900SJ2")
                        || serialNumber.contains("RFR971J2")
                        || serialNumber.contains("RFR971SJ2");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to JAPAN_2");
                }

                break;
            case 4:
                result = serialNumber.contains("RFR901C")
                        || serialNumber.contains("RFR901SC")
                        || serialNumber.contains("RFR900C")
                        || serialNumber.contains("RFR900SC")
                        || serialNumber.contains("RFR971C")
                        || serialNumber.contains("RFR971SC");

                // "RFR901CL" also contains "RFR901C", so a CL serial matches the list above and
                // has to be refused here explicitly.
                if (!result || serialNumber.contains("RFR901CL")) {
                    result = false;
                    Logger.log(0, true, logTag, "This RFR901 can't change to CHINA");
                }

                break;
            case 5:
                result = serialNumber.contains("RFR901EG")
                        || serialNumber.contains("RFR901SEG")
                        || serialNumber.contains("RFR900EG")
                        || serialNumber.contains("RFR900SEG")
                        || serialNumber.contains("RFR971EG")
                        || serialNumber.contains("RFR971SEG");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to EGYPT");
                }

                break;
            case 6:
                result = serialNumber.contains("RFR901DZ")
                        || serialNumber.contains("RFR901SDZ")
                        || serialNumber.contains("RFR900DZ")
                        || serialNumber.contains("RFR900SDZ")
                        || serialNumber.contains("RFR971DZ")
                        || serialNumber.contains("RFR971SDZ");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to ALGERIA");
                }

                break;
            case 7:
                result = serialNumber.contains("RFR901MA")
                        || serialNumber.contains("RFR901SMA")
                        || serialNumber.contains("RFR900MA")
                        || serialNumber.contains("RFR900SMA")
                        || serialNumber.contains("RFR971MA")
                        || serialNumber.contains("RFR971SMA");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to MOROCCO");
                }

                break;
            case 8:
                result = serialNumber.contains("RFR901CL")
                        || serialNumber.contains("RFR901SCL")
                        || serialNumber.contains("RFR900CL")
                        || serialNumber.contains("RFR900SCL")
                        || serialNumber.contains("RFR971CL")
                        || serialNumber.contains("RFR971SCL");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to CHILE");
                }

                break;
            case 9:
                result = serialNumber.contains("RFR901IL")
                        || serialNumber.contains("RFR901SIL")
                        || serialNumber.contains("RFR900IL")
                        || serialNumber.contains("RFR900SIL")
                        || serialNumber.contains("RFR971IL")
                        || serialNumber.contains("RFR971SIL");

                if (!result) {
                    Logger.log(0, true, logTag, "This RFR901 can't change to other region except IL.");
                }

                break;
            default:
                Logger.log(0, true, logTag, "This device has abnormal serial number");
        }

        return result;
    }

    // true: save the current settings and apply fixed ones; false: restore the saved settings
    private int applySettings(boolean applyNewSettings) {
        int result = 0;

        // Each register is read and kept in inventoryTask before it is overwritten, so the restore
        // branch can write it back. A negative read or a non-zero write is returned at once.
        // Registers already written stay changed, and the saved flag stays false.
        if (applyNewSettings) {
            if (inventoryTask == null) {
                inventoryTask = new Connection();
            }

            int temp = protocol.getRegSetting(33);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setPowerControl(temp);

            temp = protocol.getRegSetting(26);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setCwSetting(temp);

            temp = protocol.getRegSetting(28);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setTransmitControl(temp);
            result = protocol.setRegSetting(
                    33,
                    Integer.toString(1),
                    Integer.toString(0),
                    Integer.toString(15),
                    "0");

            if (result != 0) {
                return result;
            }

            String buffer = protocol.getRegSettingString(52);
            // An empty reply becomes -1, so the check below treats it as a failed read.
            temp = "".equals(buffer) ? -1 : SledUtil.strToInt2(buffer);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setQParameter(temp);
            result = protocol.setRegSettingString(52, Integer.toString(0));

            if (result != 0) {
                return result;
            }

            temp = protocol.getRegSetting(19);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setBandFreq(temp);
            result = protocol.setRegSetting(19, Integer.toString(50), null, null, "0");

            if (result != 0) {
                return result;
            }

            temp = protocol.getRegSetting(31);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setCwOnOff(temp);
            result = protocol.setRegSetting(31, Integer.toString(300), null, null, "0");

            if (result != 0) {
                return result;
            }

            temp = protocol.getRegSetting(40);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setCwWaitTime(temp);
            result = protocol.setRegSetting(40, Integer.toString(1), null, null, "0");

            if (result != 0) {
                return result;
            }

            buffer = protocol.getRegSettingString(39);
            temp = "".equals(buffer) ? -1 : SledUtil.strToInt2(buffer);

            if (temp < 0) {
                return temp;
            }

            inventoryTask.setFreqCode(temp);
            result = protocol.setRegSettingString(39, Integer.toString(3));

            if (result != 0) {
                return result;
            }

            // Reached only when every register was read and overwritten.
            inventoryTask.setSaved(true);
        } else {
            // Nothing was saved, so there is nothing to restore, and the method returns 0.
            if (inventoryTask == null) {
                return result;
            }

            result = protocol.setRegSetting(
                    33,
                    Integer.toString(inventoryTask.getPowerControl()),
                    Integer.toString(inventoryTask.getCwSetting()),
                    Integer.toString(inventoryTask.getTransmitControl()),
                    "0");

            if (result != 0) {
                return result;
            }

            result = protocol.setRegSettingString(52, Integer.toString(inventoryTask.getQParameter()));

            if (result != 0) {
                return result;
            }

            result = protocol.setRegSetting(19, Integer.toString(inventoryTask.getBandFreq()), null, null, "0");

            if (result != 0) {
                return result;
            }

            // The value is written back as ten times the stored reading. A stored 30 is sent as
            // "300", the same figure the apply branch writes directly.
            result = protocol.setRegSetting(31, Integer.toString(inventoryTask.getCwOnOff() * 10), null, null, "0");

            if (result != 0) {
                return result;
            }

            result = protocol.setRegSetting(40, Integer.toString(inventoryTask.getCwWaitTime()), null, null, "0");

            if (result != 0) {
                return result;
            }

            result = protocol.setRegSettingString(39, Integer.toString(inventoryTask.getFreqCode()));

            if (result != 0) {
                return result;
            }

            inventoryTask.setSaved(false);
            // Reset so that a later apply starts from fresh readings.
            inventoryTask.clear();
        }

        return result;
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    private int setPowerLimit(int limitValue) {
        Logger.log(3, true, logTag, "RF_SetPowerLimitation");

        if (limitValue > 30 || limitValue < 0) {
            Logger.log(0, true, logTag, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }

        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBtConnected()) {
            return -5;
        }

        if (!checkCondition()) {
            return -7;
        }

        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        int deviceType = protocol.getDeviceType();

        switch (deviceType) {
            case 1: {
                int currentPower = protocol.getRfmParameter(44);

                if (currentPower == limitValue) {
                    return 0;
                }

                // Type 1 takes the limit in tenths, so a limit of 26 is sent as "260".
                int status = protocol.setRfmParameter(43, Integer.toString(limitValue * 10));
                return status;
            }
            case 2: {
                int currentPower = protocol.getFrmParameter(44);

                if (currentPower == limitValue) {
                    return 0;
                }

                // Type 2 takes the limit in hundredths, so a limit of 26 is sent as "2600".
                int status = protocol.setFrmParameter(43, Integer.toString(limitValue * 100));
                return status;
            }
            default:
                return -1;
        }
    }

    /**
     * The first failing guard decides the code. The last two are -37 when checkHotswapState() is
     * true and -6 outside RFID mode. Type 1 devices always get -36, and only type 2 reaches the
     * protocol.
     */
    public int RF_IMPJ_M775_Authenticate(String password) {
        Logger.log(3, true, logTag, "RF_IMPJ_M775_Authenticate");

        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBtConnected()) {
            return -5;
        }

        if (!checkCondition()) {
            return -7;
        }

        if (isCommandBlocked()) {
            return -4;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        if (checkHotswapState()) {
            return -37;
        }

        if (!isRfidMode()) {
            return -6;
        }

        int deviceType = protocol.getDeviceType();

        switch (deviceType) {
            case 1:
                return -36;
            case 2: {
                int result = protocol.impjM775Authenticate(password);
                return result;
            }
            default:
                return -1;
        }
    }

    private int checkTamType(int tamType) {
        Logger.log(3, true, logTag, "check_ND_TamType");

        // Only 1 and 2 pass.
        if (tamType > 2 || tamType < 1) {
            Logger.log(0, true, logTag, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }

        return 0;
    }

    private int checkKeyData(String keyData) {
        Logger.log(3, true, logTag, "check_ND_KeyData");

        int len = keyData.length();

        // Only a length of exactly 32 passes.
        if ((len % 8 != 0) || (len != 32)) {
            return -3;
        }

        Logger.log(3, true, logTag, "RFkeyData length = " + len);
        return 0;
    }

    private int checkMemType2(int memType) {
        Logger.log(3, true, logTag, "check_ND_MemType");

        // Only 1 to 3 pass.
        if (memType > 3 || memType < 1) {
            Logger.log(0, true, logTag, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }

        return 0;
    }

    private int checkPtrPos(int ptrPos) {
        Logger.log(3, true, logTag, "check_ND_PtrPos");

        // Only 0 and 1 pass.
        if (ptrPos > 1 || ptrPos < 0) {
            Logger.log(0, true, logTag, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }

        return 0;
    }

    private int checkPtrLen(int ptrLen) {
        Logger.log(3, true, logTag, "check_ND_PtrLen");

        // Only 0 and 1 pass.
        if (ptrLen > 1 || ptrLen < 0) {
            Logger.log(0, true, logTag, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }

        return 0;
    }

    /**
     * Errors come back as the code in text, such as "-7". Unlike the int commands, this checks the
     * condition before the connection and does not check that Bluetooth is enabled.
     */
    public String getModuleName() {
        Logger.log(3, true, logTag, "getModuleName");

        String result;

        if (!checkCondition()) {
            result = Integer.toString(-7);
            return result;
        }

        if (isCommandBlocked()) {
            result = Integer.toString(-4);
            return result;
        }

        if (isCommandProcessing()) {
            result = Integer.toString(-4);
            return result;
        }

        if (!isBtConnected()) {
            result = Integer.toString(-5);
            return result;
        }

        int deviceType = protocol.getDeviceType();

        // Only type 1 can name its module, and only for two known values of parameter 77. Other
        // type 1 values and every type 2 device give "Not Supported API". Unknown types give
        // "Error".
        switch (deviceType) {
            case 1:
                int moduleValue = protocol.getRfmParameter(77);

                if (moduleValue == 4326160) {
                    result = "BURM900";
                    return result;
                }

                if (moduleValue == 5374732) {
                    result = "IDRO900";
                    return result;
                }

                result = "Not Supported API";
                return result;
            case 2:
                result = "Not Supported API";
                return result;
            default:
                result = "Error";
                return result;
        }
    }
	
}
