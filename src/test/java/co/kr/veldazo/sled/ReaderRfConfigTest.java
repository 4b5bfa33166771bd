/*
 * Drives Reader's RF getters and setters against a sled played by SledPlayer, for both module
 * types: the R2000 (type 1) answers through MAC registers and OEM words, and the E710 (type 2)
 * through numbered RF commands. Tests register canned replies with onReg, onOem or onRf, call
 * Reader, then check the returned value and use p.last to inspect the newest matching request and
 * see what was written. p.clear empties the request log wherever a later check must see only the
 * calls that follow. Setup and teardown come from SerialSledBase.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RF configuration jobs of the serial Reader, R2000 (type 1) and E710 (type 2) sleds played by SledPlayer. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRfConfigTest extends SerialSledBase {

    @Test
    public void powerR2000() {
        // Register 0x706 holds power in tenths of a dBm: 250 reads back as 25, and setting 20 must
        // write 200. A value of 31 lies outside the accepted range and returns -3.
        open(1).onReg(0x706, 250);
        assertEquals(25, r.RF_GetRadioPowerState());
        assertEquals(0, r.RF_SetRadioPowerState(20));
        assertNotNull(p.last(macWrite(0x706, 200)));
        assertEquals(-3, r.RF_SetRadioPowerState(31));
    }

    @Test
    public void powerE710() {
        // E710 power is in hundredths of a dBm: the reply v4(2700) reads as 27, and setting 20
        // sends 2000, which is 0x07D0 in four big-endian bytes. The 0x05 reply of 0 acknowledges
        // the set.
        open(2).onRf(0x04, v4(2700)).onRf(0x05, 0);
        assertEquals(27, r.RF_GetRadioPowerState());
        assertEquals(0, r.RF_SetRadioPowerState(20));
        assertArrayEquals(bytes(0, 0, 0x07, 0xD0), p.last(rf(0x05)).args);
    }

    /** E710 sled (version E710_, serial RFR901N: the FCC family) whose power limit is 30 dBm already. */
    private SledPlayer openE710ForRegion() {
        // Command 0x3C answers 30 and 0x24 acknowledges region writes. The version (SD 0) and
        // serial (SD 9) replies are played too, because the region results below change when the
        // serial changes.
        open(2).onRf(0x3C, v4(30)).onRf(0x24, 0);
        p.on(sd(0), (q, pl) -> pl.send(pl.sdReply(q, "E710_20240102".getBytes())));
        return p.on(sd(9), (q, pl) -> pl.send(pl.sdReply(q, "RFR901N0000001".getBytes())));
    }

    @Test
    public void regionR2000() {
        // OEM word 172 holds the R2000 region, read as 8; region 40 is refused with -3.
        open(1).onOem(172, 8);
        assertEquals(8, r.RF_GetRegion());
        assertEquals(-3, r.RF_SetRegion(40));
    }

    @Test
    public void regionE710() throws Exception {
        // Region 7 is read through command 0x23. Setting region 2 sends it through 0x24 as four
        // big-endian bytes, and the Handler must then receive what 0, arg1 22, arg2 0.
        openE710ForRegion().onRf(0x23, v4(7));
        assertEquals(7, r.RF_GetRegion());
        assertEquals(0, r.RF_SetRegion(2));
        assertArrayEquals(bytes(0, 0, 0, 2), p.last(rf(0x24)).args);
        assertTrue(msgs().toString(), got.contains("0/22/0/null"));
    }

    @Test
    public void isoRegionE710() {
        openE710ForRegion().onRf(0x23, v4(0));
        // "KR" maps to region 0, which is sent as four zero bytes.
        assertEquals(0, r.RF_SetRegionISO("KR"));
        assertArrayEquals(bytes(0, 0, 0, 0), p.last(rf(0x24)).args);
        assertTrue(r.RF_checkRegionISO("KR"));
        // Replaying a different serial number changes the region list Reader reports, so that list
        // follows the sled's serial.
        p.on(sd(9), (q, pl) -> pl.send(pl.sdReply(q, "RFR901CL000001".getBytes())));
        assertEquals("RFRegion:CHILE=32;", r.RF_GetAvailableRegionAtThisDevice());   // a Chile sled, not China
    }

    @Test
    public void channelsE710() throws Exception {
        // The channel reply is a result byte 0, a count of 2, then each frequency as four
        // big-endian bytes. Command 0x37 acknowledges the channel write.
        openE710ForRegion().onRf(0x36, join(new int[]{0, 2}, be(920400, 4), be(921000, 4))).onRf(0x37, 0);
        assertArrayEquals(new String[]{"9204", "9210"}, r.RF_GetEnableChannels());      // "920400" -> "9204"
        // Channel strings are shorter than the frequencies on the wire: "9204" becomes 920400, and
        // the five-digit "92150" is padded to six digits as 921500.
        assertEquals(0, r.RF_SetEnableChannels(2, new String[]{"9204", "92150"}));
        assertArrayEquals(bytes(0, 0, 0, 2), p.last(rf(0x24)).args);                      // region first
        // The channel write carries two leading bytes, both 2 here, followed by the two
        // frequencies.
        assertArrayEquals(cat(bytes(2, 2), cat(bytes(be(920400, 4)), bytes(be(921500, 4)))), p.last(rf(0x37)).args);
        assertTrue(msgs().toString(), got.contains("0/22/0/null"));                         // channel table set
    }

    @Test
    public void localSettingsR2000() {
        // The request log is emptied after the open, so the final check covers only what these
        // setters and getters sent.
        open(1);
        p.clear();
        assertEquals(0, r.RF_SetDutyCycle(300));
        assertEquals(300, r.RF_GetDutyCycle());
        assertEquals(0, r.RF_SetAccessTimeout(2000));
        assertEquals(2000, r.RF_GetAccessTimeout());
        assertEquals(0, r.RF_SetINVTimeout(60000));
        assertEquals(60000, r.RF_GetINVTimeout());
        assertEquals(0, r.RF_SetSession(2));
        assertEquals(2, r.RF_GetSession());
        assertEquals(0, r.RF_SetInventorySessionTarget(1));
        assertEquals(1, r.RF_GetInventorySessionTarget());
        assertEquals(0, r.RF_SetRssiTrackingState(0));
        assertEquals(0, r.RF_GetRssiTrackingState());
        // Because no MAC request was sent, the R2000 values come back from Reader itself rather
        // than from registers.
        assertNull(p.last(q -> q.kind == Req.MAC));
    }

    @Test
    public void rangeErrors() {
        // Each value is one step outside its accepted range (duty cycle 1001, access timeout 99,
        // inventory timeout 5999, dwell 49, and so on) and must return -3.
        open(1);
        assertEquals(-3, r.RF_SetDutyCycle(1001));
        assertEquals(-3, r.RF_SetAccessTimeout(99));
        assertEquals(-3, r.RF_SetINVTimeout(5999));
        assertEquals(-3, r.RF_SetSession(4));
        assertEquals(-3, r.RF_SetInventorySessionTarget(2));
        assertEquals(-3, r.RF_SetRssiTrackingState(2));
        assertEquals(-3, r.RF_SetToggle(2));
        assertEquals(-3, r.RF_SetDwelltime(49));
        assertEquals(-3, r.RF_SetSingulationControl(4, 5, 10));
        assertEquals(-3, r.RF_SetRFMode(5));
        assertEquals(-3, r.RF_SetDYNRFMode(2));
    }

    @Test
    public void registersR2000() {
        // Register 0x903 packs the singulation values by nibble, so 0x3F4 reads as start 4,
        // maximum 15 (F) and minimum 3. Register 0 holding 0x02050A03 (bytes 2, 5, 10, 3) reads as
        // version "205103".
        open(1).onReg(0x705, 300).onReg(0x905, 1).onReg(0x903, 0x3F4).onReg(0, 0x02050A03L);
        assertEquals(300, r.RF_GetDwelltime());
        assertEquals(1, r.RF_GetToggle());
        assertEquals(4, r.RF_GetSingulationControl());
        assertEquals(3, r.RF_GetMinSingulationControl());
        assertEquals(15, r.RF_GetMaxSingulationControl());
        assertEquals("205103", r.RF_GetRFIDVersion());
        assertEquals("5.80.27.15", r.RF_GetLibVersion());
        // Clearing here makes each p.last below find the write made by a setter rather than a
        // request left over from the gets.
        p.clear();
        assertEquals(0, r.RF_SetDwelltime(200));
        assertEquals(0, r.RF_SetToggle(0));
        assertEquals(0, r.RF_SetSingulationControl(4, 2, 0));            // max 0 = 15
        assertNotNull(p.last(macWrite(0x705, 200)));
        assertNotNull(p.last(macWrite(0x905, 0)));
        assertNotNull(p.last(macWrite(0x903, 0x42F4)));                  // start 4, max 15, min 2
    }

    @Test
    public void registersE710() {
        // Each get uses an even command code, and the matching set uses the next odd code, as the
        // acknowledgements and checks below show. The RF mode reply 0x0B reads as mode 3. The
        // version reply is the ASCII text "2.05.23.09.04", whose dots are dropped to give
        // "205230904".
        open(2).onRf(0x14, v4(1)).onRf(0x08, v4(1)).onRf(0x0C, v4(1)).onRf(0x10, v4(250)).onRf(0x0E, v4(100))
                .onRf(0x12, v4(3000)).onRf(0x0A, 0, 2, 4, 15).onRf(0x06, v4(0x0B)).onRf(0x44, 0, 1)
                .onRf(0x00, join(new int[]{0}, toInts("2.05.23.09.04")));
        assertEquals(1, r.RF_GetSession());
        assertEquals(1, r.RF_GetInventorySessionTarget());
        assertEquals(1, r.RF_GetToggle());
        assertEquals(250, r.RF_GetDwelltime());
        assertEquals(100, r.RF_GetDutyCycle());
        assertEquals(3000, r.RF_GetAccessTimeout());
        assertEquals(4, r.RF_GetSingulationControl());
        assertEquals(3, r.RF_GetRFMode());
        assertEquals(1, r.RF_GetLBTSValue());
        assertEquals("205230904", r.RF_GetRFIDVersion());
        // Every set command is acknowledged with result 0 before the setters run.
        for (int c : new int[]{0x15, 0x09, 0x0D, 0x11, 0x0F, 0x13, 0x0B}) p.onRf(c, 0);
        assertEquals(0, r.RF_SetSession(3));
        assertEquals(0, r.RF_SetInventorySessionTarget(0));
        assertEquals(0, r.RF_SetToggle(0));
        assertEquals(0, r.RF_SetDwelltime(200));
        assertEquals(0, r.RF_SetDutyCycle(50));
        assertEquals(0, r.RF_SetAccessTimeout(500));
        assertEquals(0, r.RF_SetSingulationControl(6, 0, 0));
        // Every set except singulation sends its value as four big-endian bytes; for example,
        // dwell 200 goes out as 0, 0, 0, 200.
        int[][] sets = {{0x15, 3}, {0x09, 0}, {0x0D, 0}, {0x11, 200}, {0x0F, 50}, {0x13, 500}};
        for (int[] s : sets) assertArrayEquals(bytes(be(s[1], 4)), p.last(rf(s[0])).args);
        assertArrayEquals(bytes(0, 6, 15, 0), p.last(rf(0x0B)).args);          // min 0, start 6, max 15
    }

    @Test
    public void dynModes() {
        // DYN registers hold decimal digits as hex digits: 0x12 reads as 12, and setting start Q
        // to 10 writes 0x10.
        open(1).onReg(0xC19, 0x12).onReg(0xC1A, 4).onReg(0xC1B, 1).onReg(0xC1C, 2);
        assertEquals(12, r.RF_GetDYNRFMode());
        assertEquals(4, r.RF_GetDYNStartQ());
        assertEquals(1, r.RF_GetDYNModeSquence());
        assertEquals(2, r.RF_GetDYNModeMinMaxMode());
        assertEquals(0, r.RF_SetDYNRFMode(1));
        assertNotNull(p.last(macWrite(0xC19, 1)));
        assertEquals(0, r.RF_SetDYNStartQ(10));
        assertNotNull(p.last(macWrite(0xC1A, 0x10)));
    }

    @Test
    public void dynModesE710() {
        open(2);
        // The E710 has no DYN modes, so both the get and the set return -36.
        assertEquals(-36, r.RF_GetDYNRFMode());
        assertEquals(-36, r.RF_SetDYNRFMode(1));
    }

    @Test
    public void rfModeR2000() {
        // OEM word 140 holding 0x0300 reads as mode 3, taken from its high byte.
        open(1).onOem(140, 0x0300).onOem(1536, 0);
        p.on(macWrite(0xF000, 2), (q, pl) -> pl.send(frame5('C', '@', new byte[32])));   // OEM write done
        assertEquals(3, r.RF_GetRFMode());
        // Clearing the log lets the next check prove that setting the mode already in place writes
        // nothing.
        p.clear();
        assertEquals(0, r.RF_SetRFMode(3));                                    // already set: nothing written
        assertNull(p.last(macWrite(0xF000, 2)));
        assertEquals(0, r.RF_SetRFMode(1));
        // The OEM address goes to register 1280 and the new word to register 1281.
        assertNotNull(p.last(macWrite(1280, 140)));
        assertNotNull(p.last(macWrite(1281, 0x0101)));                         // mode 1 in the OEM link profile
        assertNotNull(p.last(q -> q.kind == Req.MAC && q.op == 0x02C0));       // module reboot to apply it
    }

    @Test
    public void lbtR2000() {
        // OEM word 963 holds the LBT value, read as 1. OEM word 348 must carry the mark the set
        // looks for, and with 0 there the set returns -1.
        open(1).onOem(963, 1).onOem(348, 0);
        p.on(macWrite(0xF000, 2), (q, pl) -> pl.send(frame5('C', '@', new byte[32])));
        assertEquals(1, r.RF_GetLBTSValue());
        assertEquals(-1, r.RF_SetLBTValue(0));                                 // no LBT mark in OEM 348
        assertEquals(-3, r.RF_SetLBTValue(2));
        // Once word 348 is replayed as 0x80BF0000, the set passes and writes 0 to OEM word 963
        // through registers 1280 and 1281.
        p.onOem(348, 0x80BF0000L);
        assertEquals(0, r.RF_SetLBTValue(0));
        assertNotNull(p.last(macWrite(1280, 963)));
        assertNotNull(p.last(macWrite(1281, 0)));
    }

    @Test
    public void rebootE710() {
        // The reboot command 0x1E is acknowledged with five zero bytes, and Reader reports 0.
        open(2).onRf(0x1E, 0, 0, 0, 0, 0);
        assertEquals(0, r.RF_ModuleReboot());
    }

    @Test
    public void rfModeE710() {
        open(2).onRf(0x07, 0);
        assertEquals(0, r.RF_SetRFMode(3));
        assertArrayEquals(bytes(0, 0, 0, 0x0B), p.last(rf(0x07)).args);          // mode 3 = register value 0x0B
    }

    @Test
    public void factoryResetR2000() {
        open(1);
        // The session is changed first so the reset can be seen to restore it to 0. The reset also
        // writes power 300 (30 dBm in tenths) to 0x706 and dwell 200 to 0x705.
        assertEquals(0, r.RF_SetSession(2));
        assertEquals(0, r.RF_ResetConfigToFactoryDefaults());
        assertEquals(0, r.RF_GetSession());
        assertNotNull(p.last(macWrite(0x706, 300)));
        assertNotNull(p.last(macWrite(0x705, 200)));
    }

    @Test
    public void factoryResetE710() {
        open(2);
        // The seven set commands the reset uses are acknowledged beforehand, so each write it
        // sends gets a reply.
        for (int c : new int[]{0x09, 0x0B, 0x0F, 0x11, 0x13, 0x0D, 0x05}) p.onRf(c, 0);
        assertEquals(0, r.RF_ResetConfigToFactoryDefaults());
        assertArrayEquals(bytes(be(200, 4)), p.last(rf(0x11)).args);           // default dwell
        assertArrayEquals(bytes(be(3000, 4)), p.last(rf(0x13)).args);          // default access timeout
        assertArrayEquals(bytes(be(3000, 4)), p.last(rf(0x05)).args);          // default power, 30 dBm in hundredths
    }

    /**
     * Turns each character into its character code, so a text reply such as a version string can
     * be joined onto an int payload.
     */
    static int[] toInts(String s) {
        int[] b = new int[s.length()];
        for (int i = 0; i < b.length; i++) b[i] = s.charAt(i);
        return b;
    }
}
