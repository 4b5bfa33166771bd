package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

/**
 * Listens to the system's Bluetooth broadcasts while it is started and posts each one to the
 * protocol's handler (BTProtocol.handler2, which forwards them to the app as BTMsg). The what
 * codes are the ones BTProtocol.dispatchMessage switches on:
 * 10 device found, 11 bond state changed, 12 pairing request, 13 discovery started,
 * 14 discovery finished, 15 adapter state changed, 16 adapter connection state changed,
 * 28 ACL connected, 29 ACL disconnect requested, 30 ACL disconnected, and 35 when a bonding
 * attempt with a device that is not known as classic ends (arg1 0 = bonded, -1 = not bonded).
 * obj is a Bundle with the SDConsts.BT_BUNDLE_* keys: "name" and "addr" of the device, "state",
 * "new_state" and "pre_state" for bond or adapter states, "new_con_state" and "pre_con_state"
 * for connection states.
 */
class ScanConfig {
    private static final String TAG = ScanConfig.class.getSimpleName();

    private Context context;
    private Handler handler;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    ScanConfig(Context context, Handler handler) {
        Logger.log(3, false, TAG, "ScanConfig");
        this.context = context;
        this.handler = handler;
        this.registered = false;
    }

    /**
     * Takes a new context and handler. A running receiver is moved to the new context.
     */
    void configure(Context context, Handler handler) {
        Logger.log(3, false, TAG, "configure");
        boolean wasRegistered = registered;
        if (wasRegistered) {
            stop();
        }
        this.context = context;
        this.handler = handler;
        if (wasRegistered) {
            start();
        }
    }

    /**
     * Registers the receiver; a second start while running does nothing.
     */
    void start() {
        Logger.log(3, false, TAG, "start");
        if (registered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, filter);
        registered = true;
    }

    /**
     * Unregisters the receiver; nothing is posted after this.
     */
    void stop() {
        Logger.log(3, false, TAG, "stop");
        if (!registered) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.log(1, false, TAG, "stop::" + e.getMessage());
        }
        registered = false;
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Logger.log(3, false, TAG, "onReceive " + action);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Bundle bundle = new Bundle();
        if (device != null) {
            bundle.putString(SDConsts.BT_BUNDLE_NAME_KEY, device.getName());
            bundle.putString(SDConsts.BT_BUNDLE_ADDR_KEY, device.getAddress());
        }

        switch (action) {
            case BluetoothDevice.ACTION_FOUND:
                if (device != null) {
                    bundle.putInt(SDConsts.BT_BUNDLE_BOND_STATE_KEY, device.getBondState());
                }
                post(10, 0, bundle);
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                bundle.putInt(SDConsts.BT_BUNDLE_BOND_STATE_KEY, newState);
                bundle.putInt(SDConsts.BT_BUNDLE_BOND_NEW_STATE_KEY, newState);
                bundle.putInt(SDConsts.BT_BUNDLE_BOND_PREV_STATE_KEY, prevState);
                post(11, 0, bundle);
                // A bonding attempt has ended. BTProtocol bonds by itself only with a device whose
                // type it did not know (connectBTInternal), and connects it once told the result.
                if (prevState == BluetoothDevice.BOND_BONDING && device != null
                        && device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC
                        && device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                    if (newState == BluetoothDevice.BOND_BONDED) {
                        post(35, 0, new Bundle(bundle));
                    } else if (newState == BluetoothDevice.BOND_NONE) {
                        post(35, -1, new Bundle(bundle));
                    }
                }
                break;
            }
            case BluetoothDevice.ACTION_PAIRING_REQUEST:
                post(12, 0, bundle);
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                post(13, 0, bundle);
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                post(14, 0, bundle);
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                bundle.putInt(SDConsts.BT_BUNDLE_BOND_NEW_STATE_KEY,
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                bundle.putInt(SDConsts.BT_BUNDLE_BOND_PREV_STATE_KEY,
                        intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR));
                post(15, 0, bundle);
                break;
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                bundle.putInt(SDConsts.BT_BUNDLE_CON_NEW_STATE_KEY,
                        intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR));
                bundle.putInt(SDConsts.BT_BUNDLE_CON_PREV_STATE_KEY,
                        intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, BluetoothAdapter.ERROR));
                post(16, 0, bundle);
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                post(28, 0, bundle);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                post(29, 0, bundle);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                post(30, 0, bundle);
                break;
            default:
                break;
        }
    }

    private void post(int what, int arg1, Bundle bundle) {
        Handler target = handler;
        if (target == null) {
            Logger.log(1, false, TAG, "handler is null, event " + what + " dropped");
            return;
        }
        target.obtainMessage(what, arg1, 0, bundle).sendToTarget();
    }
}
