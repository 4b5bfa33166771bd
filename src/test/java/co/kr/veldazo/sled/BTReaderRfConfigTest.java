/*
 * Checks BTReader's RF get and set calls on both module types against the played sled. R2000
 * values (type 1) come from MAC registers or OEM words, and E710 values (type 2) come from get
 * codes answered with getRf or onRf. Get tests queue the answer first and compare the returned
 * value. Set tests queue an acknowledgement and inspect the frame written, or, for settings the
 * R2000 keeps on the host, check that no request was sent at all. Out-of-range arguments and the
 * DYN calls on the E710 return error codes without traffic, and an unconnected reader returns -5.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * RF configuration through BTReader on both module types: R2000 registers / OEM words and host-side
 * settings (type 1), E710 get/set codes (type 2). Values come from the played frames; set calls
 * are checked on the frames written.
 */
public class BTReaderRfConfigTest extends BtReaderTestBase {

    /**
     * Matches any MAC write to addr whatever its value, so tests can read the value from the
     * request that written() returns.
     */
    private static java.util.function.Predicate<Req> macWriteTo(int addr) {
        return q -> q.kind == Req.MAC && q.op == 1 && q.cmd == addr;
    }

    /** R2000 OEM write (F000=2): the reader's 32-byte OEM answer. */
    private void oemWriteAck() {
        // OEM writes (F000 = 2) are answered with 32 zero bytes, so set calls that write OEM words
        // get their acknowledgement.
        p.on(macWrite(0xF000, 2), frame5('C', '@', new byte[32]));
    }

    private void serial(String s) {
        // Index 0 stays 0, the same leading value the other onSd answers carry before their data.
        // The serial's characters follow it.
        int[] body = new int[s.length() + 1];
        for (int i = 0; i < s.length(); i++) {
            body[i + 1] = s.charAt(i);
        }
        p.onSd(0x09, body);
    }

    // ---- region and channels ----

    @Test
    public void regionE710GetAndSetReportsRegionChange() throws Exception {
        connect(2);
        // Code 0x23 answering 8 makes RF_GetRegion return 8.
        getRf(0x23, 8);
        assertEquals(8, r.RF_GetRegion());
        serial("RFR901NA01");
        // The 0x3C and 0x3D answers are queued ahead of each E710 region or channel set in these
        // tests.
        getRf(0x3C, 3000);
        p.onRf(0x3D, 0);
        p.onRf(0x24, 0);
        assertEquals(0, r.RF_SetRegion(2));
        assertEquals("00 00 00 02", args(written(rf(0x24))));
        // A successful set is followed by a message under 22.
        assertTrue(awaitMessage("0/22/").startsWith("0/22/0"));
        // Region 40 is refused with -3.
        assertEquals(-3, r.RF_SetRegion(40));
    }

    @Test
    public void regionR2000IsOemWord172() throws Exception {
        connect(1);
        p.onOem(172, 8);
        assertEquals(8, r.RF_GetRegion());
        // An OEM read first writes the word's address, 172, to MAC register 1280.
        assertNotNull(written(macWrite(1280, 172)));
    }

    @Test
    public void regionIsoTakesTheCountrysRegion() throws Exception {
        connect(2);
        serial("RFR901J1A01");
        assertEquals(-1, r.RF_SetRegionISO("KR"));         // a Japan-only sled may not take Korea
        assertNull(p.last(rf(0x24)));
        serial("RFR901NA01");
        getRf(0x3C, 3000);
        p.onRf(0x3D, 0);
        p.onRf(0x24, 0);
        assertEquals(0, r.RF_SetRegionISO("KR"));
        // KR maps to region 0 on the E710.
        assertEquals("00 00 00 00", args(written(rf(0x24))));
        getRf(0x23, 0);
        // RF_checkRegionISO compares the module's current region with the country's: 0 matches KR,
        // and 2 does not.
        assertTrue(r.RF_checkRegionISO("KR"));
        getRf(0x23, 2);
        assertFalse(r.RF_checkRegionISO("KR"));
        assertEquals(-3, r.RF_SetRegionISO("XX"));        // no region for this code
    }

