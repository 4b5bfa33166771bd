/*
 * Reads byte frames from a serial link on its own thread and splits them into checksummed packets
 * that are handed back to the serial object. run() first discards input until the line stays quiet
 * for one timeout period, then loops reading frames. makePacket copies each frame into the inner
 * PacketAnalyzer, which queues it, joins it with bytes left from earlier reads, finds framed
 * packets and dispatches each one by its header to a SerProtocol callback. The volatile flags
 * reading, flushing and waitingAck are shared between run(), cancel() and the one-shot timer
 * threads, and cancel() ends the loop and detaches the analyzer.
 */
package co.kr.veldazo.sled;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Meant to be started once after construction. A cancel() from another thread stops the read loop
 * after its current readFrame call returns; the thread then clears its collections and ends.
 */
class SerialReadThread2 extends Thread {

    private static final String TAG = SerialReadThread2.class.getSimpleName();
    /**
     * Written false by cancel() on another thread and read on every pass of the main loop and the
     * ack drain loop, hence volatile. run() sets it true before flushing.
     */
    private volatile boolean reading;
    private boolean aborted;
    private CopyOnWriteArrayList<byte[]> pendingPackets;
    private TimerTask ackTimerTask;
    /**
     * A fresh Timer is made for each start, so each scheduled timeout runs on its own background
     * thread. Cancelling it discards the pending task and ends that thread.
     */
    private Timer ackTimer;
    /**
     * Set true by run() before its ack drain loop and set false by onAckTimeout on the timer
     * thread; volatile so the loop sees the change.
     */
    private volatile boolean waitingAck;
    private TimerTask flushTimerTask;
    private Timer flushTimer;
    /**
     * Set true by run() before the initial discard loop and set false by onFlushTimeout on the
     * flush timer thread.
     */
    private volatile boolean flushing;
    private boolean userBuild;
    /**
     * Set to null by cancel(), so code that uses it takes a local copy first, as makePacket does.
     */
    private PacketAnalyzer analyzer;
    private SerProtocol mSerial;
    /**
     * Receives every readFrame call in run(): during the flush, the main loop and the ack drain
     * alike.
     */
    private byte[] readBuffer;
    /**
     * Delay in milliseconds for both the flush and ack timers, either 60 or 500 as chosen by
     * computeTimeout.
     */
    private int timeout;

    /**
     * A null serial is only logged and construction goes on; run() later logs again and returns
     * without reading.
     */
    public SerialReadThread2(SerProtocol serial, Handler handler) {
        if (serial == null) {
            Logger.log(0, true, TAG, "serial is null");
        }

        this.mSerial = serial;
        // computeTimeout also sets userBuild as a side effect.
        this.timeout = this.computeTimeout();
        this.waitingAck = false;
        this.flushing = false;
        this.pendingPackets = new CopyOnWriteArrayList<byte[]>();
        this.analyzer = new PacketAnalyzer();
        this.clearCollections();
        this.readBuffer = new byte[1024];
    }

    /**
     * Stops the read loops by clearing reading, then resets and drops the analyzer. Frames read
     * before the loop notices the flag reach makePacket with no analyzer and are only logged. A
     * second call does nothing further, because the analyzer is null-checked.
     */
    public void cancel() {
        Logger.log(3, false, TAG, "cancel");
        this.reading = false;
        this.aborted = false;
        if (analyzer != null) {
            analyzer.reset();
            analyzer = null;
        }
    }

    /**
     * Does nothing once cancel() has dropped the analyzer.
     */
    public void resetIgnoreAbort() {
        if (analyzer != null) {
            analyzer.resetIgnoreAbort();
        }
    }

    /**
     * Copies the first length bytes of data into an exact-size array and gives it to the analyzer
     * as a type 9 request, which is parsed before addRequest returns. Returns 0 on success,
     * including when the analyzer is gone, and -2 only when length exceeds data.length. run()
     * reacts to a negative result by draining input until the link goes quiet.
     */
    private int makePacket(byte[] data, int length) {
        // Any pending ack timeout is dropped because fresh data has arrived.
        this.cancelAckTimer();
        byte[] packet = null;

        try {
            packet = new byte[length];
            System.arraycopy(data, 0, packet, 0, length);
            // Read into a local once, because cancel() may null the field from another thread
            // between the check and the call.
            PacketAnalyzer currentAnalyzer = analyzer;
            if (currentAnalyzer != null) {
                currentAnalyzer.addRequest(9, packet);
            } else {
                Logger.log(3, true, TAG, "#makePacket::Analyzer");
            }
            return 0;
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.log(0, true, TAG, e.getMessage());
            Logger.log(0, true, TAG, "#INDEX ERROR 1");
            return -2;
        }
    }

