package com.bluebird.sled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the handheld's "sled" system service (com.bluebird.sled.SledManager), the serial
 * link to the sled, which is a device. Only the members the library calls are here.
 *
 * Whoever plays the sled (a test, the example) holds this object: every frame the library writes
 * with BBSledWrite is kept for the player (getWritten) and handed to the Player
 * set with setPlayer, if any; the bytes the player supplies with feed() are what BBSledRead
 * returns, at most 1024 bytes a call (the library's read buffer size). BBSledRead waits up to
 * READ_WAIT_MS for data and returns null when none came or the port is closed.
 *
 * The app side hands it out through a ContextWrapper whose getSystemService("sled") returns it;
 * that wrapper belongs to the test or example, not the library.
 */
public class SledManager {
    /** Longest time BBSledRead waits for data, in milliseconds. */
    public static final long READ_WAIT_MS = 10;
    /** Largest chunk BBSledRead returns. */
    public static final int MAX_READ = 1024;

    /** Called for each frame the library writes; may answer through feed(). */
    public interface Player {
        void onWrite(SledManager sled, byte[] frame);
    }

    private final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private final List<byte[]> written = new ArrayList<>();
    private volatile Player player;
    private volatile boolean open;
    private volatile int baudRate;
    private volatile String regionItem;
    private volatile int openCount;
    private int wakeupCount;

    public SledManager() {
    }

    // ---- the library's side (the members the sled service offers) ----

    public int BBSledOpen() {
        open = true;
        baudRate = 0;
        openCount++;
        return 0;
    }

    public int BBSledOpenWithBaud(int baud) {
        open = true;
        baudRate = baud;
        openCount++;
        return 0;
    }

    public int BBSledClose() {
        open = false;
        return 0;
    }

    public byte[] BBSledRead() {
        if (!open) {
            return null;
        }
        try {
            return toHost.poll(READ_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public int BBSledWrite(byte[] frame) {
        if (!open || frame == null) {
            return -1;
        }
        byte[] copy = Arrays.copyOf(frame, frame.length);
        synchronized (written) {
            written.add(copy);
        }
        Player p = player;
        if (p != null) {
            p.onWrite(this, copy);
        }
        return frame.length;
    }

    public int BBSledWakeup() {
        wakeupCount++;
        return open ? 0 : -1;
    }

    /** Returns the region table JSON the player set with setRegionItem (null when none). */
    public String BBGetRegionItemFromPath(int index, String srcPath, String destPath) {
        return regionItem;
    }

    // ---- the player's side ----

    public void setPlayer(Player player) {
        this.player = player;
    }

    /** Bytes the sled sends to the library; split into chunks of at most MAX_READ bytes. */
    public void feed(byte[] data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i += MAX_READ) {
            toHost.offer(Arrays.copyOfRange(data, i, Math.min(data.length, i + MAX_READ)));
        }
    }

    /** Every frame written so far, oldest first. */
    public List<byte[]> getWritten() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    public void setRegionItem(String json) {
        this.regionItem = json;
    }

    public boolean isOpen() {
        return open;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getOpenCount() {
        return openCount;
    }

    public int getWakeupCount() {
        return wakeupCount;
    }
}
