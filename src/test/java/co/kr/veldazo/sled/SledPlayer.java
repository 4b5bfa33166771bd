package co.kr.veldazo.sled;

import android.content.Context;
import android.content.ContextWrapper;

import com.bluebird.sled.SledManager;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Test side of the serial sled: plays a sled of module type 1 (R2000 / RFR900) or 2 (E710 / RFR901)
 * behind the SledManager stand-in. Each frame the library writes is parsed into a {@link Req} and
 * answered by the newest matching rule; a frame no rule matches gets no answer. The values inside
 * the replies are the test's; this class only frames them the way the library's readers check
 * them; the frame builders are in {@link SledFrames}.
 *
 * A type-1 sled answers only while the port is opened without baud rate (BBSledOpen), a type-2
 * sled only while it is opened at 921600 (BBSledOpenWithBaud), as the real line would; so the
 * library's open probe finds the right type. Two host settings are made on construction: a "user"
 * build fingerprint (the read threads then use the handheld's 60 ms flush/ack timers instead of
 * 500 ms, which would swallow the open probe's answer), and a clock pump that moves Robolectric's
 * SystemClock along with real time (the library's response threads time out on SystemClock).
 * Call {@link #close()} after each test.
 */
public class SledPlayer extends SledFrames<SledPlayer.Req> implements SledManager.Player, AutoCloseable {

    /** Version byte of the serial link's frames. */
    private static final int VER = 3;

    /** A frame the library wrote. */
    public static final class Req {
        public static final int ACK = 0, SD = 1, RF = 2, MAC = 3, SB = 4, OTHER = 5;
        public final byte[] frame;
        /** ACK, SD (SD command), RF (E710 RF command), MAC (R2000 register packet), SB (sled barcode), OTHER. */
        public final int kind;
        /** SD command byte, E710 RF code, MAC register address or SB opcode (0..255 / 0..65535). */
        public final int cmd;
        /** Bytes after the command (SD, RF, SB); the 8-byte packet for MAC. */
        public final byte[] args;
        /** Type-2 sequence byte, -1 for 'SP' frames. */
        public final int seq;
        /** MAC operation word: 0 read, 1 write, 0x0340 abort, 0x0240 soft reset, 0x02C0 reboot. */
        public final int op;
        /** MAC write value (low 32 bits). */
        public final long value;

        Req(byte[] f) {
            frame = f;
            int k = OTHER, c = -1, s = -1, o = -1;
            long v = 0;
            byte[] a = new byte[0];
            if (f.length >= 7 && f[0] == 'S' && f[1] == 'P') {
                byte[] b = Arrays.copyOfRange(f, 5, f.length - 2);
                if (f[2] == 0 && b.length >= 2 && b[0] == 0x20 && (b[1] == 1 || b[1] == 2)) {
                    k = ACK;
                } else if (f[2] == 0 && b.length > 0) {
                    k = SD; c = b[0] & 0xFF; a = Arrays.copyOfRange(b, 1, b.length);
                } else if (f[2] == 1 && b.length >= 8) {
                    k = MAC; a = b;
                    o = (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
                    c = (b[2] & 0xFF) | (b[3] & 0xFF) << 8;
                    v = le(b, 4, 4);
                } else if (f[2] == 6 && b.length > 1) {
                    k = SB; c = b[1] & 0xFF; a = Arrays.copyOfRange(b, 2, b.length);
                }
            } else if (f.length >= 8 && (f[0] & 0xFF) == 0xA3 && (f[1] & 0xFF) == 0xA0) {
                s = f[2] & 0xFF;
                byte[] b = Arrays.copyOfRange(f, 6, f.length - 2);
                if (f[3] == 0 && b.length > 0) {
                    k = SD; c = b[0] & 0xFF; a = Arrays.copyOfRange(b, 1, b.length);
                } else if (f[3] == 1 && b.length > 1) {
                    k = RF; c = b[1] & 0xFF; a = Arrays.copyOfRange(b, 2, b.length);
                }
            }
            kind = k; cmd = c; args = a; seq = s; op = o; value = v;
        }

        /** True for an 'SP' frame (type 1 transport, also the SD-common commands 8/112/113 under type 2). */
        public boolean isSP() {
            return frame[0] == 'S';
        }

        @Override
        public String toString() {
            return "Req[kind=" + kind + ",cmd=" + cmd + "] " + hex(frame);
        }
    }

    /** What a rule does with a matching request; it answers through {@link #send}. */
    public interface Answer {
        void answer(Req req, SledPlayer player);
    }

    private static final class Rule {
        final Predicate<Req> when;
        final Answer answer;

        Rule(Predicate<Req> when, Answer answer) {
            this.when = when;
            this.answer = answer;
        }
    }

    public final SledManager sled = new SledManager();
    public final int type;
    private final List<Rule> rules = new CopyOnWriteArrayList<>();
    private final ConcurrentHashMap<Integer, Long> macWrites = new ConcurrentHashMap<>();
    private volatile boolean closed;
    private volatile long openedAt;
    private volatile int opens;
    private final Thread clock;

    /** @param type 1 = R2000 (RFR900), 2 = E710 (RFR901) */
    public SledPlayer(int type) {
        this.type = type;
        ShadowBuild.setFingerprint("bluebird/handheld/handheld:15/AP1/1:user/release-keys");
        sled.setPlayer(this);
        clock = new Thread(() -> {
            while (!closed) {
                noteOpen();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
                if (!closed) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                }
            }
        }, "SledPlayerClock");
        clock.setDaemon(true);
        clock.start();
    }

    /** The app's context: getSystemService("sled") gives this player's SledManager, other names go to base. */
    public Context context(Context base) {
        return new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                return "sled".equals(name) ? sled : super.getSystemService(name);
            }
        };
    }

    @Override
    public void close() {
        closed = true;
        sled.setPlayer(null);
        try {
            clock.join(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- rules ----

    /** Adds a rule; newer rules are tried first. */
    public SledPlayer on(Predicate<Req> when, Answer answer) {
        rules.add(0, new Rule(when, answer));
        return this;
    }

    /** Answers every matching request with these frames. */
    public SledPlayer on(Predicate<Req> when, byte[]... frames) {
        return on(when, (r, p) -> p.send(frames));
    }

    /** SD command cmd: reply body = cmd followed by body (framed as the request's transport wants it). */
    public SledPlayer onSd(int cmd, int... body) {
        return on(sd(cmd), (r, p) -> p.send(p.sdReply(r, bytes(body))));
    }

    /** E710 RF code: B3B0 reply with payload 0x01, code, then payload (first byte = result, 0 = success). */
    public SledPlayer onRf(int code, int... payload) {
        return on(rf(code), (r, p) -> p.send(rfReply(VER, r.seq, code, payload)));
    }

    /** R2000 register read of addr: 'C@' reply carrying value (the 8-byte MAC read answer). */
    public SledPlayer onReg(int addr, long value) {
        return on(r -> r.kind == Req.MAC && r.op == 0 && r.cmd == addr,
                (r, p) -> p.send(frame5('C', '@', macPacket(0, addr, value))));
    }

    /** R2000 OEM read of oemAddr (write 1280=oemAddr, then 61440=3): 'C@' reply of 48 bytes carrying value. */
    public SledPlayer onOem(int oemAddr, long value) {
        return on(r -> r.kind == Req.MAC && r.op == 1 && r.cmd == 0xF000 && r.value == 3
                        && Long.valueOf(oemAddr).equals(macWrites.get(1280)),
                (r, p) -> p.send(oemReply(VER, oemAddr, value)));
    }

    public static Predicate<Req> sd(int cmd) {
        return r -> r.kind == Req.SD && r.cmd == (cmd & 0xFF);
    }

    public static Predicate<Req> rf(int code) {
        return r -> r.kind == Req.RF && r.cmd == code;
    }

    public static Predicate<Req> macWrite(int addr, long value) {
        return r -> r.kind == Req.MAC && r.op == 1 && r.cmd == addr && r.value == (value & 0xFFFFFFFFL);
    }

    // ---- the sled's side ----

    /** Notes when the port was (re)opened: the library's read thread drops what arrives in its first 60 ms. */
    private synchronized void noteOpen() {
        if (sled.getOpenCount() != opens) {
            opens = sled.getOpenCount();
            openedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void onWrite(SledManager s, byte[] frame) {
        noteOpen();
        Req r = new Req(frame);
        if (r.kind == Req.ACK) {
            return;
        }
        requests.add(r);
        if (r.kind == Req.MAC && r.op == 1) {
            macWrites.put(r.cmd, r.value);
        }
        if (type == 1 ? s.getBaudRate() != 0 : s.getBaudRate() != 921600) {
            return; // wrong line speed: the sled hears noise
        }
        for (Rule rule : rules) {
            if (rule.when.test(r)) {
                long wait = openedAt + 100 - System.currentTimeMillis();
                if (wait <= 0) {
                    rule.answer.answer(r, this);
                } else {
                    new Thread(() -> {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            return;
                        }
                        rule.answer.answer(r, this);
                    }).start();
                }
                return;
            }
        }
    }

    /** Feeds frames to the library, one read each. */
    public void send(byte[]... frames) {
        for (byte[] f : frames) {
            sled.feed(f);
        }
    }

    /** Reply to an SD request: 'SP' (type 1), F3F0 ('SP' request under type 2) or A3A0 (type 2), body after cmd. */
    public byte[] sdReply(Req r, byte[] body) {
        byte[] p = cat(new byte[]{(byte) r.cmd}, body);
        if (!r.isSP()) {
            return frame6(0xA3, 0xA0, r.seq, p);
        }
        return type == 1 ? frame5('S', 'P', p) : frame5(0xF3, 0xF0, p);
    }

    /** Sends one inventory tag report (PC+EPC as hex, RSSI in tenths of dBm) in this type's format. */
    public void tag(String pcEpcHex, int rssiTenths) {
        send(tagReport(VER, type, pcEpcHex, rssiTenths));
    }

    /** Sends a sled notification: kind (0 trigger press, 1 release, 2 battery, 3 mode, 5 inventory state, 11 hot swap...) and value. */
    public void notify(int kind, int value) {
        send(notification(VER, type, kind, value));
    }

    // ---- frame builders ----

    /** h0 h1 0x03 len16 payload sum16 ('S''P', 'C''@', 'c''`', 's''p', 0x83 0x80, 0xF3 0xF0); len = whole frame. */
    public static byte[] frame5(int h0, int h1, byte[] payload) {
        return frame(VER, h0, h1, payload);
    }

    /** h0 h1 seq 0x03 len16 payload sum16 (0xA3A0, 0xB3B0, 0xE3E0, 0xC3C0, 0xD3D0); len = whole frame. */
    public static byte[] frame6(int h0, int h1, int seq, byte[] payload) {
        return frame(VER, h0, h1, seq, payload);
    }
}
