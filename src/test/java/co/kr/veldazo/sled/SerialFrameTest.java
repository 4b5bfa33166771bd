/*
 * Checks the byte layout of serial frames on both sled types: each written frame starts with 'S'
 * 'P' or A3 A0, holds a big-endian length of the whole frame, and ends with a 16-bit byte sum. The
 * round-trip tests pass a value through each reply path and a battery notification through to the
 * Handler, then check every written frame with assertSealed. The checksum tests corrupt one reply,
 * expect -32, and then expect a correct reply to succeed.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame rules the serial jobs rest on: what the library writes, what it accepts, and where each answer goes. */
@RunWith(RobolectricTestRunner.class)
public class SerialFrameTest extends SerialSledBase {

    /** Every written frame: its header, a length field counting the whole frame, and the 16-bit byte sum at the end. */
    private void assertSealed() {
        for (Req q : p.requests()) {
            byte[] f = q.frame;
            boolean sp = f[0] == 'S' && f[1] == 'P';
            assertTrue(q.toString(), sp || (f[0] & 0xFF) == 0xA3 && (f[1] & 0xFF) == 0xA0);
            // The length field starts at offset 3 in 'S' 'P' frames and at offset 4 in A3 A0
            // frames, where offset 3 holds the frame type.
            int at = sp ? 3 : 4;
            assertEquals(q.toString(), f.length, (f[at] & 0xFF) << 8 | (f[at + 1] & 0xFF));
            int sum = 0;
            for (int i = 0; i < f.length - 2; i++) sum += f[i] & 0xFF;
            assertEquals(q.toString(), sum & 0xFFFF, (f[f.length - 2] & 0xFF) << 8 | (f[f.length - 1] & 0xFF));
        }
    }

    @Test
    public void roundTripR2000() throws Exception {
        open(1).onSd(1, 0, 77).onReg(0x706, 280);
        assertEquals(77, r.SD_GetBatteryStatus());                                   // 'SP' SD reply
        assertEquals(28, r.RF_GetRadioPowerState());                                 // 'C@' register reply
        // Bytes 3 and 4 give length 8, the frame's own size, and the sum 0x53 + 0x50 + 0x08 + 0x01
        // gives the trailing 0x00AC.
        assertArrayEquals(hexBytes("53500000080100AC"), p.last(sd(1)).frame);
        // The MAC read frame is 15 bytes long, carries register 0x706 low byte first as 06 07, and
        // sums to 0xC0.
        assertArrayEquals(hexBytes("5350" + "01000F" + "0000060700000000" + "00C0"), p.last(q -> q.kind == Req.MAC).frame);
        p.notify(2, 55);                                                             // 'c`' battery notification
        assertTrue(msgs().toString(), got.contains("1/43/55/null"));
        assertSealed();
    }

    @Test
    public void roundTripE710() throws Exception {
        // With the played connect state at 0, the first get reports 0; switching it to 1 lets the
        // rest of the test reach the sled.
        conn.set(0);
        open(2).onSd(1, 0, 77).onRf(0x04, v4(2800));
        assertEquals(0, r.SD_GetConnectState());                                     // F3F0 SD-common reply
        conn.set(1);
        assertEquals(77, r.SD_GetBatteryStatus());                                   // A3A0 SD reply
        assertEquals(28, r.RF_GetRadioPowerState());                                 // B3B0 RF reply
        assertArrayEquals(hexBytes("00000901"), Arrays.copyOfRange(p.last(sd(1)).frame, 3, 7));        // type, length, cmd
        // The RF frame reads type 01, length 10 and command 4.
        assertArrayEquals(hexBytes("01000A0004"), Arrays.copyOfRange(p.last(rf(4)).frame, 3, 8));
        p.notify(2, 55);                                                             // E3E0 notification
        assertTrue(msgs().toString(), got.contains("1/43/55/null"));
        assertSealed();
    }

    @Test
    public void badChecksumRefusedR2000() {
        open(1);
        p.on(sd(1), (q, pl) -> { byte[] f = pl.sdReply(q, bytes(0, 77)); f[f.length - 1]++; pl.send(f); });
        assertEquals(-32, r.SD_GetBatteryStatus());
        // A bad sum is refused with -32, and the library writes this NACK frame back to the sled.
        assertTrue(p.sled.getWritten().stream().anyMatch(f -> hex(f).equals("53 50 00 00 09 20 02 00 CE")));  // NACK
        // A fresh, correct reply must then be accepted, which shows the refusal leaves the line
        // usable.
        p.onSd(1, 0, 77);
        assertEquals(77, r.SD_GetBatteryStatus());
    }

    @Test
    public void badChecksumRefusedE710() {
        open(2);
        // The E710 reply is corrupted the same way, by changing its last checksum byte.
        p.on(rf(4), (q, pl) -> { byte[] f = frame6(0xB3, 0xB0, q.seq, cat(bytes(1, 4), bytes(v4(2800)))); f[f.length - 1]++; pl.send(f); });
        assertEquals(-32, r.RF_GetRadioPowerState());
        p.onRf(0x04, v4(2800));
        assertEquals(28, r.RF_GetRadioPowerState());
    }
}