    @Test
    public void availableRegionsFollowTheSledsSerial() throws Exception {
        connect(2);
        serial("RFR901J1A01");
        // Each call reads the serial again, so queuing a new serial changes the result.
        assertEquals("RFRegion:JAPAN_1=13;", r.RF_GetAvailableRegionAtThisDevice());
        serial("RFR901IL01");
        assertEquals("RFRegion:ISRAEL=12;", r.RF_GetAvailableRegionAtThisDevice());
    }

    @Test
    public void enableChannelsE710AreWrittenAsOneTable() throws Exception {
        connect(2);
        serial("RFR901NA01");
        getRf(0x3C, 3000);
        p.onRf(0x3D, 0);
        p.onRf(0x37, 0);
        assertEquals(0, r.RF_SetEnableChannels(2, new String[]{"1", "2"}));
        // The first argument and the channel count lead (02 02). Each channel then follows as four
        // big-endian bytes, so 1 becomes 00 00 00 01.
        assertEquals("02 02 00 00 00 01 00 00 00 02", args(written(rf(0x37))));
    }

    @Test
    public void channelsE710AreReadAsFourByteValues() throws Exception {
        connect(2);
        // The answer holds 0, a count of 2, and then two four-byte values.
        p.onRf(0x36, join(new int[]{0, 2}, be(920500, 4), be(9210, 4)));
        assertArrayEquals(new String[]{"9205", "9210"}, r.RF_GetEnableChannels());   // "920500" cut to four digits
        getRf(0x23, 2);
        serial("RFR901NA01");
        p.onRf(0x35, join(new int[]{0, 2}, be(9025, 4), be(9031, 4)));
        assertArrayEquals(new String[]{"9025", "9031"}, r.RF_GetDefaultChannels());
    }

    // ---- power ----

    @Test
    public void powerR2000IsRegister0706InTenths() throws Exception {
        connect(1);
        assertEquals(0, r.RF_SetRadioPowerState(20));
        assertNotNull(written(macWrite(0x0706, 200)));
        // 31 is refused with -3.
        assertEquals(-3, r.RF_SetRadioPowerState(31));
    }

    @Test
    public void powerE710IsWrittenInHundredths() throws Exception {
        connect(2);
        p.onRf(0x05, 0);
        assertEquals(0, r.RF_SetRadioPowerState(20));
        // 20 dBm is 2000 hundredths, which is 0x07D0 as four big-endian bytes.
        assertEquals("00 00 07 D0", args(written(rf(0x05))));
        // 4 is below the range the E710 call accepts, so it gives -3.
        assertEquals(-3, r.RF_SetRadioPowerState(4));
    }

    // ---- host-side settings on the R2000 ----

    @Test
    public void r2000HostSideSettingsReadBackWhatWasSet() throws Exception {
        connect(1);
        assertEquals(0, r.RF_SetDutyCycle(300));
        assertEquals(300, r.RF_GetDutyCycle());
        assertEquals(0, r.RF_SetAccessTimeout(2000));
        assertEquals(2000, r.RF_GetAccessTimeout());
        assertEquals(0, r.RF_SetSession(2));
        assertEquals(2, r.RF_GetSession());
        assertEquals(0, r.RF_SetInventorySessionTarget(1));
        assertEquals(1, r.RF_GetInventorySessionTarget());
        assertEquals(0, r.RF_SetSelectionFlag(2));
        assertEquals(2, r.RF_GetSelectionFlag());
        assertEquals(1, r.RF_GetRssiTrackingState());
        assertEquals(0, r.RF_SetRssiTrackingState(0));
        assertEquals(0, r.RF_GetRssiTrackingState());
        // No request reached the sled: on the R2000 these values are held by the library, and RSSI
        // tracking starts at 1.
        assertTrue(p.requests().isEmpty());
    }

    @Test
    public void settingArgumentsOutOfRangeAreRefused() throws Exception {
        connect(1);
        assertEquals(-3, r.RF_SetDutyCycle(1001));
        assertEquals(-3, r.RF_SetAccessTimeout(99));
        assertEquals(-3, r.RF_SetINVTimeout(5999));
        assertEquals(-3, r.RF_SetSelectionFlag(4));
        assertEquals(-3, r.RF_SetLBTValue(2));
        assertEquals(-3, r.RF_SetDYNRFMode(2));
        assertEquals(-3, r.RF_SetSingulationControl(5, 6, 9));
        assertEquals(-3, r.RF_SetRFMode(5));
        // Every refusal here comes before any request is sent.
        assertTrue(p.requests().isEmpty());
    }

