/*
 * Drives Reader's tag access calls against a played sled of type 2 or 1. Before each call the test
 * scripts the sled's reply to the command it will use, then checks the Handler message the app
 * receives and what reached the sled. For type 2 that is the byte layout of the last request with
 * a given command code; for type 1 it is the values left in numbered registers.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Tag memory access, passwords, lock and kill through Reader, on a played sled of each module type. */
public class ReaderAccessTest extends ReaderTestBase {
    /**
     * The access password used throughout: type 2 requests end with its bytes 11 22 33 44, and
     * type 1 leaves 0x11223344 in register 0xA06.
     */
    static final String PWD = "11223344";

    @Test
    public void readReturnsTagDataE710() throws Exception {
        open(2);
        e710Access(0x25, 0x10, 0x12, 0x34, 0xAB, 0xCD);
        assertEquals(0, r.RF_READ(3, 4, 2, PWD, false));
        expectMsg("0/7/0/1234ABCD");
        // Bank 3 as one byte, word offset 4 as four bytes, word count 2 as one byte, then the
        // password.
        assertEquals("03 00 00 00 04 02 11 22 33 44", hex(p.last(rf(0x25)).args));
    }

    @Test
    public void readReturnsTagDataR2000() throws Exception {
        open(1);
        r2000Access(0x10, "1234ABCD");
        assertEquals(0, r.RF_READ(3, 4, 2, PWD, false));
        expectMsg("0/7/0/1234ABCD");
        // Bank, offset and word count land in registers 0xA02, 0xA03 and 0xA04.
        assertEquals(3, reg(0xA02));
        assertEquals(4, reg(0xA03));
        assertEquals(2, reg(0xA04));
        assertEquals(0x11223344L, reg(0xA06));
    }

    @Test
    public void writeE710() throws Exception {
        open(2);
        e710Access(0x26, 0x10);
        assertEquals(0, r.RF_WRITE(3, 1, "BEEF", PWD, false));
        expectMsg("0/8/0/null");
        // Unlike the read there is no count byte: bank, four-byte offset 1, the data BE EF, then
        // the password.
        assertEquals("03 00 00 00 01 BE EF 11 22 33 44", hex(p.last(rf(0x26)).args));
    }

    @Test
    public void passwordAndTagIdWritesR2000() throws Exception {
        open(1);
        r2000Access(0x11, "");
        assertEquals(0, r.RF_WRITE(3, 1, "BEEF", PWD, false));
        expectMsg("0/8/0/null");
        // The written word goes to register 0xA09 as a number, so "BEEF" reads back as 0x0000BEEF.
        assertEquals(0x0000BEEFL, reg(0xA09));
        assertEquals(0, r.RF_WriteAccessPassword("CAFEBABE", PWD, false));
        expectMsg("0/9/0/null");
        // The access password is written to bank 0 from word 2.
        assertEquals(0, reg(0xA02));
        assertEquals(2, reg(0xA03));
        assertEquals(0, r.RF_WriteKillPassword("CAFEBABE", PWD, false));
        expectMsg("0/10/0/null");
        assertEquals(0, reg(0xA02));
        assertEquals(0, reg(0xA03));     // the kill password is reserved-memory words 0..1
        assertEquals(0, r.RF_WriteTagID(2, "30001234", PWD, false));
        expectMsg("0/11/0/null");
        // The tag ID goes to bank 1 starting at word 2.
        assertEquals(1, reg(0xA02));
        assertEquals(2, reg(0xA03));
        assertEquals(2, reg(0xA04));
    }

    @Test
    public void passwordAndTagIdWritesE710() throws Exception {
        open(2);
        e710Access(0x26, 0x10);
        assertEquals(0, r.RF_WriteAccessPassword("CAFEBABE", PWD, false));
        expectMsg("0/9/0/null");
        // The same layout as a write: bank 00, offset 2, the new password CA FE BA BE, then the
        // current password.
        assertEquals("00 00 00 00 02 CA FE BA BE 11 22 33 44", hex(p.last(rf(0x26)).args));
        assertEquals(0, r.RF_WriteKillPassword("CAFEBABE", PWD, false));
        expectMsg("0/10/0/null");
        assertEquals("00 00 00 00 00 CA FE BA BE 11 22 33 44", hex(p.last(rf(0x26)).args));
        assertEquals(0, r.RF_WriteTagID(2, "30001234", PWD, false));
        expectMsg("0/11/0/null");
        assertEquals("01 00 00 00 02 30 00 12 34 11 22 33 44", hex(p.last(rf(0x26)).args));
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
        // Erase carries both offset 2 and count 4 as four bytes each.
        assertEquals("03 00 00 00 02 00 00 00 04 11 22 33 44", hex(p.last(rf(0x3A)).args));
        assertEquals(0, r.RF_BlockPermalock(1, 2, 0x8000, PWD));
        expectMsg("0/13/0/null");
        // The arguments 1 and 2 appear as single bytes, followed by the mask 0x8000 as two bytes
        // and the password.
        assertEquals("03 00 01 02 80 00 11 22 33 44", hex(p.last(rf(0x39)).args));
    }

