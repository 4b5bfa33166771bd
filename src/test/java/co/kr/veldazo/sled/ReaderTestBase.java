package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens {@link Reader} as an app does (getReader with a ContextWrapper handing out the played sled,
 * a Handler on the main looper, SD_Open) on a sled played by {@link SledPlayer}, and collects the
 * Handler's messages as "what/arg1/arg2/obj".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
    protected SledPlayer p;
    protected Reader r;
    protected final List<String> msgs = new CopyOnWriteArrayList<>();

    @After
    public void closeReader() {
        if (r != null) {
            r.SD_Close();
        }
        if (p != null) {
            p.close();
        }
    }

    /** Plays a connected sled of module type 1 (R2000) or 2 (E710) and opens it through Reader. */
    protected Reader open(int type) {
        p = new SledPlayer(type);
        p.onSd(8, 0, 1).onSd(0x71);
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                msgs.add(m.what + "/" + m.arg1 + "/" + m.arg2 + "/" + m.obj);
            }
        };
        r = Reader.getReader(p.context(RuntimeEnvironment.getApplication()), h);
        assertTrue(r.SD_Open());
        assertEquals(type, r.SD_GetModel());
        // The E710 open returns before its read thread has flushed the line; wait for a first answer,
        // so the test (and SD_Close) never meets a read thread that is still flushing.
        int state = r.SD_GetConnectState();
        for (int i = 0; i < 9 && state != 1; i++) {
            state = r.SD_GetConnectState();
        }
        assertEquals(1, state);
        p.clear();
        return r;
    }

    /** Waits up to 5 s for the Handler message "what/arg1/arg2/obj". */
    protected void expectMsg(String m) throws InterruptedException {
        for (int i = 0; i < 250 && !msgs.contains(m); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("wanted " + m + " in " + msgs, msgs.contains(m));
    }

    /** Value of the newest R2000 MAC register write to addr, or -1 when none was written. */
    protected long reg(int addr) {
        Req q = p.last(x -> x.kind == Req.MAC && x.op == 1 && x.cmd == addr);
        return q == null ? -1 : q.value;
    }

    /** R2000: answers the access start (MAC write F000 = code) with a TAG_ACCESS packet carrying data, then COMMAND_END. */
    protected void r2000Access(int code, String dataHex) {
        r2000Access(code, 0, 0, 0, hexBytes(dataHex));
    }

    /** R2000: as above with the TAG_ACCESS flags (bit 1 backscatter error, bit 0 protocol error), tag and protocol error codes. */
    protected void r2000Access(int code, int flags, int tagError, int protocolError, byte[] d) {
        byte[] acc = new byte[20 + d.length];
        acc[0] = 1;
        acc[1] = (byte) flags;
        acc[2] = 6;
        acc[4] = (byte) ((12 + d.length) / 4);
        acc[12] = (byte) 0xC2;
        acc[13] = (byte) tagError;
        acc[14] = (byte) protocolError;
        acc[15] = (byte) (protocolError >> 8);
        System.arraycopy(d, 0, acc, 20, d.length);
        p.on(macWrite(0xF000, code), (q, pl) -> pl.send(frame5('C', '@', acc),
                frame5('C', '@', bytes(1, 0, 1, 0, 0, 0, 0, 0))));
    }

    /** E710: answers RF code with an access report 02 29 result data (0x10 = success). */
    protected void e710Access(int code, int result, int... data) {
        p.on(rf(code), (q, pl) -> pl.send(frame6(0xB3, 0xB0, q.seq, cat(bytes(2, 0x29, result), bytes(data)))));
    }
}
