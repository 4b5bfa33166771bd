/*
 * Reads framed data from a SerProtocol port on its own thread, checks each packet's header, length
 * and checksum, and passes accepted packets to an inner PacketAnalyzer that routes them to
 * serial's analyzePacket, analyzeResponse or handleResponse callbacks or to notification handlers.
 * run() first discards stale input until one timeout passes with nothing read, then loops reading
 * frames into parsePacket. Incomplete data waits in tempBuffer under an ack timer that, on expiry,
 * drops it and calls writeAck(false). The read thread, Timer threads and stopReading() share mRun,
 * isFlushing and bWaitingAck, which is why those flags are volatile.
 */
package co.kr.veldazo.sled;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The constructor does not start the thread; the caller starts it and later ends it with
 * stopReading().
 */
class SerialReadThread extends Thread {
	private static final String logTag = SerialReadThread.class.getSimpleName();

	/**
	 * Holds this thread only through a WeakReference, so a pending Handler message does not keep
	 * the thread object reachable.
	 */
	private final ReceiveHandler receiveHandler = new ReceiveHandler(this);

	/**
	 * Reused by every readFrame call; run() copies at most the bytes read into its own 1024-byte
	 * frame array, so both arrays match in size.
	 */
	private byte[] readBuffer;
	private volatile boolean mRun;
	private boolean mAbort;
	private boolean isUserBuild;
	/**
	 * Milliseconds from getSocketTimeout(), shared by the ack timer and the flush timer.
	 */
	private int timeout;
	private SerProtocol serial;

	private PacketAnalyzer analyzer;
	/**
	 * Raw chunks that did not yet form a full packet; parsePacket prepends them to the next read
	 * and clears the list once they are joined.
	 */
	private CopyOnWriteArrayList<byte[]> tempBuffer;
	private volatile boolean isFlushing = false;
	/**
	 * Each start call cancels the previous Timer and creates a new one, so at most one ack and one
	 * flush timer are pending at a time.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Timer mFlushTimer;
	private TimerTask mFlushTimerTask;

	/**
	 * A null serial is only logged and kept; run() then returns at once. The analyzer must exist
	 * before clearBuffers so both collections get cleared.
	 */
	public SerialReadThread(SerProtocol handler, Handler handler1) {
		if (handler == null) {
			Logger.log(0, true, logTag, "serial is null");
		}
		serial = handler;
		this.timeout = getSocketTimeout();
		bWaitingAck = false;
		isFlushing = false;

		tempBuffer = new CopyOnWriteArrayList<byte[]>();
		analyzer = new PacketAnalyzer();
		clearBuffers();
		readBuffer = new byte[1024];
	}

	/**
	 * Ends the main loop and the ack drain loop at their next mRun check. The analyzer becomes
	 * null afterwards, so later packets are logged instead of enqueued.
	 */
	public void stopReading() {
		mRun = false;
		mAbort = false;
		if (analyzer != null) {
			analyzer.reset();
			analyzer = null;
		}
	}

	public void resetIgnoreAbort() {
		if (analyzer != null) {
			analyzer.resetIgnoreAbort();
		}
	}

