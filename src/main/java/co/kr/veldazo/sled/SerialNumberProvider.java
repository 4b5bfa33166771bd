package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Build;

/**
 * Serial number of the host device (the handheld), for Android 9 (API 28) and later where
 * Build.SERIAL no longer carries it. Build.getSerial() needs the phone-state permission; without
 * it the system property ro.serialno is read, and Build.UNKNOWN is returned when neither gives one.
 */
class SerialNumberProvider {
    private static final String TAG = "SerialNumberProvider";

    private final Context context;

    SerialNumberProvider(Context context) {
        this.context = context;
    }

    String getSerialNumber() {
        String serial = null;
        try {
            serial = Build.getSerial();
        } catch (SecurityException e) {
            Logger.log(1, false, TAG, "getSerial not permitted: " + e.getMessage());
        }
        if (serial == null || serial.isEmpty() || Build.UNKNOWN.equals(serial)) {
            try {
                serial = android.os.SystemProperties.get("ro.serialno", Build.UNKNOWN);
            } catch (RuntimeException e) {
                serial = Build.UNKNOWN;
            }
        }
        if (serial == null || serial.isEmpty()) {
            serial = Build.UNKNOWN;
        }
        return serial;
    }
}
