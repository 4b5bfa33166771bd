package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

/**
 * Firmware, DYN-profile and OEM-register jobs through BTReader, with the sled played over Bluetooth
 * (BtSledPlayer). Each job runs on the library's own thread; the test waits for that thread, then lets
 * the delayed result message fall due. Where a job has a path and a Uri form, both run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtSledPlayer.SledDevice.class)
public class BTReaderFirmwareTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    BtSledPlayer p;
    BTReader r;
    final List<String> got = new CopyOnWriteArrayList<>();

    /** R2000 firmware block / end frames (op 0xF00D, sub-command 1 / 2). */
    static final Predicate<Req> BLOCK = q -> q.kind == Req.MAC && q.op == 0xF00D && q.cmd == 1;
    static final Predicate<Req> BLOCK_END = q -> q.kind == Req.MAC && q.op == 0xF00D && q.cmd == 2;

    @After public void end() {
        if (r != null) r.SD_Close();
        if (p != null) p.close();
    }

    /** Player of the given type, reader opened and connected; the link messages are left out. */
    private void open(int type) throws Exception {
        p = new BtSledPlayer(type, "00:11:22:33:44:55");
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message m) { got.add(m.what + "/" + m.arg1 + "/" + m.arg2); } };
        r = BTReader.getReader(RuntimeEnvironment.getApplication(), h);
        assertTrue(r.SD_Open());
        p.connect(r);
        got.clear();
    }

    /** A firmware file of size bytes; tag (15 chars) fills its last 15 bytes. */
    private File file(int size, String tag) throws Exception {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 7);
        if (tag != null) System.arraycopy(tag.getBytes("US-ASCII"), 0, b, size - 15, 15);
        File f = tmp.newFile();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(b); }
        return f;
    }

    /** Runs call, waits for the job thread it starts, then lets the delayed result message fall due. */
    private int job(IntSupplier call) throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        int ret = call.getAsInt();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().matches("|indy.*|sled.*")) t.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        return ret;
    }

    /** 'C@' frame with a len-byte payload holding v at index at (R2000 firmware and OEM replies). */
    private static byte[] c40(int len, int at, int v) {
        byte[] b = new byte[len];
        b[at] = (byte) v;
        return frame5('C', '@', b);
    }

    private static Uri uri(File f) {
        return Uri.fromFile(f);
    }

    private static List<String> twice(String... msgs) {
        List<String> l = new ArrayList<>(List.of(msgs));
        l.addAll(List.of(msgs));
        return l;
    }

    /**
     * Charging, battery 80, version, and the sled's answers to the sled firmware steps: begin, packet
     * and end (F1/F2/F3, or F4/F5/F6 when secure) each get result 0 under the code the analyzers
     * take for that step (F1/F2/F3 in both cases).
     */
    private void sledFw(String version, boolean secure) {
        p.onSd(0x14, 0, 1).onSd(1, 0, 80);
        int[] v = new int[version.length() + 1];
        for (int i = 0; i < version.length(); i++) v[i + 1] = version.charAt(i);
        p.onSd(0, v);
        for (int i = 0; i < 3; i++) {
            byte[] ack = bytes(0xF1 + i, 0);
            p.on(sd(0xF1 + i + (secure ? 3 : 0)),
                    (q, pl) -> pl.send(q.seq < 0 ? frame5('S', 'P', ack) : frame6(0xA3, 0xA0, q.seq, ack)));
        }
    }

    /** R2000: the radio reboot read that closes the RF module jobs gets an answer (else it waits 5 s). */
    private void reboot() {
        p.on(q -> q.kind == Req.MAC && q.op == 0x02C0, c40(8, 0, 0));
    }

    @Test public void rfFirmwareR2000() throws Exception {
        open(1);
        reboot();
        p.onSd(0x14, 0, 1);                                                           // charging
        p.on(macWrite(0xF000, 1), c40(64, 60, 14));                                   // begin accepted
        p.on(BLOCK, c40(16, 12, 0)).on(BLOCK_END, c40(16, 12, 9));
        File f = file(600, null);                                                     // 14 blocks of 44 bytes
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(uri(f))));
        assertEquals(twice("0/23/0", "0/24/85", "0/24/100", "0/25/0"), got);
        assertEquals(28, p.requests().stream().filter(BLOCK).count());
    }

    @Test public void rfFirmwareE710() throws Exception {
        open(2);
        p.onSd(0x14, 0, 1);
        p.onRf(0x20, 0).onRf(0x21, 0).onRf(0x22, 0);                                  // begin, blocks, end
        File f = file(600, null);
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(uri(f))));
        assertEquals(twice("0/23/0", "0/24/85", "0/24/100", "0/25/0"), got);
        assertEquals(28, p.requests().stream().filter(rf(0x21)).count());
    }

    @Test public void sledFirmwareR2000() throws Exception {
        open(1);
        sledFw("RFR900_20240102", false);
        File f = file(1700, null);                                                    // 14 packets of 128 bytes
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmware(uri(f))));
        assertEquals(twice("1/48/0", "1/49/85", "1/49/100", "1/50/0"), got);
        assertEquals(28, p.requests().stream().filter(sd(0xF2)).count());
    }

    @Test public void sledFirmwareE710() throws Exception {
        open(2);
        sledFw("RFR901_20240102", false);
        File f = file(1700, null);
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmware(uri(f))));
        assertEquals(twice("1/48/0", "1/49/85", "1/49/100", "1/50/0"), got);
    }

    @Test public void sledFirmwareAndDyn() throws Exception {
        open(1);
        sledFw("RFR900_20240102", false);
        File f = file(1715, "RFR900-20250101");                                      // the call wants an RFR900 file
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmwareAndDYN(f.getPath())));
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmwareAndDYN(uri(f))));
        assertEquals(twice("1/48/0", "1/49/85", "1/49/100", "1/50/0"), got);
    }

    @Test public void smartUpdate() throws Exception {
        open(1);
        sledFw("RFR900_20240102", false);
        File f = file(1715, "RFR900-20250101");                                      // newer; the tag is not sent
        assertEquals(0, job(() -> r.SD_SmartUpdateSLEDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.SD_SmartUpdateSLEDFirmware(uri(f))));
        assertEquals(twice("1/48/0", "1/49/85", "1/49/100", "1/50/0"), got);
        assertEquals(2 * 1700, p.requests().stream().filter(sd(0xF2)).mapToInt(q -> q.args.length).sum());
    }

    @Test public void bootloader() throws Exception {
        open(1);
        sledFw("RFR900_20240102", true);
        File f = file(1700, null);
        assertEquals(0, job(() -> r.SD_UpdateSLEDBootloader(f.getPath())));
        assertEquals(0, job(() -> r.SD_UpdateSLEDBootloader(uri(f))));
        assertEquals(twice("1/66/0", "1/67/85", "1/67/100", "1/68/0"), got);
        assertEquals(28, p.requests().stream().filter(sd(0xF5)).count());           // secure packets
    }

    @Test public void dynProfileFile() throws Exception {
        open(1);
        p.on(macWrite(0xF000, 2), c40(32, 0, 0));                                     // OEM write acknowledged
        File f = tmp.newFile();
        Files.write(f.toPath(), "0xC19 2\n0xC1A 4\n".getBytes());
        assertEquals(0, job(() -> r.RF_UpdateDYNProfile(f.getPath())));
        assertEquals(List.of("0/53/0", "0/54/50", "0/54/100", "0/55/0"), got);
        assertNotNull(p.last(macWrite(1280, 0xC1A)));
        assertNotNull(p.last(macWrite(1281, 4)));
    }

    @Test public void dynProfileDefault() throws Exception {
        open(1);
        p.on(macWrite(0xF000, 2), c40(32, 0, 0));
        assertEquals(0, job(() -> r.RF_UpdateDYNProfile()));
        assertEquals(List.of("0/53/0", "0/54/25", "0/54/50", "0/54/75", "0/54/100", "0/55/0"), got);
    }

    @Test public void oemReg() throws Exception {
        open(1);
        p.on(macWrite(0xF000, 2), c40(32, 0, 0));
        reboot();
        assertEquals(0, job(() -> r.RF_WriteOemReg(0)));
        assertEquals(List.of("0/57/0", "0/58/33", "0/58/66", "0/58/100", "0/59/0"), got);
    }

    @Test public void smartUpdateNotNewer() throws Exception {
        open(1);
        sledFw("RFR900_20250101", false);
        File f = file(1715, "RFR900-20250101");                                      // same version: refused
        assertEquals(0, job(() -> r.SD_SmartUpdateSLEDFirmware(f.getPath())));
        assertEquals(List.of("1/48/-1", "1/50/-1"), got);
        assertNull(p.last(sd(0xF1)));
        assertNotNull(p.last(sd(0xF3)));                                              // the end step still runs
    }

    @Test public void refusals() throws Exception {
        open(1);
        p.onSd(0x14, 0, 0).onSd(1, 0, 20);                                            // not charging, battery 20
        File f = file(100, null);
        assertEquals(-14, r.RF_UpdateRFIDFirmware(f.getPath()));
        assertEquals(-14, r.SD_UpdateSLEDFirmware(f.getPath()));
        p.onSd(0x14, 0, 1);                                                           // charging
        File none = new File(tmp.getRoot(), "none.bin");
        assertEquals(-13, r.RF_UpdateRFIDFirmware(none.getPath()));
        assertEquals(-13, r.SD_UpdateSLEDFirmware(uri(none)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }
}
