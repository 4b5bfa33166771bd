/*
 * Starts inventories on R2000 (type 1) and E710 (type 2) sleds, plays tags back through
 * SledPlayer.tag, and compares the Handler strings and the frames sent. Tag RSSI is given in
 * tenths of a dBm, so -550 shows as -55.0. In every case shown, the message drops the leading 3000
 * word exactly when the call's third flag is true.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inventory: RF_PerformInventory and its variants, tags played by the sled reaching the Handler, RF_StopInventory. */
@RunWith(RobolectricTestRunner.class)
public class ReaderInventoryTest extends SerialSledBase {

    /**
     * A 12-byte EPC, which the tests send behind the 3000 word.
     */
    static final String EPC = "E28011606000020A1B2C3D4E";
    /**
     * Decoded only in epcDecoding, where the message gains an epcdc field.
     */
    static final String SGTIN = "3074257BF7194E4000001A85";

    /** An E710 sled that acknowledges the inventory set-up, start and stop frames. */
    private void openE710() {
        // Each onRf(op, 0) answers that RF op with result 0.
        open(2).onRf(0x19, 0).onRf(0x2F, 0).onRf(0x1D, 0).onRf(0x01, 0).onRf(0x02, 0);
    }

    @Test
    public void inventoryR2000() throws Exception {
        open(1);
        assertEquals(0, r.RF_PerformInventory(false, false, true));
        // On R2000 the start is a MAC write of 0x0F to 0xF000.
        assertNotNull(p.last(macWrite(0xF000, 0x0F)));                       // start inventory
        p.tag("3000" + EPC, -550);
        assertEquals("[0/5/0/" + EPC + ";rssi:-55.0]", msgs().toString());   // RFMsg INVENTORY, PC left out
        assertEquals(0, r.RF_StopInventory());
        got.clear();
        // A tag played after stop must not reach the Handler.
        p.tag("3000" + EPC, -550);
        assertTrue(msgs().isEmpty());                                        // stopped: no more tags
    }

    @Test
    public void inventoryE710() throws Exception {
        openE710();
        assertEquals(0, r.RF_PerformInventory(true, false, false));
        // The first flag, true, goes out as argument 1 to RF op 0x01.
        assertArrayEquals(bytes(1), p.last(rf(0x01)).args);                  // turbo
        p.tag("3000" + EPC, -550);
        assertEquals("[0/5/0/3000" + EPC + ";rssi:-55.0]", msgs().toString());
        assertEquals(0, r.RF_StopInventory());
        assertNotNull(p.last(rf(0x02)));
    }

    @Test
    public void epcDecoding() throws Exception {
        openE710();
        assertEquals(0, r.RF_PerformInventory(false, false, false, true));
        p.tag("3000" + SGTIN, -550);
        // Only the prefix is checked; the decoded text after epcdc is not.
        assertTrue(msgs().toString(), got.get(0).startsWith("0/5/0/3000" + SGTIN + ";rssi:-55.0;epcdc:"));
    }

    @Test
    public void rssiLimitationE710() throws Exception {
        openE710();
        // On E710 the -80 dBm tag never reaches the Handler; only the -55 dBm one does.
        assertEquals(0, r.RF_PerformInventoryWithRssiLimitation(false, false, true, -70));
        p.tag("3000" + EPC, -800);                                           // -80 dBm: below the limit
        p.tag("3000" + EPC, -550);
        assertEquals("[0/5/0/" + EPC + ";rssi:-55.0]", msgs().toString());
    }

    @Test
    public void rssiLimitationR2000() {
        open(1);
        // Here the limit is passed as 70, and 700, ten times that, is written to 0x0908 once
        // filtering is set at 0x0907.
        assertEquals(0, r.RF_PerformInventoryWithRssiLimitation(false, false, true, 70));
        assertNotNull(p.last(macWrite(0x0907, 0x12)));                       // filtering on
        assertNotNull(p.last(macWrite(0x0908, 700)));                        // threshold -70 dBm, done by the module
        assertNotNull(p.last(macWrite(0xF000, 0x0F)));
    }

    @Test
    public void phaseR2000() throws Exception {
        open(1);
        assertEquals(0, r.RF_PerformInventoryWithPhaseFreq(false, false, true));
        p.tag("3000" + EPC, -550);
        // Phase mode appends :pha:0 with a colon, not the semicolon the other fields use.
        assertEquals("[0/5/0/" + EPC + ";rssi:-55.0:pha:0]", msgs().toString());
    }

