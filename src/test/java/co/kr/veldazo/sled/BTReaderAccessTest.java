/*
 * Drives BTReader's tag access calls against a played Bluetooth sled: reads, writes of data,
 * passwords and the EPC, block write, erase and permalock, lock and kill. Each test queues the
 * sled's answer with e710Access or r2000Access, makes the call, then waits with expectMsg for the
 * Handler message "what/arg1/arg2/obj". It then checks what went out. For an E710 sled (type 2)
 * that is the argument bytes of the RF command. For an R2000 sled (type 1) it is the value last
 * written to each MAC register. BTReaderJobBase holds the player, the reader and the message list,
 * and closes both after every test.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tag memory access, passwords, lock and kill through BTReader, on a Bluetooth sled of each module type. */
public class BTReaderAccessTest extends BTReaderJobBase {
    /**
     * Access password used by every call: it ends each E710 argument list as 11 22 33 44 and lands
     * in R2000 register 0xA06 as 0x11223344.
     */
    static final String PWD = "11223344";

    @Test
    public void readReturnsTagDataE710() throws Exception {
        open(2);
        // Result 0x10 is success, so the message carries arg2 0 and the data bytes 12 34 AB CD as
        // the hex string obj; arg1 7 marks a read.
        e710Access(0x25, 0x10, 0x12, 0x34, 0xAB, 0xCD);
        assertEquals(0, r.RF_READ(3, 4, 2, PWD, false));
        expectMsg("0/7/0/1234ABCD");
        // E710 read arguments in order: bank 03, the start word as four bytes 00 00 00 04, the
        // word count 02, then the password.
        assertEquals("03 00 00 00 04 02 11 22 33 44", hex(p.last(rf(0x25)).args));
    }

    @Test
    public void readReturnsTagDataR2000() throws Exception {
        open(1);
        r2000Access(0x10, 0, 0, "1234ABCD");
        assertEquals(0, r.RF_READ(3, 4, 2, PWD, false));
        expectMsg("0/7/0/1234ABCD");
        // R2000 takes the same read as separate registers: bank in 0xA02, start word in 0xA03,
        // word count in 0xA04.
        assertEquals(3, reg(0xA02));
        assertEquals(4, reg(0xA03));
        assertEquals(2, reg(0xA04));
        assertEquals(0x11223344L, reg(0xA06));
    }

    @Test
    public void writesE710() throws Exception {
        open(2);
        e710Access(0x26, 0x10);
        assertEquals(0, r.RF_WRITE(3, 1, "BEEF", PWD, false));
        // arg1 tells the four writes apart (8 data, 9 access password, 10 kill password, 11 tag
        // ID), and a write reports obj null.
        expectMsg("0/8/0/null");
        assertEquals("03 00 00 00 01 BE EF 11 22 33 44", hex(p.last(rf(0x26)).args));
        assertEquals(0, r.RF_WriteAccessPassword("CAFEBABE", PWD, false));
        expectMsg("0/9/0/null");
        // The access password goes to bank 00 at word 2, so the caller's bank and offset play no
        // part.
        assertEquals("00 00 00 00 02 CA FE BA BE 11 22 33 44", hex(p.last(rf(0x26)).args));
        assertEquals(0, r.RF_WriteKillPassword("CAFEBABE", PWD, false));
        expectMsg("0/10/0/null");
        assertEquals("00 00 00 00 00 CA FE BA BE 11 22 33 44", hex(p.last(rf(0x26)).args));
        assertEquals(0, r.RF_WriteTagID(2, "30001234", PWD, false));
        expectMsg("0/11/0/null");
        // RF_WriteTagID writes to bank 01 at word 2, the data 30 00 12 34 following the offset.
        assertEquals("01 00 00 00 02 30 00 12 34 11 22 33 44", hex(p.last(rf(0x26)).args));
    }