    /**
     * Also reached from the analyzer's status handler, through the outer instance, while parseData
     * is still running.
     */
    protected void clearCollections() {
        Logger.log(3, false, TAG, "clearCollections");
        if (pendingPackets != null) {
            pendingPackets.clear();
        }

        if (analyzer != null) {
            analyzer.clear();
        }
    }

    /**
     * Restarting cancels the old Timer and schedules onAckTimeout after timeout ms on a new one.
     * The callback therefore fires only after a full period with no restart.
     */
    private void startAckTimer() {
        this.cancelAckTimer();
        this.ackTimerTask = new TimerTask() {
            @Override
            public void run() {
                SerialReadThread2.this.onAckTimeout();
            }
        };
        this.ackTimer = new Timer();
        this.ackTimer.schedule(this.ackTimerTask, (long) this.timeout);
    }

    private void cancelAckTimer() {
        if (this.ackTimer != null) {
            this.ackTimer.cancel();
            this.ackTimer = null;
        }

    }

    /**
     * Runs on the ack Timer thread. Clearing waitingAck lets run() leave its drain loop.
     */
    private void onAckTimeout() {
        Logger.log(3, true, TAG, "ackTimeout 710::state = ");
        this.waitingAck = false;
        this.pendingPackets.clear();
    }

    /**
     * Same pattern as the ack timer: each call pushes the deadline back by one full timeout.
     */
    private void startFlushTimer() {
        this.cancelFlushTimer();
        this.flushTimerTask = new TimerTask() {
            @Override
            public void run() {
                SerialReadThread2.this.onFlushTimeout();
            }
        };
        this.flushTimer = new Timer();
        this.flushTimer.schedule(this.flushTimerTask, (long) this.timeout);
    }

    private void cancelFlushTimer() {
        if (this.flushTimer != null) {
            this.flushTimer.cancel();
            this.flushTimer = null;
        }

    }

    /**
     * Runs on the flush Timer thread. Clearing flushing ends the initial discard loop in run().
     */
    private void onFlushTimeout() {
        this.flushing = false;
        this.pendingPackets.clear();
    }

    // User builds use a shorter timer timeout.
    private final int computeTimeout() {
        // The check is a plain substring match on the build fingerprint, so any fingerprint
        // holding those letters anywhere gets 60 ms; every other fingerprint gets 500 ms.
        this.userBuild = false;
        if (Build.FINGERPRINT.contains("user")) {
            this.userBuild = true;
        }

        return this.userBuild ? 60 : 500;
    }

    /**
     * Only logs when mSerial is null. Otherwise it flushes stale input, clears the collections,
     * reads frames until cancel(), then stops the ack timer and clears again.
     */
    @Override
    public void run() {
        if (this.mSerial == null) {
            Logger.log(0, true, TAG, "mSerial is null");
        } else {
            Logger.log(3, false, TAG, "read buffer flush");
            // Set before the flush, so a cancel() that comes during it still ends the thread.
            this.reading = true;
            this.flushing = true;
            this.startFlushTimer();

            // Discard incoming data until the line has been quiet for one timeout period.
            do {
                // Every non-empty read pushes the flush deadline back. With a timeout of 60, the
                // loop needs 60 ms without data to end, and it keeps looping for as long as data
                // keeps arriving.
                if (this.mSerial.readFrame(this.readBuffer) > 0) {
                    this.startFlushTimer();
                }
            } while (this.flushing);
            // flushing is already false here; cancelling drops the Timer so that its thread ends.
            this.cancelFlushTimer();

            // Parsing starts from empty lists once the stale input is gone.
            this.clearCollections();
            Logger.log(3, false, TAG, "Enter SerialReadThread loop");

            // A second buffer that shadows the field. Each frame read into the field is copied
            // here, and makePacket then copies it again to its exact length.
            byte[] readBuffer = new byte[1024];
            while (this.reading) {
                // The 5 ms pause applies only when the serial object reports error code 0; with
                // any other code the loop reads again at once.
                if (mSerial.getLastError() == 0) {
                    SledUtil.sleep(5L);
                }
                // The return value is taken as the byte count, and a zero or negative count skips
                // the frame.
                int nReceive = this.mSerial.readFrame(this.readBuffer);
                if (nReceive > 0) {
                    System.arraycopy(this.readBuffer, 0, readBuffer, 0, nReceive);
                    // makePacket returns -2 only when the count exceeds the local buffer's length.
                    // The thread then discards input until the line is quiet for one timeout
                    // period or cancel() is called.
                    if (makePacket(readBuffer, nReceive) < 0) {
                        this.waitingAck = true;
                        this.startAckTimer();

                        do {
                            // Each non-empty read restarts the ack timer, so onAckTimeout fires
                            // only after a full quiet period.
                            if (this.mSerial.readFrame(this.readBuffer) > 0) {
                                this.startAckTimer();
                            }
                        } while (this.waitingAck && this.reading);
                    }
                }
            }
            // Stops any ack timer still running after cancel() ended the drain loop. If cancel()
            // ran, clearCollections has only pendingPackets left to clear.
            this.cancelAckTimer();
            this.clearCollections();
            Logger.log(3, false, TAG, "Escape SerialReadThread loop");
        }
    }

