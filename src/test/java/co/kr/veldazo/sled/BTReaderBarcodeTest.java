/*
 * Tests BTReader's two barcode paths on a played sled. The BC_ calls drive the host scanner
 * through BarcodeEngine, the key mapper and the host battery level. The SB_ calls drive the sled's
 * own scan engine, whose replies are SSI frames built by ssi. open queues the SD answers that
 * connection setup reads and hands the reader a wrapped context whose getSystemService returns the
 * keymapper field and logs. Each test starts after a sticky battery broadcast at level 80. Posted
 * messages collect in got and are awaited by prefix with expect.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.bluebird.barcode.BarcodeEngine;
import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.logger.LoggerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtSledPlayer.SledDevice.class)
public class BTReaderBarcodeTest {
    BtSledPlayer p;
    /**
     * The key mapper whose mappings hostScanner checks after BC_SetBarcodeKeyFormat.
     */
    final KeyMapperManager keys = new KeyMapperManager();
    /** What getSystemService("keymapper") gives: the stand-in, null, or an Error it throws (no KeyMapper class). */
    Object keymapper = keys;
    final LoggerManager logs = new LoggerManager();
    BTReader r;
    /**
     * Written by handleMessage on the main looper while expect reads it from the test thread.
     */
    final List<String> got = new CopyOnWriteArrayList<>();

    @Before
    public void battery() {
        // The battery level is sticky, so later reads see 80 until a test sends another;
        // hostScannerRefusals calls this again to restore it.
        Intent b = new Intent(Intent.ACTION_BATTERY_CHANGED);
        b.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(b);
    }

    @After
    public void end() {
        if (r != null) r.SD_Close();
        if (p != null) p.close();
    }

    /** Opens a played sled of this type: connected, firmware 20240102, board type 1, trigger mode 1 (barcode). */
    void open(int type) throws InterruptedException {
        p = new BtSledPlayer(type, "00:11:22:33:44:55");
        p.onSd(8, 0, 1).onSd(0x19, 0, 1).onSd(7, 0, 1);
        // The firmware answer is a 0 byte followed by the ASCII text.
        p.onSd(0, join(new int[]{0}, ascii("RFR900_20240102")));
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message m) { got.add(m.what + "/" + m.arg1 + "/" + m.arg2 + "/" + m.obj); } };
        r = BTReader.getReader(services(RuntimeEnvironment.getApplication()), h);
        assertTrue(r.SD_Open());
        p.connect(r);
    }

    /** The app's context, also handing out the key mapper and logger stand-ins. */
    Context services(Context base) {
        return new ContextWrapper(base) {
            @Override public Object getSystemService(String name) {
                // An Error in the field is thrown from the lookup itself, as a missing class would
                // be when the service is resolved.
                if ("keymapper".equals(name) && keymapper instanceof Error) throw (Error) keymapper;
                // Every other service name falls through to the real application context.
                return "keymapper".equals(name) ? keymapper : "bblogger_service".equals(name) ? logs : super.getSystemService(name);
            } };
    }

    static int[] ascii(String s) {
        int[] v = new int[s.length()];
        for (int i = 0; i < v.length; i++) v[i] = s.charAt(i);
        return v;
    }

    /** An SSI reply of the sled's scan engine (opcode, status 0, data), framed for this sled type. */
    byte[] ssi(int op, int... data) {
        // Layout: length byte (4 plus the data count), opcode, two zero bytes, data, two zero
        // bytes. ssi(0xA4, '1', '.', '5') gives 07 A4 00 00 31 2E 35 00 00.
        byte[] b = cat(bytes(4 + data.length, op, 0, 0), cat(bytes(data), bytes(0, 0)));
        return p.type == 1 ? frame5('s', 'p', b) : frame6(0xC3, 0xC0, 0, b);
    }

    /** Answers the SB opcode op with these SSI frames. */
    void onSb(int op, byte[]... frames) {
        // Matches type-6 requests by their second argument byte, the SB opcode.
        p.on(q -> q.type == 6 && (q.args[1] & 0xFF) == op, frames);
    }

    /** Waits up to 3 s for the Handler message "what/arg1/arg2/obj" (obj prefix). */
    void expect(String m) throws InterruptedException {
        // 150 polls of 20 ms give 3 s. Idling the main looper runs the posted Handler messages so
        // they reach got.
        for (int i = 0; i < 150 && got.stream().noneMatch(s -> s.startsWith(m)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Prefix matching lets obj carry a variable tail, as "123;sym:" does.
        assertTrue("wanted " + m + " in " + got, got.stream().anyMatch(s -> s.startsWith(m)));
    }

    void sledBarcode(int type) throws Exception {
        open(type);
        // Answers for the SD commands read by reset, sound and trigger-mode calls.
        p.onSd(0xB3).onSd(0xB4, 0).onSd(0xB5, 0, 1).onSd(0xB6, 0).onSd(0xB7, 0, 2);
        assertEquals(0, r.SB_ResetBarcodeConfiguration());
        expect("4/89/0/null");
        // A reset posts two messages, 89 and then 90.
        expect("4/90/0/null");
        assertEquals(0, r.SB_EnableBarcodeSound(true));
        assertEquals(1, r.SB_GetBarcodeSoundState());
        assertEquals(0, r.SB_SetBarcodeTriggerMode(2));
        assertEquals(2, r.SB_GetBarcodeTriggerMode());
        byte[] ack = ssi(0xD0);
        // One acknowledgement frame serves every opcode used by the scanner, aim and illumination
        // calls.
        for (int op : new int[]{0xE9, 0xC5, 0xC1, 0xC6, 0xE4}) onSb(op, ack);
        assertEquals(0, r.SB_EnableBarcodeScanner(true));
        assertEquals(0, r.SB_EnableAim(true));
        assertEquals(0, r.SB_EnableIllumination(true));
        assertEquals(0, r.SB_EnableIllumination(true, bytes(1, 2, 3)));
        // Characters 12 to 20 of the hex dump are argument bytes 4 to 6, where the extra
        // illumination bytes must appear.
        assertEquals("01 02 03", hex(p.last(q -> q.type == 6 && (q.args[1] & 0xFF) == 0xC1).args).substring(12, 20));
        onSb(0xA3, ssi(0xA4, '1', '.', '5'));
        assertEquals("1.5", r.SB_GetRevision());
        // The reply echoes the parameter id F1 40 before the value 1.
        onSb(0xC7, ssi(0xC6, 0, 0xF1, 0x40, 1));
        assertEquals(1, r.SB_GetParamValue(0xF140));
        assertEquals(0, r.SB_SetParamValue(0xF140, 1));
        p.onSd(0xB8, 0).onSd(0xB9, join(new int[]{0}, ascii("AB")));
        assertEquals(0, r.SB_SetBarcodePresetValue(0, "AB"));
        assertEquals("AB", r.SB_GetBarcodePresetValue(0));
        assertEquals(0, r.SB_StartScan(true));
        // A decode frame (0xF3) with data type 0x03 and text "123" must post message 88 with obj
        // starting "123;sym:".
        p.send(ssi(0xF3, 0x03, '1', '2', '3'));
        p.notify(0, 2);
        p.notify(1, 2);
        expect("4/88/0/123;sym:");
        expect("4/86/0/null");
        expect("4/87/0/null");
    }

    @Test
    public void hostScanner() throws Exception {
        open(1);
        BarcodeEngine.getInstance().show("8801234567890");
        assertEquals(0, r.BC_GetBarcodeState());
        assertEquals(0, r.BC_SetTriggerState(true));
        assertEquals(0, r.BC_SetTriggerState(false));
        expect("2/81/0/null");
        expect("2/80/0/8801234567890");
        expect("2/82/0/null");
        BarcodeEngine.getInstance().show("SLEDKEY");
        p.notify(0, 1);
        expect("2/80/0/SLEDKEY");
        assertEquals(0, r.BC_PauseBarcode());
        assertEquals(1, r.BC_GetBarcodeState());
        assertEquals(0, r.BC_ResumeBarcode());
        assertEquals(0, r.BC_GetBarcodeState());
        assertEquals(0, r.BC_PauseBarcode());
        int[] heard = {99};
        r.BC_ResumeBarcode(res -> heard[0] = res);
        assertEquals(0, heard[0]);
        assertEquals(0, r.BC_GetBarcodeState());
        assertEquals(0, r.BC_SetBarcodeTriggerMode(2));
        assertEquals(2, r.BC_GetBarcodeTriggerMode());
        assertEquals(0, r.BC_SetBarcodeMultiScan(1));
        assertEquals(1, r.BC_GetBarcodeMultiScanState());
        assertEquals(0, r.BC_SetBarcodeMultiScanNumber(5));
        assertEquals(5, r.BC_GetBarcodeMultiScanNumber());
        assertEquals(0, r.BC_SetBarcodeMultiScanType(1));
        assertEquals(1, r.BC_GetBarcodeMultiScanType());
        assertEquals(0, r.BC_SetBarcodeParam(506, "30"));
        assertEquals("30", r.BC_GetBarcodeParam(506));
        // Pause then resume, both returning 0, must not reset the trigger mode or parameter 506
        // set above.
        assertEquals(0, r.BC_PauseBarcode());                // the scanner's settings outlive pause and resume
        assertEquals(0, r.BC_ResumeBarcode());
        assertEquals(2, r.BC_GetBarcodeTriggerMode());
        assertEquals("30", r.BC_GetBarcodeParam(506));
        assertEquals(0, r.BC_SetBarcodeKeyFormat(1));
        int l = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L"), rk = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
        // Key format 1 maps the left scan key to the right scan key.
        assertEquals(rk, keys.getKeyMapping(l).getTargetKey());
        assertEquals(1, r.BC_GetBarcodeKeyFormat());
        assertEquals(0, r.BC_SetBarcodeKeyFormat(0));
        // Key format 0 removes that mapping again.
        assertNull(keys.getKeyMapping(l));
        assertEquals(0, r.BC_GetBarcodeKeyFormat());
    }

    /** The code's own refusals: an unknown parameter id, a scan or trigger press while the mode key forbids it; 0xFF from the sled; a scan that reads nothing. */
    @Test
    public void sledBarcodeRefusals() throws Exception {
        open(2);
        int before = p.requests().size();
        assertEquals(-3, r.SB_GetParamValue(0x9999));
        assertEquals(-3, r.SB_SetParamValue(0xF140, 2));
        // Both bad values are refused with -3 before any request reaches the sled.
        assertEquals(before, p.requests().size());
        p.onSd(7, 0, 0).onSd(0x15, 0, 1);
        // With the changed SD answers, scan and trigger are refused with -6, and no SB request
        // goes out.
        assertEquals(-6, r.SB_StartScan(true));
        assertEquals(-6, r.BC_SetTriggerState(true));
        assertNull(p.last(q -> q.type == 6));
        p.onSd(0xB5, 0, 0xFF);
        // An 0xFF answer is not a valid sound state and yields -36.
        assertEquals(-36, r.SB_GetBarcodeSoundState());
        p.onSd(0x15, 0, 0);
        onSb(0xE4, ssi(0xD0));
        assertEquals(0, r.SB_StartScan(true));
        p.send(ssi(0xF3, 0x03, 'N', 'R', ';'));
        // Decode data of "NR;" is reported as a failed read: arg2 -32 with obj null.
        expect("4/88/-32/null");
    }

    /** Host scanner: low host battery releases it (-12); pause and resume twice; a press with nothing in view. */
    @Test
    public void hostScannerRefusals() throws Exception {
        open(1);
        Intent low = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 4);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(low);
        // At level 4 the trigger press returns -12, and afterwards the state reads 1 (paused) even
        // once the battery is back to 80.
        assertEquals(-12, r.BC_SetTriggerState(true));
        battery();
        assertEquals(1, r.BC_GetBarcodeState());
        // Pausing an already paused scanner gives -34, and resuming a running one gives -33, both
        // directly and through the callback.
        assertEquals(-34, r.BC_PauseBarcode());
        assertEquals(0, r.BC_ResumeBarcode());
        assertEquals(-33, r.BC_ResumeBarcode());
        int[] heard = {99};
        r.BC_ResumeBarcode(res -> heard[0] = res);
        assertEquals(-33, heard[0]);
        assertEquals(-3, r.BC_SetBarcodeTriggerMode(4));
        // Trigger mode 4, multi-scan number 11 and key format 4 are all out of range and refused
        // with -3.
        assertEquals(-3, r.BC_SetBarcodeMultiScanNumber(11));
        assertEquals(-3, r.BC_SetBarcodeKeyFormat(4));
        BarcodeEngine.getInstance().show(null);
        assertEquals(0, r.BC_SetTriggerState(true));
        // With nothing shown to BarcodeEngine, the press still returns 0 and is reported as
        // message 84.
        expect("2/84/0/null");
    }

    /** Key format without the key mapper: no service gives -36; no KeyMapper class falls back to the key_custom broadcast and property. */
    @Test
    public void keyFormatFallbacks() throws Exception {
        open(1);
        keymapper = null;
        // With no service, both setting and getting the key format return -36.
        assertEquals(-36, r.BC_SetBarcodeKeyFormat(1));
        assertEquals(-36, r.BC_GetBarcodeKeyFormat());
        keymapper = new NoClassDefFoundError("com/bluebird/keymapper/KeyMapperManager");
        // When the class is missing, setting falls back to the key_custom broadcast with the mode
        // as an extra.
        assertEquals(0, r.BC_SetBarcodeKeyFormat(2));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.bluebird.action.key_custom.switch", last.getAction());
        assertEquals(2, last.getIntExtra("mode", -1));
        ShadowSystemProperties.override("persist.bluebird.key_custom", "3");
        // Getting then reads the persist.bluebird.key_custom property.
        assertEquals(3, r.BC_GetBarcodeKeyFormat());
    }

    @Test
    public void sledBarcodeR2000() throws Exception {
        // The same sequence runs on both module types, since ssi frames it differently for each.
        sledBarcode(1);
    }

    @Test
    public void sledBarcodeE710() throws Exception {
        sledBarcode(2);
    }
}
