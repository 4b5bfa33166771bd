/*
 * Manages a single Bluetooth link to a reader, over either a classic RFCOMM socket or a BLE GATT
 * connection, and turns the bytes it receives into frames for the protocol object. connect and
 * connectBLE clear the old threads, start a connection thread and set state 1. The result of the
 * attempt comes back as a message to StateMessageHandler, and its handleStateMessage starts a
 * CommunicationThread. That thread reads either the socket stream or the queue that BLE
 * notifications fill, reassembles frames, and hands them to PacketAnalyzer, which forwards each
 * kind to protocol under a lock for that kind. Outgoing bytes go through sendData, which writes
 * only in state 2, and GattWriteQueue sends BLE writes one at a time; each real state change is
 * posted to the UI handler as message 1.
 */
package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

/* package */ class BluetoothInterface {
    private static final String TAG = BluetoothInterface.class.getSimpleName();

    /**
     * Connection state, read and written under this object's monitor: 1 once a connection thread
     * is started, 2 once the link is usable, 0 after any teardown. sendData and resetIgnoreAbort
     * act only in state 2.
     */
    private int state = 0;

    /**
     * The value state had before its last change; setState sends it to the UI as arg2 of message
     * 1.
     */
    private int previousState = 0;

    private final BluetoothAdapter bluetoothAdapter;

    /**
     * SERVICE_UUID holds two characteristics. TX_CHAR_UUID brings data in through notifications,
     * and RX_CHAR_UUID is the one CommunicationThread writes to. CLIENT_CONFIG_UUID is the
     * descriptor on TX that enableTxNotification writes to turn those notifications on.
     */
    public static final UUID SERVICE_UUID         = UUID.fromString("04831523-6c9d-6ca9-5d41-03ad4fff4abb");
    public static final UUID CLIENT_CONFIG_UUID   = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID TX_CHAR_UUID         = UUID.fromString("04831524-6c9d-6ca9-5d41-03ad4fff4abb");
    public static final UUID RX_CHAR_UUID         = UUID.fromString("04831525-6c9d-6ca9-5d41-03ad4fff4abb");
    /**
     * SPP_UUID is tried first for the RFCOMM socket. ALT_UUID is tried once, in
     * ConnectionThread.run, only after the first connect fails.
     */
    private static final UUID SPP_UUID      = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID ALT_UUID      = UUID.fromString("00002002-0000-1000-8000-00805F9B34FB");

    /**
     * A Handler made with no Looper argument binds to the thread that constructs this object.
     * Connection results posted from worker threads and GATT callback threads are therefore
     * handled on that thread.
     */
    private final StateMessageHandler stateHandler = new StateMessageHandler(this);

    /**
     * Receives outbound notices: 1 for a state change, 4 for connected (with device name and
     * address), 5 for a lost link, 6 for a failed SPP connect, and 7 for a loss reported while
     * already in state 0.
     */
    private final Handler uiHandler;

    /**
     * Set by connect and nulled by killConnectionThread. On success its socket and device are read
     * by handleStateMessage case 2.
     */
    private ConnectionThread connectionThread;

    /**
     * Set by connectBLE. notifyConnected reads the device from it once the BLE handshake arrives.
     */
    private ConnectionThreadBLE bleConnectionThread;

    protected CommunicationThread communicationThread;

    /**
     * Created on the first BLE success. Later BLE successes reuse it after emptying both of its
     * queues.
     */
    private GattWriteQueue gattWriteQueue;

    /**
     * Set by ConnectionThreadBLE.run, nulled by disconnectBLE. The GATT callbacks and the BLE
     * branch of CommunicationThread look up the service through it.
     */
    private BluetoothGatt gatt;

    private BTProtocol protocol;

    private Context context;

    /* package */ BluetoothInterface(Context context, BTProtocol protocol, Handler handler) {

        Logger.log(Log.DEBUG, false, TAG, "BluetoothInterface");
        this.protocol = protocol;
        this.uiHandler = handler;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        this.context = context;
    }

    /**
     * Returns at once when the state does not change, so the UI only hears real transitions. A
     * real change also clears hot-swap state in protocol and then posts message 1 with arg1 the
     * new state and arg2 the old one; for example, 1 to 2 posts arg1 2 and arg2 1.
     */
    private synchronized void setState(int state) {

        Logger.log(Log.DEBUG, false, TAG, "setState");

        if (this.state == state) {
            return;
        }
        previousState = this.state;
        this.state = state;

        Logger.log(Log.DEBUG, false, TAG, "setState changed " + previousState + " -> " + this.state);

        protocol.clearHotswap();
        uiHandler.obtainMessage(1, this.state, previousState).sendToTarget();
    }

    /**
     * Synchronized so a state written by setState on another thread is seen here.
     */
    protected synchronized int getState() {

        Logger.log(Log.DEBUG, false, TAG, "getState = "+state);

        return state;
    }

    /**
     * Tears down the SPP path. The threads are stopped first so nothing reads or writes closed
     * streams, then state goes to 0. lostConnection therefore finds state 0 and posts message 7,
     * not 5, and its reset only finds null thread fields. Finally protocol returns to mode 1 and
     * its ack timer stops.
     */
    protected synchronized void disconnect() {

        Logger.log(Log.DEBUG, false, TAG, "disconnect");

        killCommunicationThread();
        killConnectionThread();
        setState(0);
        lostConnection();
        protocol.setMode(1);
        protocol.stopAckDummyTimer();
    }

    /**
     * Sets state 0 here, because closing gatt stops the callbacks that would report the drop.
     */
    protected synchronized void disconnectBLE() {

        Logger.log(Log.DEBUG, false, TAG, "disconnectBLE");

        killCommunicationThread();
        killBleConnectionThread();

        // disconnect followed by close releases the GATT client. Nulling gatt makes the next
        // ConnectionThreadBLE.run create a new client instead of trying to reconnect this one.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        setState(0);
        protocol.setMode(1);
    }

    /**
     * Stops all three threads and sets state 0. It posts message 1 if the state changed, but never
     * 5 or 7. connect and connectBLE call it first, so each attempt starts with every thread field
     * null.
     */
    protected synchronized void reset() {
        Logger.log(Log.DEBUG, false, TAG, "reset");

        killCommunicationThread();
        killConnectionThread();
        killBleConnectionThread();

        setState(0);
    }

    /**
     * cancel closes the RFCOMM socket, which also makes a connect blocked in the thread's run
     * throw. Nulling the field lets the next connect start fresh.
     */
    private void killConnectionThread() {
        Logger.log(Log.DEBUG, false, TAG, "killConnectionThread");

        if (connectionThread != null) {
            connectionThread.cancel();
            connectionThread = null;
        }
    }

    /**
     * ConnectionThreadBLE.cancel only logs, so this just drops the reference. A GATT client
     * already created by that thread is closed by disconnectBLE.
     */
    private void killBleConnectionThread() {
        Logger.log(Log.DEBUG, false, TAG, "killConnectionThreadBLE");

        if (bleConnectionThread != null) {
            bleConnectionThread.cancel();
            bleConnectionThread = null;
        }
    }

    /**
     * cancel clears the thread's running flag and, for SPP, closes its streams so a read blocked
     * in run throws and the loop ends.
     */
    private void killCommunicationThread() {
        Logger.log(Log.DEBUG, false, TAG, "killCommunicationThread");

        if (communicationThread != null) {
            communicationThread.cancel();
            communicationThread = null;
        }
    }

    @RequiresPermission("android.permission.BLUETOOTH")
    protected synchronized void connectBLE(BluetoothDevice device, boolean secure) {

        Logger.log(Log.DEBUG, false, TAG, "connectBLE");

        // Clears every old thread and sets state 0 before the new attempt. The state then moves to
        // 1 after the new thread is started.
        reset();

        bleConnectionThread = new ConnectionThreadBLE(device);
        bleConnectionThread.setName("mConnectionThreadBLE");
        bleConnectionThread.start();

        setState(1);
    }

    /**
     * Makes the connectGatt call off the caller's thread. run returns right after that call, and
     * the outcome arrives later through gattCallback.
     */
    private class ConnectionThreadBLE extends Thread {
        private BluetoothDevice mmDevice;

        @RequiresPermission("android.permission.BLUETOOTH")
        public ConnectionThreadBLE(BluetoothDevice device) {
            Logger.log(Log.DEBUG, false, TAG, "ConnectionThreadBLE");

            mmDevice = device;
        }

        @Override
        @RequiresPermission("android.permission.BLUETOOTH_ADMIN")
        public void run() {
            Logger.log(Log.DEBUG, false, TAG, "ConnectionThreadBLE run");

            // cancel discover
            bluetoothAdapter.cancelDiscovery();

            // A null device posts message 3, which handleStateMessage turns into disconnectBLE.
            if (mmDevice == null) {
                notifyConnectFailed();
                return;
            }

            // Reuse path. If the held client belongs to the same device and connect() is accepted,
            // that client reconnects and no new one is made. Otherwise the old client is closed
            // before a new one replaces it.
            if (mmDevice != null && gatt != null) {

                Logger.log(Log.VERBOSE, false, TAG, "Trying to use an existing mBluetoothGatt for connection");
                if (gatt.getDevice().equals(mmDevice) && gatt.connect()) {
                    setState(1);
                    return;
                }
                gatt.close();
            }

            // From API 23 the transport is set to LE, so a dual-mode device is reached over LE.
            // autoConnect true makes the stack connect whenever the device becomes available
            // instead of failing after one direct attempt.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                Logger.log(Log.VERBOSE, false, TAG, "connectGatt new");
                gatt = mmDevice.connectGatt(context, true, gattCallback, BluetoothDevice.TRANSPORT_LE);
            }
            else {
                Logger.log(Log.VERBOSE, false, TAG, "connectGatt");
                gatt = mmDevice.connectGatt(context, true, gattCallback);
            }
        }

        /**
         * Only logs. The GATT client made by run is shut down through disconnectBLE, not here.
         */
        public void cancel() {
            Logger.log(Log.DEBUG, false, TAG, "ConnectionThreadBLE cancel");
        }

        /**
         * Message 3 goes to stateHandler, where handleStateMessage answers it with disconnectBLE.
         */
        private void notifyConnectFailed() {
            Logger.log(1, false, TAG, "connectFailed");
            // send conntect failed
            Message m = stateHandler.obtainMessage(3);
            m.sendToTarget();
        }

        /**
         * notifyConnected takes the name and address it reports to the UI from here on the BLE
         * path.
         */
        protected BluetoothDevice getDevice() {
            return mmDevice;
        }
    }

    /**
     * GATT callbacks run on a binder thread. Connection results are posted to stateHandler as
     * messages, while incoming values and write completions go straight to gattWriteQueue.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.log(Log.DEBUG, false, TAG, "[onConnectionStateChange] STATE_CONNECTED");
                // Characteristics can only be looked up after discovery, so a new connection only
                // starts discovery here. The link is marked ready later, by checkBleHandshake.
                BluetoothInterface.this.gatt.discoverServices();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.log(Log.DEBUG, false, TAG, "[onConnectionStateChange] STATE_DISCONNECTED");
                // Message 3 is handled later as disconnectBLE. State 0 is set at once, so sendData
                // stops writing before that handler runs.
                Message m = stateHandler.obtainMessage(3);
                m.sendToTarget();
                setState(0);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery goes on to enable notifications; any other status leaves
            // the state at 1.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.log(Log.DEBUG, false, TAG, "[onServicesDiscovered] GATT_SUCCESS");
                enableTxNotification();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.log(4, false, TAG, "[onCharacteristicRead]");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger.log(0, false, TAG, "[onCharacteristicChanged]");
            // Data path for BLE: each notification value is queued, and the CommunicationThread
            // loop polls it.
            gattWriteQueue.enqueueReceived(characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.log(4, false, TAG, "[onCharacteristicWrite]");
            // Each finished write starts the next queued one. When the queue is empty, processNext
            // clears the running flag, so the next write calls execute to start a new chain.
            gattWriteQueue.processNext();
        }

        // Turns on TX notifications in two places: locally with setCharacteristicNotification, and
        // on the peripheral by writing the enable value to its configuration descriptor. The
        // peripheral only sends notifications once that descriptor is written. Protocol mode then
        // becomes 2 and message 4 starts the BLE CommunicationThread. The state stays 1 until
        // checkBleHandshake sees its expected frame.
        private void enableTxNotification() {
            Logger.log(Log.DEBUG, false, TAG, "[enableTXNotification_tput]");
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) {
                Logger.log(0, false, TAG, "BluetoothGattService not found");
                return;
            }
            BluetoothGattCharacteristic TxChar = service.getCharacteristic(TX_CHAR_UUID);
            if (TxChar == null) {
                Logger.log(0, false, TAG, "BluetoothGattCharacteristic not found");
                return;
            }
            gatt.setCharacteristicNotification(TxChar, true);
            BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            protocol.setMode(2);
            Message m = stateHandler.obtainMessage(4);
            m.sendToTarget();
        }
    };

    /**
     * method for SPP
     */
    @RequiresPermission("android.permission.BLUETOOTH")
    protected synchronized void connect(BluetoothDevice device, boolean secure) {

        Logger.log(Log.DEBUG, false, TAG, "connect");

        // Same order as connectBLE: clear the old threads, start a ConnectionThread, then set
        // state 1. The result comes back as message 2 for success or message 1 for failure.
        reset();
        connectionThread = new ConnectionThread(device, secure);
        connectionThread.setName("ConnectionThread");
        connectionThread.start();

        setState(1);
    }

    /**
     * Owns the RFCOMM socket while connecting. On success, handleStateMessage hands the same
     * socket to CommunicationThread through getSocket, and this thread stays referenced until
     * killConnectionThread closes it.
     */
    private class ConnectionThread extends Thread {
        private BluetoothDevice device;
        private BluetoothSocket socket;
        private boolean secure;

        @RequiresPermission("android.permission.BLUETOOTH")
        public ConnectionThread(BluetoothDevice device, boolean secure) {
            Logger.log(Log.DEBUG, false, TAG, "ConnectionThread");

            this.device = device;
            this.secure = secure;

            // The first socket is created in the constructor, on the caller's thread. The fallback
            // socket is created in run.
            createSocket(SPP_UUID);
        }

        @Override
        @RequiresPermission("android.permission.BLUETOOTH_ADMIN")
        public void run() {
            Logger.log(Log.DEBUG, false, TAG, "ConnectionThread run");
            // An active discovery slows an RFCOMM connect, so it is cancelled before the socket
            // connects.
            bluetoothAdapter.cancelDiscovery();


            // Two attempts: SPP_UUID first, and if that fails the socket is closed and one more
            // try is made with ALT_UUID. Every path ends with exactly one message to stateHandler,
            // 2 on success or 1 on failure.
            if (connectSocket()) {
                // The standard SPP UUID answers on an RFR900, so the model is 1.
                protocol.setMode(1);
                notifyConnectSuccess();
            }
            else {
                // 연결 실패시 alt UUID로 연결 1차 시도
                Logger.log(1, false, TAG, "connect RFR900 Failed >> try to connect RFR901");
                // The failed socket is closed before a new one is created, because only one socket
                // field is kept.
                cancel();
                if (createSocket(ALT_UUID)) {
                    if (connectSocket()) {
                        notifyConnectSuccess();

                        // Only the ALT_UUID path sets the model to 2 (RFR901) and calls
                        // onConnected here.
                        protocol.setMode(2);
                        protocol.startAckDummyTimer();
                    }
                    else {
                        notifyConnectFailed();
                    }
                }
                else {
                    notifyConnectFailed();
                }
            }
        }

        /**
         * The secure flag selects an authenticated, encrypted RFCOMM socket or an insecure one.
         * The socket is only created here; connectSocket makes the connection. When creation
         * throws, the method returns false and socket keeps its previous value.
         */
        private boolean createSocket(UUID uuid) {
            Logger.log(Log.VERBOSE, false, TAG, "createSocket = "+uuid.toString());
            try {
                if (secure) {
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                } else {
                    socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                    Logger.log(Log.DEBUG, false, TAG, "ConnectionThread::socket: " + socket);
                }
            } catch (IOException e) {
                Logger.log(0, true, TAG, "ConnectionThread init failed");
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * socket.connect blocks until the link is up or fails. Both a null socket and an
         * IOException count as failure.
         */
        private boolean connectSocket() {
            if (socket != null) {
                try {
                    socket.connect();
                } catch (IOException e) {
                    Logger.log(0, true, TAG, "android socket IOException::connection failure");
                    e.printStackTrace();
                    return false;
                }
            }
            else {
                Logger.log(Log.DEBUG, false, TAG, "mSocket empty");
                return false;
            }
            return true;
        }

        /**
         * Also called from killConnectionThread on another thread, where closing the socket aborts
         * a blocked connect. A failure to close is only logged.
         */
        public void cancel() {
            Logger.log(Log.DEBUG, false, TAG, "ConnectionThread cancel");
            try {
                if(socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (IOException e) {
                Logger.log(0, true, TAG, "ConnectionThread cancel IOException");
            }
        }

        /**
         * Message 1 makes handleStateMessage call reset and post message 6 to the UI.
         */
        private void notifyConnectFailed() {

            // send conntect failed
            Message m = stateHandler.obtainMessage(1);
            m.sendToTarget();
        }

        /**
         * Message 2 makes handleStateMessage start CommunicationThread on this thread's socket and
         * set state 2.
         */
        private void notifyConnectSuccess() {

            // send conntect success
            Message m = stateHandler.obtainMessage(2);
            m.sendToTarget();
        }

        /**
         * The socket returned here is shared with CommunicationThread, so killConnectionThread
         * closing it also ends that thread's streams.
         */
        protected BluetoothSocket getSocket() {
            return socket;
        }

        protected BluetoothDevice getDevice() {
            return device;
        }

        protected boolean isSecure() {
            return secure;
        }

    }


    /**
     * Holds only a weak reference, so a queued message does not keep the interface alive. Messages
     * that arrive after it has been collected are dropped.
     */
    private static class StateMessageHandler extends Handler {
        private final WeakReference<BluetoothInterface> outer;
        StateMessageHandler(BluetoothInterface bi) { outer = new WeakReference<>(bi); }

        @Override
        public void handleMessage(Message msg) {
            BluetoothInterface bi = outer.get();
            if (bi != null) {
                bi.handleStateMessage(msg);
            }
        }
    }

    /**
     * Runs on stateHandler's thread. Case 4 (BLE notifications enabled): prepares the write queue
     * and starts a BLE CommunicationThread with no socket; state 2 waits for the handshake frame.
     * Case 3 (BLE failure or drop): calls disconnectBLE. Case 2 (SPP connected): starts
     * CommunicationThread on the socket, sets state 2, and sends the device name and address to
     * the UI. Case 1 (SPP failure): resets and posts message 6.
     */
    @RequiresPermission("android.permission.BLUETOOTH")
    public void handleStateMessage(Message msg) {
        switch (msg.what) {
            case 4:
                Logger.log(Log.DEBUG, false, TAG, "MSG_CONNECT_SUCCESS_BLE");
                protocol.setBtType(2);
                // running is set back to false so that the first write on the new link calls
                // processNext. Otherwise it would wait for a completion from the old link that
                // never comes.
                if (gattWriteQueue == null)
                    gattWriteQueue = new GattWriteQueue();
                else {
                    gattWriteQueue.clearRequests();
                    gattWriteQueue.clearReceived();
                    gattWriteQueue.running = false;
                }
                // The BLE thread gets a null socket and looks up its characteristics through gatt
                // instead.
                communicationThread = new CommunicationThread(null, false);
                communicationThread.setPriority(Thread.MAX_PRIORITY);
                communicationThread.setName("CommunicationThread");
                communicationThread.start();
                break;
            case 3:
                Logger.log(Log.DEBUG, false, TAG, "MSG_CONNECT_FAILED_BLE");
                disconnectBLE();
                break;
            case 2:
                Logger.log(Log.DEBUG, false, TAG, "MSG_CONNECT_SUCCESS");
                protocol.setBtType(1);
                communicationThread = new CommunicationThread(connectionThread.getSocket(), connectionThread.isSecure());
                communicationThread.setPriority(Thread.MAX_PRIORITY);
                communicationThread.setName("CommunicationThread");
                communicationThread.start();
                // On SPP, state 2 is set as soon as the socket connects. On BLE it waits for
                // checkBleHandshake.
                setState(2);

                // send connect success to ui
                Message uiMsg = uiHandler.obtainMessage(4);
                Bundle bundle = new Bundle();
                BluetoothDevice device = connectionThread.getDevice();
                bundle.putString("device_name", device.getName());
                bundle.putString("device_addr", device.getAddress());
                uiMsg.setData(bundle);
                uiHandler.sendMessage(uiMsg);
                break;
            case 1:
                Logger.log(Log.DEBUG, false, TAG, "MSG_CONNECT_FAILED");
                reset();
                uiHandler.obtainMessage(6).sendToTarget();
                break;
            default:
                break;
        }
    }

    /**
     * Routes data messages to handleDataMessage: what is the entry type and obj holds the bytes.
     */
    private final DataMessageHandler dataHandler = new DataMessageHandler(this);

    /**
     * Uses the same weak-reference pattern as StateMessageHandler, so a queued data message does
     * not keep the interface alive.
     */
    private static class DataMessageHandler extends Handler {
        private WeakReference<BluetoothInterface> outer;

        public DataMessageHandler(BluetoothInterface bi) {
            outer = new WeakReference<>(bi);
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothInterface bi = outer.get();
            if (bi != null) {
                bi.handleDataMessage(msg);
            }
        }
    }

    /**
     * Drops the message when there is no thread or analyzer, so data arriving after teardown is
     * lost without an error. Otherwise obj must be a byte array; it is queued under the type in
     * what and dispatched at once.
     */
    public void handleDataMessage(Message msg) {
        if (msg == null) return;
        if (communicationThread == null) return;
        if (communicationThread.analyzer == null) return;
        communicationThread.analyzer.enqueueAndDispatch(msg.what, (byte[]) msg.obj);
    }


    /**
     * One per connection; it reads the socket stream for SPP or polls
     * gattWriteQueue.receivedValues for BLE. On SPP it first discards bytes until 100 ms pass with
     * none. After that, each chunk goes to assemblePacket in mode 1 or to makePacket in mode 2.
     * When one of them returns an error, input is drained the same way before reading resumes.
     * write also lives here.
     */
    protected class CommunicationThread extends Thread {
        private BluetoothSocket socket;

        /**
         * Only set on the SPP path. cancel closes both streams and nulls them.
         */
        private InputStream inputStream;
        private OutputStream outputStream;
        /**
         * Each SPP read fills at most 4096 bytes. On BLE the whole array is replaced by each
         * polled value.
         */
        private byte[] readBuffer;

        /**
         * Nulled at the end of run, which makes handleDataMessage ignore later data.
         */
        protected PacketAnalyzer analyzer;

        /**
         * running is cleared by cancel from another thread, and reading is cleared by the Timer
         * thread. Both are volatile so the busy read loops see the change.
         */
        private volatile boolean running;
        private volatile boolean reading;
        /**
         * Fragments that assemblePacket holds between reads until a whole frame is present.
         */
        private CopyOnWriteArrayList<byte[]> pendingPackets;

        /**
         * A one-shot 100 ms timer whose task clears reading. startReadTimer replaces it each time
         * data is seen.
         */
        private Timer timer;
        private TimerTask timeoutTask;

        public CommunicationThread(BluetoothSocket socket, boolean secure) {
            Logger.log(Log.DEBUG, false, TAG, "CommunicationThread");

            this.socket = socket;

            readBuffer = new byte[4096];
            running = false;
            pendingPackets = new CopyOnWriteArrayList<>();
            analyzer = new PacketAnalyzer();

            clearCollections();

            // The bt type was set by handleStateMessage just before construction: 1 for SPP, 2 for
            // BLE.
            if (protocol.getBtType() == 1) {
                try {
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                } catch (IOException e) {
                    Logger.log(0, true, TAG, "CommunicationThread::get INPUT/OUTPUT STREAM IOException");
                    e.printStackTrace();

                    // A failure to get the streams reports a lost connection at once.
                    lostConnection();
                }
            }
            else if (protocol.getBtType() == 2) {
                Logger.log(0, false, TAG, "init RXService/RxChar/TxChar");
                // service, rxCharacteristic and txCharacteristic are fields declared after write.
                // rxCharacteristic is the one write hands to gattWriteQueue.
                service = gatt.getService(SERVICE_UUID);
                if (service != null) {
                    rxCharacteristic = service.getCharacteristic(RX_CHAR_UUID);
                    txCharacteristic = service.getCharacteristic(TX_CHAR_UUID);
                } else {
                    Logger.log(0, false, TAG, "RxService is null");
                }

                if (rxCharacteristic != null) {
                    // The second setWriteType call replaces the first, so RX writes go out with
                    // WRITE_TYPE_NO_RESPONSE.
                    rxCharacteristic.setWriteType(BluetoothGattCharacteristic.PROPERTY_WRITE);
                    rxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }
                else {
                    Logger.log(0, false, TAG, "RxChar is null");
                }
            }
        }

        /**
         * Forwards to the analyzer, which clears ignoreAbort. The analyzer is null once run has
         * ended.
         */
        public void resetIgnoreAbort() { if (analyzer != null) analyzer.resetIgnoreAbort(); }

        @Override
        public void run() {
            Logger.log(Log.DEBUG, false, TAG, "CommunicationThread run");

            int nSPPReceive = 0;
            int nRFReceive = 0;

            clearCollections();

            this.reading = true;
            this.running = true;

            // clear useless data
            startReadTimer();

            // SPP startup drain: whatever the device has buffered is read and thrown away, and the
            // 100 ms timer restarts after each read. The loop ends once 100 ms pass with no data.
            // Checking available() first keeps the loop from blocking, so the timer can end it.
            if (protocol.getBtType() == 1) {
                try {
                    while (reading && running) {
                        if (inputStream.available() > 0) {
                            nSPPReceive = inputStream.read(readBuffer);
                            startReadTimer();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(0, true, TAG, "CommunicationThread::run::READ1 Exception");

                    // A failure during the drain reports the loss and returns, skipping the
                    // analyzer cleanup at the end of run.
                    lostConnection();
                    return;
                }
            }
            else if (protocol.getBtType() == 2) {
            }

            // Each chunk is copied to offset 0 here, so this buffer only holds the latest chunk.
            // Earlier fragments live in pendingPackets or in the analyzer's pendingData.
            byte[] totalReadBuffer = new byte[4096];

            if (protocol.getBtType() == 1) {
                while (running) {
                    try {
                        // Blocks until data arrives. cancel closing the stream makes this throw,
                        // which reports the loss and ends the loop.
                        nSPPReceive = inputStream.read(readBuffer);

                        if (nSPPReceive > 0) {
                            System.arraycopy(readBuffer, 0, totalReadBuffer, 0, nSPPReceive);
                            nRFReceive = nSPPReceive;

                            // Mode 1: the chunk goes through assemblePacket. A return of -1
                            // (checksum mismatch) drains the stream until 100 ms pass with no
                            // data, then calls sendRegSelMode(false). A good frame calls
                            // sendRegSelMode(true) inside assemblePacket.
                            if (protocol.getMode() == 1) {
                                // assemble packet if split
                                int ret = assemblePacket(totalReadBuffer, nRFReceive);
                                if (ret < 0) {
                                    reading = true;
                                    startReadTimer();

                                    // clear useless data
                                    while(reading && running) {

                                        if (inputStream.available() > 0) {
                                            startReadTimer();
                                            inputStream.read(readBuffer);
                                        }
                                    }

                                    protocol.sendRegSelMode(false);
                                }
                            }
                            else if (protocol.getMode() == 2) {
                                // Mode 2: the whole chunk goes to the analyzer, which frames it in
                                // parseAllData. A negative return drains the stream as in mode 1,
                                // but sends nothing to protocol.
                                int ret = makePacket(totalReadBuffer, nRFReceive, true);
                                if (ret < 0) {
                                    reading = true;
                                    startReadTimer();

                                    // clear useless data
                                    while (reading && running) {

                                        if (inputStream.available() > 0) {
                                            startReadTimer();
                                            inputStream.read(readBuffer);
                                        }
                                    }
                                }
                            }
                            else {
                                Logger.log(0, true, TAG, "CommunicationThread::UNKNOWN Model");
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.log(0, true, TAG, "CommunicationThread::run::READ2 Exception");

                        lostConnection();
                        break;
                    }
                }
            }
            else if (protocol.getBtType() == 2) {
                // BLE loop: the poll never blocks, so the loop keeps running while idle. A null or
                // empty value counts as nothing received.
                int nBLEReceive = 0;
                while (running) {
                    if (gattWriteQueue.receivedCount() > 0) {
                        // readBuffer is replaced by the polled array, so the length used is that
                        // value's length.
                        readBuffer = gattWriteQueue.receivedValues.poll();
                        nBLEReceive = readBuffer != null ? readBuffer.length : 0;
                    } else {
                        nBLEReceive = 0;
                    }
                    if (nBLEReceive > 0) {
                        System.arraycopy(readBuffer, 0, totalReadBuffer, 0, nBLEReceive);
                        nRFReceive = nBLEReceive;

                        // Until state 2, every value is checked for the handshake frame that marks
                        // the BLE link as ready.
                        if (BluetoothInterface.this.getState() != 2)
                            checkBleHandshake(totalReadBuffer);

                        if (protocol.getMode() == 1) {
                            // assemble packet if split
                            int ret = assemblePacket(totalReadBuffer, nRFReceive);
                            if (ret < 0) {
                                // Same drain as on SPP, applied to the queue: values are discarded
                                // until 100 ms pass with none.
                                reading = true;
                                startReadTimer();

                                // clear useless data
                                while (reading && running) {
                                    if (gattWriteQueue.receivedCount() > 0) {
                                        startReadTimer();
                                        gattWriteQueue.receivedValues.poll();
                                    }
                                }

                                protocol.sendRegSelMode(false);
                            }
                        }
                        else if (protocol.getMode() == 2) {
                            int ret = makePacket(totalReadBuffer, nRFReceive, true);
                            if (ret < 0) {
                                reading = true;
                                startReadTimer();

                                // clear useless data
                                while (reading && running) {
                                    if (gattWriteQueue.receivedCount() > 0) {
                                        startReadTimer();
                                        gattWriteQueue.receivedValues.poll();
                                    }
                                }
                            }
                        }
                        else {
                            Logger.log(0, true, TAG, "CommunicationThread::UNKNOWN Model");
                        }
                    }
                }
            }

            // Reached when running goes false or a main-loop SPP read fails. The analyzer is
            // stopped, both buffer layers are emptied, and analyzer is nulled so handleDataMessage
            // drops later data.
            if (analyzer != null)
                analyzer.cancel();
            clearCollections();

            analyzer = null;
        }

        /**
         * A chunk with bytes 0 and 1 equal to 0xE3 0xE0 and byte 6 equal to 0x0C completes the BLE
         * connect. notifyConnected sets state 2 and tells the UI, then the single byte 48 is sent
         * through protocol; a 0 return is logged as success.
         */
        private void checkBleHandshake(byte[] buf) {
            Logger.log(4, true, TAG, "connectionEstablishedBLE");

            if (buf[0] == (byte) 0xe3 && buf[1] == (byte) 0xe0 && buf[6] == (byte) 0x0c) {
                notifyConnected();
                if (protocol.sendSingleByte((byte) 48) == 0) {
                    Logger.log(4, true, TAG, "***** send bt indicator success *****");
                }
            }
        }

        /**
         * Sets state 2 and posts UI message 4 with the device name and address. The device comes
         * from bleConnectionThread when bt type is 2, and from connectionThread otherwise. Only
         * the second branch starts the ack dummy timer, and only in mode 2.
         */
        private void notifyConnected() {
            setState(2);

            Message m = uiHandler.obtainMessage(4);
            Bundle bundle = new Bundle();

            BluetoothDevice device;

            if (protocol.getBtType() == 2)
                device = bleConnectionThread.getDevice();
            else {
                device = connectionThread.getDevice();
                if (protocol.getMode() == 2)
                    protocol.startAckDummyTimer();
            }

            bundle.putString("device_name", device.getName());
            bundle.putString("device_addr", device.getAddress());
            m.setData(bundle);
            uiHandler.sendMessage(m);

            Logger.log(4, false, TAG, "Name = " + device.getName() + " / " + "Address = " + device.getAddress());
        }

        /**
         * Restarts the 100 ms quiet period: the old Timer is cancelled and a new one-shot task is
         * scheduled to clear reading. Each java.util.Timer runs its own background thread, so each
         * call creates a new one.
         */
        private void startReadTimer() {
            cancelReadTimer();
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    stopReading();
                }
            };
            timer = new Timer();
            timer.schedule(timeoutTask, 100);
        }

        /**
         * Cancelling discards the pending task, so a restart pushes the deadline a full 100 ms
         * further.
         */
        private void cancelReadTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Runs on the Timer thread. reading is volatile, so the drain loops see the change on
         * their next pass.
         */
        private void stopReading() {
            reading = false;
        }

        /**
         * Copies the first nReceived bytes into a new array and queues it as type 9, which
         * dispatchAllEntries sends to parseAllData. Returns 0, or -2 if an
         * ArrayIndexOutOfBoundsException is raised. A null analyzer is only logged.
         */
        private int makePacket(byte[] buffer, int nReceived, boolean bChecksum) {

            Logger.log(Log.DEBUG, false, TAG, "makePacket");

            int nDatalength = nReceived;
            byte[] dataArray = null;

            try {

                dataArray = new byte[nDatalength];
                System.arraycopy(buffer, 0, dataArray, 0, nDatalength);

                if (analyzer != null) {
                    analyzer.enqueueAndDispatchAll(9, dataArray);
                }
                else {
                    Logger.log(Log.DEBUG,true, TAG, "#makePacket::Analyzer");
                }
            }
            catch(ArrayIndexOutOfBoundsException e) {
                Logger.log(0, true, TAG, e.getMessage());
                Logger.log(0, true, TAG, "#INDEX ERROR 1");
                return -2;
            }
            return 0;
        }

        /**
         * Joins held fragments with the new read and dispatches each complete frame. A frame is a
         * two-byte header pair, mode byte 0x04 at offset 2, a big-endian total length at offsets 3
         * and 4, and a two-byte checksum at the end. It returns -1 only on a checksum mismatch.
         * Header and mode errors are logged and return 0, and those bytes are dropped because
         * pendingPackets has already been cleared.
         */
        private int assemblePacket(byte[] buffer, int nReceived) {
            int nDatalength = nReceived;
            // Held fragments are measured first, so one array can hold them followed by the new
            // chunk. Example: a held 3-byte fragment and a 7-byte read give a 10-byte array with
            // the old bytes first.
            int nPendingLength = 0;

            // check total length
            if (pendingPackets.size() > 0) {
                for (byte[] pkt : pendingPackets) {
                    nPendingLength += pkt.length;
                }

                nDatalength += nPendingLength;
            }

            byte[] dataArray = new byte[nDatalength];

            // add buffer if split
            if (nPendingLength > 0) {
                int nCopied = 0;
                for (byte[] pkt : pendingPackets) {
                    System.arraycopy(pkt, 0, dataArray, nCopied, pkt.length);
                    nCopied += pkt.length;
                }

                // Only the new chunk's bytes come from buffer. pendingPackets is cleared because
                // its bytes now live in dataArray.
                System.arraycopy(buffer, 0, dataArray, nPendingLength, nDatalength - nPendingLength);
                pendingPackets.clear();
            }
            else {
                System.arraycopy(buffer, 0, dataArray, 0, nDatalength);
            }

            // Five bytes or fewer cannot hold a header and a length, so the whole array waits in
            // pendingPackets for more data.
            if (nDatalength > 5) {
                // The frame is always read from offset 0. Further frames in the same data are
                // handled by the recursive split below.
                int nCompareLength = 0;

                try {
                    // Accepts six header pairs. The first byte picks the dispatch type below: 'C'
                    // to 4, 'S' to 5, 'c' to 6, 's' to 7, 0x83 to 8. A frame starting 0xE3 passes
                    // the header and checksum tests but matches no branch, so it is not forwarded.
                    if (dataArray[nCompareLength] == (byte)'C' && dataArray[nCompareLength + 1] == (byte)'@' ||
                            dataArray[nCompareLength] == (byte)'S' && dataArray[nCompareLength + 1] == (byte)'P' ||
                            dataArray[nCompareLength] == (byte)'c' && dataArray[nCompareLength + 1] == (byte)'`' ||
                            dataArray[nCompareLength] == (byte)'s' && dataArray[nCompareLength + 1] == (byte)'p' ||
                            dataArray[nCompareLength] == (byte)0x83 && dataArray[nCompareLength + 1] == (byte)0x80 ||
                            dataArray[nCompareLength] == (byte)0xE3 && dataArray[nCompareLength + 1] == (byte)0xE0) {

                        // same mode
                        if (dataArray[nCompareLength + 2] == 0x04) {
                            //get length
                            int nTotalLength = dataArray[nCompareLength + 4] & 0xFF;

                            // The length is big-endian, byte 3 high and byte 4 low, and counts the
                            // whole frame including header and checksum. Example: bytes 0x00 0x14
                            // give 20.
                            nTotalLength = nTotalLength + (dataArray[nCompareLength + 3] & 0xFF) * 256;

                            // single packet
                            if (nCompareLength + nTotalLength == nDatalength) {

                                // This is RFR900 algorithm.
                                int nChecksum = 0;
                                // Reached only when the data is exactly one frame. The checksum is
                                // the sum of every byte except the last two, cut to its low 16
                                // bits by keeping the last four hex digits, and is compared with
                                // the last two bytes read big-endian. Example: a sum of 0x1A2B3
                                // becomes 0xA2B3.
                                for (int nIndex = 0; nIndex < nTotalLength - 2; nIndex++) {
                                    nChecksum = nChecksum + (dataArray[nCompareLength + nIndex] & 0xFF);
                                }

                                String strHex = Integer.toHexString(nChecksum);

                                if (strHex.length() > 4) {
                                    strHex = strHex.substring(strHex.length() - 4, strHex.length());

                                    nChecksum = SledUtil.strToIntRadix(strHex, 16);
                                }


                                int nReadChecksum = (dataArray[nCompareLength + nTotalLength - 1] & 0xFF) + (dataArray[nCompareLength + nTotalLength - 2] & 0xFF) * 256;


                                // checksum right
                                if (nChecksum == nReadChecksum) {
                                    // A good checksum calls sendRegSelMode(true). A bad one
                                    // returns -1, after which the read loop calls
                                    // sendRegSelMode(false).
                                    protocol.sendRegSelMode(true);

                                    byte[] intermecdataArray = null;

                                    // For 'C' frames only the body is forwarded: the 5-byte header
                                    // and the 2-byte checksum are stripped. Example: a 20-byte
                                    // frame gives 13 bytes taken from offset 5. Every other type
                                    // is forwarded whole, header and checksum included.
                                    if (dataArray[nCompareLength] == (byte)'C') {
                                        intermecdataArray = new byte[nTotalLength - 7];
                                        System.arraycopy(dataArray, 5, intermecdataArray, 0, nTotalLength - 7);
                                        analyzer.enqueueAndDispatch(4, intermecdataArray);
                                        nCompareLength += nTotalLength;
                                    } else {

                                        intermecdataArray = new byte[nTotalLength];
                                        System.arraycopy(dataArray, nCompareLength, intermecdataArray, 0, nTotalLength);

                                        if (dataArray[nCompareLength] == (byte)'S') {
                                            analyzer.enqueueAndDispatch(5, intermecdataArray);
                                            nCompareLength += nTotalLength;
                                        } else if (dataArray[nCompareLength] == (byte)'c') {
                                            analyzer.enqueueAndDispatch(6, intermecdataArray);
                                            nCompareLength += nTotalLength;
                                        } else if (dataArray[nCompareLength] == (byte)'s') {

                                            analyzer.enqueueAndDispatch(7, intermecdataArray);
                                            nCompareLength += nTotalLength;
                                        } else if (dataArray[nCompareLength] == (byte)0x83) {

                                            analyzer.enqueueAndDispatch(8, intermecdataArray);
                                            nCompareLength += nTotalLength;
                                        }
                                    }
                                } else {
                                    Logger.log(0, true, TAG, "checksum error");
                                    return -1;
                                }
                            } else if (nTotalLength > 5 && nCompareLength + nTotalLength < nDatalength) {
                                // More than one frame: the first frame and the rest are assembled
                                // separately.
                                byte[] restArray = new byte[nDatalength - nTotalLength];
                                // Data holds more than one frame. pendingPackets is empty at this
                                // point, so the first call sees only this frame's bytes. Example:
                                // 30 bytes with a 20-byte frame become calls of 20 and 10 bytes. A
                                // failing first frame returns its error without trying the rest.
                                System.arraycopy(dataArray, nTotalLength, restArray, 0, restArray.length);
                                int ret = assemblePacket(dataArray, nTotalLength);
                                if (ret < 0) {
                                    return ret;
                                }
                                return assemblePacket(restArray, restArray.length);
                            } else {
                                // need another packet
                                pendingPackets.add(dataArray);
                                // When the data is short of the frame, the whole joined buffer is
                                // held. The next read is appended behind it and the frame is
                                // tested again from offset 0.
                                nCompareLength += nDatalength;
                            }
                        } else {
                            Logger.log(0, true, TAG, "mode error");
                        }
                    } else {
                        Logger.log(0, true, TAG, "header error");
                    }
                } catch (ArrayIndexOutOfBoundsException ae) {
                    // Any index error is only logged, and 0 is returned. The bytes are lost,
                    // because pendingPackets was cleared before the parse.
                    ae.printStackTrace();
                    Logger.log(0, true, TAG, "index error");
                }
            } else {
                // need another packet
                pendingPackets.add(dataArray);
            }
            return 0;
        }

        /**
         * SPP writes go straight to the output stream, and an IOException reports a lost
         * connection. BLE values are queued, and execute starts a write only when none is in
         * flight. writeLock, together with the method's own lock on the thread object, keeps one
         * write from interleaving with another.
         */
        public synchronized void write(byte[] buffer) {
            if (protocol.getBtType() == 1) {
                try {

                    synchronized (writeLock) {
                        outputStream.write(buffer);
                    }

                } catch (IOException e) {
                    Logger.log(0, true, TAG, "write io Exceptioon");
                    lostConnection();
                }
            }
            else if (protocol.getBtType() == 2) {
                synchronized (writeLock) {
                    if (gattWriteQueue != null) {
                        // A null gatt or rxCharacteristic makes enqueueWrite drop the value with a
                        // log entry. execute then finds the queue empty and clears running again.
                        gattWriteQueue.enqueueWrite(gatt, rxCharacteristic, buffer);
                        gattWriteQueue.execute();
                    }
                }
            }
        }

        /**
         * Instance field initializers run before the constructor body, so this lock exists before
         * any call to write even though it is declared after it.
         */
        private final Object writeLock = new Object();

        /**
         * service, rxCharacteristic and txCharacteristic are filled only by the BLE branch of the
         * constructor and stay null on SPP.
         */
        private BluetoothGattService service;

        private BluetoothGattCharacteristic rxCharacteristic;

        private BluetoothGattCharacteristic txCharacteristic;


        /**
         * On SPP the flag is cleared first, then the streams are flushed and closed, so a read
         * blocked in run throws and the loop ends. On BLE only the flag is cleared, and the
         * polling loop exits on its next pass. Errors while closing are only logged, and running
         * is cleared again afterwards either way.
         */
        public void cancel() {
            Logger.log(Log.DEBUG, false, TAG, "CommunicationThread cancel");

            if (protocol.getBtType() == 1) {
                try {
                    this.running = false;

                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                        outputStream = null;
                    }

                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                } catch (IOException e) {
                    Logger.log(0, true, TAG, "CommunicationThread cancel Exception");
                }
            }

            this.running = false;
        }

        /**
         * Drops held fragments in both framing layers: pendingPackets here and the analyzer's
         * buffers. The analyzer also calls this on inventory-state and hot-swap notifications, so
         * any frame being built at that moment is discarded.
         */
        protected void clearCollections() {
            Logger.log(Log.DEBUG, false, TAG, "clearCollections");
            if (pendingPackets != null)
                pendingPackets.clear();
            if (analyzer != null)
                analyzer.clearDataList();
        }

        /**
         * Second framing layer; it runs on the caller's thread. Each enqueue copies the bytes into
         * a PacketEntry, adds it to pendingEntries, and dispatches every pending entry by type.
         * Types 4 to 8 come from assemblePacket and go to the parse methods. Type 9 comes from
         * makePacket and goes to parseAllData, which splits the stream into frames itself.
         * pendingData keeps leftover bytes between calls, and each call into protocol holds one of
         * three locks chosen by packet kind.
         */
        protected class PacketAnalyzer {
            private CopyOnWriteArrayList<PacketEntry> pendingEntries;

            private CopyOnWriteArrayList<byte[]> pendingData;

            private final Object rfLock = new Object();
            private final Object bbLock = new Object();
            private final Object bbbcLock = new Object();

            private boolean running;
            /**
             * When set, the next ack pattern found by parseRfData is skipped instead of forwarded,
             * and the flag clears itself. Notification code 7 sets or clears it, and
             * resetIgnoreAbort clears it.
             */
            private boolean ignoreAbort;

            public PacketAnalyzer() {
                Logger.log(Log.DEBUG, false, TAG, "PacketAnalyzerThread");
                pendingData = new CopyOnWriteArrayList<>();
                pendingEntries = new CopyOnWriteArrayList<>();

                running = false;

                setIgnoreAbort(false);
            }
            public void resetIgnoreAbort() {
                Logger.log(Log.DEBUG, false, TAG, "PacketAnalyzerThread resetIgnoreAbort");
                ignoreAbort = false;
            }

            private synchronized void setIgnoreAbort(boolean value) {
                Logger.log(Log.DEBUG, false, TAG, "PacketAnalyzerThread setIgnoreAbort");
                ignoreAbort = value;
            }

            private synchronized boolean getIgnoreAbort() {
                Logger.log(Log.DEBUG, false, TAG, "PacketAnalyzerThread getIgnoreAbort");
                return ignoreAbort;
            }


            /**
             * Empties leftover bytes and any entries not yet dispatched. Notification codes 5 and
             * 11 also reach this from inside a dispatch loop. That loop iterates a snapshot, so
             * the entries it still holds have just been zeroed to type 0; they fall to the default
             * case and are skipped.
             */
            public void clearDataList() {
                Logger.log(Log.DEBUG, false, TAG, "PacketAnalyzerThread clearDataList");
                if (pendingData != null)
                    pendingData.clear();
                if (pendingEntries!= null && pendingEntries.size() > 0) {

                    for (PacketEntry pe : pendingEntries) {

                        pe.data = null;
                        pe.type = 0;
                    }
                    pendingEntries.clear();
                }
            }


            /**
             * Iterates a snapshot of pendingEntries, which CopyOnWriteArrayList gives to its
             * iterator. Each entry is parsed by type and then removed. Type 9, or any type outside
             * 4 to 8, is removed without being handled.
             */
            private synchronized void dispatchEntries() {
                if (pendingEntries != null && pendingEntries.size() > 0) {

                    for (PacketEntry pe : pendingEntries) {
                        switch (pe.type) {
                            case 4:

                                parseRfData(pe.data);
                                break;
                            case 5:

                                parseBbData(pe.data);
                                break;
                            case 6:

                                parseBbNotification(pe.data);
                                break;
                            case 7:

                                parseBbbcNotification(pe.data);
                                break;
                            case 8:

                                parseBbbc(pe.data);
                                break;
                            default:
                                break;
                        }
                        pendingEntries.remove(pe);
                    }
                }
            }

            /**
             * RF reassembly driven by protocol.getLastError(). For 512, 1024, 2048, 4096, 8192,
             * 16384 and 32768, bytes are collected until a minimum is reached (8, 8, 48, 32, 64,
             * 16 and 16 bytes) and then forwarded as one block. For any other value, the data is
             * cut into frames, followed by at most one 8-byte trailer, and any tail waits in
             * pendingData.
             */
            private void parseRfData(byte[] data) {
                Logger.log(Log.DEBUG, false, TAG, "GetDataForRF");

                final int nReceive = data.length;

                // The chunk is first added to pendingData to measure the total. If that is still
                // short, the chunk stays there and the method returns. Once the minimum is met,
                // the chunk is removed again, because the join below appends it after the earlier
                // pieces. Example with 2048: 20 then 30 bytes; the second call sees 50, which is
                // at least 48, and forwards all 50.
                if (protocol.getLastError() == 2048 || protocol.getLastError() == 4096) {
                    byte[] readRfBuffer = new byte[nReceive];
                    System.arraycopy(data, 0, readRfBuffer, 0, nReceive);
                    pendingData.add(readRfBuffer);

                    int nBufferedLength = 0;
                    for (byte[] pkt : pendingData)
                        nBufferedLength += pkt.length;

                    if (protocol.getLastError() == 2048) {
                        if (nBufferedLength < 48)
                            return;
                        else {
                            pendingData.remove(pendingData.size() - 1);
                        }
                    } else if (protocol.getLastError() == 4096) {
                        if (nBufferedLength < 32)
                            return;
                        else {
                            pendingData.remove(pendingData.size() - 1);
                        }
                    }
                }

                // Same collect-until-minimum scheme, with a threshold of 8 bytes for both values.
                if (protocol.getLastError() == 512 ||
                        protocol.getLastError() == 1024) {
                    byte[] readRfBuffer = new byte[nReceive];
                    System.arraycopy(data, 0, readRfBuffer, 0, nReceive);
                    pendingData.add(readRfBuffer);

                    int nBufferedLength = 0;
                    for (byte[] pkt : pendingData)
                        nBufferedLength += pkt.length;

                    if (nBufferedLength < 8)
                        return;
                    else {
                        pendingData.remove(pendingData.size() - 1);
                    }
                }

                // Same scheme again: 64 bytes for 8192, and 16 bytes for 16384 and 32768.
                if (protocol.getLastError() == 8192 ||
                        protocol.getLastError() == 16384 ||
                        protocol.getLastError() == 32768) {
                    byte[] readRfBuffer = new byte[nReceive];
                    System.arraycopy(data, 0, readRfBuffer, 0, nReceive);
                    pendingData.add(readRfBuffer);

                    int nBufferedLength = 0;
                    for (byte[] pkt : pendingData)
                        nBufferedLength += pkt.length;
                    if (protocol.getLastError() == 8192) {
                        if (nBufferedLength < 64)
                            return;
                        else {
                            pendingData.remove(pendingData.size() - 1);
                        }
                    } else if (protocol.getLastError() == 16384) {
                        if (nBufferedLength < 16)
                            return;
                        else {
                            pendingData.remove(pendingData.size() - 1);
                        }
                    } else if (protocol.getLastError() == 32768) {
                        if (nBufferedLength < 16)
                            return;
                        else {
                            pendingData.remove(pendingData.size() - 1);
                        }
                    }
                }

                // Joins the held bytes with the new chunk, earlier bytes first, and then empties
                // pendingData.
                int nPendingLength = 0;
                int nTotalLength = nReceive;

                // add buffer if split
                if (pendingData.size() > 0) {
                    for (byte[] pkt : pendingData)
                        nPendingLength += pkt.length;


                    nTotalLength += nPendingLength;
                }

                byte[] dataArray = new byte[nTotalLength];

                // add buffer if split
                if (nPendingLength > 0) {
                    int nCopied = 0;

                    for (byte[] pkt : pendingData) {
                        System.arraycopy(pkt, 0, dataArray, nCopied, pkt.length);
                        nCopied += pkt.length;
                    }

                    System.arraycopy(data, 0, dataArray, nPendingLength, nTotalLength - nPendingLength);

                    pendingData.clear();
                }
                else
                    System.arraycopy(data, 0, dataArray, 0, nTotalLength);

                // For the collecting values the joined block is forwarded as it is, with no
                // framing.
                switch (protocol.getLastError()) {
                    case 512:
                    case 1024:
                    case 2048:
                    case 4096:
                    case 8192:
                    case 16384:
                    case 32768:

                        forwardRfPacket(dataArray);
                        break;

                    default:
                        // Default framing needs more than five bytes because the length field sits
                        // at offset 5. Shorter data waits whole in pendingData.
                        if (nTotalLength > 5) {
                            int nCompareLength = 0;
                            int nMessage = 0;

                            int nParsedLength;
                            byte[] intermecdataArray;

                            // check rf5xxx format, check each packet
                            while (nCompareLength < nTotalLength - 5) {
                                // The frame length is the value SledUtil.readShortLittleEndian reads
                                // at offset 5, times 4, plus 8. A value of 3 gives 20 bytes.
                                nParsedLength = SledUtil.readShortLittleEndian(dataArray, nCompareLength + 5) * 4 + 8;
                                // A frame that runs past the end of the data stops the loop. Its
                                // bytes become the tail that is kept below.
                                if (nTotalLength >= nCompareLength + nParsedLength) {

                                    intermecdataArray = new byte[nParsedLength];
                                    System.arraycopy(dataArray, nCompareLength, intermecdataArray, 0, nParsedLength);


                                    forwardRfPacket(intermecdataArray);

                                    nCompareLength += nParsedLength;
                                } else
                                    break;
                            }

                            // After the frames, at most one 8-byte trailer is checked. The ack
                            // pattern is forwarded, unless ignoreAbort is set, in which case it is
                            // skipped once and the flag cleared. The zero pattern is skipped
                            // silently. Either way the offset moves 8 bytes.
                            if (nTotalLength - nCompareLength >= 8) {
                                if (matchesAckPattern(dataArray, nCompareLength)) {
                                    if (getIgnoreAbort()) {

                                        setIgnoreAbort(false);
                                    }
                                    else {
                                        intermecdataArray = new byte[8];
                                        System.arraycopy(dataArray, nCompareLength, intermecdataArray, 0, 8);


                                        forwardRfPacket(intermecdataArray);
                                    }
                                    nCompareLength += 8;

                                } else if (matchesZeroPattern(dataArray, nCompareLength)) {
                                    nCompareLength += 8;
                                }
                            }

                            // Whatever remains, including an 8-byte trailer matching neither
                            // pattern, is kept in pendingData and joined in front of the next
                            // chunk.
                            if (nCompareLength < nTotalLength) {
                                byte[] remainDataArray = new byte[nTotalLength - nCompareLength];
                                System.arraycopy(dataArray, nCompareLength, remainDataArray, 0, nTotalLength - nCompareLength);
                                pendingData.add(remainDataArray);
                            }
                        } else {
                            pendingData.add(dataArray);
                        }
                        break;
                }
            }

            /**
             * Forwards the frame unchanged to protocol.parseCommandReply, under bbLock.
             */
            private void parseBbData(byte[] data) {
                Logger.log(Log.DEBUG, false, TAG, "GetDataForBB");
                forwardBbPacket(data);
            }

            /**
             * Needs more than 8 bytes. Byte 5 is the code. Code 0 calls the press methods and code
             * 1 the release methods, with bytes 6 and 7 (0/0, 1/0 or 2/0) choosing which. Code 2
             * reports the battery value in byte 6, code 3 a mode change, and code 5 the inventory
             * state. Code 7 sets or clears ignoreAbort, code 11 reports hot-swap, and code 8 calls
             * protocol.sendRegSel.
             */
            private void parseBbNotification(byte[] data) {
                final int nReceive = data.length;
                Logger.log(Log.DEBUG, true, TAG, "GetDataForBBNotification");

                if (nReceive > 8) {
                    if (data[5] == 0) {
                        if (data[6] == 0 && data[7] == 0) {
                            if (protocol != null) protocol.indyPress();
                        }
                        else if (data[6] == 1 && data[7] == 0) {
                            if (protocol != null) {
                                protocol.checkBCBarcodeStatus();
                                protocol.callbackWrapper.trigger();
                            }
                        }
                        else if (data[6] == 2 && data[7] == 0) {
                            if (protocol != null) protocol.newTriggerPress();
                        }
                    } else if (data[5] == 1) {
                        if (data[6] == 0 && data[7] == 0) {
                            if (protocol != null) protocol.indyRelease();
                        }
                        else if (data[6] == 1 && data[7] == 0) {
                            if (protocol != null && protocol.callbackWrapper != null) {

                                protocol.callbackWrapper.setReleased(false);
                            }
                        }
                        else if (data[6] == 2 && data[7] == 0) {

                            if (protocol != null) protocol.newTriggerRelease();
                        }
                    } else if (data[5] == 2) {

                        byte b = data[6];
                        if (protocol != null) protocol.onBatteryChanged((int)data[6]);

                        // A value of 7 or below, while protocol's last error is 2, posts message 2
                        // with arg1 2 to handler2. The byte is signed, so raw values of 128 and
                        // above read as negative and also pass this test.
                        if (b <= 7) {
                            if (protocol != null && protocol.getLastError() == 2)
                                if(protocol != null && protocol.handler2 != null) {
                                    protocol.handler2.obtainMessage(2, 2, 0).sendToTarget();
                                }
                        }
                    } else if (data[5] == 3) {

                        if (data[6] == 0) {
                            if (protocol != null) {
                                protocol.barcodeReleased(true);
                                protocol.onModeChanged(0);
                            }
                        }
                        else if (data[6] == 1) {
                            if (protocol != null) protocol.onModeChanged(1);
                        }
                    } else if (data[5] == 5) {
                        if (protocol != null) protocol.onInventoryStateChanged((int)data[6]);

                        // Inventory-state changes drop all buffered data after protocol has been
                        // notified.
                        clearCollections();
                    } else if (data[5] == 7) {

                        if (data[6] == 0) {
                            setIgnoreAbort(true);
                        }
                        if (data[6] == 1) {
                            setIgnoreAbort(false);
                        }
                    } else if (data[5] == 11) {
                        if (data[6] == 0) {
                            protocol.onHotswapChanged(0);
                        }

                        if (data[6] == 1) {

                            // Hot-swap value 1 drops buffered data before protocol is told; value
                            // 0 drops nothing.
                            clearCollections();
                            protocol.onHotswapChanged(1);
                        }
                    } else if (data[5] == 8) {

                        protocol.sendRegSel();
                    }
                }
            }

            /**
             * Forwards the frame unchanged to protocol.analyzeSbePacket, under bbbcLock.
             */
            private void parseBbbcNotificationE710(byte[] data) {
                int nReceive = data.length;
                Logger.log(Log.DEBUG, false, TAG, "GetDataForBBBCNotificationE710::nReceive = " + nReceive);

                forwardBbbcE710(data);
            }

            /**
             * Takes the same route as parseBbbcNotificationE710; parseAllData reaches this one for
             * 0xD3D0 frames and that one for 0xC3C0 frames.
             */
            private void parseBbbcE710(byte[] data) {

                int nReceive = data.length;
                Logger.log(Log.DEBUG, false, TAG, "GetDataForBBBCE710::nReceive = " + nReceive);

                forwardBbbcE710(data);
            }

            /**
             * Forwards the frame unchanged to protocol.processReply, under bbbcLock.
             */
            private void parseBbbcNotification(byte[] data) {
                int nReceive = data.length;
                Logger.log(Log.DEBUG, false, TAG, "GetDataForBBBCNotification::nReceive = " + nReceive);

                forwardBbbcPacket(data);
            }

            /**
             * Takes the same route as parseBbbcNotification; dispatchEntries reaches this one for
             * type 8 and that one for type 7.
             */
            private void parseBbbc(byte[] data) {

                int nReceive = data.length;
                Logger.log(Log.DEBUG, false, TAG, "GetDataForBBBC::nReceive = " + nReceive);

                forwardBbbcPacket(data);
            }

            /**
             * Matches one fixed 8-byte sequence, where byte 6 may take either of two values. The
             * caller has already checked that 8 bytes remain from the offset.
             */
            private boolean matchesAckPattern(byte[] dataArray, int nCompareLength) {
                if (dataArray[nCompareLength] == (byte) 0x40 &&
                        dataArray[nCompareLength + 1] == (byte) 0x03 &&
                        dataArray[nCompareLength + 2] == (byte) 0xBF &&
                        dataArray[nCompareLength + 3] == (byte) 0xFC &&
                        dataArray[nCompareLength + 4] == (byte) 0xBF &&
                        dataArray[nCompareLength + 5] == (byte) 0xFC &&
                        (dataArray[nCompareLength + 6] == (byte) 0xBF || dataArray[nCompareLength + 6] == (byte) 0xBE) &&
                        dataArray[nCompareLength + 7] == (byte) 0xFC) {

                    return true;
                }
                return false;
            }

            /**
             * Matches an 8-byte sequence that is all zero except byte 2, which is 9.
             */
            private boolean matchesZeroPattern(byte[] dataArray, int nCompareLength) {

                if (dataArray[nCompareLength] == 0 &&
                        dataArray[nCompareLength + 1] == 0 &&
                        dataArray[nCompareLength + 2] == 9 &&
                        dataArray[nCompareLength + 3] == 0 &&
                        dataArray[nCompareLength + 4] == 0 &&
                        dataArray[nCompareLength + 5] == 0 &&
                        dataArray[nCompareLength + 6] == 0 &&
                        dataArray[nCompareLength + 7] == 0) {
                    return true;
                }
                return false;
            }

            /**
             * rfLock is shared with forwardPacketB1, so the RF paths into protocol never overlap.
             * The other kinds use their own locks and can run alongside.
             */
            private void forwardRfPacket(byte[] dataArray) {
                synchronized(rfLock) {
                    protocol.processResponse(dataArray);
                }
            }

            /**
             * bbLock is shared with forwardPacketA3.
             */
            private void forwardBbPacket(byte[] data) {
                synchronized(bbLock) {
                    protocol.parseCommandReply(data);
                }
            }

            /**
             * bbbcLock is shared with forwardBbbcE710.
             */
            private void forwardBbbcPacket(byte[] nTemp) {
                synchronized(bbbcLock) {
                    protocol.processReply(nTemp);
                }
            }


            /**
             * Frame splitter for mode 2 data. Leftover bytes are joined in front of the new chunk,
             * then the data is scanned for one of five header pairs with 4 at offset 3 and a
             * big-endian length at offsets 4 and 5. A frame whose checksum matches is forwarded by
             * its header. A wrong mode byte, a checksum mismatch or an index error moves the scan
             * one byte forward to find the next header. A frame running past the data stops the
             * scan.
             */
            private void parseAllData(@NonNull byte[] data) {
                Logger.log(Log.DEBUG, false, "RFR901_RP", "GetDataForALL");

                final int nReceive = data.length;

                int nPendingLength = 0;
                int nTotalLength = nReceive;

                // add buffer if split
                if (pendingData.size() > 0) {
                    for (byte[] pkt : pendingData)
                        nPendingLength += pkt.length;

                    nTotalLength += nPendingLength;
                }

                byte[] dataArray = new byte[nTotalLength];

                // add buffer if split
                if (nPendingLength > 0) {
                    int nCopied = 0;

                    for (byte[] pkt : pendingData) {
                        System.arraycopy(pkt, 0, dataArray, nCopied, pkt.length);
                        nCopied += pkt.length;
                    }

                    System.arraycopy(data, 0, dataArray, nPendingLength, nTotalLength - nPendingLength);

                    pendingData.clear();
                }
                else
                    System.arraycopy(data, 0, dataArray, 0, nTotalLength);

                // Six bytes or fewer wait whole in pendingData.
                if (nTotalLength > 6) {
                    int nCompareLength = 0;

                    // check rf5xxx format, check each packet
                    while (nCompareLength < nTotalLength - 6) {

                        if ((dataArray[nCompareLength] == (byte)0xA3 && dataArray[nCompareLength + 1] == (byte)0xA0) ||
                                (dataArray[nCompareLength] == (byte)0xB3 && dataArray[nCompareLength + 1] == (byte)0xB0) ||
                                (dataArray[nCompareLength] == (byte)0xE3 && dataArray[nCompareLength + 1] == (byte)0xE0) ||
                                (dataArray[nCompareLength] == (byte)0xC3 && dataArray[nCompareLength + 1] == (byte)0xC0) ||
                                (dataArray[nCompareLength] == (byte)0xD3 && dataArray[nCompareLength + 1] == (byte)0xD0)) {

                            // The mode byte here sits at offset 3, one byte later than in
                            // assemblePacket. A wrong value is treated as a false header match and
                            // skipped by one byte.
                            if (dataArray[nCompareLength + 3] != 4) {

                                Logger.log(0, false, "RFR901_RP", "MODE ERROR::FIND HEADER");

                                nCompareLength++;
                                continue;
                            }

                            int nParsedLength;

                            int lengthHigh = dataArray[nCompareLength + 4] & 0xFF;
                            int lengthLow = dataArray[nCompareLength + 5] & 0xFF;
                            // Example: bytes 0x00 0x10 give a 16-byte frame, counted from the
                            // header through the checksum.
                            nParsedLength = lengthHigh * 256 + lengthLow;

                            // show log
                            Logger.log(Log.DEBUG, false, "RFR901_RP", "RFR901::nRFReceive = " + nTotalLength + ", pointer = " + nCompareLength + " , pkt_len =  " + nParsedLength);

                            if (nTotalLength >= nCompareLength + nParsedLength) {

                                try {
                                    // This is RFR900 algorithm.
                                    int nChecksum = 0;
                                    // Same checksum as assemblePacket: the sum of all bytes except
                                    // the last two, cut to 16 bits, compared with the last two
                                    // bytes read big-endian.
                                    for (int nIndex = 0; nIndex < nParsedLength - 2; nIndex++) {
                                        nChecksum = nChecksum + (dataArray[nCompareLength + nIndex] & 0xFF);
                                    }

                                    String strHex = Integer.toHexString(nChecksum);

                                    if (strHex.length() > 4) {

                                        strHex = strHex.substring(strHex.length()-4, strHex.length());

                                        nChecksum = SledUtil.strToIntRadix(strHex, 16);

                                    }

                                    int SS_CHECKSUM = (dataArray[nCompareLength + (nParsedLength - 1)] & 0xFF) + (dataArray[nCompareLength + (nParsedLength - 2)] & 0xFF) * 256;


                                    // checksum right
                                    if (nChecksum == SS_CHECKSUM) {

                                        // 0xB3B0 frames lose their 6-byte header and 2-byte
                                        // checksum before going to analyzeRFE710; for example, a
                                        // 16-byte frame gives 8 bytes from offset 6. Every other
                                        // kind is forwarded whole.
                                        if (dataArray[nCompareLength] == (byte)0xB3 && dataArray[nCompareLength + 1] == (byte)0xB0) {

                                            byte[] rfdataArray = new byte[nParsedLength - 8];
                                            System.arraycopy(dataArray, nCompareLength + 6, rfdataArray, 0, nParsedLength - 8);

                                            forwardPacketB1(rfdataArray);
                                            nCompareLength += nParsedLength;
                                        } else if (dataArray[nCompareLength] == (byte)0xA3 && dataArray[nCompareLength + 1] == (byte)0xA0) {

                                            byte[] bbdataArray = new byte[nParsedLength];
                                            System.arraycopy(dataArray, nCompareLength, bbdataArray, 0, nParsedLength);

                                            forwardPacketA3(bbdataArray);
                                            nCompareLength += nParsedLength;

                                        } else if (dataArray[nCompareLength] == (byte)0xE3 && dataArray[nCompareLength + 1] == (byte)0xE0) {

                                            byte[] bbdataArray = new byte[nParsedLength];
                                            System.arraycopy(dataArray, nCompareLength, bbdataArray, 0, nParsedLength);

                                            parseBbNotificationE710(bbdataArray);
                                            nCompareLength += nParsedLength;

                                        } else if (dataArray[nCompareLength] == (byte)0xC3 && dataArray[nCompareLength + 1] == (byte)0xC0) {

                                            Logger.log(Log.DEBUG, false, "RFR901_RP", "BARCODE 1::0xC3C0");
                                            byte[] bbbcdataArray = new byte[nParsedLength];
                                            System.arraycopy(dataArray, nCompareLength, bbbcdataArray, 0, nParsedLength);

                                            parseBbbcNotificationE710(bbbcdataArray);
                                            nCompareLength += nParsedLength;

                                        } else if (dataArray[nCompareLength] == (byte)0xD3 && dataArray[nCompareLength + 1] == (byte)0xD0) {

                                            Logger.log(Log.DEBUG, false, "RFR901_RP", "BARCODE 2::0xD3D0");
                                            byte[] bbbcdataArray = new byte[nParsedLength];
                                            System.arraycopy(dataArray, nCompareLength, bbbcdataArray, 0, nParsedLength);

                                            parseBbbcE710(bbbcdataArray);
                                            nCompareLength += nParsedLength;
                                        } else {

                                            Logger.log(Log.DEBUG, false, "RFR901_RP", "OTHER HEADER");
                                        }
                                    } else {

                                        Logger.log(0, false, "RFR901_RP", "CHECKSUM ERROR::FIND HEADER");
                                        nCompareLength++;
                                        continue;
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    // An index error is handled like a bad header: skip one byte
                                    // and keep scanning.
                                    e.printStackTrace();
                                    Logger.log(0, false, "RFR901_RP", "INDEX ERROR 2");
                                    nCompareLength++;
                                    continue;
                                }
                            } else {

                                // The frame is longer than the bytes left, so the scan stops and
                                // the tail is kept below.
                                Logger.log(Log.DEBUG,false, "RFR901_RP", "ADD PACKET");
                                break;
                            }
                        } else {

                            Logger.log(Log.DEBUG,false, "RFR901_RP", "HEAD ERROR::FIND HEADER 2");
                            nCompareLength++;
                            continue;
                        }
                    }

                    // The tail is kept only in mode 2 and is discarded in any other mode. When the
                    // scan runs out of start positions, the last six bytes or fewer are kept as
                    // well, because a header may begin there.
                    if (protocol.getMode() == 2) {
                        if (nCompareLength < nTotalLength) {
                            byte[] remainDataArray = new byte[nTotalLength - nCompareLength];
                            System.arraycopy(dataArray, nCompareLength, remainDataArray, 0, nTotalLength - nCompareLength);

                            Logger.log(Log.DEBUG,false, "RFR901_RP", "ADD REMAIN PACKET 1 ="+ remainDataArray.length);
                            pendingData.add(remainDataArray);
                        }
                    }
                }
                else
                {
                    pendingData.add(dataArray);
                    Logger.log(Log.DEBUG,false, "RFR901_RP", "ADD REMAIN PACKET 2");
                }
            }



            /**
             * Handles the same notification codes as parseBbNotification, but read one byte later:
             * the code is byte 6 and the value byte 7, and byte 7 alone picks the trigger kind.
             * Needs 9 bytes or more. Differences: the low-battery message carries arg1 0, code 5
             * drops buffered data before notifying protocol, code 12 is only logged, and code 13
             * posts message 34 to handler2.
             */
            private void parseBbNotificationE710(byte[] data) {

                int nReceive = data.length;
                Logger.log(Log.DEBUG, false, TAG, "GetDataForBBNotificationE710::nReceive = " + data[6]);

                if (nReceive >= 9) {

                    if (data[6] == 0) {
                        if (data[7] == 0) {

                            if (protocol != null) protocol.indyPress();
                        } else if (data[7] == 1) {

                            if (protocol != null && protocol.callbackWrapper != null) {
                                protocol.checkBCBarcodeStatus();
                                protocol.callbackWrapper.trigger();
                            }
                        } else if (data[7] == 2) {

                            if (protocol != null) protocol.newTriggerPress();
                        }
                    } else if (data[6] == 1) {
                        if (data[7] == 0) {

                            if (protocol != null) protocol.indyRelease();
                        } else if (data[7] == 1) {

                            if (protocol != null && protocol.callbackWrapper != null)  {
                                protocol.callbackWrapper.setReleased(false);
                            }
                        } else if (data[7] == 2) {

                            if (protocol != null && protocol.callbackWrapper != null) {
                                protocol.newTriggerRelease();
                            }
                        }
                    } else if (data[6] == 2) {
                        byte b = data[7];

                        if (protocol != null) protocol.onBatteryChanged((int)data[7]);

                        // Byte 7 is signed here too, so raw values of 128 and above also pass the
                        // 7-or-below test.
                        if (b <= 7) {
                            if (protocol != null && protocol.getLastError() == 2)
                                if (protocol != null && protocol.handler2 != null) {
                                    protocol.handler2.obtainMessage(2, 0, 0).sendToTarget();
                                }
                        }

                    } else if (data[6] == 12) {

                        Logger.log(Log.DEBUG, false, TAG, "### SWITCH FLAG ###");
                    } else if (data[6] == 3) {

                        if (data[7] == 0) {
                            if (protocol != null) {
                                protocol.barcodeReleased(true);
                                protocol.onModeChanged(0);
                            }
                        } else if (data[7] == 1) {
                            if (protocol != null) protocol.onModeChanged(1);
                        }
                    } else if (data[6] == 5) {

                        Logger.log(Log.DEBUG, true, TAG, "receive INV_STATE");

                        // Buffered data is dropped before protocol hears of the inventory-state
                        // change.
                        clearCollections();

                        if (protocol != null) protocol.onInventoryStateChanged((int)data[7]);

                    } else if (data[6] == 7) {
                        if (data[7] == 0) {
                            Logger.log(Log.DEBUG, true, TAG, "receive INV_OVERFLOW::ignore abort ");
                            setIgnoreAbort(true);
                        }
                        if (data[7] == 1) {
                            Logger.log(Log.DEBUG, true, TAG, "receive INV_OVERFLOW::don't ignore abort ");
                            setIgnoreAbort(false);
                        }

                    } else if (data[6] == 11) {

                        if (data[7] == 0) {

                            protocol.onHotswapChanged(0);
                        }
                        if (data[7] == 1) {

                            clearCollections();

                            protocol.onHotswapChanged(1);
                        }

                    } else if (data[6] == 8) {
                        Logger.log(Log.DEBUG, true, TAG, "receive RE_ACK");
                        protocol.sendRegSel();
                    }
                    else if (data[6] == 13) {
                        if(protocol != null) {
                            if(protocol.handler2 != null) {
                                Logger.log(Log.DEBUG, false, TAG, "GetDataForBBNotificationE710::SEND#1 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
                                protocol.handler2.obtainMessage(34, 0, 0).sendToTarget();
                            }
                        }
                    }
                }
            }

            /**
             * Runs under rfLock, the same lock as forwardRfPacket.
             */
            private void forwardPacketB1(byte[] rfdataArray) {
                synchronized(rfLock) {
                    protocol.analyzeRFE710(rfdataArray);
                }
            }

            /**
             * Runs under bbbcLock, the same lock as forwardBbbcPacket.
             */
            private void forwardBbbcE710(byte[] bbbcdataArray) {
                synchronized(bbbcLock) {
                    protocol.analyzeSbePacket(bbbcdataArray);
                }
            }

            /**
             * Runs under bbLock, the same lock as forwardBbPacket.
             */
            private void forwardPacketA3(byte[] bbdataArray) {
                synchronized(bbLock) {
                    protocol.analyzeSdePacket(bbdataArray);
                }

            }




            /**
             * A queued item: type selects the parse method, and data is the analyzer's own copy of
             * the bytes.
             */
            private class PacketEntry {
                protected int type;
                protected byte[] data;
            }
            /**
             * Works like dispatchEntries, but handles only type 9. Any other type is removed
             * without being handled.
             */
            private synchronized void dispatchAllEntries() {
                if (pendingEntries != null && pendingEntries.size() > 0) {

                    for (PacketEntry pe : pendingEntries) {

                        switch (pe.type) {

                            case 9:

                                parseAllData(pe.data);
                                break;
                            default:
                                break;
                        }
                        pendingEntries.remove(pe);
                    }
                }
            }

            /**
             * Copies data so the caller may reuse its buffer, then dispatches at once on the
             * calling thread; null data is ignored. This method and dispatchAllEntries both lock
             * the analyzer, so one enqueue-and-dispatch cannot interleave with another.
             */
            protected synchronized void enqueueAndDispatchAll(int type, byte[] data) {
                if (data == null) return;
                PacketEntry pe = new PacketEntry();
                pe.type = type;
                pe.data = new byte[data.length];
                System.arraycopy(data, 0, pe.data, 0, data.length);

                pendingEntries.add(pe);
                pe = null;
                dispatchAllEntries();
            }

            /**
             * Same as enqueueAndDispatchAll, except that pending entries go through
             * dispatchEntries, which handles types 4 to 8.
             */
            protected synchronized void enqueueAndDispatch(int type, byte[] data) {
                if (data == null) return;
                PacketEntry pe = new PacketEntry();
                pe.type = type;
                pe.data = new byte[data.length];
                System.arraycopy(data, 0, pe.data, 0, data.length);

                pendingEntries.add(pe);
                pe = null;
                dispatchEntries();
            }

            /**
             * Only clears the running flag. The analyzer has no thread of its own, so any parse
             * already in progress runs to its end.
             */
            protected void cancel() {
                Logger.log(Log.DEBUG, false, TAG, "PacketAnalyzerThread cancel");
                this.running = false;
            }
        }
    }

    /**
     * Writes only in state 2. Data sent before the link is ready, or after it drops, is discarded
     * with no notice. Holding this object's lock keeps the synchronized teardown methods from
     * nulling communicationThread during the call.
     */
    protected void sendData(byte[] data) {
        synchronized (this) {
            if (state != 2) {
                return;
            }
            communicationThread.write(data);
        }
    }

    /**
     * Same state-2 guard as sendData; outside state 2 the flag is left unchanged.
     */
    protected void resetIgnoreAbort() {

        synchronized (this) {
            if (state != 2) {
                return;
            }
            communicationThread.resetIgnoreAbort();
        }
    }

    /**
     * Reports a drop: if the state was not 0 it becomes 0 and the UI gets message 5; otherwise the
     * UI gets message 7. Buffered data is then dropped, and reset stops every thread.
     * CommunicationThread calls this after its own read or write fails, so reset also cancels the
     * calling thread, and its loop exits on the cleared flag.
     */
    protected void lostConnection() {
        Logger.log(Log.DEBUG, false, TAG, "lostConnnection");
        if (getState() != 0) {
            setState(0);
            if (uiHandler != null) {
                uiHandler.obtainMessage(5).sendToTarget();
            }
        }
        else {
            if (uiHandler != null) {
                uiHandler.obtainMessage(7).sendToTarget();
            }
        }

        if (communicationThread != null) {
            communicationThread.clearCollections();
        }
        reset();
    }

    /**
     * Serializes characteristic writes. Android's BluetoothGatt runs one operation at a time, so
     * the next write is started only from onCharacteristicWrite. receivedValues carries incoming
     * notification values from the GATT callback to CommunicationThread.
     */
    private static class GattWriteQueue {
        /**
         * Pending writes, taken one at a time by processNext.
         */
        private final Queue<WriteRequest> requests = new ConcurrentLinkedDeque<>();
        private final Queue<byte[]> receivedValues = new ConcurrentLinkedDeque<>();

        /**
         * True while a write is in flight. execute and processNext change it under the queue's
         * lock; handleStateMessage sets it to false directly when a new BLE link comes up.
         */
        private boolean running;

        /**
         * Type 1, a characteristic write, is the only kind created in this file.
         */
        private class WriteRequest {
            private final BluetoothGatt gatt;
            private final byte[] value;
            private final BluetoothGattCharacteristic characteristic;
            private final int type;

            private WriteRequest(int type, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                this.gatt = gatt;
                this.value = value;
                this.characteristic = characteristic;
                this.type = type;
            }
        }

        /**
         * A null gatt or characteristic drops the value with a log entry. The value is kept by
         * reference, not copied, so the caller must not change the array before it is written.
         */
        private synchronized void enqueueWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (gatt == null || characteristic == null) {
                Logger.log(0, false, TAG, "addWriteCharacteristic() >> invalid data");
                return;
            }

            try {
                requests.add(new WriteRequest(1, gatt, characteristic, value));
            }
            catch (IllegalStateException e) {
                Logger.log(0, true, TAG, "REQUEST_WRITE_CHAR error");
            }
        }

        /**
         * Takes the next request under the lock but starts the write outside it. An empty queue
         * clears running and returns false, which lets the next execute start a new chain.
         */
        private boolean processNext() {
            WriteRequest request = null;

            synchronized (this) {
                Logger.log(4, false, TAG, "next() : queue size ="+requests.size()+" mIsRunning ="+running);

                request =requests.poll();

                if(request ==null)
                {
                    Logger.log(1, false, TAG, "next() : no request");
                    running =false;
                    return running;
                }
            }

            if(request.type== 1) {
                Logger.log(Log.DEBUG, false, TAG, "REQUEST_WRITE_CHAR");
                request.characteristic.setValue(request.value);
                request.gatt.writeCharacteristic(request.characteristic);
            }

            return true;
        }

        /**
         * Starts a chain only when no write is in flight; otherwise the request waits for
         * onCharacteristicWrite to call processNext. Example with two writes in a row: the first
         * sets running and is written, and the second is only queued. The first completion sends
         * the second, and the next completion finds the queue empty and clears running.
         */
        private void execute() {
            synchronized (this) {

                Logger.log(4, false, TAG, "execute() : queue size ="+requests.size()+" mIsRunning ="+running);

                if(running) return;
                running =true;
            }

            processNext();
        }

        /**
         * Used when a new BLE link comes up; the caller also resets running itself.
         */
        private void clearRequests() {
            requests.clear();
        }

        /**
         * Called on the GATT callback thread. The concurrent deque lets CommunicationThread poll
         * and count values without taking a lock.
         */
        private void enqueueReceived(byte[] data) {
            receivedValues.add(data);
        }

        private int receivedCount() {
            return receivedValues.size();
        }

        private void clearReceived() {
            receivedValues.clear();
        }
    }
}
