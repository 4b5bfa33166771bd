/*
 * Reads sled details, settings and smart battery values through Reader on a played sled, using
 * ReaderTestBase's open. info and settings run the same checks for module types 1 and 2, so both
 * reply formats are covered, and onText shapes string replies to each type. GET, SET, gets() and
 * sets() are matched by index, so all four must stay in the same order. The remaining tests cover
 * a disconnected sled and calls that Reader refuses or that the sled rejects.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.function.IntUnaryOperator;
import java.util.stream.Collectors;
import java.util.function.IntSupplier;

import org.junit.Test;

/** Sled info and settings, and smart battery info, read and set through Reader on a played sled. */
public class ReaderSledInfoTest extends ReaderTestBase {
    // sled setting gets and their SD commands: trigger mode, buzzer level, auto sleep, buzzer, LED, mode key, trigger key, tag buzzer
    static final int[] GET = {7, 0x11, 0x12, 0x13, 0x1F, 0x15, 0x16, 0x1C};
    /**
     * Set commands listed in the same order as GET, so index i names the same setting in both
     * arrays.
     */
    static final int[] SET = {0x90, 0x85, 0x86, 0x89, 0x8B, 0x93, 0x94, 0x96};

    IntSupplier[] gets() {
        return new IntSupplier[]{r::SD_GetTriggerMode, r::SD_GetBuzzerLevel, r::SD_GetAutoSleepTimeout, r::SD_GetBuzzerState,
                r::SD_GetLEDEnableState, r::SD_GetModeKeyEnableState, r::SD_GetTriggerKeyEnableState, r::SD_GetTagBuzzerState};
    }

    IntUnaryOperator[] sets() {
        return new IntUnaryOperator[]{r::SD_SetTriggerMode, r::SD_SetBuzzerLevel, r::SD_SetAutoSleepTimeout, r::SD_SetBuzzerEnable,
                r::SD_SetLEDEnable, r::SD_SetModeKeyEnable, r::SD_SetTriggerKeyEnable, r::SD_SetTagBuzzerEnable};
    }

    /** String replies: type 1 carries a status byte before the characters, type 2 the characters alone. */
    void onText(int cmd, String s) {
        byte[] b = s.getBytes();
        p.on(sd(cmd), (q, pl) -> pl.send(pl.sdReply(q, p.type == 1 ? cat(new byte[1], b) : b)));
    }

    void info(int type, String version, int sledType) {
        open(type);
        onText(0, version);
        onText(0x18, "BL_1.02");
        onText(9, "SN0042");
        // Battery status 77 and charge state 1 each come as a status byte 0 followed by the value.
        p.onSd(1, 0, 77).onSd(0x14, 0, 1);
        assertEquals(version, r.SD_GetVersion());
        assertEquals(sledType, r.SD_GetType());
        assertEquals("BL_1.02", r.SD_GetBootLoaderVersion());
        assertEquals("SN0042", r.SD_GetSerialNumber());
        assertEquals(77, r.SD_GetBatteryStatus());
        assertEquals(1, r.SD_GetChargeState());
    }

    @Test
    public void sledInfoR2000() {
        info(1, "RFR900_20240102", 2);
    }

    @Test
    public void sledInfoE710() {
        info(2, "RFR901_20240102", 3);
    }

    void settings(int type) {
        open(type);
        for (int i = 0; i < GET.length; i++) {
            p.onSd(GET[i], 0, 10 + i);                       // a value of its own for every setting
            // Each set command is answered with no value bytes.
            p.onSd(SET[i]);
        }
        IntSupplier[] g = gets();
        IntUnaryOperator[] s = sets();
        for (int i = 0; i < GET.length; i++) {
            assertEquals("get " + GET[i], 10 + i, g[i].getAsInt());
            // Sets alternate between 1 and 0 by index, and the single argument byte written must
            // show as "01" or "00" to match.
            assertEquals("set " + SET[i], 0, s[i].applyAsInt(1 - i % 2));
            assertEquals("set " + SET[i], "0" + (1 - i % 2), hex(p.last(sd(SET[i])).args));
        }
    }

    @Test
    public void settingsR2000() {
        settings(1);
    }

    @Test
    public void settingsE710() {
        settings(2);
    }

    @Test
    public void resetConfiguration() {
        open(2);
        p.onSd(0xA0, 0, 0);
        assertEquals(0, r.SD_ResetConfiguration());
        assertNotNull(p.last(sd(0xA0)));
    }

    @Test
    public void smartBatteryE710() {
        open(2);
        onText(0x4B, "BAT123");
        int[] cmd = {0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48};
        for (int i = 0; i < cmd.length; i++) {
            // Each battery value comes as two bytes after status 0, namely 0x01 and 10+i, read
            // big-endian, so command 0x40 yields 256 + 10 = 266.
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
    public void disconnectedSledIsNotAsked() {
        open(2);
        p.onSd(8, 0, 0);                                     // the sled now reports "not connected"
        // Clearing the log lets the last check list every request these three calls make.
        p.clear();
        assertEquals(-5, r.SD_GetBatteryStatus());
        assertEquals("Error", r.SD_GetSerialNumber());
        assertEquals(-5, r.SD_SetLEDEnable(1));
        // Each call asks only for the connect state (SD 8) and, on seeing 0, returns -5 or "Error"
        // without sending its own command.
        assertEquals(List.of(8, 8, 8), p.requests().stream().map(q -> q.cmd).collect(Collectors.toList()));
    }

    @Test
    public void refusalsAndNak() {
        open(1);
        p.onSd(0x11, 0, 22);                                 // the R2000 sled NAKs the command
        assertEquals(-36, r.SD_GetBuzzerLevel());
        assertEquals(-36, r.SD_GetSmartBatteryLevel());      // no smart battery behind an R2000 sled
        assertEquals("Not Supported API", r.SD_GetSmartBatterySerial());
        onText(0, "RFR900_20160101");                       // firmware older than 2016-06-08: no reset
        assertEquals(-36, r.SD_ResetConfiguration());
        assertEquals("Timeout error", r.SD_GetSerialNumber());   // the sled never answers
        assertNull(p.last(sd(0xA0)));
        // Buzzer level 3 and auto sleep 7 are refused with -3 before anything is sent, as the two
        // null checks confirm.
        assertEquals(-3, r.SD_SetBuzzerLevel(3));
        assertEquals(-3, r.SD_SetAutoSleepTimeout(7));
        assertNull(p.last(sd(0x85)));
        assertNull(p.last(sd(0x86)));
    }
}