    @Test
    public void blockWriteEraseAndPermalockR2000() throws Exception {
        open(1);
        r2000Access(0x1F, "");
        r2000Access(0x1E, "");
        r2000Access(0x2E, "");
        assertEquals(0, r.RF_BlockWrite(3, 0, "BEEF", PWD));
        expectMsg("0/12/0/null");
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
        assertEquals("01 01 11 22 33 44", hex(p.last(rf(0x27)).args));
        assertEquals(0, r.RF_KILL("CAFEBABE", PWD, false));
        expectMsg("0/16/0/null");
        assertEquals("CA FE BA BE 11 22 33 44", hex(p.last(rf(0x28)).args));
    }

    @Test
    public void lockAndKillR2000() throws Exception {
        open(1);
        r2000Access(0x12, "");
        r2000Access(0x13, "");
        // With mask 0x00C0 and action 0x0080 the register below must read 0x30080.
        assertEquals(0, r.RF_LOCK("00C0", "0080", PWD, false));
        expectMsg("0/15/0/null");
        assertEquals(0x00C0 << 10 | 0x0080, reg(0xA05));             // mask bits 10..19, action bits 0..9
        assertEquals(0, r.RF_KILL("CAFEBABE", PWD, false));
        expectMsg("0/16/0/null");
        // The kill password goes to 0xA07 while the access password still sits in 0xA06.
        assertEquals(0xCAFEBABEL, reg(0xA07));
        assertEquals(0x11223344L, reg(0xA06));
    }

    @Test
    public void tagAndProtocolErrorsReachTheAppR2000() throws Exception {
        open(1);
        r2000Access(0x10, 2, 0x0B, 0, new byte[0]);                     // backscatter error 0x0B from the tag
        r2000Access(0x11, 1, 0, 0xFFFF, new byte[0]);                   // protocol error 0xFFFF: no reply from the tag
        assertEquals(0, r.RF_READ(1, 2, 6, PWD, false));
        // The tag's code 0x0B reaches the app as 11 in arg2, with no data; the failed write below
        // surfaces as 10.
        expectMsg("0/7/11/null");
        assertEquals(0, r.RF_WRITE(1, 2, "BEEF", PWD, false));
        expectMsg("0/8/10/null");
    }

    @Test
    public void unansweredAccessKeepsTheReaderBusyUntilItsTimeoutE710() throws Exception {
        open(2);
        assertEquals(0, r.RF_WRITE(3, 0, "BEEF", PWD, false));          // the sled never reports
        // While the write waits, a second access is refused with -4.
        assertEquals(-4, r.RF_READ(3, 0, 1, PWD, false));
        // Once the wait runs out, the write's own message reports -32, and the reader then takes
        // new accesses again.
        expectMsg("0/8/-32/null");
        e710Access(0x25, 0x10, 0xBE, 0xEF);
        assertEquals(0, r.RF_READ(3, 0, 1, PWD, false));
        expectMsg("0/7/0/BEEF");
    }

    @Test
    public void failuresReachTheApp() throws Exception {
        open(2);
        e710Access(0x25, 0x03);                                         // tag answered with an error
        assertEquals(0, r.RF_READ(1, 2, 6, PWD, false));
        // The tag's error code 3 becomes arg2, and no data is passed on.
        expectMsg("0/7/3/null");
        assertEquals(-3, r.RF_LOCK("00C0", "0040C", PWD, false));       // action of 5 characters
        assertEquals(-3, r.RF_LOCK("00C0", "0300", PWD, false));        // action outside the mask
        assertEquals(-3, r.RF_READ(4, 0, 2, PWD, false));               // no memory bank 4
        assertEquals(-3, r.RF_KILL("CAFEBABE", "1122", false));         // short access password
        assertNull(p.last(rf(0x27)));                                    // no lock, no kill went out
        assertNull(p.last(rf(0x28)));
    }
}