	@Override
	public void run() {
		Logger.log(3, false, logTag, "SerialReadThread::run...");
		if (serial == null) {
			Logger.log(0, true, logTag, "mSerial is null");
			return;
		}
		Logger.log(3, false, logTag, "read buffer flush");
		// Set before the flush, so a stopReading() that comes during it still ends the thread.
		mRun = true;
		isFlushing = true;

		// Starting the timer before any read lets a port that is silent from the start still end
		// the flush; onFlushTimeout clears isFlushing and tempBuffer.
		startFlushTimer();

		// Discard incoming data until nothing has arrived for one timeout period
		do {
			if (serial.readFrame(readBuffer) > 0) {
				startFlushTimer();
			}
		} while (isFlushing);

		// Drops anything queued during the flush so the main loop starts from empty buffers.
		clearBuffers();

		Logger.log(3, false, logTag, "Enter SerialReadThread loop");
		byte[] frame = new byte[1024];
		while (mRun) {
			int offset = 0;
			int received = 0;
			// Sleeps 5 ms before a read only when getLastError() is 0; in any other state reads
			// follow back to back.
			if (serial.getLastError() == 0) {
				SledUtil.sleep(5);
			}
			received = serial.readFrame(readBuffer);
			if (received > 0) {
				// In state 65584 a leading zero byte is dropped: a 10-byte read is copied as 9
				// bytes starting at readBuffer[1].
				if (readBuffer[0] == 0 && serial.getLastError() == 65584) {
					offset = 1;
					received--;
					Logger.log(1, true, logTag, "remove 00 byte");
				} else {
					offset = 0;
				}
				System.arraycopy(readBuffer, offset, frame, 0, received);
				int re = parsePacket(frame, received);
				// Any negative result (-1 checksum, -2 index, -3 header) discards the rest of the
				// burst; each further read pushes back the ack timer, and the loop ends when
				// onAckTimeout clears bWaitingAck on the timer thread or stopReading clears mRun.
				if (re < 0) {
					// Drain the port until the ack timer expires
					bWaitingAck = true;
					startAckTimer();
					int tmp = 0;
					while (true) {
						tmp = serial.readFrame(readBuffer);
						if(tmp > 0){
							startAckTimer();
						}
						if (bWaitingAck == false || mRun == false)
							break;
					}
				}
			}
		}

		// Cancels both timers so no timeout callback clears buffers or writes an ack after the
		// thread has left its loop.
		cancelAckTimer();
		cancelFlushTimer();
		clearBuffers();
		Logger.log(3, false, logTag, "Escape SerialReadThread loop");
	}

	private static class ReceiveHandler extends Handler {

		private WeakReference<SerialReadThread> owner;

		public ReceiveHandler(SerialReadThread _owner) {
			owner = new WeakReference<SerialReadThread>(_owner);
		}

		@Override
		public void handleMessage(Message msg) {
			SerialReadThread me = owner.get();
			if (me != null)
				me.dispatchMessage(msg);
		}
	}

	/**
	 * msg.what becomes the packet type and msg.obj is cast to byte[]; a null obj is dropped by
	 * enqueue.
	 */
	public void dispatchMessage(Message what) {
		if (what == null) {
			return;
		}

		if (analyzer != null) {
			analyzer.enqueue(what.what, (byte[]) what.obj);
		}
	}