    @Test
    public void writesR2000() throws Exception {
        open(1);
        r2000Access(0x11, 0, 0, "");
        assertEquals(0, r.RF_WRITE(3, 1, "BEEF", PWD, false));
        expectMsg("0/8/0/null");
        // R2000 write data is one 32-bit register value: "BEEF" becomes 0x0000BEEF in 0xA09.
        assertEquals(0x0000BEEFL, reg(0xA09));
        assertEquals(0, r.RF_WriteAccessPassword("CAFEBABE", PWD, false));
        expectMsg("0/9/0/null");
        assertEquals(0, reg(0xA02));
        assertEquals(2, reg(0xA03));
        assertEquals(0, r.RF_WriteKillPassword("CAFEBABE", PWD, false));
        expectMsg("0/10/0/null");
        assertEquals(0, reg(0xA02));
        assertEquals(0, reg(0xA03));     // the kill password is reserved-memory words 0..1
        assertEquals(0, r.RF_WriteTagID(2, "30001234", PWD, false));
        expectMsg("0/11/0/null");
        assertEquals(1, reg(0xA02));
        assertEquals(2, reg(0xA03));
        // Four bytes of EPC make a count of 2 words in 0xA04, after bank 1 in 0xA02 and start word
        // 2 in 0xA03.
        assertEquals(2, reg(0xA04));
    }

    @Test
    public void blockWriteEraseAndPermalockE710() throws Exception {
        open(2);
        e710Access(0x38, 0x10);
        e710Access(0x3A, 0x10);
        e710Access(0x39, 0x10);
        assertEquals(0, r.RF_BlockWrite(3, 0, "BEEF", PWD));
        expectMsg("0/12/0/null");
        assertEquals("03 00 00 00 00 BE EF 11 22 33 44", hex(p.last(rf(0x38)).args));
        assertEquals(0, r.RF_BlockErase(3, 2, 4, PWD));
        expectMsg("0/14/0/null");
        // Block erase puts both the start (2) and the count (4) into four bytes each: 00 00 00 02
        // then 00 00 00 04.
        assertEquals("03 00 00 00 02 00 00 00 04 11 22 33 44", hex(p.last(rf(0x3A)).args));
        assertEquals(0, r.RF_BlockPermalock(1, 2, 0x8000, PWD));
        expectMsg("0/13/0/null");
        // Permalock arguments: 03 00, then 01 and 02 from the first two arguments, then the 16-bit
        // mask 80 00, then the password.
        assertEquals("03 00 01 02 80 00 11 22 33 44", hex(p.last(rf(0x39)).args));
    }

    @Test
    public void blockWriteEraseAndPermalockR2000() throws Exception {
        open(1);
        r2000Access(0x1F, 0, 0, "");
        r2000Access(0x1E, 0, 0, "");
        r2000Access(0x2E, 0, 0, "");
        assertEquals(0, r.RF_BlockWrite(3, 0, "BEEFCAFE", PWD));
        expectMsg("0/12/0/null");
        // Eight hex characters fill the whole 32-bit 0xA09 register as 0xBEEFCAFE.
        assertEquals(0xBEEFCAFEL, reg(0xA09));
        assertEquals(0, r.RF_BlockErase(3, 2, 4, PWD));
        expectMsg("0/14/0/null");
        assertEquals(4, reg(0xA04));
        assertEquals(0, r.RF_BlockPermalock(1, 2, 0x8000, PWD));
        expectMsg("0/13/0/null");
        assertEquals(0x8000, reg(0xA09));
    }

    @Test
    public void lockAndKillE710() throws Exception {
        open(2);
        e710Access(0x27, 0x10);
        e710Access(0x28, 0x10);
        assertEquals(0, r.RF_LOCK("00C0", "0080", PWD, false));
        expectMsg("0/15/0/null");
        // E710 lock sends one area byte and one action byte. Mask 0x00C0 covers the bit pair 7..6,
        // which gives area 01. Action 0x0080 sets only the upper bit of that pair, which gives
        // action 01.
        assertEquals("01 01 11 22 33 44", hex(p.last(rf(0x27)).args));
        msgs.clear();
        assertEquals(0, r.RF_LOCK("000C", "0004", PWD, false));       // TID, permanent
        expectMsg("0/15/0/null");
        assertEquals("03 02 11 22 33 44", hex(p.last(rf(0x27)).args));
        msgs.clear();
        assertEquals(0, r.RF_LOCK("0003", "0003", PWD, false));       // user memory, both bits
        expectMsg("0/15/0/null");
        // Both bits of the pair at 1..0 give area 04 and action 03.
        assertEquals("04 03 11 22 33 44", hex(p.last(rf(0x27)).args));
        assertEquals(0, r.RF_KILL("CAFEBABE", PWD, false));
        expectMsg("0/16/0/null");
        assertEquals("CA FE BA BE 11 22 33 44", hex(p.last(rf(0x28)).args));
    }

