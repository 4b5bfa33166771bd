package co.kr.veldazo.sled;

import android.os.SystemClock;

/**
 * Class that stores the current operation
 * (Total read, successful access packets, tag data)
 */

class OperationStats {

    private static final String TAG = OperationStats.class.getSimpleName();
    private int totalReadCount;
    private int successfulAccessPackets;
    private int tagErrorCode;
    private int proErrorCode;
    private int backScatteredError;
    private String tagData;
    private long watchStartTime;

    // Constructor
    protected OperationStats() {

        Logger.log(3, false, TAG, "Operations");

        resetDefaults();
    }

    //Sets default values
    protected void resetDefaults() {

        Logger.log(3, false, TAG, "setDefault");

        totalReadCount = 0;
        tagErrorCode = 0;
        proErrorCode = 0;
        successfulAccessPackets = 0;
        backScatteredError = 0;
        // tagData is null until setTagData is called, so callers of getTagData must handle null.
        tagData = null;
        // Resetting also restarts the watch, so elapsed time counts from the last reset and not
        // from construction.
        startWatch();
    }

    //Returns total tags read
    protected int getTotalReadCount() {

        Logger.log(3, false, TAG, "getTotalReadCount");

        return totalReadCount;
    }

    //Returns tag error code
    protected int getTagErrorCode() {

        Logger.log(3, false, TAG, "getTagErrorCode");

        return tagErrorCode;
    }

    //Returns protocol error
    protected int getProErrorCode() {

        Logger.log(3, false, TAG, "getProErrorCode");

        return proErrorCode;
    }

    //Returns backscattered error
    protected int getBackScatteredError() {

        Logger.log(3, false, TAG, "getBackScatteredError");

        return backScatteredError;
    }

    //Returns number of successful access packets
    protected int getSuccessfulAccessPackets() {

        Logger.log(3, false, TAG, "getSuccesfulAccessPackets");

        return successfulAccessPackets;
    }

    //Returns tag data
    protected String getTagData() {

        Logger.log(3, false, TAG, "getTagData");

        return tagData;
    }

    //Stores tag error value
    protected void setTagErrorCode(int error) {

        Logger.log(3, false, TAG, "setTagErrorCode");

        this.tagErrorCode = error;
    }

    //Stores protocol error value
    protected void setProErrorCode(int error) {

        Logger.log(3, false, TAG, "setProErrorCode");

        this.proErrorCode = error;
    }

    //Stores backscattered error
    protected void setBackScatteredError(int error) {

        Logger.log(3, false, TAG, "setBackScatteredError");

        this.backScatteredError = error;
    }

    //Stores tag data
    protected void setTagData(String data) {

        Logger.log(3, false, TAG, "setTagData");

        this.tagData = data;
    }

    //Increments total tags read
    protected void incTotalReadCount() {

        Logger.log(3, false, TAG, "incTotalReadCount");

        // The counter is a plain int and wraps to a negative value after Integer.MAX_VALUE
        // increments.
        totalReadCount++;
    }

    //Increments total successfull access packets
    protected void incSuccessfulAccessPackets() {

        Logger.log(3, false, TAG, "incSuccesfulAccessPackets");

        successfulAccessPackets++;
    }

    //Sets watch start time
    protected void startWatch() {

        Logger.log(3, false, TAG, "watchStart");

        // elapsedRealtime is monotonic and keeps counting through deep sleep, so changes to the
        // wall clock do not move the watch.
        watchStartTime = SystemClock.elapsedRealtime();
    }

    //Returns elapsed time from right now to watch start point
    protected long getWatchElapsed() {

        Logger.log(3, false, TAG, "watchElapsed");

        return SystemClock.elapsedRealtime() - watchStartTime;
    }

    //Returns true if the period is positive and more time than it has passed since watch start
    protected boolean isWatchExpired(int period, boolean stopOnAny) {

        Logger.log(3, false, TAG, "watchElapsed");

        // A period of zero or less never expires. The test is strict: with a period of 500, an
        // elapsed time of 500 is not expired, but 501 is.
        return period > 0 && getWatchElapsed() > period;
    }

    //Returns true if no access packets and no errors were recorded
    protected boolean isIdle() {
        Logger.log(3, false, TAG, "nothingHappened");
        // Reads and tag data are not checked here. An operation that only counted reads or stored
        // data still reports as idle.
        return successfulAccessPackets == 0
                && tagErrorCode == 0
                && proErrorCode == 0
                && backScatteredError == 0;
    }
}
