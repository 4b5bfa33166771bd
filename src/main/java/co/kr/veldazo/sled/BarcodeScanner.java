package co.kr.veldazo.sled;

import android.content.Context;

import com.bluebird.barcode.BarcodeEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter to the handheld's own built-in barcode scanner, behind the BC_* calls. It keeps the
 * scanner's state (open, paused, trigger) and, across adapters, its parameters, and reports to the
 * app's Handler as SDConsts.Msg.BCMsg with the SDConsts.BCCmdMsg codes.
 */
class BarcodeScanner implements BarcodeEngine.Client {
    private static final String TAG = BarcodeScanner.class.getSimpleName();

    private final BarcodeEngine engine = BarcodeEngine.getInstance();
    /** The handheld scanner's settings outlive this adapter, so the next one finds them. */
    private static final Map<String, String> params = new HashMap<String, String>();
    private ReaderBase protocol;
    private boolean opened;
    private boolean paused = true;
    private boolean pressed;

    BarcodeScanner(Context context, ReaderBase protocol) {
        reset(context, protocol);
    }

    /**
     * Binds the scanner to the protocol anew; the context is the app's, which the engine does not
     * need.
     */
    void reset(Context context, ReaderBase protocol) {
        Logger.log(3, false, TAG, "reset");
        this.protocol = protocol;
    }

    void start() {
        Logger.log(3, false, TAG, "start");
        opened = engine.open(this);
    }

    void stop() {
        Logger.log(3, false, TAG, "stop");
        pressed = false;
        paused = true;
    }

    void release() {
        Logger.log(3, false, TAG, "release");
        engine.close();
        opened = false;
    }

    /**
     * Resumes scanning; the listener, if any, hears 0, or -33 when the scanner is not open.
     */
    void setResumeListener(BCResumeListener listener) {
        Logger.log(3, false, TAG, "setResumeListener");
        paused = !opened;
        if (listener != null) {
            listener.onCompleted(opened ? 0 : -33);
        }
    }

    /**
     * Answers a status request: an open scanner moves the reader state off 3, which ends the
     * protocol's BarcodeResponseThread wait; a closed one leaves it to time out.
     */
    void pause() {
        Logger.log(3, false, TAG, "pause");
        if (opened) {
            protocol.setBarcodeState(0);
        }
    }

    void trigger() {
        Logger.log(3, false, TAG, "trigger");
        if (!opened || paused) {
            report(SDConsts.BCCmdMsg.BARCODE_ERROR, null);
            return;
        }
        pressed = true;
        report(SDConsts.BCCmdMsg.BARCODE_TRIGGER_PRESSED, null);
        engine.pressTrigger();
    }

    void setReleased(boolean beepAndVibrate) {
        Logger.log(3, false, TAG, "setReleased " + beepAndVibrate);
        if (pressed) {
            pressed = false;
            report(SDConsts.BCCmdMsg.BARCODE_TRIGGER_RELEASED, null);
        }
    }

    @Override
    public void onDecoded(String barcode) {
        if (barcode == null) {
            report(SDConsts.BCCmdMsg.BARCODE_ACCESS_TIMEOUT, null);
        } else {
            report(SDConsts.BCCmdMsg.BARCODE_READ, barcode);
        }
    }

    int getParamInt(int param, String field) {
        try {
            return Integer.parseInt(getParamStr(param, field));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns "-1" for a parameter never set.
     */
    String getParamStr(int param, String field) {
        String value = params.get(param + "." + field);
        return value == null ? "-1" : value;
    }

    int setParamStr(int param, String field, String value) {
        params.put(param + "." + field, value);
        report(SDConsts.BCCmdMsg.BARCODE_PARAMETER, param + "=" + value);
        return 0;
    }

    int setParameter(int param, String value) {
        return setParamStr(param, "value", value);
    }

    String getParameter(int param) {
        return getParamStr(param, "value");
    }

    private void report(int code, String data) {
        protocol.sendCommand(SDConsts.Msg.BCMsg, code, 0, data);
    }
}