    @Test
    public void inventoryTimeoutIsKeptOnTheHost() throws Exception {
        connect(2);
        // The default is 600000, and the value never goes to the module.
        assertEquals(600000, r.RF_GetINVTimeout());
        assertEquals(0, r.RF_SetINVTimeout(7000));
        assertEquals(7000, r.RF_GetINVTimeout());
        assertTrue(p.requests().isEmpty());
    }

    // ---- E710 get/set codes ----

    @Test
    public void dutyCycleE710() throws Exception {
        connect(2);
        getRf(0x0E, 250);
        assertEquals(250, r.RF_GetDutyCycle());
        p.onRf(0x0F, 0);
        assertEquals(0, r.RF_SetDutyCycle(300));
        // 300 is written as the four big-endian bytes 00 00 01 2C.
        assertEquals("00 00 01 2C", args(written(rf(0x0F))));
    }

    @Test
    public void accessTimeoutE710() throws Exception {
        connect(2);
        getRf(0x12, 1500);
        assertEquals(1500, r.RF_GetAccessTimeout());
        p.onRf(0x13, 0);
        assertEquals(0, r.RF_SetAccessTimeout(2000));
        assertEquals("00 00 07 D0", args(written(rf(0x13))));
    }

    @Test
    public void sessionE710() throws Exception {
        connect(2);
        getRf(0x14, 3);
        assertEquals(3, r.RF_GetSession());
        p.onRf(0x15, 0);
        assertEquals(0, r.RF_SetSession(2));
        assertEquals("00 00 00 02", args(written(rf(0x15))));
    }

    @Test
    public void toggleE710() throws Exception {
        connect(2);
        getRf(0x0C, 1);
        assertEquals(1, r.RF_GetToggle());
        p.onRf(0x0D, 0);
        assertEquals(0, r.RF_SetToggle(0));
        assertEquals("00 00 00 00", args(written(rf(0x0D))));
    }

    @Test
    public void toggleR2000IsRegister0905() throws Exception {
        connect(1);
        p.onReg(0x0905, 1);
        assertEquals(1, r.RF_GetToggle());
        assertNotNull(written(macWrite(0x0902, 1)));
    }

    @Test
    public void sessionTargetE710() throws Exception {
        connect(2);
        getRf(0x08, 1);
        assertEquals(1, r.RF_GetInventorySessionTarget());
        p.onRf(0x09, 0);
        assertEquals(0, r.RF_SetInventorySessionTarget(0));
        assertEquals("00 00 00 00", args(written(rf(0x09))));
    }

    @Test
    public void selectionFlagE710() throws Exception {
        connect(2);
        getRf(0x16, 3);
        assertEquals(3, r.RF_GetSelectionFlag());
        p.onRf(0x17, 0);
        assertEquals(0, r.RF_SetSelectionFlag(2));
        assertEquals("00 00 00 02", args(written(rf(0x17))));
    }

    @Test
    public void dwellTimeR2000IsRegister0705() throws Exception {
        connect(1);
        p.onReg(0x0705, 150);
        assertEquals(150, r.RF_GetDwelltime());
        assertEquals(0, r.RF_SetDwelltime(200));
        assertNotNull(written(macWrite(0x0705, 200)));
    }

    @Test
    public void dwellTimeE710() throws Exception {
        connect(2);
        getRf(0x10, 120);
        assertEquals(120, r.RF_GetDwelltime());
        p.onRf(0x11, 0);
        assertEquals(0, r.RF_SetDwelltime(200));
        // 200 is 0xC8.
        assertEquals("00 00 00 C8", args(written(rf(0x11))));
    }

    // ---- LBT, RF mode, singulation ----

    @Test
    public void lbtE710() throws Exception {
        connect(2);
        // The LBT answer carries 0 and then the value 1.
        p.onRf(0x44, 0, 1);
        assertEquals(1, r.RF_GetLBTSValue());
        p.onRf(0x45, 0);
        assertEquals(0, r.RF_SetLBTValue(3));
        // The LBT value is sent as a single byte, unlike the four-byte values of the other E710
        // sets.
        assertEquals("03", args(written(rf(0x45))));
    }

