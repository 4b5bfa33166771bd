package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/** Shared setup of the serial Reader tests: an app's Reader on a played sled (see {@link SledPlayer}). */
abstract class SerialSledBase {
    SledPlayer p;
    Reader r;
    /** Handler messages as what/arg1/arg2/obj. */
    final List<String> got = new CopyOnWriteArrayList<>();
    /** The sled's connect state as played (SD 8), set by connect 0x70 / disconnect 0x71. */
    final AtomicInteger conn = new AtomicInteger(1);

    @After
    public void end() {
        if (r != null) r.SD_Close();
        if (p != null) p.close();
    }

    /** Plays a sled of this module type (1 R2000, 2 E710) in RFID trigger mode, battery 80, and opens it as an app does. */
    SledPlayer open(int type) {
        p = new SledPlayer(type);
        p.on(sd(8), (q, pl) -> pl.send(pl.sdReply(q, bytes(0, conn.get()))));
        p.on(sd(0x70), (q, pl) -> { conn.set(1); pl.send(pl.sdReply(q, new byte[0])); });
        p.on(sd(0x71), (q, pl) -> { conn.set(0); pl.send(pl.sdReply(q, new byte[0])); });
        p.onSd(7, 0, 0).onSd(1, 0, 80);
        r = Reader.getReader(p.context(RuntimeEnvironment.getApplication()), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got.add(m.what + "/" + m.arg1 + "/" + m.arg2 + "/" + m.obj);
            }
        });
        assertTrue(r.SD_Open());
        assertEquals(type, r.SD_GetModel());
        if (type == 2) {
            // The E710 open returns at once, while its read thread still drops input until the line
            // has been quiet for 60 ms; a close before that is lost and leaves the thread running.
            try { Thread.sleep(150); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        return p;
    }

    /** Handler messages so far, after the read thread had time to post them. */
    List<String> msgs() throws InterruptedException {
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    /** E710 get-reply payload: result byte, then the value as 4 big-endian bytes. */
    static int[] v4(long value) {
        return join(new int[]{0}, be(value, 4));
    }
}
