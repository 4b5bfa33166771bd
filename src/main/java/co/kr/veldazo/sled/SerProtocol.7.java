/*
 * Interprets device replies and runs a one-shot timeout for pending work. analyzeResponse takes
 * the command code from getLastError, checks that the reply has at least six bytes and that byte 5
 * matches that code, then turns the reply into a string with one of several extractors and stores
 * it with setDeviceName. Codes it does not list fall to a generic payload path. Callers reading
 * the stored string see "-1" for a rejected reply, "-5" when isConnected reports no connection, or
 * the extracted value. scheduleTimeout arms a Timer whose task calls onTimeout, and cancelTimeout
 * disarms it.
 */
package co.kr.veldazo.sled;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

class SerProtocol extends BaseProtocol {

    /**
     * Class simple name, used as the tag for every Logger.log call below.
     */
    private static final String TAG = SerProtocol.class.getSimpleName();

    /**
     * Copy-on-write list of byte frames: each add or remove copies the backing array, so a thread
     * iterating it works on a snapshot and never gets a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<byte[]> pendingFrames;

    /**
     * Timer currently armed by scheduleTimeout; cancelTimeout sets it back to null, so a non-null
     * value means a timer thread may still fire onTimeout.
     */
    private Timer timeoutTimer;

    /**
     * Task last handed to timeoutTimer; a fresh one is built on every scheduleTimeout because a
     * TimerTask may be scheduled only once.
     */
    private TimerTask timeoutTask;

    private boolean active;

    /**
     * Built once per instance with a reference back to this protocol object; final, so the same
     * handler is kept for the instance's whole life.
     */
    protected final SerialHandler handler3 = new SerialHandler(this);

    int lastStatus = 0x00;
    int address;
    String commandData;