    @Test
    public void lbtR2000IsOemWord963AndNeedsTheLbtModule() throws Exception {
        connect(1);
        p.onOem(963, 1);
        assertEquals(1, r.RF_GetLBTSValue());
        p.onOem(348, 0);                                  // OEM 78: not an LBT module
        // Without the LBT module the set is refused with -1, and no OEM value (1281) is written.
        assertEquals(-1, r.RF_SetLBTValue(1));
        assertNull(p.last(q -> q.kind == Req.MAC && q.cmd == 1281));
        p.onOem(348, 0x80BF0000L);                        // OEM 78: LBT module
        oemWriteAck();
        assertEquals(0, r.RF_SetLBTValue(1));
        // The OEM write puts the address 963 in 1280 and the value 1 in 1281.
        assertNotNull(written(macWrite(1280, 963)));
        assertNotNull(written(macWrite(1281, 1)));
    }

    @Test
    public void rfModeE710MapsModeToProfile() throws Exception {
        connect(2);
        getRf(0x06, 11);
        // A raw value of 11 reads as mode 3.
        assertEquals(3, r.RF_GetRFMode());
        p.onRf(0x07, 0);
        assertEquals(0, r.RF_SetRFMode(0));
        // Mode 0 is written as 0x0D.
        assertEquals("00 00 00 0D", args(written(rf(0x07))));
        p.onRf(0x00, 0, 'V', '2', '0', '5', '.', '2', '3', '0', '9', '0', '4');   // firmware new enough for auto-set
        p.clear();
        assertEquals(0, r.RF_SetRFMode(4));
        // Once firmware V205.230904 has been answered, mode 4 is written as 0xFF. Clearing first
        // makes written() see this write rather than the mode-0 one.
        assertEquals("00 00 00 FF", args(written(rf(0x07))));
    }

    @Test
    public void rfModeR2000ReportsRaw4AsMode2() throws Exception {
        connect(1);
        p.onOem(140, 0x0400);                             // profile in the bits above the low 8
        // Shifting 0x0400 right by 8 gives raw 4, which reads as mode 2.
        assertEquals(2, r.RF_GetRFMode());
    }

    @Test
    public void rfModeR2000SetWritesTheLinkProfileAndResetsTheRadio() throws Exception {
        connect(1);
        p.onOem(140, 0x0100);                             // mode 1 now
        p.onOem(1536, 0);
        oemWriteAck();
        p.on(q -> q.kind == Req.MAC && q.op == 0x02C0, frame5('C', '@', macPacket(0, 0, 0)));
        assertEquals(0, r.RF_SetRFMode(3));
        // The low byte read from OEM 140 (0x01) is kept, and mode 3 goes above it to give 0x0301,
        // written through 1281.
        assertNotNull(written(macWrite(1281, 0x0301)));
        // The change is followed by the 0x02C0 request answered above.
        assertNotNull(written(q -> q.kind == Req.MAC && q.op == 0x02C0));
    }

    @Test
    public void singulationR2000PacksStartMaxMinInRegister0903() throws Exception {
        connect(1);
        p.onReg(0x0903, 0x395);
        // 0x395 splits by nibble: start 5 in the low four bits, max 9 in the next four, and min 3
        // in the top four.
        assertEquals(5, r.RF_GetSingulationControl());
        assertEquals(3, r.RF_GetMinSingulationControl());
        assertEquals(9, r.RF_GetMaxSingulationControl());
        assertEquals(0, r.RF_SetSingulationControl(6, 2, 8));
        // Set takes start, min and max, so 6, 2, 8 pack to 0x286.
        assertEquals(0x286, written(macWriteTo(0x0903)).value & 0xFFF);
    }

    @Test
    public void singulationE710() throws Exception {
        connect(2);
        p.onRf(0x0A, 0, 2, 5, 9);
        // The E710 answer is 0, then 2, 5 and 9, and the get returns 5.
        assertEquals(5, r.RF_GetSingulationControl());
        p.onRf(0x0B, 0);
        assertEquals(0, r.RF_SetSingulationControl(6, 2, 8));
        assertEquals("00 06 0F 00", args(written(rf(0x0B))));
    }

    // ---- DYN (R2000 only) ----

