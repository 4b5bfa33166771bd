/*
 * Each test opens a Reader on a SledPlayer and primes the player's reply for every firmware step.
 * It then runs the job, once or twice, and compares the Handler's what/arg1/arg2 strings and the
 * recorded request frames. A job posts a begin message, then progress percentages, then an end
 * message whose arg2 is 0 on success or -1 on failure. A refused call instead returns a negative
 * code at once and posts nothing. Block counts follow from the file size: 600 bytes in 44-byte RF
 * blocks makes 14, and 1700 bytes in 128-byte sled packets makes 14; both double when the path and
 * Uri forms both run.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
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
 * Firmware, DYN-profile and OEM-register jobs through Reader, with the serial sled played by SledPlayer.
 * Each job runs on the library's own thread; the test waits for that thread, then lets the delayed
 * result message fall due. Where a job has a path and a Uri form, both run (the Uri through the
 * app's ContentResolver, file scheme).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderFirmwareTest {
    /**
     * A fresh folder for each test holds the generated firmware and profile files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    SledPlayer p;
    Reader r;
    /**
     * Each posted message as what/arg1/arg2, in the order it arrived.
     */
    final List<String> got = new CopyOnWriteArrayList<>();

    /** R2000 firmware block / end frames (op 0xF00D, sub-command 1 / 2). */
    static final Predicate<Req> BLOCK = q -> q.kind == Req.MAC && q.op == 0xF00D && q.cmd == 1;
    /**
     * Sub-command 2 closes the upload; rejectedPacketFailsTheJob checks that it is still sent
     * after a refused block.
     */
    static final Predicate<Req> BLOCK_END = q -> q.kind == Req.MAC && q.op == 0xF00D && q.cmd == 2;

    /**
     * Either field may be null if the test failed before open; closing both lets the next test
     * open from scratch.
     */
    @After public void end() {
        if (r != null) r.SD_Close();
        if (p != null) p.close();
    }

    /** Player of the given type, reader opened, sled connected (SD 8 -> 1). */
    private void open(int type) {
        p = new SledPlayer(type);
        // SD command 8 answered with 1 is what the reader takes as connected.
        p.onSd(8, 0, 1);
        Handler h = new Handler(Looper.getMainLooper()) {
            // Only what, arg1 and arg2 are recorded; obj is left out.
            @Override public void handleMessage(Message m) { got.add(m.what + "/" + m.arg1 + "/" + m.arg2); } };
        r = Reader.getReader(p.context(RuntimeEnvironment.getApplication()), h);
        // Every job below depends on this open having succeeded.
        assertTrue(r.SD_Open());
    }

    /** A firmware file of size bytes; tag (15 chars) fills its last 15 bytes. */
    private File file(int size, String tag) throws Exception {
        byte[] b = new byte[size];
        // Each byte is i * 7 cut to a byte, so the content and its byte sum are fixed for a given
        // size.
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 7);
        // The tag overwrites the last 15 bytes, so size must be at least 15. With 1715 bytes, 1700
        // remain in front of the tag.
        if (tag != null) System.arraycopy(tag.getBytes("US-ASCII"), 0, b, size - 15, 15);
        File f = tmp.newFile();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(b); }
        return f;
    }

    /** Runs call, waits for the job thread it starts, then lets the delayed result message fall due. */
    private int job(IntSupplier call) throws Exception {
        // Threads alive before the call are noted, so only threads the call starts get joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        int ret = call.getAsInt();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The pattern matches an empty name or one starting with indy or sled. Each matching
            // thread is joined for up to 20 seconds.
            if (!before.contains(t) && t.getName().matches("|indy.*|sled.*")) t.join(20000);
        }
        // Advancing the main looper by 4.1 seconds lets the delayed result messages reach the
        // Handler; without it got would miss them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        return ret;
    }

    /**
     * Repeats one run's expected messages, for tests that run the path form and then the Uri form.
     */
    private static List<String> twice(String... msgs) {
        List<String> l = new ArrayList<>(List.of(msgs));
        l.addAll(List.of(msgs));
        return l;
    }

    /** 'C@' frame with a len-byte payload holding v at index at (R2000 firmware and OEM replies). */
    private static byte[] c40(int len, int at, int v) {
        // The payload is all zero except v at index at, so c40(16, 12, 1) differs from an accepted
        // block's reply only in that byte.
        byte[] b = new byte[len];
        b[at] = (byte) v;
        return frame5('C', '@', b);
    }

    /** Battery 80, version, and result 0 to the sled firmware steps begin F1, packet F2, end F3. */
    private void sledFw(String version) {
        p.onSd(1, 0, 80);
        // Each character becomes its char code, and type 1 gets a leading 0 in front.
        int[] v = new int[version.length()];
        for (int i = 0; i < v.length; i++) v[i] = version.charAt(i);
        p.onSd(0, p.type == 1 ? join(new int[]{0}, v) : v);
        // Each of the three steps answers 0 unless a test registers another answer afterwards, as
        // rejectedPacketFailsTheJob does for F2.
        p.onSd(0xF1, 0).onSd(0xF2, 0).onSd(0xF3, 0);
    }

    @Test public void rfFirmwareR2000() throws Exception {
        open(1);
        p.onSd(0x14, 0, 1);                                                        // charging
        // The begin write to 0xF000 is answered with a 64-byte reply holding 14 at index 60.
        p.on(macWrite(0xF000, 1), c40(64, 60, 14));                                // begin accepted
        p.on(BLOCK, c40(16, 12, 0)).on(BLOCK_END, c40(16, 12, 9));
        File f = file(600, null);                                                  // 14 blocks of 44 bytes
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(Uri.fromFile(f))));
        // Each run posts begin, progress 85 and 100, then end with 0.
        assertEquals(twice("0/23/0", "0/24/85", "0/24/100", "0/25/0"), got);
        // Fourteen blocks per run over two runs.
        assertEquals(28, p.requests().stream().filter(BLOCK).count());
        // Thirteen full blocks of 44 take 572 bytes, which leaves 28 for the last block.
        assertEquals(20 + 28, p.last(BLOCK).args.length);                          // last block: header + 28 bytes
    }

    /**
     * The E710 upload uses RF ops 0x20, 0x21 and 0x22 instead of MAC writes, and posts the same
     * messages.
     */
    @Test public void rfFirmwareE710() throws Exception {
        open(2);
        p.onSd(0x14, 0, 1);
        p.onRf(0x20, 0).onRf(0x21, 0).onRf(0x22, 0);                               // begin, blocks, end
        File f = file(600, null);
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(Uri.fromFile(f))));
        assertEquals(twice("0/23/0", "0/24/85", "0/24/100", "0/25/0"), got);
        long sum = 0;
        // Every byte is summed as unsigned 0 to 255, then sent big-endian in 4 bytes.
        for (byte b : Files.readAllBytes(f.toPath())) sum += b & 0xFF;
        assertArrayEquals(bytes(be(sum, 4)), p.last(rf(0x20)).args);               // begin carries the byte sum
        assertEquals(28, p.requests().stream().filter(rf(0x21)).count());
        // a provider's stream that comes in two parts, so available() gives only the first
        byte[] data = Files.readAllBytes(f.toPath());
        Uri content = Uri.parse("content://firmware/rf.bin");
        // The content Uri gives the same 600 bytes split 300 and 300. The matching sum and 14
        // blocks show the job reads past what available() first reports.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(content,
                () -> new SequenceInputStream(new ByteArrayInputStream(data, 0, 300), new ByteArrayInputStream(data, 300, 300)));
        // Clearing drops the two earlier runs, so the counts below cover the content run alone.
        p.clear();
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(content)));
        assertArrayEquals(bytes(be(sum, 4)), p.last(rf(0x20)).args);
        assertEquals(14, p.requests().stream().filter(rf(0x21)).count());
    }

    @Test public void sledFirmwareR2000() throws Exception {
        open(1);
        sledFw("RFR900_20240102");
        // Thirteen packets of 128 make 1664 bytes and the 14th carries the last 36, so two runs
        // send 28 packets.
        File f = file(1700, null);                                                 // 14 packets of 128 bytes
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmware(Uri.fromFile(f))));
        // Sled jobs post what 1 with 48, 49 and 50, where the RF job posts what 0 with 23, 24 and
        // 25.
        assertEquals(twice("1/48/0", "1/49/85", "1/49/100", "1/50/0"), got);
        long sum = 0;
        for (byte b : Files.readAllBytes(f.toPath())) sum += b & 0xFF;
        assertArrayEquals(bytes(be(sum, 4)), p.last(sd(0xF1)).args);              // begin carries the byte sum
        assertEquals(28, p.requests().stream().filter(sd(0xF2)).count());
    }

    @Test public void sledFirmwareE710() throws Exception {
        open(2);
        // Same flow on an E710 sled; sledFw sends the version without the leading 0 for type 2.
        sledFw("RFR901_20240102");
        File f = file(1700, null);
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmware(Uri.fromFile(f))));
        assertEquals(twice("1/48/0", "1/49/85", "1/49/100", "1/50/0"), got);
    }

    @Test public void sledFirmwareAndDyn() throws Exception {
        open(1);
        sledFw("RFR900_20240102");
        File f = file(1700, null);
        // The combined firmware-and-DYN job posts the same sled messages here as a plain sled
        // update.
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmwareAndDYN(f.getPath())));
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmwareAndDYN(Uri.fromFile(f))));
        assertEquals(twice("1/48/0", "1/49/85", "1/49/100", "1/50/0"), got);
    }

    @Test public void smartUpdate() throws Exception {
        open(1);
        sledFw("RFR900_20240102");
        p.onSd(0x14, 0, 1);
        // The job compares the tag in the last 15 bytes with the sled's version, and sends only
        // the 1700 bytes in front of it.
        File f = file(1715, "RFR900-20250101");                                   // newer; the tag is not sent
        assertEquals(0, job(() -> r.SD_SmartUpdateSLEDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.SD_SmartUpdateSLEDFirmware(Uri.fromFile(f))));
        assertEquals(twice("1/48/0", "1/49/85", "1/49/100", "1/50/0"), got);
        // Packet lengths summed over both runs come to 1700 each, so the 15 tag bytes are never
        // sent.
        assertEquals(2 * 1700, p.requests().stream().filter(sd(0xF2)).mapToInt(q -> q.args.length).sum());
    }

    @Test public void dynProfileFile() throws Exception {
        open(1);
        p.on(macWrite(0xF000, 2), c40(32, 0, 0));                                 // OEM write acknowledged
        File f = tmp.newFile();
        // Two lines of two numbers each. The last writes seen are 0xC1A to 1280 and 4 to 1281, the
        // second line's pair, and progress goes 50 then 100.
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
        // With no file the default profile takes four steps of 25 percent, and the last one writes
        // 0xC1C to 1280.
        assertEquals(List.of("0/53/0", "0/54/25", "0/54/50", "0/54/75", "0/54/100", "0/55/0"), got);
        assertNotNull(p.last(macWrite(1280, 0xC1C)));
    }

    @Test public void oemReg() throws Exception {
        open(1);
        p.on(macWrite(0xF000, 2), c40(32, 0, 0));
        assertEquals(0, job(() -> r.RF_WriteOemReg(0)));
        // Three steps give progress 33, 66 and 100.
        assertEquals(List.of("0/57/0", "0/58/33", "0/58/66", "0/58/100", "0/59/0"), got);
        assertNotNull(p.last(macWrite(1280, 0x600)));
    }

    @Test public void lbtOemRegInit() throws Exception {
        open(1);
        p.on(macWrite(0xF000, 2), c40(32, 0, 0));
        assertEquals(0, job(() -> r.RF_WriteLBTOemRegInit()));
        // The LBT init posts the same 57, 58 and 59 sequence as RF_WriteOemReg(0).
        assertEquals(List.of("0/57/0", "0/58/33", "0/58/66", "0/58/100", "0/59/0"), got);
    }

    @Test public void smartUpdateNotNewer() throws Exception {
        open(1);
        sledFw("RFR900_20250101");
        p.onSd(0x14, 0, 1);
        File f = file(1715, "RFR900-20250101");                                   // same version: refused
        // The call still returns 0; the refusal shows only as -1 in the begin and end messages,
        // with no progress between them.
        assertEquals(0, job(() -> r.SD_SmartUpdateSLEDFirmware(f.getPath())));
        assertEquals(List.of("1/48/-1", "1/50/-1"), got);
        assertNull(p.last(sd(0xF1)));
        assertNotNull(p.last(sd(0xF3)));                                           // the end step still runs
    }

    @Test public void refusals() throws Exception {
        open(1);
        // Not charging with battery 20, both jobs return -14 before anything is sent.
        p.onSd(0x14, 0, 0).onSd(1, 0, 20);                                         // not charging, battery 20
        File f = file(100, null);
        assertEquals(-14, r.RF_UpdateRFIDFirmware(f.getPath()));
        assertEquals(-14, r.SD_UpdateSLEDFirmware(f.getPath()));
        p.onSd(0x14, 0, 1);                                                        // charging
        File none = new File(tmp.getRoot(), "none.bin");
        // With charging on, a missing file gets -13 in both the path and the Uri form.
        assertEquals(-13, r.RF_UpdateRFIDFirmware(none.getPath()));
        assertEquals(-13, r.SD_UpdateSLEDFirmware(Uri.fromFile(none)));
        // Idling the looper shows that the refused calls posted no message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }

    @Test public void rejectedPacketFailsTheJob() throws Exception {
        open(1);
        sledFw("RFR900_20240102");
        // This answer of 1, registered after sledFw, replaces F2's 0.
        p.onSd(0xF2, 1);                                                           // sled firmware packet refused
        p.onSd(0x14, 0, 1);
        p.on(macWrite(0xF000, 1), c40(64, 60, 14));
        // A 1 at index 12 refuses the block, where 0 accepts it.
        p.on(BLOCK, c40(16, 12, 1)).on(BLOCK_END, c40(16, 12, 9));                 // RF block refused
        File f = file(1700, null);
        assertEquals(0, job(() -> r.SD_UpdateSLEDFirmware(f.getPath())));
        assertEquals(0, job(() -> r.RF_UpdateRFIDFirmware(f.getPath())));
        // Each failed job posts begin and then end with -1, with no progress between; the sled job
        // runs first.
        assertEquals(List.of("1/48/0", "1/50/-1", "0/23/0", "0/25/-1"), got);
        assertEquals(1, p.requests().stream().filter(sd(0xF2)).count());           // stops at the first refusal
        assertNotNull(p.last(sd(0xF3)));                                           // but ends the session
        assertEquals(1, p.requests().stream().filter(BLOCK).count());
        assertNotNull(p.last(BLOCK_END));
    }
}
