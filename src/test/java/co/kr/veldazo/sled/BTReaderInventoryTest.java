/*
 * Runs each BTReader inventory start against the played sled on both module types. It checks the
 * start frames written, the tag messages the Handler gets, and what RF_StopInventory writes.
 * ready() queues the trigger-mode and battery answers that every start reads first. The sled then
 * plays tag reports through p.tag, e710Report or raw frames, and awaitMessage waits for the
 * matching message. The expected strings show how each start variant formats a tag: EPC with or
 * without its PC digits, followed by RSSI, phase and frequency, a signal percent, a decoded EPC or
 * the custom read data.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Inventory through BTReader on both module types: the start frames, tags played by the sled
 * reaching the Handler as RFMsg/INVENTORY (or LOCATE), and RF_StopInventory.
 */
public class BTReaderInventoryTest extends BtReaderTestBase {
    static final String PC_EPC = "3000E2801160600002050BA3D0A1";
    static final String EPC = "E2801160600002050BA3D0A1";

    /**
     * Matches any MAC write (op 1) to addr whatever its value, so the caller can read the value
     * from the request that written() returns.
     */
    private static java.util.function.Predicate<Req> macWriteTo(int addr) {
        return q -> q.kind == Req.MAC && q.op == 1 && q.cmd == addr;
    }

    /** E710 tag report (code 3 inventory, 0x4E custom read) with phase, frequency and TID data. */
    private void e710Report(int code, String pcEpcHex, int rssiTenths, int phase, int freq, String tidHex) {
        byte[] pcEpc = hexBytes(pcEpcHex);
        byte[] tid = hexBytes(tidHex);
        // l is the EPC length without the two PC bytes. For PC_EPC's 14 bytes it is 12, so the
        // array is 15 + 12 + the TID length.
        int l = pcEpc.length - 2;
        byte[] b = new byte[15 + l + tid.length];
        b[0] = 2;
        b[1] = (byte) code;
        b[2] = (byte) l;
        System.arraycopy(pcEpc, 0, b, 3, pcEpc.length);
        // RSSI is in tenths of dBm, low byte first, so -652 gives the -65.2 seen in the messages.
        b[5 + l] = (byte) rssiTenths;
        b[6 + l] = (byte) (rssiTenths >> 8);
        // Bytes 7 + l and 8 + l stay zero, and the phase takes a single byte.
        b[9 + l] = (byte) phase;
        // The frequency is four little-endian bytes, and 920250 shows in the message as 920.250.
        System.arraycopy(le4(freq), 0, b, 10 + l, 4);
        b[14 + l] = (byte) tid.length;
        System.arraycopy(tid, 0, b, 15 + l, tid.length);
        // Sequence 0 is used here, unlike the replies, which take a request's sequence number.
        p.send(frame6(0xB3, 0xB0, 0, b));
    }

    /** Trigger mode 0 (RFID) and battery 80: what every inventory start asks the sled first. */
    private BTReader ready(int type) throws Exception {
        connect(type);
        // Other values here make the start fail, as inventoryNeedsRfidTriggerModeAndBattery shows.
        p.onSd(0x07, 0, 0).onSd(0x01, 0, 80);
        return r;
    }

    @Test
    public void r2000InventoryStartsWithF000AndReportsTags() throws Exception {
        ready(1);
        assertEquals(0, r.RF_PerformInventory(false, false, true));
        assertNotNull(written(macWrite(0xF000, 0x0F)));
        p.tag(PC_EPC, -652);
        // The message drops the four leading PC digits (3000) and gives RSSI in dBm, so -652
        // tenths becomes -65.2.
        assertEquals("0/5/0/" + EPC + ";rssi:-65.2", awaitMessage("0/5/"));
        // two reports that reach the library in one read (4: the Bluetooth frames' version byte)
        p.send(cat(SledFrames.tagReport(4, 1, "3000E2801160600002050BA3D0A2", -500),
                SledFrames.tagReport(4, 1, "3000E2801160600002050BA3D0A3", -510)));
        // Awaiting the second tag and then finding the first in got shows that the library splits
        // one read into both reports.
        assertEquals("0/5/0/E2801160600002050BA3D0A3;rssi:-51.0", awaitMessage("0/5/0/E2801160600002050BA3D0A3"));
        assertTrue(got.contains("0/5/0/E2801160600002050BA3D0A2;rssi:-50.0"));
        assertEquals(0, r.RF_StopInventory());
        // Stopping also clears the two RSSI-limit registers that
        // RF_PerformInventoryWithRssiLimitation sets.
        assertNotNull(written(macWrite(0x0907, 0)));
        assertNotNull(written(macWrite(0x0908, 0)));
    }

    @Test
    public void e710TurboInventoryKeepsThePcAndStopsWithCode02() throws Exception {
        ready(2);
        assertEquals(0, r.RF_PerformInventory(true, false, false));
        assertEquals("01", args(written(rf(0x01))));
        p.tag(PC_EPC, -481);
        assertEquals("0/5/0/" + PC_EPC + ";rssi:-48.1", awaitMessage("0/5/"));
        assertEquals(0, r.RF_StopInventory());
        assertNotNull(written(rf(0x02)));
    }