    /**
     * A non-static inner class, so it reaches mSerial and clearCollections of the outer thread.
     * Frames arrive through addRequest, and parsed packets leave through the forward and handle
     * methods. Each forward method holds a lock around its SerProtocol call, and dataLock is
     * shared by two of them.
     */
    private class PacketAnalyzer {
        private final Object commandLock = new Object();
        private final Object dataLock = new Object();
        private final Object barcodeLock = new Object();
        private boolean analyzing;
        /**
         * A copy-on-write list, so processQueue can remove entries while iterating its snapshot.
         */
        private CopyOnWriteArrayList<Packet> packetQueue;
        /**
         * Bytes left unparsed by earlier calls, in arrival order. parseData puts them ahead of the
         * next chunk and empties the list before scanning.
         */
        private CopyOnWriteArrayList<byte[]> remainderPackets;
        private boolean ignoreAbort;

        public PacketAnalyzer() {
            Logger.log(3, false, TAG, "PacketAnalyzerThread");
            this.remainderPackets = new CopyOnWriteArrayList<byte[]>();
            this.packetQueue = new CopyOnWriteArrayList<Packet>();
            this.analyzing = false;
            this.setIgnoreAbort(false);
        }

        public void clear() {
            if (this.remainderPackets != null) {
                this.remainderPackets.clear();
            }
            if (this.packetQueue != null) {
                this.packetQueue.clear();
            }
        }

        public void resetIgnoreAbort() {
            Logger.log(3, false, TAG, "PacketAnalyzerThread resetIgnoreAbort");
            this.ignoreAbort = false;
        }

        private synchronized void setIgnoreAbort(boolean ignore) {
            this.ignoreAbort = ignore;
        }

