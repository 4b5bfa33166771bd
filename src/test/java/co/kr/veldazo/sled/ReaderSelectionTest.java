/*
 * Checks how Reader stores and reads back one EPC selection criterion on both sled types, how it
 * clears selections, and how it keeps the selection flag. The E710 sends the whole criterion in
 * one 0x1D command and reads the eight slots back through 0x1C, one request per slot. The R2000
 * spreads the criterion over MAC registers, choosing a slot with 0x800 and reading that slot's
 * configuration with 0x801. The get tests play replies that let the criterion come back equal to
 * the one epcE280 builds.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tag selection: RF_SetSelection, RF_GetSelection, RF_RemoveSelection and the selection flag. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSelectionTest extends SerialSledBase {

    /** EPC bank, mask E280 from hex digit 2 (bit 16 + 8 = 24), 16 bits, action 0. */
    private static SelectionCriterias epcE280() {
        SelectionCriterias sc = new SelectionCriterias();
        // makeCriteria returns 0 when the mask, start and length are accepted.
        assertEquals(0, sc.makeCriteria(SelectionCriterias.SCMemType.EPC, "E280", 2, 16, 0));
        return sc;
    }

    private static void assertEpcE280(SelectionCriterias got) {
        assertEquals(1, got.getCriteria().size());
        SelectionCriterias.Criteria c = got.getCriteria().get(0);
        assertEquals(SelectionCriterias.SCMemType.EPC, c.getSelectMemType());
        assertEquals("E280", c.getSelectMask().toUpperCase());          // E710 gives it in lower case
        assertEquals(2, c.getSelectStartPosByte());
        assertEquals(16, c.getSelectMaskLengthBit());
        assertEquals(0, c.getSelectAction());
    }

    @Test
    public void setAndGetSelectionE710() {
        open(2).onRf(0x1D, 0);
        assertEquals(0, r.RF_SetSelection(epcE280()));
        // The payload holds slot 0, target 4, bank 1 in two bytes, start bit 24 in four bytes,
        // length 16, action 0, and then the mask bytes E2 80.
        assertArrayEquals(bytes(0, 4, 0, 1, 0, 0, 0, 24, 16, 0, 0xE2, 0x80), p.last(rf(0x1D)).args);  // slot 0, target 4
        // The reply depends on the requested slot: slot 0 echoes the stored criterion, and every
        // other slot returns one with no mask.
        p.on(rf(0x1C), (q, pl) -> pl.send(frame6(0xB3, 0xB0, q.seq, q.args[0] == 0
                ? bytes(1, 0x1C, 0, 0, 4, 0, 1, 0, 0, 0, 24, 16, 0, 0xE2, 0x80)
                : bytes(1, 0x1C, 0, q.args[0], 4, 0, 1, 0, 0, 0, 0, 0, 0))));
        assertEpcE280(r.RF_GetSelection());
        assertEquals(8, p.requests().stream().filter(rf(0x1C)).count());              // one request a slot
    }

    @Test
    public void setAndGetSelectionR2000() {
        open(1);
        assertEquals(0, r.RF_SetSelection(epcE280()));
        assertNotNull(p.last(macWrite(0x802, 1)));                                      // bank
        assertNotNull(p.last(macWrite(0x803, 24)));                                     // start bit
        assertNotNull(p.last(macWrite(0x804, 16)));                                     // length
        assertNotNull(p.last(macWrite(0x801, 0)));                                      // slots 1..7 disabled
        // cfg is the nonzero value written to 0x801, which is slot 0's enabled configuration, kept
        // so it can be replayed when read.
        long cfg = p.last(q -> q.kind == Req.MAC && q.cmd == 0x801 && q.value != 0).value;
        AtomicInteger slot = new AtomicInteger();
        // A write to 0x800 records which slot the next 0x801 read asks about, and only slot 0
        // answers with cfg.
        p.on(q -> q.kind == Req.MAC && q.op == 1 && q.cmd == 0x800, (q, pl) -> slot.set((int) q.value));
        p.on(q -> q.kind == Req.MAC && q.op == 0 && q.cmd == 0x801,
                (q, pl) -> pl.send(frame5('C', '@', macPacket(0, 0x801, slot.get() == 0 ? cfg : 0))));
        // Register 0x805 holds the mask with its first byte low: 0x80E2 gives E2, then 80.
        p.onReg(0x802, 1).onReg(0x803, 24).onReg(0x804, 16).onReg(0x805, 0x80E2);
        assertEpcE280(r.RF_GetSelection());
    }

    @Test
    public void removeSelection() {
        open(2).onRf(0x34, 0);
        assertEquals(0, r.RF_RemoveSelection());
        assertNotNull(p.last(rf(0x34)));
    }

    @Test
    public void removeSelectionR2000() {
        open(1);
        assertEquals(0, r.RF_RemoveSelection());
        assertEquals(8, p.requests().stream().filter(macWrite(0x801, 0)).count());    // every slot disabled
    }

    @Test
    public void selectionFlag() {
        // The flag is read through 0x16 and written through 0x17 as four big-endian bytes.
        open(2).onRf(0x16, v4(2)).onRf(0x17, 0);
        assertEquals(2, r.RF_GetSelectionFlag());
        assertEquals(0, r.RF_SetSelectionFlag(3));
        assertArrayEquals(bytes(0, 0, 0, 3), p.last(rf(0x17)).args);
    }

    @Test
    public void selectionFlagR2000AndMistakes() {
        open(1);
        // No register reply is played for the R2000 flag, yet the get returns the value that was
        // set. A flag of 0 is refused with -3, as are a null criteria object and one holding no
        // criterion.
        assertEquals(0, r.RF_SetSelectionFlag(3));
        assertEquals(3, r.RF_GetSelectionFlag());
        assertEquals(-3, r.RF_SetSelectionFlag(0));
        assertEquals(-3, r.RF_SetSelection(null));
        assertEquals(-3, r.RF_SetSelection(new SelectionCriterias()));
    }
}