    @Test
    public void r2000TurboStopAbortsTheRadio() throws Exception {
        ready(1);
        assertEquals(0, r.RF_PerformInventory(true, false, true));
        written(macWrite(0xF000, 0x0F));
        // Answers the 0x0340 abort request so RF_StopInventory gets its acknowledgement.
        p.on(q -> q.kind == Req.MAC && q.op == 0x0340, frame5('C', '@', bytes(0x40, 0x03, 0xBF, 0xFC, 0xBF, 0xFC, 0xBF, 0xFC))); // abort ack
        assertEquals(0, r.RF_StopInventory());
        assertNotNull(written(q -> q.kind == Req.MAC && q.op == 0x0340));
    }

    @Test
    public void tagsWithoutRssiWhenTrackingIsOff() throws Exception {
        ready(2);
        assertEquals(0, r.RF_SetRssiTrackingState(0));
        assertEquals(0, r.RF_PerformInventory(false, false, true));
        p.tag(PC_EPC, -652);
        // With tracking at 0, the ;rssi: part is left off.
        assertEquals("0/5/0/" + EPC, awaitMessage("0/5/"));
    }

    @Test
    public void rssiLimitationE710DropsWeakerTags() throws Exception {
        ready(2);
        assertEquals(0, r.RF_PerformInventoryWithRssiLimitation(false, false, true, -60));
        written(rf(0x01));
        p.tag(PC_EPC, -652);
        p.tag("3000E2801160600002050BA3D0A2", -500);
        // The -65.2 tag is below the -60 limit and never reaches the Handler, while the -50.0 tag
        // does.
        assertEquals("0/5/0/E2801160600002050BA3D0A2;rssi:-50.0", awaitMessage("0/5/"));
        assertFalse(got.toString(), got.contains("0/5/0/" + EPC + ";rssi:-65.2"));
    }

    @Test
    public void rssiLimitationR2000IsSetInTheReader() throws Exception {
        ready(1);
        assertEquals(0, r.RF_PerformInventoryWithRssiLimitation(false, false, true, -60));
        assertNotNull(written(macWrite(0x0907, 0x12)));
        assertNotNull(written(macWrite(0x0908, 0xFDA8))); // threshold -600 (tenths of dBm), 16 bits
        assertNotNull(written(macWrite(0xF000, 0x0F)));
    }

    @Test
    public void phaseAndFrequencyAreAppendedToTags() throws Exception {
        ready(2);
        assertEquals(0, r.RF_PerformInventoryWithPhaseFreq(false, false, true));
        written(rf(0x01));
        e710Report(3, PC_EPC, -652, 21, 920250, "");
        // Phase and frequency follow the RSSI, joined with colons rather than semicolons.
        assertEquals("0/5/0/" + EPC + ";rssi:-65.2:pha:21:freq:920.250", awaitMessage("0/5/"));
    }

    @Test
    public void phaseAndFrequencyR2000() throws Exception {
        ready(1);
        assertEquals(0, r.RF_PerformInventoryWithPhaseFreq(false, false, true));
        written(macWrite(0xF000, 0x0F));
        p.tag(PC_EPC, -652);
        // A plain R2000 tag report ends at pha:0 and has no freq part.
        assertEquals("0/5/0/" + EPC + ";rssi:-65.2:pha:0", awaitMessage("0/5/"));
        assertNotNull(written(macWrite(0x0201, 0x0212)));  // post phase and frequency asked of the reader
    }

    @Test
    public void locatingAppendsTheSignalPercent() throws Exception {
        ready(1);
        assertEquals(0, r.RF_PerformInventoryWithLocating(false, false, true));
        written(macWrite(0xF000, 0x0F));
        p.tag(PC_EPC, -652);
        // Locating replaces the RSSI with a signal percent: -65.2 dBm gives 47.
        assertEquals("0/5/0/" + EPC + ";loc:47", awaitMessage("0/5/"));
    }

    @Test
    public void inventoryForLocatingSelectsTheEpcAndReportsPercent() throws Exception {
        ready(2);
        assertEquals(0, r.RF_PerformInventoryForLocating("E2801160"));   // E710: selection only, no saved settings
        // The mask's four bytes, E2 80 11 60, end the selection frame.
        assertEquals("00 04 00 01 00 00 00 20 20 00 E2 80 11 60", args(written(rf(0x1D))));
        p.tag("3000E2801160", -452);
        // Locating results go out under 17 rather than 5, and -45.2 dBm gives 83.
        assertEquals("0/17/0/83", awaitMessage("0/17/"));
        // A three-digit mask is refused with -3.
        assertEquals(-3, r.RF_PerformInventoryForLocating("E28"));
    }