	/**
	 * Joins held bytes with the new read and validates one packet: bytes 0-1 header, byte 2 equal
	 * to 0x03, bytes 3-4 the big-endian total length including the 2-byte checksum. Returns 0 when
	 * the packet is accepted, held back or has the wrong mode byte; returns -1, -2 or -3 on
	 * checksum, index or header errors.
	 */
	private int parsePacket(byte[] packet, int nLen) {
		// Copied to a local so stopReading nulling the field mid-call cannot change which analyzer
		// this call sees.
		final PacketAnalyzer analyzer = this.analyzer;
		int nReceive = nLen;
		int nIncomingCount = 0;

		byte[] reBuffer;

		// New data arrived, so the pending ack timeout is dropped; it is restarted below if the
		// packet is still incomplete.
		cancelAckTimer();

		if (tempBuffer.size() > 0) {
			for (byte[] b : tempBuffer) {
				nIncomingCount += b.length;
			}
			nReceive += nIncomingCount;
		}

		// Example: 3 held bytes and 6 new ones give a 9-byte reBuffer with the held bytes first.
		reBuffer = new byte[nReceive];

		if (nIncomingCount > 0) {
			int count = 0;
			for (byte[] b : tempBuffer) {
				System.arraycopy(b, 0, reBuffer, count, b.length);
				count += b.length;
			}
			System.arraycopy(packet, 0, reBuffer, nIncomingCount, nReceive - nIncomingCount);
			tempBuffer.clear();
		} else {
			System.arraycopy(packet, 0, reBuffer, 0, nReceive);
		}

		// Five bytes or fewer cannot hold header, mode and length, so the bytes are held and the
		// ack timer restarted.
		if (nReceive > 5) {
			int i = 0;

			try {
				// Known two-byte packet headers
				if (((reBuffer[i] == 'C' && reBuffer[i + 1] == '@') || (reBuffer[i] == 'S' && reBuffer[i + 1] == 'P')
						|| (reBuffer[i] == 'c' && reBuffer[i + 1] == '`') || (reBuffer[i] == 's' && reBuffer[i + 1] == 'p')
						|| ((reBuffer[i] & 0xff) == 0x83 && (reBuffer[i + 1] & 0xff) == 0x80))) {
					if (reBuffer[i + 2] != 0x03) {
						Logger.log(0, true, logTag, "mode error");
						return 0;
					} else {
						// Example: bytes 0x00 0x0C give len 12.
						int len = (reBuffer[i + 3] & 0xff) * 256 + (reBuffer[i + 4] & 0xff);

						// A notification packet appended after the first packet
						if (nReceive > len) {
							// A trailing packet starting with 'c','`' is enqueued as type 6 and
							// nReceive is cut to len so the first packet passes the length check
							// below; a trailer too short for its own length makes arraycopy throw,
							// returning -2. Any other trailing bytes leave nReceive above len, so
							// the whole buffer is held.
							if ((reBuffer[len] == 'c' && reBuffer[len + 1] == '`')) {
								int len2 = (reBuffer[len + 3] & 0xff) * 256 + (reBuffer[len + 4] & 0xff);
								byte[] re = new byte[len2];
								System.arraycopy(reBuffer, len, re, 0, len2);
								if (analyzer != null) {
									analyzer.enqueue(6, re);
								} else {
									Logger.log(3, true, logTag, "1.Analyzer");
								}
								nReceive = len;
								Logger.log(3, true, logTag, "rePacket::Receive = " + nReceive + " / len = " + len);
							}
						}

						// Fewer than len bytes so far: the buffer is held in tempBuffer and the
						// ack timer restarted.
						if ((i + len) == nReceive) {
							// Checksum is the low 16 bits of the byte sum, stored in the last two bytes
							int value = 0;
							// Sums every byte except the final two checksum bytes.
							for (int z = 0; z < len - 2; z++) {
								value += (reBuffer[i + z] & 0xff);
							}

							// Example: a sum of 0x12345 gives hex "12345", trimmed to "2345", so
							// value becomes 0x2345.
							String hex = Integer.toHexString(value);
							if (hex.length() > 4) {
								hex = hex.substring(hex.length() - 4, hex.length());
								value = SledUtil.strToIntRadix(hex, 16);
							}

							int iChk = (reBuffer[i + len - 2] & 0xff) * 256 + (reBuffer[i + len - 1] & 0xff);

							if (value != iChk) {
								Logger.log(0, true, logTag, "checksum error");
								return -1;
							}

							if ((reBuffer[i] == 'c' && reBuffer[i + 1] == '`' && reBuffer[i + 2] == 0x03
									&& reBuffer[i + 3] == 0x00 && reBuffer[i + 4] == 0x09 && reBuffer[i + 5] == 0x08)) {
								serial.writeAck(true);
							} else {
								serial.writeAck(true);
							}

							byte[] re = null;
							// 'C' packets lose the 5-byte header and the 2-byte checksum: len 12
							// enqueues 5 body bytes as type 4.
							if (reBuffer[i] == 'C') {
								re = new byte[len - 7];
								System.arraycopy(reBuffer, i + 5, re, 0, len - 7);
								if (analyzer != null) {
									analyzer.enqueue(4, re);
								} else {
									Logger.log(3, true, logTag, "2.Analyzer");
								}
							} else {
								// Every other header keeps the whole packet and picks its type
								// from the first byte: 'S' is 5, 'c' is 6, 's' is 7, 0x83 is 8;
								// processQueue maps these types to dispatch methods.
								re = new byte[len];
								System.arraycopy(reBuffer, i, re, 0, len);
								if (reBuffer[i] == 'S') {
									if (analyzer != null) {
										analyzer.enqueue(5, re);
									} else {
										Logger.log(3, true, logTag, "3.Analyzer");
									}
								} else if (reBuffer[i] == 'c') {
									if (analyzer != null) {
										analyzer.enqueue(6, re);
									} else {
										Logger.log(3, true, logTag, "4.Analyzer");
									}
								} else if (reBuffer[i] == 's') {
									if (analyzer != null) {
										analyzer.enqueue(7, re);
									} else {
										Logger.log(3, true, logTag, "5.Analyzer");
									}
								} else if ((reBuffer[i] & 0xff) == 0x83) {
									if (analyzer != null) {
										analyzer.enqueue(8, re);
									} else {
										Logger.log(3, true, logTag, "6.Analyzer");
									}
								}
							}
						} else {
							tempBuffer.add(reBuffer);
							startAckTimer();
						}
					}
				} else {
					Logger.log(0, true, logTag, "header error");
					return -3;
				}
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				aioobe.printStackTrace();
				Logger.log(0, true, logTag, "index error");
				return -2;
			}
		} else {
			tempBuffer.add(reBuffer);
			startAckTimer();
		}
		return 0;
	}

