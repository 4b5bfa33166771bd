/*
 * Checks tag selection on both module types against a played sled. On the R2000, selection goes
 * through MAC register writes to a fake slot register file and is read back from it. On the E710,
 * it goes out as an RF 0x1D frame and is read back with one 0x1C request per slot. Tests compare
 * written frames or a text form of the returned criteria.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Tag selection through BTReader: RF_SetSelection, RF_GetSelection, RF_RemoveSelection on both module types. */
public class BTReaderSelectionTest extends BtReaderTestBase {

    /**
     * Builds one EPC criterion: mask 3000E280 from byte 2, 32 bits long, with action
     * ASLINVA_NOTHING. The test fails at once if makeCriteria rejects it.
     */
    private static SelectionCriterias epcCriteria() {
        SelectionCriterias sc = new SelectionCriterias();
        assertEquals(SelectionCriterias.Result.SUCCESS, sc.makeCriteria(SelectionCriterias.SCMemType.EPC, "3000E280", 2, 32,
                SelectionCriterias.SCActionType.ASLINVA_NOTHING));
        return sc;
    }

    /**
     * Writes each criterion as "mem,mask,startByte,maskBits,action;", so one criterion reads
     * "1,3000E280,2,32,1;" and no criteria give an empty string.
     */
    private static String describe(SelectionCriterias sc) {
        StringBuilder b = new StringBuilder();
        for (SelectionCriterias.Criteria c : sc.getCriteria()) {
            b.append(c.getSelectMemType()).append(',').append(c.getSelectMask()).append(',').append(c.getSelectStartPosByte())
                    .append(',').append(c.getSelectMaskLengthBit()).append(',').append(c.getSelectAction()).append(';');
        }
        return b.toString();
    }

    /** The R2000's selection registers: 0x0800 picks the slot, 0x0801.. hold that slot's words. */
    private void r2000SelectionRegisters() {
        // slot holds the last value written to 0x0800. regs keys each value by slot in the upper
        // bits and register in the lower 16, so register 0x0803 in slot 1 is key 0x10803.
        AtomicLong slot = new AtomicLong();
        Map<Long, Long> regs = new ConcurrentHashMap<>();
        p.on(q -> q.kind == Req.MAC && q.op == 1 && q.cmd >= 0x0800 && q.cmd <= 0x080F, (q, pl) -> {
            if (q.cmd == 0x0800) {
                slot.set(q.value);
            } else {
                regs.put(slot.get() << 16 | q.cmd, q.value);
            }
        });
        // A read answers with the current slot's stored value, or 0 if the register was never
        // written, in a 'C@' frame.
        p.on(q -> q.kind == Req.MAC && q.op == 0 && q.cmd >= 0x0800 && q.cmd <= 0x080F,
                (q, pl) -> pl.send(frame5('C', '@', macPacket(0, q.cmd, regs.getOrDefault(slot.get() << 16 | q.cmd, 0L)))));
    }

    @Test
    public void r2000SelectionIsWrittenToTheSlotRegistersAndReadBack() throws Exception {
        connect(1);
        r2000SelectionRegisters();
        assertEquals(0, r.RF_SetSelection(epcCriteria()));
        assertNotNull(written(macWrite(0x0801, 0x19)));        // enabled, action 1
        assertNotNull(written(macWrite(0x0802, 1)));           // EPC bank
        assertNotNull(written(macWrite(0x0803, 24)));          // bit pointer: 2 digits after PC/CRC
        assertNotNull(written(macWrite(0x0804, 32)));          // mask bits
        assertNotNull(written(macWrite(0x0805, 0x80E20030L))); // mask, first word
        assertEquals("1,3000E280,2,32,1;", describe(r.RF_GetSelection()));
    }

    @Test
    public void e710SelectionIsOneSelectEntryPerCriterion() throws Exception {
        connect(2);
        assertEquals(0, r.RF_SetSelection(epcCriteria()));
        assertEquals("00 04 01 01 00 00 00 18 20 00 30 00 E2 80", args(written(rf(0x1D))));
    }

    @Test
    public void e710GetSelectionAsksEachOfTheEightSlots() throws Exception {
        connect(2);
        // Answers by the slot in the first argument: slot 0 returns the EPC entry, and every other
        // slot returns an entry with mask length 0.
        p.on(rf(0x1C), (q, pl) -> {
            int slot = q.args[0];
            byte[] entry = slot == 0
                    ? bytes(0, 4, 1, 1, 0, 0, 0, 0x18, 0x20, 0, 0x30, 0x00, 0xE2, 0x80)
                    : bytes(slot, 4, 0, 0, 0, 0, 0, 0, 0, 0);
            pl.send(frame6(0xB3, 0xB0, q.seq, cat(bytes(1, 0x1C, 0), entry)));
        });
        assertEquals("1,3000E280,2,32,1;", describe(r.RF_GetSelection()).toUpperCase()); // E710 mask comes back in lower case
        // All eight slots are queried even though only slot 0 held a criterion.
        assertEquals(8, p.requests().stream().filter(rf(0x1C)).count());
    }

    @Test
    public void removeSelectionClearsTheR2000Slots() throws Exception {
        connect(1);
        r2000SelectionRegisters();
        assertEquals(0, r.RF_SetSelection(epcCriteria()));
        assertEquals(0, r.RF_RemoveSelection());
        assertEquals("", describe(r.RF_GetSelection()));
    }

    @Test
    public void selectionArgumentsAndStateAreChecked() throws Exception {
        open();
        r.BT_Enable();
        // Bluetooth is on but no sled is connected. Null or empty criteria give -3 before the
        // state check gives -5.
        assertEquals(-3, r.RF_SetSelection(null));
        assertEquals(-3, r.RF_SetSelection(new SelectionCriterias()));
        assertEquals(-5, r.RF_SetSelection(epcCriteria()));
        assertNull(r.RF_GetSelection());
        assertEquals(-5, r.RF_RemoveSelection());
        SelectionCriterias sc = new SelectionCriterias();
        assertEquals(SelectionCriterias.Result.MASK_ERROR, sc.makeCriteria(1, "300", 0, 8, 0));
    }
}