    @Test
    public void locatingR2000SavesTheSettingsAndStopRestoresThem() throws Exception {
        ready(1);
        // These are the settings that locating overrides and that RF_StopInventory must put back.
        p.onReg(0x0903, 0x395).onReg(0x0705, 150).onReg(0x0706, 270).onReg(0x0905, 0);
        assertEquals(0, r.RF_PerformInventoryForLocating("E2801160"));
        // Start Q sits in the low nibble, max in the next one and min in the top one, so the saved
        // 0x395 is start 5, max 9, min 3.
        assertEquals(0x0F1, written(macWriteTo(0x0903)).value & 0xFFF);   // start Q 1, max 15, min 0
        assertNotNull(written(macWrite(0x0705, 50)));
        assertNotNull(written(macWrite(0x0706, 300)));
        assertNotNull(written(macWrite(0xF000, 0x0F)));
        p.tag("3000E2801160", -452);
        assertEquals("0/17/0/83", awaitMessage("0/17/"));
        // Clearing the recorded requests makes written() find the restoring writes rather than the
        // locating writes sent earlier.
        p.clear();
        assertEquals(0, r.RF_StopInventory());
        assertEquals(0x395, written(macWriteTo(0x0903)).value & 0xFFF);
        assertNotNull(written(macWrite(0x0705, 150)));
        assertNotNull(written(macWrite(0x0706, 270)));
        assertNotNull(written(macWrite(0x0905, 0)));
    }

    @Test
    public void epcDecodeAppendsTheDecodedEpcR2000() throws Exception {
        ready(1);
        assertEquals(0, r.RF_PerformInventory(false, false, false, true));
        written(macWrite(0xF000, 0x0F));
        p.tag("300030600001D6F34540000F1206", -525);    // SGTIN-96: filter 3, prefix 123456789, serial 987654
        // The decoded form follows the RSSI as epcdc:, and here the EPC keeps its PC digits.
        assertEquals("0/5/0/300030600001D6F34540000F1206;rssi:-52.5;epcdc:A96:3.123456789.987654", awaitMessage("0/5/"));
    }

    @Test
    public void customInventoryE710ReportsTagsWithTheReadData() throws Exception {
        ready(2);
        // Every E710 request is answered under its own sequence number with the bytes 1, its code
        // and 0.
        p.on(q -> q.kind == Req.RF, (q, pl) -> pl.send(frame6(0xB3, 0xB0, q.seq, bytes(1, q.cmd, 0))));
        // The arguments 2, 0 and 2 become the first three bytes of the 0x4D frame, and the eight
        // hex digits become its last four.
        assertEquals(0, r.RF_PerformInventoryCustom(2, 0, 2, "00000000", false));
        assertEquals("02 00 02 00 00 00 00", args(written(rf(0x4D))));
        e710Report(0x4E, PC_EPC, -652, 0, 0, "E2801160");
        // Custom results arrive under 18, with the read data joined after ^custom=.
        assertEquals("0/18/0/" + PC_EPC + ";rssi:-65.2^custom=E2801160", awaitMessage("0/18/"));
        // A first argument of 4 is refused with -3.
        assertEquals(-3, r.RF_PerformInventoryCustom(4, 0, 2, "00000000", false));
    }

    @Test
    public void customInventoryR2000JoinsTheTagAndItsAccessData() throws Exception {
        ready(1);
        assertEquals(0, r.RF_PerformInventoryCustom(2, 0, 2, "00000000", false));
        assertNotNull(written(macWrite(0x0A02, 2)));      // TID bank
        assertNotNull(written(macWrite(0x0A04, 2)));      // two words
        // The custom start writes 0x10 to F000, where plain inventory writes 0x0F.
        written(macWrite(0xF000, 0x10));
        p.tag(PC_EPC, -652);
        byte[] access = new byte[24];                      // TAG_ACCESS packet, status C2 = ok, data from byte 20
        access[0] = 1;
        access[2] = 6;
        access[4] = 4;
        access[12] = (byte) 0xC2;
        System.arraycopy(hexBytes("E2801160"), 0, access, 20, 4);
        // The access packet follows the tag report, and the library joins the two into one custom
        // message.
        p.send(frame5('C', '@', access));
        assertEquals("0/18/0/" + PC_EPC + ";rssi:-65.2^custom=E2801160", awaitMessage("0/18/"));
    }

    @Test
    public void epcDecodeE710() throws Exception {
        ready(2);
        assertEquals(0, r.RF_PerformInventory(false, false, false, true));
        written(rf(0x01));
        p.tag("300030600001D6F34540000F1206", -525);
        assertEquals("0/5/0/300030600001D6F34540000F1206;rssi:-52.5;epcdc:A96:3.123456789.987654", awaitMessage("0/5/"));
    }

    @Test
    public void inventoryNeedsRfidTriggerModeAndBattery() throws Exception {
        connect(2);
        p.onSd(0x07, 0, 1).onSd(0x01, 0, 80);
        assertEquals(-6, r.RF_PerformInventory(false, false, true));
        p.onSd(0x07, 0, 0).onSd(0x01, 0, 7);
        // Battery 7 gives -12, and no inventory start frame goes out.
        assertEquals(-12, r.RF_PerformInventory(false, false, true));
        assertNull(p.last(rf(0x01)));
        r.BT_Disconnect();
        // After disconnecting, starting gives -5 and stopping gives -1.
        assertEquals(-5, r.RF_PerformInventory(false, false, true));
        assertEquals(-1, r.RF_StopInventory());
    }
}
