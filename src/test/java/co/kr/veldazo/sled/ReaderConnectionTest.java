/*
 * Checks the serial sled's life cycle through Reader, using a SledPlayer of type 1 or 2 opened by
 * the base class's open. Each test drives SD_ calls, then reads back both the return codes and the
 * frames the player recorded. Connect and disconnect each return 0 once and a refusal code when
 * repeated. SD_Close disconnects before it closes. The calls tried without an open sled return -7
 * and send nothing.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Open, wake, connect, connection state, disconnect and close of the serial sled. */
@RunWith(RobolectricTestRunner.class)
public class ReaderConnectionTest extends SerialSledBase {

    @Test
    public void openR2000() {
        // Type 1 answers the open probe, so the first recorded request is that probe and the baud
        // rate stays 0.
        open(1);
        assertArrayEquals(hexBytes("535000000808" + "00B3"), p.requests().get(0).frame);   // the open probe: connect state
        assertEquals(0, p.sled.getBaudRate());
    }

    @Test
    public void openE710() {
        // The open count of 2 is the first open plus the reopen that follows the unanswered probe.
        open(2);
        assertEquals(921600, p.sled.getBaudRate());                   // no answer at the probe: reopened as RFR901
        assertEquals(2, p.sled.getOpenCount());
    }

    @Test
    public void connectAndDisconnectE710() {
        // conn is set before open so the sled starts disconnected. A repeated connect returns -10,
        // and a repeated disconnect returns -9.
        conn.set(0);
        open(2);
        assertEquals(0, r.SD_GetConnectState());
        assertEquals(0, r.SD_Connect());
        assertTrue(p.last(sd(0x70)).isSP());
        assertEquals(1, r.SD_GetConnectState());
        assertEquals(-10, r.SD_Connect());
        assertEquals(0, r.SD_Disconnect());
        assertNotNull(p.last(sd(0x71)));
        assertEquals(-9, r.SD_Disconnect());
    }

    @Test
    public void connectR2000() {
        conn.set(0);
        open(1);
        assertEquals(0, r.SD_Connect());
        assertArrayEquals(hexBytes("53500000087001" + "1B"), p.last(sd(0x70)).frame);
        assertEquals(1, r.SD_GetConnectState());
    }

    @Test
    public void unknownConnectState() {
        // With the state at 2, connect and disconnect both return -32 and send no 0x70 frame. conn
        // is put back to 1 at the end.
        conn.set(2);
        open(1);
        assertEquals(2, r.SD_GetConnectState());
        assertEquals(-32, r.SD_Connect());
        assertEquals(-32, r.SD_Disconnect());
        assertNull(p.last(sd(0x70)));
        conn.set(1);
    }

    @Test
    public void wakeup() throws Exception {
        open(1);
        // SD_Wakeup returns 0 at once, but the SLED_WAKEUP message is only checked after 900 ms of
        // real sleep.
        assertEquals(0, r.SD_Wakeup());
        assertEquals(2, p.sled.getWakeupCount());                      // one at open, one now
        Thread.sleep(900);
        assertTrue(msgs().toString(), got.contains("1/47/0/null"));   // SDMsg SLED_WAKEUP
    }

    @Test
    public void close() {
        open(1);
        // The first close returns true and a second returns false. After that the connect state
        // reads -7, as it does before any open.
        assertTrue(r.SD_Close());
        assertNotNull(p.last(sd(0x71)));                               // disconnected first
        assertFalse(p.sled.isOpen());
        assertFalse(r.SD_Close());
        assertEquals(-7, r.SD_GetConnectState());
    }

    @Test
    public void callsBeforeOpen() {
        // The reader is built here without SD_Open. clear empties the recorded requests so the
        // final check covers only the three calls below.
        p = new SledPlayer(1).onSd(8, 0, 1);
        r = Reader.getReader(p.context(RuntimeEnvironment.getApplication()), new Handler(Looper.getMainLooper()));
        r.SD_Close();                                                   // drops a sled another test class left open
        p.clear();
        assertEquals(-7, r.SD_GetConnectState());
        assertEquals(-7, r.SD_Connect());
        assertEquals(-7, r.SD_Wakeup());
        assertTrue(p.requests().isEmpty());
    }
}