    /**
     * Decodes the reply to the most recently recorded command and publishes the outcome through
     * setDeviceName rather than the return value. The branch is chosen from getLastError(), not
     * from bytes in the reply, so the reply must belong to that command; isValidCommand on byte 5
     * is the guard for that. A branch that fails the guard returns at once, leaving the published
     * value at "-1" and skipping the setRegister call at the end.
     */
    protected int analyzeResponse(byte[] rsdata){
        int returnValue = 0;
        // Example: if getLastError() returns 66112, the first branch runs and the reply is read
        // with getResult; a value matching none of the listed codes reaches the final else.
        int commandCode = getLastError();

        final byte[] data = rsdata;

        // Reset before any branch so an early return leaves "-1" published instead of the value
        // from the previous reply.
        setDeviceName("-1");

        Logger.log(3, false, TAG, "analyzeSD::state = " + commandCode);

        if(commandCode == 66112){

            // The length test comes first and || short-circuits, so data[5] is never read from a
            // reply shorter than six bytes; a five-byte reply returns 0 here with "-1" still
            // published. The same guard opens every branch below.
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // For this code and the two that follow, the result is taken with getResult and
            // published without the isConnected test that most later branches use.
            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if(commandCode == 66128){

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if(commandCode == 66144){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 65552){

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // Needs at least eight bytes, stricter than the six-byte guard: a seven-byte reply
            // passes validation but skips detectSledType and still publishes "0".
            if(data != null && data.length > 7) {
                // Detect sled type.
                detectSledType(data[6]);
            }

            // The reply's content is not published here; "0" is stored as soon as the guard
            // passes.
            String returnValues = "0";
            setDeviceName(returnValues);
        }
        else if (commandCode == 66640) {
            // This command goes out before the reply is checked, so it is sent even when the guard
            // below fails and the method returns early.
            sendCommand((byte) 0x04, (byte)0x5A,(short) 0x00, (Object) null);

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 65568){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // Like the 65552 branch minus sled detection: only the guard decides, then "0" is
            // stored.
            String returnValues = "0";
            setDeviceName(returnValues);
        }
        else if (commandCode == 65584){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // Unlike the getResult branches, this one publishes getPayload, again without first
            // consulting isConnected.
            String returnValues = this.getPayload(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 66448){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 66064){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // The sled type comes from getSledType, state held outside this reply, so the same
            // reply is published differently depending on it.
            int respType = getSledType();

            if (respType == 1){
                // When the type is 1 the published value comes from getSledChargeInfo, and the
                // reply bytes serve only the guard above.
                String sledChargeStatus = getSledChargeInfo();

                Logger.log(3, false, TAG, "Analyze IN analyzeSD::state = " + sledChargeStatus);
                setDeviceName(sledChargeStatus);
            }else{
                // Any other type publishes the reply's own payload; both paths log the value at
                // level 3 before storing it.
                String returnValues = this.getPayload(data);
                Logger.log(3, false, TAG, "Analyze OUT analyzeSD::state = " + returnValues);
                setDeviceName(returnValues);
            }
        }
        else if (commandCode == 66944) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // Guarded payload with no connection test, the same handling as 65584.
            String returnValues = this.getPayload(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 66080) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // From here on most branches share one shape: after the guard, isConnected(data)
            // decides between publishing an extracted value and the string "-5". Only the
            // extractor differs; this code and 65616, 66400 and 66560 use getVersionPayload.
            if (isConnected(data)) {
                String returnValues = getVersionPayload(data);
                setDeviceName(returnValues);
            } else {
                // Integer.toString(-5) yields "-5", the value published whenever isConnected
                // reports false in any branch.
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        }
        else if (commandCode == 65616) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getVersionPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66832) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // The four codes 66832, 66864, 66896 and 66928 read the reply with
                // getPresetPayload.
                String returnValues = getPresetPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66864) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPresetPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66896) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPresetPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66928) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPresetPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66400) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getVersionPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66560) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getVersionPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66704) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // getPayload is the extractor for this and the other connected-payload codes such
                // as 66672, 65632 and 65648.
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66672) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65632) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65648) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65664) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65680) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66384) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66048) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65792) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // Codes handled like this one only confirm the operation: a connected reply
                // publishes "0" and its payload is not read.
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65808) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66688) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66656) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 65824){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 65888){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 66576){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 66592){

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 67344){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 67360){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66816){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66848){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66880){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 66912){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66336){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 65904){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65920){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66368){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65936){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65872){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66352){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65840){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65856){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // The only branch that reads the reply with getRtcPayload.
                String returnValues = getRtcPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66160){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // The codes 66160 through 66320 use getResult like the first branches, but only
                // after isConnected passes.
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66176){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66192){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66304){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66320){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        }
        else {

            // Fallback for every code not listed above: same guard, then getPayload if connected
            // or "-5" if not, so a new code needs its own branch only when it must be read
            // differently.
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getPayload(data);

                setDeviceName(returnValues);

            } else {
                String returnValues = Integer.toString(-5);

                setDeviceName(returnValues);

            }
        }

        // Only reached when no branch returned early, so register 0 is written just for replies
        // that passed the length and isValidCommand checks; it is given getLastError() read again
        // at this point.
        setRegister(0, getLastError());

        // Never changed above, so callers always get 0 and must read the published value or
        // register 0 to learn the outcome.
        return returnValue;
    }

    /**
     * Arms a one-shot timeout; calling it again restarts the countdown instead of adding a second
     * timer, because the old one is cancelled first.
     */
    private void scheduleTimeout() {
        // Without this the previous Timer's thread would stay alive and could still fire onTimeout
        // after the new one is armed.
        cancelTimeout();
        // run() executes on the Timer's own background thread, so onTimeout and everything it
        // calls run off the caller's thread.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                onTimeout();
            }
        };
        // A cancelled Timer rejects new tasks, so a fresh Timer, with its own thread, is made each
        // time.
        timeoutTimer = new Timer();
        // Fires once after BTSettings.getScheduleDelay() milliseconds; Timer.schedule(task, delay)
        // takes the delay in milliseconds and does not repeat.
        timeoutTimer.schedule(timeoutTask, BTSettings.getScheduleDelay());
    }

    /* cancel time out timer */
    private void cancelTimeout() {
        // The null check lets this be called when nothing is armed, as scheduleTimeout does on its
        // first use.
        if (timeoutTimer != null) {
            // Timer.cancel discards any task not yet run and ends the timer thread once a task
            // already running, if any, finishes.
            timeoutTimer.cancel();
            timeoutTimer=null;
        }
    }

    /**
     * Runs on the timer thread when the delay passes without cancelTimeout being called.
     */
    private void onTimeout() {
        indyStop();
        clearThreadCollection();

        // The state change, code 16, is reported last, after the stop and the clearing have
        // already run.
        sledInventoryStateChanged(16);
    }

}