	/**
	 * Called from the read thread, from Timer threads and from analyzer dispatch.
	 */
	protected void clearBuffers() {
		Logger.log(3, false, logTag, "clearCollections");
		if (tempBuffer != null) {
			tempBuffer.clear();
		}
		if (analyzer != null) {
			analyzer.clear();
		}
	}

	/**
	 * Repeated calls keep pushing the deadline back, so onAckTimeout runs only after timeout ms
	 * with no restart.
	 */
	private void startAckTimer() {
		cancelAckTimer();

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				onAckTimeout();
			}
		};

		mTimer = new Timer();
		mTimer.schedule(mTimerTask, this.timeout);
	}

	private void cancelAckTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Runs on the Timer thread. Clearing bWaitingAck ends the drain loop in run(); in state 1 the
	 * analyzer's lists are cleared as well as tempBuffer, otherwise only tempBuffer.
	 */
	private void onAckTimeout() {
		Logger.log(3, true, logTag, "ackTimeout::state = " + serial.getLastError());
		bWaitingAck = false;

		if (serial.getLastError() == 1) {
			clearBuffers();
			serial.writeAck(false);
		} else {
			tempBuffer.clear();
			serial.writeAck(false);
		}
	}

	private void startFlushTimer() {
		cancelFlushTimer();

		mFlushTimerTask = new TimerTask() {
			@Override
			public void run() {
				onFlushTimeout();
			}
		};

		mFlushTimer = new Timer();
		mFlushTimer.schedule(mFlushTimerTask, timeout);
	}

	private void cancelFlushTimer() {
		if (mFlushTimer != null) {
			mFlushTimer.cancel();
			mFlushTimer = null;
		}
	}

	/**
	 * Ends the flush loop in run() and drops any held bytes.
	 */
	private void onFlushTimeout() {
		isFlushing = false;
		tempBuffer.clear();
	}

	/**
	 * Returns 60 ms when Build.FINGERPRINT contains "user", else 500 ms, and records the result in
	 * isUserBuild.
	 */
	private final int getSocketTimeout() {

		final int baseTimeOut = 500;
		final int userTimeOut = 60;
		final int TEST_TIMEOUT = 200;

		int timeOut = baseTimeOut;

		this.isUserBuild = false;

		if (Build.FINGERPRINT.contains("user")) {
			this.isUserBuild = true;
		}

		if (this.isUserBuild) {
			timeOut = userTimeOut;
		} else {
			timeOut = baseTimeOut;
		}


		return timeOut;
	}

	private volatile boolean bWaitingAck;


	/**
	 * Queues typed payloads and dispatches them at once on the calling thread; enqueue is
	 * synchronized, so one analyzer handles one packet at a time.
	 */
	private class PacketAnalyzer {
		private final Object rawLock = new Object();
		private final Object bbLock = new Object();
		private final Object bbbcLock = new Object();

		/**
		 * RF bytes carried over between dispatchRf calls until enough arrive for a frame or a
		 * state minimum.
		 */
		private CopyOnWriteArrayList<byte[]> partialData;
		private CopyOnWriteArrayList<PendingPacket> queue;

		private boolean started;
		private boolean ignoreAbort;

		public PacketAnalyzer() {
			Logger.log(3, false, logTag, "PacketAnalyzerThread");
			partialData = new CopyOnWriteArrayList<byte[]>();
			queue = new CopyOnWriteArrayList<PendingPacket>();
			started = false;
			setIgnoreAbort(false);
		}

		public void clear() {
			if (partialData != null) {
				partialData.clear();
			}
			if (queue != null) {
				queue.clear();
			}
		}

		public void resetIgnoreAbort() {
			Logger.log(3, false, logTag, "PacketAnalyzerThread resetIgnoreAbort");
			ignoreAbort = false;
		}

		private synchronized void setIgnoreAbort(boolean b) {
			ignoreAbort = b;
		}

		private synchronized boolean isIgnoreAbort() {
			return ignoreAbort;
		}

		/**
		 * Iterates a CopyOnWriteArrayList snapshot, so removing entries during the loop is
		 * allowed; unknown types are removed without dispatch.
		 */
		private void processQueue() {
			if (queue == null) {
				return;
			}

			if (queue.size() > 0) {
				for (PendingPacket pending : queue) {
					switch (pending.type) {
					case 4:
						dispatchRf(pending.payload);
						break;
					case 5:
						dispatchBB(pending.payload);
						break;
					case 6:
						dispatchBBNotification(pending.payload);
						break;
					case 7:
						dispatchBBBCNotification(pending.payload);
						break;
					case 8:
						dispatchBBBC(pending.payload);
						break;
					default:
						break;
					}
					queue.remove(pending);
				}
			}
		}

		/**
		 * In states 2048, 4096, 512, 1024, 8192, 16384 and 32768 bytes are collected until a
		 * minimum total (48, 32, 8, 8, 64, 16, 16) and the joined buffer goes to sendRf unframed.
		 * In state 512, chunks of 5 then 4 bytes: the first call holds 5, the second reaches 9 and
		 * sends all 9.
		 */
		private void dispatchRf(byte[] packet) {
			int nReceive;

			Logger.log(3, false, logTag, "GetDataForRF");

			nReceive = packet.length;

			// Collect data until the minimum size for the current state is reached
			if (SerialReadThread.this.serial.getLastError() == 2048
					|| SerialReadThread.this.serial.getLastError() == 4096) {
				final byte[] reBuffer = new byte[nReceive];
				System.arraycopy(packet, 0, reBuffer, 0, nReceive);
				partialData.add(reBuffer);

				int len = 0;
				for (byte[] b : partialData) {
					len = len + b.length;
				}

				if (SerialReadThread.this.serial.getLastError() == 2048) {
					if (len < 48) {
						return;
					} else {
						// The chunk just added is removed again because the join below appends
						// packet itself after partialData.
						partialData.remove(partialData.size() - 1);
					}
				} else if (SerialReadThread.this.serial.getLastError() == 4096) {
					if (len < 32) {
						return;
					} else {
						partialData.remove(partialData.size() - 1);
					}
				}
			}

			if (SerialReadThread.this.serial.getLastError() == 512
					|| SerialReadThread.this.serial.getLastError() == 1024) {
				final byte[] reBuffer = new byte[nReceive];
				System.arraycopy(packet, 0, reBuffer, 0, nReceive);
				partialData.add(reBuffer);

				int len = 0;
				for (byte[] b : partialData) {
					len = len + b.length;
				}

				if (len < 8) {
					return;
				} else {
					partialData.remove(partialData.size() - 1);
				}
			}

			if (SerialReadThread.this.serial.getLastError() == 8192
					|| SerialReadThread.this.serial.getLastError() == 16384
					|| SerialReadThread.this.serial.getLastError() == 32768) {
				final byte[] reBuffer = new byte[nReceive];
				System.arraycopy(packet, 0, reBuffer, 0, nReceive);
				partialData.add(reBuffer);

				int len = 0;
				for (byte[] b : partialData) {
					len = len + b.length;
				}

				if (SerialReadThread.this.serial.getLastError() == 8192) {
					if (len < 64) {
						return;
					} else {
						partialData.remove(partialData.size() - 1);
					}
				} else if (SerialReadThread.this.serial.getLastError() == 16384) {
					if (len < 16) {
						return;
					} else {
						partialData.remove(partialData.size() - 1);
					}
				} else if (SerialReadThread.this.serial.getLastError() == 32768) {
					if (len < 16) {
						return;
					} else {
						partialData.remove(partialData.size() - 1);
					}
				}
			}

			int iIncomingCount = 0;
			if (partialData.size() > 0) {
				for (byte[] b : partialData) {
					iIncomingCount = iIncomingCount + b.length;
				}
				nReceive += iIncomingCount;
			}

			byte[] reBuffer = new byte[nReceive];

			if (iIncomingCount > 0) {
				int nRewrite = 0;
				for (byte[] b : partialData) {
					System.arraycopy(b, 0, reBuffer, nRewrite, b.length);
					nRewrite += b.length;
				}
				System.arraycopy(packet, 0, reBuffer, iIncomingCount, nReceive - iIncomingCount);
				partialData.clear();
			} else {
				System.arraycopy(packet, 0, reBuffer, 0, nReceive);
			}

			if (SerialReadThread.this.serial.getLastError() == 2048
					|| SerialReadThread.this.serial.getLastError() == 4096
							|| SerialReadThread.this.serial.getLastError() == 512
									|| SerialReadThread.this.serial.getLastError() == 1024
											|| SerialReadThread.this.serial.getLastError() == 8192
											|| SerialReadThread.this.serial.getLastError() == 16384
											|| SerialReadThread.this.serial.getLastError() == 32768) {

				sendRf(reBuffer);
				return;
			}

			if (nReceive > 5) {
				int i = 0, j = 0;
				int len = 0;

				// Split into frames; the frame length is derived from the word count at offset 5
				do {
					if (!(i < nReceive - 5))
						break;

					// Example: a count of 3 gives a 20-byte frame. The loop stops when 5 or fewer
					// bytes remain or the next frame is incomplete.
					len = SledUtil.readShortLittleEndian(reBuffer, 5 + i);
					len = (len * 4) + 8;

					if (nReceive < i + len) {
						break;
					}

					byte[] re = new byte[len];
					System.arraycopy(reBuffer, i, re, 0, len);
					sendRf(re);

					i = i + len;

				} while (true);

				// An 8-byte ack frame in the remainder is forwarded unless ignoreAbort is set, in
				// which case it is swallowed once and the flag cleared; an idle frame is dropped.
				if (nReceive - i >= 8) {
					if (isAckFrame(reBuffer, i)) {
						if (isIgnoreAbort()) {
							setIgnoreAbort(false);
						} else {
							byte[] re = new byte[8];
							System.arraycopy(reBuffer, i, re, 0, 8);
							sendRf(re);
						}

						i = i + 8;
					} else if (isIdleFrame(reBuffer, i)) {
						i = i + 8;
					}
				}

				// Leftover bytes are held in partialData and prepended on the next call.
				if (i < nReceive) {
					byte[] re = new byte[nReceive - i];
					System.arraycopy(reBuffer, i, re, 0, nReceive - i);
					partialData.add(re);
				}
			} else {
				partialData.add(reBuffer);
			}
		}

		private void dispatchBB(byte[] packet) {
			Logger.log(3, false, logTag, "GetDataForBB::nReceive = " + packet.length);
			sendBB(packet);
		}

		/**
		 * Byte 5 selects the notification kind and bytes 6-7 the subtype; packets of 8 bytes or
		 * fewer are ignored.
		 */
		private void dispatchBBNotification(byte[] packet) {
			Logger.log(3, false, logTag, "GetDataForSD::BBNoti");

			if (packet.length <= 8) {
				return;
			}

			if ((packet[5] & 0xff) == 0x00) {
				if ((packet[6] & 0xff) == 0x00 && (packet[7] & 0xff) == 0x00) {
					if (serial != null) {
						serial.indyPress();
					}
				} else if ((packet[6] & 0xff) == 0x01 && (packet[7] & 0xff) == 0x00) {
					if (serial != null) {
						serial.checkBCBarcodeStatus();
						serial.callbackWrapper.trigger();
					}
				} else if ((packet[6] & 0xff) == 0x02 && (packet[7] & 0xff) == 0x00) {
					if ((serial != null) && (serial.callbackWrapper != null)) {
						serial.newTriggerPress();
					}
				}
			} else if ((packet[5] & 0xff) == 0x01) {
				if ((packet[6] & 0xff) == 0x00 && (packet[7] & 0xff) == 0x00) {
					if (serial != null) {
						serial.indyRelease();
					}
				} else if ((packet[6] & 0xff) == 0x01 && (packet[7] & 0xff) == 0x00) {
					if ((serial != null) && (serial.callbackWrapper != null)) {
						serial.callbackWrapper.setReleased(false);
					}
				} else if ((packet[6] & 0xff) == 0x02 && (packet[7] & 0xff) == 0x00) {
					if ((serial != null) && (serial.callbackWrapper != null)) {
						serial.newTriggerRelease();
					}
				}
			} else if ((packet[5] & 0xff) == 0x02) {
				int level = 0;

				if (serial.getSledType() == 1) {
					level = serial.getBatteryCapacity();
					Logger.log(3, false, logTag, "Analyze IN GetDataForBBNotification = " + level);
				} else {
					// packet[6] is a signed byte, so raw values above 127 become negative levels.
					level = packet[6];
					Logger.log(3, false, logTag, "Analyze OUT GetDataForBBNotification = " + level);
				}

				if (serial != null) {
					serial.batteryChanged(level);
				}

				// In state 2, a level of 7 or less sends message 2 to serialHandler.
				if ((level <= 7) && (serial != null)
						&& (serial.getLastError() == 2)) {

					if (serial != null && serial.serialHandler != null) {
						serial.serialHandler.obtainMessage(2, 0, 0).sendToTarget();
					}
				}
			} else if ((packet[5] & 0xff) == 0x03) {
				if ((packet[6] & 0xff) == 0x00) {
					if (serial != null) {
						serial.barcodeReleased(true);
						serial.modeChanged(0);

					}
				} else if ((packet[6] & 0xff) == 0x01) {
					if (serial != null) {
						serial.modeChanged(1);

					}
				}
			} else if ((packet[5] & 0xff) == 0x05) {
				Logger.log(3, true, logTag, "receive INV_STATE");
				// Drops held raw bytes and queued packets; processQueue keeps iterating its own
				// snapshot.
				clearBuffers();
				if (serial != null) {
					serial.sledInventoryStateChanged(packet[6]);
				}
			} else if ((packet[5] & 0xff) == 0x07) {
				if ((packet[6] & 0xff) == 0x00) {
					Logger.log(3, true, logTag, "receive INV_OVERFLOW::ignore abort ");
					// Decides whether dispatchRf forwards or swallows the next ack frame.
					setIgnoreAbort(true);
				}
				if ((packet[6] & 0xff) == 0x01) {
					Logger.log(3, true, logTag, "receive INV_OVERFLOW::don't ignore abort ");
					setIgnoreAbort(false);
				}
			} else if ((packet[5] & 0xff) == 0x0b) {
				if ((packet[6] & 0xff) == 0x00) {
					serial.hotswapChanged(0);
				}
				if ((packet[6] & 0xff) == 0x01) {
					clearBuffers();
					serial.hotswapChanged(1);
				}
			} else if ((packet[5] & 0xff) == 0x08) {
				Logger.log(3, true, logTag, "receive RE_ACK");
				serial.writeLatestAck();
			}
		}

		private void dispatchBBBCNotification(byte[] packet) {
			int nReceive;

			nReceive = packet.length;

			Logger.log(3, false, logTag, "GetDataForBBBCNotification::nReceive = " + nReceive);

			sendBBBC(packet);
		}

		private void dispatchBBBC(byte[] packet) {
			int nReceive;
			nReceive = packet.length;
			Logger.log(3, false, logTag, "GetDataForBBBC::nReceive = " + nReceive);
			sendBBBC(packet);
		}

		/**
		 * Reads 8 bytes from i; dispatchRf checks that at least 8 remain before calling this or
		 * isIdleFrame.
		 */
		private boolean isAckFrame(byte[] reBuffer, int i) {
			if (reBuffer[i] == 0x40 && reBuffer[i + 1] == 0x03 && (reBuffer[i + 2] & 0xff) == 0xbf
					&& (reBuffer[i + 3] & 0xff) == 0xfc && (reBuffer[i + 4] & 0xff) == 0xbf
					&& (reBuffer[i + 5] & 0xff) == 0xfc && ((reBuffer[i + 6] & 0xff) == 0xbf || (reBuffer[i + 6] & 0xff) == 0xbe)
					&& (reBuffer[i + 7] & 0xff) == 0xfc) {
				return true;
			}

			return false;
		}

		private boolean isIdleFrame(byte[] reBuffer, int i) {
			if (reBuffer[i] == 0x00 && reBuffer[i + 1] == 0x00 && reBuffer[i + 2] == 0x09 && reBuffer[i + 3] == 0x00
					&& reBuffer[i + 4] == 0x00 && reBuffer[i + 5] == 0x00 && reBuffer[i + 6] == 0x00
					&& reBuffer[i + 7] == 0x00) {
				return true;
			}

			return false;
		}

		/**
		 * Each of the three sinks has its own lock, so calls into one sink never overlap while
		 * different sinks may run at once.
		 */
		private void sendRf(byte[] data) {
			synchronized (rawLock) {
				SerialReadThread.this.serial.analyzePacket(data);
			}
		}

		private void sendBB(byte[] data) {
			synchronized (bbLock) {
				SerialReadThread.this.serial.analyzeResponse(data);
			}
		}

		private void sendBBBC(byte[] data) {
			synchronized (bbbcLock) {
				SerialReadThread.this.serial.handleResponse(data);
			}
		}

		private class PendingPacket {
			protected byte[] payload;
			protected int type;
		}

		/**
		 * Copies data, so the caller may reuse its array; null data is ignored. The queue is
		 * processed at once while the analyzer's monitor is held.
		 */
		protected synchronized void enqueue(int type, byte[] data) {
			if (data == null) {
				return;
			}

			PendingPacket pending = new PendingPacket();
			pending.type = type;
			pending.payload = new byte[data.length];
			System.arraycopy(data, 0, pending.payload, 0, data.length);

			queue.add(pending);

			processQueue();
		}

		/**
		 * Only clears started; the queues are left as they are.
		 */
		protected void reset() {
			started = false;
		}

	}
}