    @Test
    public void lockAndKillR2000() throws Exception {
        open(1);
        r2000Access(0x12, 0, 0, "");
        r2000Access(0x13, 0, 0, "");
        assertEquals(0, r.RF_LOCK("00C0", "0080", PWD, false));
        expectMsg("0/15/0/null");
        // Worked value: 0x00C0 << 10 is 0x30000, and OR 0x0080 gives 0x30080.
        assertEquals(0x00C0 << 10 | 0x0080, reg(0xA05));             // mask bits 10..19, action bits 0..9
        assertEquals(0, r.RF_KILL("CAFEBABE", PWD, false));
        expectMsg("0/16/0/null");
        // The kill password goes to 0xA07 while the access password stays in 0xA06.
        assertEquals(0xCAFEBABEL, reg(0xA07));
        assertEquals(0x11223344L, reg(0xA06));
    }

    @Test
    public void tagErrorReachesTheAppR2000() throws Exception {
        open(1);
        r2000Access(0x10, 2, 0x0B, "");                                 // backscatter error 0x0B from the tag
        assertEquals(0, r.RF_READ(1, 2, 6, PWD, false));
        // The tag's error code reaches the app unchanged as arg2: 0x0B shows as 11.
        expectMsg("0/7/11/null");
    }

    @Test
    public void unansweredAccessKeepsTheReaderBusyUntilItsTimeoutE710() throws Exception {
        open(2);
        assertEquals(0, r.RF_WRITE(3, 0, "BEEF", PWD, false));          // the sled never reports
        // The write is still pending, so a second access call is refused with -4 and not queued.
        assertEquals(-4, r.RF_READ(3, 0, 1, PWD, false));
        // After its timeout the pending write reports arg2 -32, and only then does the next read
        // go through.
        expectMsg("0/8/-32/null");
        e710Access(0x25, 0x10, 0xBE, 0xEF);
        assertEquals(0, r.RF_READ(3, 0, 1, PWD, false));
        expectMsg("0/7/0/BEEF");
    }

    @Test
    public void failuresAndMistakesE710() throws Exception {
        open(2);
        e710Access(0x25, 0x03);                                         // tag answered with an error
        assertEquals(0, r.RF_READ(1, 2, 6, PWD, false));
        // An E710 result other than 0x10 is passed on as arg2: 0x03 gives 3.
        expectMsg("0/7/3/null");
        assertEquals(-3, r.RF_LOCK("00C0", "0040C", PWD, false));       // action of 5 characters
        assertEquals(-3, r.RF_LOCK("00C0", "0300", PWD, false));        // action outside the mask
        assertEquals(-3, r.RF_READ(4, 0, 2, PWD, false));               // no memory bank 4
        assertEquals(-3, r.RF_KILL("CAFEBABE", "1122", false));         // short access password
        // None of the -3 refusals above sent a lock or kill command to the sled.
        assertNull(p.last(rf(0x27)));                                    // no lock, no kill went out
        assertNull(p.last(rf(0x28)));
        r.BT_Disconnect();
        // After disconnect, the access call is refused with -5 rather than sent.
        assertEquals(-5, r.RF_WRITE(3, 0, "BEEF", PWD, false));         // not connected
    }
}

