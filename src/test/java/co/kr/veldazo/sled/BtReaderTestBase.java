package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Shared set-up of the BTReader tests: the app's Handler, BTReader.getReader + SD_Open as an app
 * calls them, and a sled played by {@link BtSledPlayer} over Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtSledPlayer.SledDevice.class)
public abstract class BtReaderTestBase {
    static final String ADDR = "00:11:22:33:44:55";

    /** Messages the app's Handler received, as "what/arg1/arg2/obj". */
    final List<String> got = new CopyOnWriteArrayList<>();
    /** The same messages, copied. */
    final List<Message> gotMsgs = new CopyOnWriteArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            gotMsgs.add(Message.obtain(m));
            got.add(m.what + "/" + m.arg1 + "/" + m.arg2 + "/" + m.obj);
        }
    };
    BtSledPlayer p;
    BTReader r;

    @After
    public void end() {
        if (r != null) {
            r.SD_Close();
        }
        if (p != null) {
            p.close();
        }
    }

    /** getReader + SD_Open, no sled. */
    BTReader open() {
        r = BTReader.getReader(RuntimeEnvironment.getApplication(), handler);
        assertNotNull(r);
        assertTrue(r.SD_Open());
        return r;
    }

    /** A sled of this module type (1 = R2000, 2 = E710), connected through BT_Enable + BT_Connect. */
    BTReader connect(int type) throws Exception {
        p = new BtSledPlayer(type, ADDR);
        open();
        p.connect(r);
        got.clear();
        gotMsgs.clear();
        return r;
    }

    /** Runs the main looper after the read thread had time to post; returns what the Handler got. */
    List<String> messages() throws InterruptedException {
        Thread.sleep(120);
        BtSledPlayer.idle();
        return new ArrayList<>(got);
    }

    /** Waits for a Handler message that starts with prefix ("what/arg1/..."). */
    String awaitMessage(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            BtSledPlayer.idle();
            for (String s : got) {
                if (s.startsWith(prefix)) {
                    return s;
                }
            }
            Thread.sleep(10);
        }
        fail("no message " + prefix + " in " + got);
        return null;
    }

    /** E710 get reply: result 0 and the value as 4 big-endian bytes. */
    void getRf(int code, long value) {
        p.onRf(code, join(new int[]{0}, be(value, 4)));
    }

    /** Waits for a written frame. */
    Req written(Predicate<Req> what) throws InterruptedException {
        Req q = p.await(what, 1000);
        assertNotNull("frame not written; written: " + p.requests(), q);
        return q;
    }

    /** The frame's payload after the E710 RF code, or after the SD command byte. */
    static String args(Req q) {
        return hex(q.args);
    }
}
