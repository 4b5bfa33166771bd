/*
 * Drives BTReader's sled-info, setting and smart-battery calls against canned SD replies on both
 * module types. Each test opens a reader, registers replies with onSd or onText, then checks the
 * returned values and the arguments of the last matching request. refusalsR2000 also checks that
 * refused calls send nothing.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;

import java.util.function.IntSupplier;
import java.util.function.IntUnaryOperator;

import org.junit.Test;

/** Sled info and settings (with the sled's Bluetooth name and version), and smart battery info, through BTReader. */
public class BTReaderSledInfoTest extends BTReaderJobBase {
    // setting gets and sets: trigger mode, buzzer level, auto sleep, buzzer, LED, tag buzzer, mode key, trigger key
    static final int[] GET = {7, 0x11, 0x12, 0x13, 0x1F, 0x1C, 0x15, 0x16};
    /**
     * SET[i], GET[i] and the i-th entries of gets() and sets() must stay in the same order, as the
     * loops pair them by index.
     */
    static final int[] SET = {0x90, 0x85, 0x86, 0x89, 0x8B, 0x96, 0x93, 0x94};

    /**
     * These are bound to the current r, so they must be built after open.
     */
    IntSupplier[] gets() {
        return new IntSupplier[]{r::SD_GetTriggerMode, r::SD_GetBuzzerLevel, r::SD_GetAutoSleepTimeout, r::SD_GetBuzzerState,
                r::SD_GetLEDEnableState, r::SD_GetTagBuzzerState, r::SD_GetModeKeyEnableState, r::SD_GetTriggerKeyEnableState};
    }

    IntUnaryOperator[] sets() {
        return new IntUnaryOperator[]{r::SD_SetTriggerMode, r::SD_SetBuzzerLevel, r::SD_SetAutoSleepTimeout, r::SD_SetBuzzerEnable,
                r::SD_SetLEDEnable, r::SD_SetTagBuzzerEnable, r::SD_SetModeKeyEnable, r::SD_SetTriggerKeyEnable};
    }

    /** String reply: status byte 0, then the characters. */
    void onText(int cmd, String s) {
        p.onSd(cmd, join(new int[]{0}, s.chars().toArray()));
    }

    void info(int type, String version) throws Exception {
        open(type);
        onText(0, version);
        onText(0x18, "BL_1.02");
        onText(9, "SN0042");
        onText(6, "RFR90X");
        onText(0x17, "BT_4.2");
        // Battery 77 and charge state 1 come back as one value byte after status 0. The bare 0x83
        // status lets SD_SetBTName succeed.
        p.onSd(1, 0, 77).onSd(0x14, 0, 1).onSd(0x83, 0);
        assertEquals(type, r.SD_GetModel());
        assertEquals(version, r.SD_GetVersion());
        assertEquals("BL_1.02", r.SD_GetBootLoaderVersion());
        assertEquals("SN0042", r.SD_GetSerialNumber());
        assertEquals("RFR90X", r.SD_GetBTName());
        assertEquals("BT_4.2", r.SD_GetBTVersion());
        assertEquals(77, r.SD_GetBatteryStatus());
        assertEquals(1, r.SD_GetChargeState());
        assertEquals(0, r.SD_SetBTName("MYSLED"));
        // The new name goes out as its six character bytes alone.
        assertEquals("4D 59 53 4C 45 44", hex(p.last(sd(0x83)).args));
    }

    @Test
    public void sledInfoR2000() throws Exception {
        info(1, "RFR900_20240102");
    }

    @Test
    public void sledInfoE710() throws Exception {
        info(2, "RFR901_20240102");
    }

    void settings(int type) throws Exception {
        open(type);
        for (int i = 0; i < GET.length; i++) {
            // Getter i answers i % 2, alternating 0 and 1, and every setter is acknowledged with
            // status 0.
            p.onSd(GET[i], 0, i % 2);
            p.onSd(SET[i], 0);
        }
        IntSupplier[] g = gets();
        IntUnaryOperator[] s = sets();
        for (int i = 0; i < GET.length; i++) {
            assertEquals("get " + GET[i], i % 2, g[i].getAsInt());
            // Each setter gets the opposite of its getter's value. For i = 0, the trigger-mode get
            // returns 0, the set sends 1, and its argument reads "01".
            assertEquals("set " + SET[i], 0, s[i].applyAsInt(1 - i % 2));
            assertEquals("set " + SET[i], "0" + (1 - i % 2), hex(p.last(sd(SET[i])).args));
        }
    }

    @Test
    public void settingsR2000() throws Exception {
        settings(1);
    }

    @Test
    public void settingsE710() throws Exception {
        settings(2);
    }

    @Test
    public void resetConfiguration() throws Exception {
        open(2);
        // The reset is acknowledged with status 0, and the test checks that the request was sent.
        p.onSd(0xA0, 0);
        assertEquals(0, r.SD_ResetConfiguration());
        assertNotNull(p.last(sd(0xA0)));
    }

    @Test
    public void smartBatteryE710() throws Exception {
        open(2);
        onText(0x4B, "BAT123");
        int[] cmd = {0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48};
        for (int i = 0; i < cmd.length; i++) {
            // Each reply is status 0 followed by bytes 0x01 and 10 + i, expected as 256 + 10 + i,
            // so 0x40 yields 266.
            p.onSd(cmd[i], 0, 0x01, 10 + i);
        }
        assertEquals("BAT123", r.SD_GetSmartBatterySerial());
        int[] got = {r.SD_GetSmartBatteryStatus(), r.SD_GetSmartBatteryVoltage(), r.SD_GetSmartBatteryPresentStatus(),
                r.SD_GetSmartBatteryLevel(), r.SD_GetSmartBatteryLifeTime(), r.SD_GetSmartBatteryHealth(),
                r.SD_GetSmartBatteryTemperature(), r.SD_GetSmartBatteryCycleCnt(), r.SD_GetSmartBatteryCapacity()};
        for (int i = 0; i < cmd.length; i++) {
            assertEquals("cmd " + cmd[i], 256 + 10 + i, got[i]);
        }
    }

    @Test
    public void refusalsR2000() throws Exception {
        open(1);
        // A reply status of 5 is returned as -5 instead of being read as the value.
        p.onSd(0x11, 5, 0);                                  // the sled answers "not connected"
        assertEquals(-5, r.SD_GetBuzzerLevel());
        assertEquals(-36, r.SD_GetSmartBatteryLevel());      // no smart battery behind an R2000 sled
        assertEquals("Not Supported API", r.SD_GetSmartBatterySerial());
        onText(0, "RFR900_20160101");                       // firmware older than 2016-06-08: no boot loader version
        assertEquals("Not Supported API", r.SD_GetBootLoaderVersion());
        // The firmware version alone refuses the call, so no 0x18 request goes out.
        assertNull(p.last(sd(0x18)));
        // These values and the ten-letter name are refused before sending, which the null
        // last-request checks below confirm.
        assertEquals(-3, r.SD_SetBuzzerLevel(3));
        assertEquals(-3, r.SD_SetAutoSleepTimeout(7));
        assertEquals(-19, r.SD_SetBTName("TENLETTERS"));
        assertNull(p.last(sd(0x85)));
        assertNull(p.last(sd(0x86)));
        assertNull(p.last(sd(0x83)));
        r.BT_Disable();
        assertEquals(-15, r.SD_GetBatteryStatus());          // Bluetooth off
    }
}