        // Joins leftover bytes with new data, splits it into framed packets and keeps any incomplete tail.
        // Each packet ends with a 16-bit big-endian sum of all bytes before it.
        private void parseData(@NonNull byte[] nRFReceive) {
            Logger.log(3, false, "RFR901_PCP", "GetDataForALL");
            int nReceive = nRFReceive.length;
            int nRemain = 0;
            // The leftover lengths are added to the new chunk's length. For example, 3 leftover
            // bytes and a 10-byte chunk give a 13-byte working buffer.
            if (this.remainderPackets.size() > 0) {
                Iterator remainIterator = this.remainderPackets.iterator();
                while (remainIterator.hasNext()) {
                    byte[] remain = (byte[]) remainIterator.next();
                    nRemain += remain.length;
                }
                nReceive += nRemain;
            }
            byte[] nRFReceive2 = new byte[nReceive];
            if (nRemain > 0) {
                int idx2 = 0;
                Iterator remainIterator = this.remainderPackets.iterator();
                while (remainIterator.hasNext()) {
                    byte[] remain = (byte[]) remainIterator.next();
                    System.arraycopy(remain, 0, nRFReceive2, idx2, remain.length);
                    idx2 += remain.length;
                }
                // New data goes after the leftovers, at offset nRemain.
                System.arraycopy(nRFReceive, 0, nRFReceive2, nRemain, nReceive - nRemain);
                // The leftovers now live in the working buffer, so the list is emptied. Any tail
                // from this call is added back after the scan.
                this.remainderPackets.clear();
            } else {
                System.arraycopy(nRFReceive, 0, nRFReceive2, 0, nReceive);
            }
            // Six bytes or fewer cannot hold an accepted frame, whose minimum is 7 bytes, so the
            // whole buffer is kept as remainder.
            if (nReceive > 6) {
                int nPointer = 0;
                // Stopping 6 short of the end keeps every header read, up to nPointer + 5, in
                // bounds; with 13 bytes, positions 0 to 6 are tried. A frame that starts in the
                // last 6 bytes cannot be complete, so those bytes become the remainder.
                while (nPointer < nReceive - 6) {
                    // The three-byte header form. Its length is bytes 3 and 4, big-endian, and
                    // counts the whole frame, header and checksum included.
                    if (nRFReceive2[nPointer] == -13 && nRFReceive2[nPointer + 1] == -16 && nRFReceive2[nPointer + 2] == 0x03) {
                        int len = (nRFReceive2[nPointer + 3] & 0xff) * 256 + (nRFReceive2[nPointer + 4] & 0xff);
                        Logger.log(3, false, TAG, "SD1::nRFReceive = " + nReceive + " ,pointer=" + nPointer + " ,len = " + len);
                        // Too short to hold a header and a checksum, so move one byte ahead to
                        // hunt for the next header.
                        if (len < 7) {
                            Logger.log(0, true, TAG, "SD1::Length error");
                            nPointer++;
                        } else if (nReceive >= (nPointer + len)) {
                            int sum = 0;
                            // Sums every byte before the final two.
                            for (int k = 0; k < len - 2; k++) {
                                sum += (nRFReceive2[nPointer + k] & 0xff);
                            }
                            String tmpchksum1 = Integer.toHexString(sum);
                            // Keeping the last four hex digits equals sum & 0xFFFF; for example, a
                            // sum of 0x1ABCD becomes 0xABCD.
                            if (tmpchksum1.length() > 4) {
                                sum = SledUtil.strToIntRadix(tmpchksum1.substring(tmpchksum1.length() - 4, tmpchksum1.length()), 16);
                            }
                            if (sum == (nRFReceive2[nPointer + len - 2] & 0xff) * 256 + (nRFReceive2[nPointer + len - 1] & 0xff)) {
                                byte[] nReadData = null;
                                nReadData = new byte[len];
                                System.arraycopy(nRFReceive2, nPointer, nReadData, 0, len);
                                // The whole frame, header and checksum included, goes to
                                // analyzeSdCommon under dataLock.
                                this.forwardPayloadD(nReadData);
                                nPointer += len;
                            } else {
                                Logger.log(0, true, TAG, "SD1::Checksum error");
                                // Returning here skips the remainder step, so the rest of the
                                // working buffer is not kept.
                                return;
                            }
                        } else {
                            break;
                        }
                    } else if (nRFReceive2[nPointer] == -93 && nRFReceive2[nPointer + 1] == -96
                            || nRFReceive2[nPointer] == -77 && nRFReceive2[nPointer + 1] == -80
                            || nRFReceive2[nPointer] == -29 && nRFReceive2[nPointer + 1] == -32
                            || nRFReceive2[nPointer] == -61 && nRFReceive2[nPointer + 1] == -64
                            || nRFReceive2[nPointer] == -45 && nRFReceive2[nPointer + 1] == -48) {
                        // The two-byte header form. Byte 3 must be 0x03, and bytes 4 and 5 hold
                        // the big-endian length of the whole frame; any other byte 3 skips one
                        // byte.
                        if (nRFReceive2[nPointer + 3] == 0x03) {
                            int pkt_len = (nRFReceive2[nPointer + 5] & 0xff) + (nRFReceive2[nPointer + 4] & 0xff) * 256;
                            Logger.log(3, false, "RFR901_PCP", "RFR901::nRFReceive = " + nReceive + ", pointer = " + nPointer + " , pkt_len =  " + pkt_len);
                            // Eight bytes is the floor: six header bytes plus two checksum bytes,
                            // which the payload copy below relies on.
                            if (pkt_len < 8) {
                                Logger.log(0, false, "RFR901_PCP", "LENGTH ERROR::FIND HEADER");
                                nPointer++;
                            } else if (nReceive >= nPointer + pkt_len) {
                                try {
                                    int checksum = 0;
                                    for (int inx = 0; inx < pkt_len - 2; inx++) {
                                        checksum = checksum + (nRFReceive2[nPointer + inx] & 0xFF);
                                    }
                                    String tmpchksum1 = Integer.toHexString(checksum);
                                    if (tmpchksum1.length() > 4) {
                                        checksum = SledUtil.strToIntRadix(tmpchksum1.substring(tmpchksum1.length() - 4, tmpchksum1.length()), 16);
                                    }
                                    // The same 16-bit sum as the other form, with the last two
                                    // bytes read high then low. A frame ending 0x12 0x34 must
                                    // therefore sum to 0x1234 modulo 0x10000.
                                    if (checksum == (nRFReceive2[nPointer + pkt_len - 1] & 0xFF) + (nRFReceive2[(nPointer + pkt_len) - 2] & 0xFF) * 256) {
                                        byte[] nReadData = null;
                                        // Only this header is trimmed. Bytes 6 up to pkt_len - 3
                                        // are the payload, so a 10-byte frame passes 2 bytes to
                                        // analyzeRfE710 under commandLock.
                                        if (nRFReceive2[nPointer] == -77 && nRFReceive2[nPointer + 1] == -80) {
                                            int payloadLength = pkt_len - 8;
                                            nReadData = new byte[payloadLength];
                                            System.arraycopy(nRFReceive2, nPointer + 6, nReadData, 0, payloadLength);
                                            this.forwardPayloadA(nReadData);
                                            nPointer += pkt_len;
                                        } else if (nRFReceive2[nPointer] == -93 && nRFReceive2[nPointer + 1] == -96) {
                                            // The whole frame goes to analyzeSdE710, sharing
                                            // dataLock with the three-byte form.
                                            nReadData = new byte[pkt_len];
                                            System.arraycopy(nRFReceive2, nPointer, nReadData, 0, pkt_len);
                                            this.forwardCommandData(nReadData);
                                            nPointer += pkt_len;
                                        } else if (nRFReceive2[nPointer] == -29 && nRFReceive2[nPointer + 1] == -32) {
                                            nReadData = new byte[pkt_len];
                                            System.arraycopy(nRFReceive2, nPointer, nReadData, 0, pkt_len);
                                            this.handleStatusNotification(nReadData);
                                            nPointer += pkt_len;
                                        } else if (nRFReceive2[nPointer] == -61 && nRFReceive2[nPointer + 1] == -64) {
                                            Logger.log(3, false, "RFR901_PCP", "BARCODE 1::0xC3C0");
                                            nReadData = new byte[pkt_len];
                                            System.arraycopy(nRFReceive2, nPointer, nReadData, 0, pkt_len);
                                            // Both barcode headers end in forwardBarcodeData and
                                            // differ only in their log line.
                                            this.handleBarcodeNotification(nReadData);
                                            nPointer += pkt_len;
                                        } else if (nRFReceive2[nPointer] == -45 && nRFReceive2[nPointer + 1] == -48) {
                                            Logger.log(3, false, "RFR901_PCP", "BARCODE 2::0xD3D0");
                                            nReadData = new byte[pkt_len];
                                            System.arraycopy(nRFReceive2, nPointer, nReadData, 0, pkt_len);
                                            this.handleBarcodeData(nReadData);
                                            nPointer += pkt_len;
                                        } else {
                                            Logger.log(3, false, "RFR901_PCP", "OTHER HEADER");
                                        }
                                    } else {
                                        Logger.log(0, false, "RFR901_PCP", "CHECKSUM ERROR::FIND HEADER");
                                        // Unlike the three-byte form, a bad checksum here skips
                                        // one byte and keeps scanning.
                                        nPointer++;
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    Logger.log(0, false, "RFR901_PCP", "INDEX ERROR 2");
                                    // An index error also moves one byte ahead rather than ending
                                    // the parse.
                                    nPointer++;
                                }
                            } else {
                                Logger.log(3, false, "RFR901_PCP", "ADD PACKET");
                                // An incomplete frame stops the scan, and its bytes are kept as
                                // remainder.
                                break;
                            }

                        } else {
                            Logger.log(0, false, "RFR901_PCP", "MODE ERROR::FIND HEADER");
                            nPointer++;
                        }
                    } else {
                        Logger.log(3, false, "RFR901_PCP", "HEAD ERROR::FIND HEADER 2");
                        // Not a known header, so resync one byte at a time.
                        nPointer++;
                    }
                }
                // Unscanned bytes, whether a partial frame or the last few bytes, are saved for
                // the next call.
                if (nPointer < nReceive) {
                    byte[] nRemainPacket = new byte[nReceive - nPointer];
                    System.arraycopy(nRFReceive2, nPointer, nRemainPacket, 0, nReceive - nPointer);
                    Logger.log(3, false, TAG, "ADD REMAIN PACKET 1 =" + nRemainPacket.length);
                    this.remainderPackets.add(nRemainPacket);
                }
            } else {
                this.remainderPackets.add(nRFReceive2);
                Logger.log(3, false, TAG, "ADD REMAIN PACKET 2");
            }
        }

        /**
         * Byte 6 selects the event class and byte 7 its value. Frames shorter than 9 bytes are
         * ignored, so both bytes exist whenever they are read. Class and value pairs not matched
         * below do nothing.
         */
        private void handleStatusNotification(byte[] nRFReceive) {
            int nReceive = nRFReceive.length;
            Logger.log(3, true, TAG, "GetDataForBBNotificationE710");
            if (nReceive >= 9) {
                // Class 0 is a press: values 0, 1 and 2 each reach a different callback.
                if (nRFReceive[6] == 0) {
                    if (nRFReceive[7] == 0) {
                        if (mSerial != null) {
                            mSerial.indyPress();
                        }
                    } else if (nRFReceive[7] == 1) {
                        if (mSerial != null) {
                            mSerial.checkBCBarcodeStatus();
                            mSerial.callbackWrapper.trigger();
                        }
                    } else if (nRFReceive[7] == 2) {
                        if (mSerial != null && mSerial.callbackWrapper != null) {
                            mSerial.newTriggerPress();
                        }
                    }
                } else if (nRFReceive[6] == 1) {
                    if (nRFReceive[7] == 0) {
                        if (mSerial != null) {
                            mSerial.indyRelease();
                        }
                    } else if (nRFReceive[7] == 1) {
                        if (mSerial != null && mSerial.callbackWrapper != null) {
                            mSerial.callbackWrapper.setReleased(false);
                        }
                    } else if (nRFReceive[7] == 2) {
                        if (mSerial != null && mSerial.callbackWrapper != null) {
                            mSerial.newTriggerRelease();
                        }
                    }
                } else if (nRFReceive[6] == 2) {
                    int batteryLevel = 0;
                    // Sled type 1 takes the level from getBatteryCapacity. Other types use byte 7,
                    // a signed byte, so raw values above 127 arrive negative.
                    if (mSerial.getSledType() == 1) {
                        batteryLevel = mSerial.getBatteryCapacity();
                        Logger.log(3, false, TAG, "Analyze IN GetDataForBBNotificationE710 = " + batteryLevel);
                    } else {
                        batteryLevel = nRFReceive[7];
                        Logger.log(3, false, TAG, "Analyze OUT GetDataForBBNotificationE710 = " + batteryLevel);
                    }
                    if (mSerial != null) {
                        mSerial.batteryChanged(batteryLevel);
                    }
                    // Message what 2 goes out only for a level of 7 or less while getLastError()
                    // returns 2.
                    if (batteryLevel <= 7 && mSerial != null && mSerial.getLastError() == 2 && mSerial != null && mSerial.serialHandler != null) {
                        mSerial.serialHandler.obtainMessage(2, 0, 0).sendToTarget();
                    }
                } else if (nRFReceive[6] == 13) {
                    if (mSerial != null && mSerial.serialHandler != null) {
                        Logger.log(3, false, TAG, "GetDataForBBNotificationE710::SEND#1 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                        // Sends what 34 with zero arguments to the serial handler.
                        mSerial.serialHandler.obtainMessage(34, 0, 0).sendToTarget();
                    }
                } else if (nRFReceive[6] == 3) {
                    if (nRFReceive[7] == 0) {
                        if (mSerial != null) {
                            mSerial.barcodeReleased(true);
                            mSerial.modeChanged(0);
                        }
                    } else if (nRFReceive[7] == 1 &&  mSerial != null) {
                        mSerial.modeChanged(1);
                    }
                } else if (nRFReceive[6] == 5) {
                    Logger.log(3, true, TAG, "receive INV_STATE");
                    // Empties pending data and this analyzer's lists before reporting the state.
                    // parseData emptied the remainder list before scanning and adds the tail only
                    // afterwards, so the tail of the chunk being parsed survives this clear.
                    clearCollections();
                    if (mSerial != null) {
                        mSerial.sledInventoryStateChanged((int) nRFReceive[7]);
                    }
                } else if (nRFReceive[6] == 7) {
                    if (nRFReceive[7] == 0) {
                        Logger.log(3, true, TAG, "receive INV_OVERFLOW::ignore abort ");
                        // Class 7 sets ignoreAbort for value 0 and clears it for value 1.
                        setIgnoreAbort(true);
                    }
                    if (nRFReceive[7] == 1) {
                        Logger.log(3, true, TAG, "receive INV_OVERFLOW::don't ignore abort ");
                        setIgnoreAbort(false);
                    }
                } else if (nRFReceive[6] == 11) {
                    if (nRFReceive[7] == 0) {
                        mSerial.hotswapChanged(0);
                    }
                    if (nRFReceive[7] == 1) {
                        // A hotswap value of 1 clears collections first, just as the inventory
                        // state change does.
                        clearCollections();
                        mSerial.hotswapChanged(1);
                    }
                } else if (nRFReceive[6] == 8) {
                    Logger.log(3, true, TAG, "receive RE_ACK");
                    // Class 8 asks the serial object to write its latest ack again.
                    mSerial.writeLatestAck();
                }
            }
        }

        private void handleBarcodeNotification(byte[] nRFReceive) {
            int nReceive = nRFReceive.length;
            Logger.log(3, false, TAG, "GetDataForBBBCNotificationE710::nReceive = " + nReceive);
            // Forwards the frame unchanged, after logging its length.
            this.forwardBarcodeData(nRFReceive);
        }

        private void handleBarcodeData(byte[] nRFReceive) {
            int nReceive = nRFReceive.length;
            Logger.log(3, false, TAG, "GetDataForBBBCE710::nReceive = " + nReceive);
            this.forwardBarcodeData(nRFReceive);
        }

        /**
         * Holds its lock for the whole callback, so another thread forwarding under the same lock
         * waits until it returns.
         */
        private void forwardCommandData(byte[] nReadData) {
            synchronized (dataLock) {
                mSerial.analyzeSdE710(nReadData);
            }
        }

        private void forwardBarcodeData(byte[] nReadData) {
            synchronized (barcodeLock) {
                mSerial.handleResponse2(nReadData);
            }
        }

        private void forwardPayloadD(byte[] nReadData) {
            synchronized (dataLock) {
                mSerial.analyzeSdCommon(nReadData);
            }
        }

        private void forwardPayloadA(byte[] nReadData) {
            synchronized (commandLock) {
                mSerial.analyzeRfE710(nReadData);
            }
        }

        /**
         * Synchronized on the analyzer, so parses from concurrent callers run one at a time. The
         * data is copied into a Packet, and the queue is processed before returning, so the
         * caller's frame has been parsed by the time this returns. Null data is dropped.
         */
        protected synchronized void addRequest(int type, byte[] data) {
            if (data == null) {
                return;
            }
            Packet packet = new Packet();
            packet.type = type;
            packet.data = new byte[data.length];
            System.arraycopy(data, 0, packet.data, 0, data.length);
            this.packetQueue.add(packet);
            processQueue();
        }

        /**
         * Iterates a snapshot of the copy-on-write queue, which allows the remove inside the loop.
         * Only type 9 is parsed, but every packet is removed whatever its type; removal matches by
         * identity, since Packet does not override equals.
         */
        private void processQueue() {
            if ((this.packetQueue != null) && (this.packetQueue.size() > 0)) {
                for (Packet packet : this.packetQueue) {
                        switch (packet.type) {
                            case 9:
                                parseData(packet.data);
                                break;
                        }
                        this.packetQueue.remove(packet);
                }
            }
        }

        /**
         * Only clears analyzing; queued and leftover data stay until clear().
         */
        protected void reset() {
            this.analyzing = false;
        }

        /**
         * Holds one queued frame; type selects its handling in processQueue.
         */
        private class Packet {
            protected byte[] data;
            protected int type;
        }
    }
}