    @Test
    public void dynSettingsR2000() throws Exception {
        connect(1);
        p.onReg(0x0C19, 1);
        assertEquals(1, r.RF_GetDYNRFMode());
        assertEquals(0, r.RF_SetDYNRFMode(0));
        assertNotNull(written(macWrite(0x0C19, 0)));
        p.onReg(0x0C1A, 4);
        assertEquals(4, r.RF_GetDYNStartQ());
        assertEquals(0, r.RF_SetDYNStartQ(5));
        assertNotNull(written(macWrite(0x0C1A, 5)));
        p.onReg(0x0C1B, 0x21);
        // DYN registers read back as their hex digits, so 0x21 gives 21 and 0x35 gives 35.
        assertEquals(21, r.RF_GetDYNModeSquence());
        assertEquals(0, r.RF_SetDYNModeSquence(1));
        // Only the target register is checked for the sequence and min/max writes, not the value
        // written.
        assertNotNull(written(macWriteTo(0x0C1B)));
        p.onReg(0x0C1C, 0x35);
        assertEquals(35, r.RF_GetDYNModeMinMaxMode());
        assertEquals(0, r.RF_SetDYNModeMinMaxMode(1));
        assertNotNull(written(macWriteTo(0x0C1C)));
    }

    @Test
    public void dynSettingsAreNotOfferedOnE710() throws Exception {
        connect(2);
        // The DYN calls on the E710 are refused with -36, and nothing is sent.
        assertEquals(-36, r.RF_GetDYNRFMode());
        assertEquals(-36, r.RF_SetDYNStartQ(4));
        assertEquals(-36, r.RF_GetDYNModeSquence());
        assertEquals(-36, r.RF_SetDYNModeMinMaxMode(1));
        assertTrue(p.requests().isEmpty());
    }

    // ---- maintenance and versions ----

    @Test
    public void factoryResetR2000WritesTheDefaults() throws Exception {
        connect(1);
        assertEquals(0, r.RF_SetRadioPowerState(20));
        assertEquals(0, r.RF_ResetConfigToFactoryDefaults());
        // The reset rewrites power as 300 tenths, even though 20 dBm was set just before.
        assertNotNull(written(macWrite(0x0706, 300)));
    }

    @Test
    public void factoryResetE710WritesPowerInHundredths() throws Exception {
        connect(2);
        // Queues a 0 answer for each set code the reset sends.
        for (int c : new int[]{0x09, 0x0B, 0x0F, 0x11, 0x13, 0x0D, 0x05}) p.onRf(c, 0);
        assertEquals(0, r.RF_ResetConfigToFactoryDefaults());
        assertEquals("00 00 0B B8", args(written(rf(0x05))));          // default 30 dBm
    }

    @Test
    public void moduleRebootE710() throws Exception {
        connect(2);
        p.onRf(0x1E, 0);
        assertEquals(0, r.RF_ModuleReboot());
        assertNotNull(written(rf(0x1E)));
    }

    @Test
    public void moduleRebootR2000ReloadsTheSettings() throws Exception {
        connect(1);
        p.on(q -> q.kind == Req.MAC && q.op == 0x02C0, frame5('C', '@', macPacket(0, 0, 0)));
        assertEquals(0, r.RF_ModuleReboot());
        // After the reboot, the library writes power (0x0706) again.
        assertNotNull(written(macWriteTo(0x0706)));
    }

    @Test
    public void versionsE710() throws Exception {
        connect(2);
        // The library version needs no request.
        assertEquals("5.80.27.15", r.RF_GetLibVersion());
        p.onRf(0x00, 0, 'V', '2', '.', '0', '5');
        // Only the digits are kept, so V2.05 becomes 205.
        assertEquals("205", r.RF_GetRFIDVersion());
    }

    @Test
    public void versionR2000IsRegister0000() throws Exception {
        connect(1);
        p.onReg(0x0000, 0x01020304);
        // Each byte of 0x01020304 is written in decimal and the results are joined, giving 1234.
        assertEquals("1234", r.RF_GetRFIDVersion());
    }

    @Test
    public void notConnectedRefusesTheRfCalls() throws Exception {
        open();
        r.BT_Enable();
        // The reader is opened and enabled but never connected. Numeric gets give -5, the version
        // gives Error, and the region list gives the text -5.
        assertEquals(-5, r.RF_GetRegion());
        assertEquals(-5, r.RF_GetSession());
        assertEquals("Error", r.RF_GetRFIDVersion());
        assertEquals("-5", r.RF_GetAvailableRegionAtThisDevice());
    }
}