    @Test
    public void locatingE710() throws Exception {
        openE710();
        assertEquals(0, r.RF_PerformInventoryWithLocating(false, false, true));
        p.tag("3000" + EPC, -550);
        assertEquals("[0/5/0/" + EPC + ";rssi:-55.0;loc:67]", msgs().toString());
    }

    @Test
    public void inventoryForLocatingE710() throws Exception {
        openE710();
        // The same -55 dBm tag gives 67 here and in locatingE710's loc field.
        assertEquals(0, r.RF_PerformInventoryForLocating(EPC));
        Req sel = p.last(rf(0x1D));                                          // the EPC as selection mask, 96 bits from bit 32
        // The selection bytes come first, followed by the 12 EPC bytes.
        assertArrayEquals(cat(bytes(0, 4, 0, 1, 0, 0, 0, 0x20, 96, 0), hexBytes(EPC)), sel.args);
        p.tag("3000" + EPC, -550);
        assertEquals("[0/17/0/67]", msgs().toString());                      // RFMsg with the signal in percent
    }

    @Test
    public void inventoryForLocatingR2000() {
        // 0x706 is seeded with 250, so the locating write of 300 and the restore of 250 can be
        // told apart.
        open(1).onReg(0x903, 0x3F4).onReg(0x705, 200).onReg(0x706, 250).onReg(0x905, 0);
        assertEquals(0, r.RF_PerformInventoryForLocating(EPC));
        assertNotNull(p.last(macWrite(0x706, 300)));                         // locating power
        assertEquals(0, r.RF_StopInventory());
        // Finds the last MAC request to 0x706 and checks that it writes 250.
        assertTrue(macWrite(0x706, 250).test(p.last(q -> q.kind == Req.MAC && q.cmd == 0x706)));   // restored on stop
    }

    @Test
    public void customReadE710() throws Exception {
        openE710();
        p.onRf(0x4D, 0);
        // The request carries the first three arguments, then the four bytes of the hex string;
        // the boolean is not sent.
        assertEquals(0, r.RF_PerformInventoryCustom(2, 0, 2, "00000000", false));   // TID bank, words 0..1
        assertArrayEquals(bytes(2, 0, 2, 0, 0, 0, 0), p.last(rf(0x4D)).args);
        byte[] b = new byte[31];                                             // report 02 4E: PC+EPC, RSSI, TID
        b[0] = 2; b[1] = 0x4E; b[2] = 12;
        System.arraycopy(hexBytes("3000" + EPC), 0, b, 3, 14);
        // RSSI -550 is written low byte first at 17 and 18. Byte 26 holds 4, the length of the TID
        // copied in from 27.
        b[17] = (byte) -550; b[18] = (byte) (-550 >> 8); b[26] = 4;
        System.arraycopy(hexBytes("E2801160"), 0, b, 27, 4);
        p.send(frame6(0xB3, 0xB0, 0, b));
        // The custom-read bytes follow a ^custom= marker after the RSSI.
        assertEquals("[0/18/0/3000" + EPC + ";rssi:-55.0^custom=E2801160]", msgs().toString());  // INVENTORY_CUSTOM_READ
    }

    @Test
    public void refusals() {
        open(1);
        // A three-character EPC is refused with -3.
        assertEquals(-3, r.RF_PerformInventoryForLocating("E28"));
        p.onSd(1, 0, 7);
        assertEquals(-12, r.RF_PerformInventory(false, false, true));        // battery too low
        p.onSd(7, 0, 1);
        assertEquals(-6, r.RF_PerformInventory(false, false, true));         // trigger in barcode mode
        p.onSd(7, 0, 0).onSd(1, 0, 80);
        // After trigger 0 and battery 80 are restored the start succeeds, and a second start while
        // running gets -4.
        assertEquals(0, r.RF_PerformInventory(false, false, true));
        assertEquals(-4, r.RF_PerformInventory(false, false, true));         // already running
        assertEquals(0, r.RF_StopInventory());
        // With the sled reported disconnected the start gets -5; conn is put back to 1 afterwards.
        conn.set(0);
        assertEquals(-5, r.RF_PerformInventory(false, false, true));
        conn.set(1);
    }
}
