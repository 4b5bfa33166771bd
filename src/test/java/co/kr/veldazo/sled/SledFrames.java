package co.kr.veldazo.sled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * What the serial {@link SledPlayer} and the {@link BtSledPlayer} share: the log of what the library
 * wrote, the frames a sled sends (the two links differ only in the version byte after the header:
 * 3 on the serial port, 4 on Bluetooth) and the byte helpers. The public helpers reach the tests
 * through the players' static imports.
 *
 * @param <R> the player's parsed request
 */
abstract class SledFrames<R> {

    final List<R> requests = new CopyOnWriteArrayList<>();

    // ---- what the library wrote ----

    /** Frames written so far (acks left out), oldest first. */
    public List<R> requests() {
        return new ArrayList<>(requests);
    }

    /** Latest written request that matches, or null. */
    public R last(Predicate<R> what) {
        List<R> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (what.test(all.get(i))) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Waits up to ms for a written request that matches (one written since the last clear() counts). */
    public R await(Predicate<R> what, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        R r;
        while ((r = last(what)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return r;
    }

    public void clear() {
        requests.clear();
    }

    // ---- frame builders ----

    /** h0 h1 ver len16 payload sum16 ('S''P', 'C''@', 'c''`', 's''p', 0x83 0x80, 0xF3 0xF0); len = whole frame. */
    static byte[] frame(int ver, int h0, int h1, byte[] payload) {
        return seal(cat(new byte[]{(byte) h0, (byte) h1, (byte) ver, 0, 0}, payload), 3);
    }

    /** h0 h1 seq ver len16 payload sum16 (0xA3A0, 0xB3B0, 0xE3E0, 0xC3C0, 0xD3D0); len = whole frame. */
    static byte[] frame(int ver, int h0, int h1, int seq, byte[] payload) {
        return seal(cat(new byte[]{(byte) h0, (byte) h1, (byte) seq, (byte) ver, 0, 0}, payload), 4);
    }

    private static byte[] seal(byte[] head, int lenAt) {
        byte[] f = Arrays.copyOf(head, head.length + 2);
        f[lenAt] = (byte) (f.length >> 8);
        f[lenAt + 1] = (byte) f.length;
        int sum = 0;
        for (int i = 0; i < f.length - 2; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 2] = (byte) (sum >> 8);
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** B3B0 reply to an E710 RF request (its sequence byte seq): payload 0x01 (response), code, then payload (first byte = result, 0 = success). */
    static byte[] rfReply(int ver, int seq, int code, int... payload) {
        return frame(ver, 0xB3, 0xB0, seq, cat(new byte[]{1, (byte) code}, bytes(payload)));
    }

    /** 'C@' reply of 48 bytes to an R2000 OEM read: oemAddr at [24], value at [28]. */
    static byte[] oemReply(int ver, int oemAddr, long value) {
        byte[] b = new byte[48];
        System.arraycopy(le4(oemAddr), 0, b, 24, 4);
        System.arraycopy(le4(value), 0, b, 28, 4);
        return frame(ver, 'C', '@', b);
    }

    /** One inventory tag report (PC+EPC as hex, RSSI in tenths of dBm) in the format of module type. */
    static byte[] tagReport(int ver, int type, String pcEpcHex, int rssiTenths) {
        byte[] pcEpc = hexBytes(pcEpcHex);
        int n = pcEpc.length;
        if (type == 1) {
            int pad = (4 - (n + 2) % 4) % 4;
            byte[] b = new byte[20 + n + 2 + pad];
            b[0] = 1;
            b[1] = (byte) (pad << 6);
            b[2] = 5; // packet type 18K6C_INVENTORY, LE
            b[4] = (byte) ((b.length - 8) / 4); // length in 32-bit words after the 8-byte header, LE
            b[16] = (byte) rssiTenths;
            b[17] = (byte) (rssiTenths >> 8);
            System.arraycopy(pcEpc, 0, b, 20, n);
            return frame(ver, 'C', '@', b);
        }
        byte[] b = new byte[15 + n - 2];
        b[0] = 2; // report
        b[1] = 3; // inventory data
        b[2] = (byte) (n - 2);
        System.arraycopy(pcEpc, 0, b, 3, n);
        b[3 + n] = (byte) rssiTenths;
        b[4 + n] = (byte) (rssiTenths >> 8);
        return frame(ver, 0xB3, 0xB0, 0, b);
    }

    /** A sled notification of module type: kind (0 trigger press, 1 release, 2 battery, 3 mode, 5 inventory state, 11 hot swap...) and value. */
    static byte[] notification(int ver, int type, int kind, int value) {
        return type == 1 ? frame(ver, 'c', '`', new byte[]{(byte) kind, (byte) value, 0})
                : frame(ver, 0xE3, 0xE0, 0, new byte[]{(byte) kind, (byte) value});
    }

    /** 8-byte R2000 MAC packet: op16 LE, addr16 LE, value32 LE. */
    public static byte[] macPacket(int op, int addr, long value) {
        return cat(new byte[]{(byte) op, (byte) (op >> 8), (byte) addr, (byte) (addr >> 8)}, le4(value));
    }

    public static byte[] le4(long v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** Big-endian bytes of v, n long (e.g. the 4-byte value of an E710 RF get reply). */
    public static int[] be(long v, int n) {
        int[] b = new int[n];
        for (int i = 0; i < n; i++) {
            b[i] = (int) (v >> (8 * (n - 1 - i))) & 0xFF;
        }
        return b;
    }

    /** The ints as bytes. */
    public static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    public static byte[] cat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** The ints of several arrays, one after another (e.g. join(new int[]{0}, be(3000, 4))). */
    public static int[] join(int[]... parts) {
        int n = 0;
        for (int[] p : parts) {
            n += p.length;
        }
        int[] r = new int[n];
        n = 0;
        for (int[] p : parts) {
            System.arraycopy(p, 0, r, n, p.length);
            n += p.length;
        }
        return r;
    }

    public static byte[] hexBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X ", x & 0xFF));
        }
        return sb.toString().trim();
    }

    /** n bytes of b from at, little-endian. */
    static long le(byte[] b, int at, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | (b[at + i] & 0xFF);
        }
        return v;
    }
}
