package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;

/**
 * Binds SerProtocol's internal handler (serialHandler) to the app context for the life of a session.
 * The protocol creates it once, attaches it again with the new context on reInit, starts it when
 * the sled is set up and stops it in closeSled. Stopping drops every message still queued on the
 * bound handler, such as the delayed access retries (what 5, 6, 22 to 27) and the custom-read
 * replay (32), so none of them fires against a closed port; a later start lets new ones through.
 */
class SelectionStore {
    private static final String TAG = SelectionStore.class.getSimpleName();

    private Context context;
    private Handler handler;
    private boolean started;

    public SelectionStore(Context context, Handler handler) {
        Logger.log(3, false, TAG, "SelectionStore");
        this.context = context;
        this.handler = handler;
        this.started = false;
    }

    /**
     * Swaps in a new context and handler. A started store stays started.
     */
    protected synchronized void attach(Context context, Handler handler) {
        Logger.log(3, false, TAG, "attach");
        if (this.handler != null && this.handler != handler) {
            this.handler.removeCallbacksAndMessages(null);
        }
        this.context = context;
        this.handler = handler;
    }

    protected synchronized void start() {
        Logger.log(3, false, TAG, "start");
        if (handler == null) {
            Logger.log(0, true, TAG, "handler is null");
        }
        started = true;
    }

    protected synchronized void stop() {
        Logger.log(3, false, TAG, "stop");
        started = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