/**
 * Opens BTReader as an app does (getReader with a Handler on the main looper, SD_Open, BT_Enable, BT_Connect)
 * on a sled played by {@link BtSledPlayer}, and collects the Handler's messages as "what/arg1/arg2/obj".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtSledPlayer.SledDevice.class)
abstract class BTReaderJobBase {
    protected BtSledPlayer p;
    protected BTReader r;
    /**
     * handleMessage appends while the test thread polls contains, and CopyOnWriteArrayList lets
     * the two overlap without locking.
     */
    protected final List<String> msgs = new CopyOnWriteArrayList<>();

    @After
    public void closeReader() {
        // Either field can still be null when a test failed before open finished.
        if (r != null) {
            r.SD_Close();
        }
        if (p != null) {
            p.close();
        }
    }

    /** Plays a sled of module type 1 (R2000) or 2 (E710), opens BTReader and connects it. */
    protected BTReader open(int type) throws InterruptedException {
        p = new BtSledPlayer(type, "00:11:22:33:44:55");
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                msgs.add(m.what + "/" + m.arg1 + "/" + m.arg2 + "/" + m.obj);
            }
        };
        // The reader is built on the application context with the Handler whose messages fill
        // msgs.
        r = BTReader.getReader(RuntimeEnvironment.getApplication(), h);
        assertTrue(r.SD_Open());
        p.connect(r);
        Thread.sleep(150);                  // the read thread drops input for its first 100 ms of quiet
        p.onOem(55, 0);                     // R2000 firmware id read by the selection setup
        return r;
    }

    /** Waits up to 5 s for the Handler message "what/arg1/arg2/obj". */
    protected void expectMsg(String m) throws InterruptedException {
        // The loop polls 250 times at 20 ms each, 5 s in all, and stops as soon as the message is
        // present.
        for (int i = 0; i < 250 && !msgs.contains(m); i++) {
            Thread.sleep(20);
            BtSledPlayer.idle();
        }
        assertTrue("wanted " + m + " in " + msgs, msgs.contains(m));
    }

    /** Value of the newest R2000 MAC register write to addr, or -1 when none was written. */
    protected long reg(int addr) {
        // Picks the newest request that is a MAC write (op 1) to this address. Tests compare
        // registers with 0, so -1 is what tells "never written" apart.
        Req q = p.last(x -> x.kind == Req.MAC && x.op == 1 && x.cmd == addr);
        return q == null ? -1 : q.value;
    }

    /** R2000: answers the access start (MAC write F000 = code) with one 'C@' frame: TAG_ACCESS with data, COMMAND_END. */
    protected void r2000Access(int code, int flags, int tagError, String dataHex) {
        byte[] d = hexBytes(dataHex);
        // Data is padded to whole 4-byte words. Two data bytes give pad 2; four or zero give pad
        // 0.
        int pad = (4 - d.length % 4) % 4;
        byte[] acc = new byte[20 + d.length + pad];
        acc[0] = 1;
        // The pad count goes in the top two bits of byte 1, beside the flags: pad 2 with flags 0
        // gives 0x80.
        acc[1] = (byte) (pad << 6 | flags);
        acc[2] = 6;
        // Byte 4 is the packet length in 4-byte words after its first 8 bytes. For "1234ABCD" that
        // is (24 - 8) / 4 = 4, and for no data it is (20 - 8) / 4 = 3.
        acc[4] = (byte) ((acc.length - 8) / 4);
        acc[12] = (byte) 0xC2;
        acc[13] = (byte) tagError;
        System.arraycopy(d, 0, acc, 20, d.length);
        // The access packet and the 8-byte end packet go out together in one 'C@' frame, only when
        // the reader writes code to register 0xF000.
        p.on(macWrite(0xF000, code), frame5('C', '@', cat(acc, bytes(1, 0, 1, 0, 0, 0, 0, 0))));
    }

    /** E710: answers RF code with an access report 02 29 result data (0x10 = success). */
    protected void e710Access(int code, int result, int... data) {
        // The answer reuses the request's seq, so it pairs with the command that asked for it; its
        // payload is 02 29, the result byte, then the data.
        p.on(rf(code), (q, pl) -> pl.send(frame6(0xB3, 0xB0, q.seq, cat(bytes(2, 0x29, result), bytes(data)))));
    }
}
