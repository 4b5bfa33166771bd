/*
 * Tests BTReader's Bluetooth calls against Robolectric's default adapter and its shadow devices,
 * using open, connect, r, p, handler, the message lists and ADDR from BtReaderTestBase. Adapter
 * state, bonds and discovery are set through the shadows. The system broadcasts for discovery,
 * found devices and bond changes are sent by hand. The tests check how the reader turns them into
 * Handler messages with what 3 and a Bundle in obj. Other tests check the return codes each call
 * gives when Bluetooth is off, nothing is connected or the link is already up.
 */
package co.kr.veldazo.sled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Bluetooth management through BTReader: adapter, paired set, scan, connect, disconnect, unpair. */
public class BTReaderBluetoothTest extends BtReaderTestBase {

    private static BluetoothAdapter adapter() {
        // The reader and the test both see this same default adapter, so shadow changes made here
        // are visible to BTReader.
        return BluetoothAdapter.getDefaultAdapter();
    }

    @Test
    public void enableDisableAndIsEnabledDriveTheAdapter() throws Exception {
        open();
        // Right after open the adapter is off, and BT_IsEnabled follows the adapter in both
        // directions.
        assertFalse(r.BT_IsEnabled());
        assertTrue(r.BT_Enable());
        assertTrue(adapter().isEnabled());
        assertTrue(r.BT_IsEnabled());
        assertTrue(r.BT_Disable());
        assertFalse(adapter().isEnabled());
        assertFalse(r.BT_IsEnabled());
    }

    @Test
    public void withoutOpenOrWithBluetoothOffTheCallsRefuse() throws Exception {
        r = BTReader.getReader(RuntimeEnvironment.getApplication(), handler);
        // Closing straight after getReader leaves the reader with no protocol, so BT_Enable
        // refuses.
        r.SD_Close();
        assertFalse(r.BT_Enable());                       // no protocol before SD_Open
        open();
        // With Bluetooth off: connect and disconnect give -40, no paired set, no scan, state 0,
        // and radio queries -15.
        assertEquals(-40, r.BT_Connect(ADDR));            // Bluetooth still off
        assertNull(r.BT_GetPairedDevices());
        assertFalse(r.BT_StartScan());
        assertEquals(0, r.BT_GetConnectState());
        assertEquals(-40, r.BT_Disconnect());
        assertFalse(r.BT_UnpairAllDevices());
        assertEquals(-15, r.RF_GetRadioPowerState());
        assertTrue(r.BT_Enable());
        assertEquals(-3, r.BT_Connect(ADDR, "04"));       // device type tag out of range
        assertEquals(-9, r.BT_Disconnect());              // nothing connected
        // Once Bluetooth is on but nothing is connected, the radio query gives -5 instead of -15.
        assertEquals(-5, r.RF_GetRadioPowerState());
    }

    @Test
    public void pairedDevicesAreTheAdaptersBondedSet() throws Exception {
        open();
        r.BT_Enable();
        BluetoothDevice d = adapter().getRemoteDevice(ADDR);
        shadowOf(adapter()).setBondedDevices(new HashSet<>(Collections.singleton(d)));
        Set<BluetoothDevice> paired = r.BT_GetPairedDevices();
        assertEquals(Collections.singleton(d), paired);
    }

    @Test
    public void scanStartsDiscoveryAndFoundDevicesReachTheHandler() throws Exception {
        open();
        r.BT_Enable();
        assertTrue(r.BT_StartScan());
        assertTrue(adapter().isDiscovering());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // Matched by prefix because arg2 and obj of the discovery message are not fixed.
        awaitMessage("3/55/");
        BluetoothDevice d = adapter().getRemoteDevice("00:AA:BB:CC:DD:EE");
        shadowOf(d).setName("RFR900X");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        awaitMessage("3/52/");
        Message m = null;
        // The loop keeps the last message 52, whose Bundle carries the found device's name and
        // address.
        for (Message x : gotMsgs) {
            if (x.what == 3 && x.arg1 == 52) {
                m = x;
            }
        }
        Bundle b = (Bundle) m.obj;
        assertEquals("RFR900X", b.getString(SDConsts.BT_BUNDLE_NAME_KEY));
        assertEquals("00:AA:BB:CC:DD:EE", b.getString(SDConsts.BT_BUNDLE_ADDR_KEY));
        assertTrue(r.BT_StopScan());
        assertFalse(adapter().isDiscovering());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Discovery finishing is reported as 56.
        awaitMessage("3/56/");
    }

    @Test
    public void connectReportsStatesNameAndAddress() throws Exception {
        // The player must exist before open so that p.connect can play the sled for this reader.
        p = new BtSledPlayer(1, ADDR);
        open();
        p.connect(r);
        messages();
        // Connecting passes through state 1 and then 2, each posted as 58 with the state in arg1,
        // followed by 60.
        assertTrue(got.toString(), got.contains("3/58/1/null"));
        assertTrue(got.contains("3/58/2/null"));
        assertTrue(got.contains("3/60/0/null"));
        assertEquals(2, r.BT_GetConnectState());
        assertEquals("RFR900", r.BT_GetConnectedDeviceName());
        assertEquals(ADDR, r.BT_GetConnectedDeviceAddr());
        assertEquals(-10, r.BT_Connect(ADDR));            // already connected
        // Discovery is refused while a sled is connected.
        assertFalse(r.BT_StartScan());                    // no scan while connected
    }

    @Test
    public void deviceTypeTagConnectsAnUnknownDeviceAsClassic() throws Exception {
        p = new BtSledPlayer(2, ADDR);
        shadowOf(p.device).setType(BluetoothDevice.DEVICE_TYPE_UNKNOWN);   // not yet known to the adapter
        open();
        assertTrue(r.BT_Enable());
        // The "02" tag lets the reader connect to a device the adapter reports as unknown type.
        assertEquals(0, r.BT_Connect(ADDR, "02"));
        long end = System.currentTimeMillis() + 3000;
        // Polls up to 3 s for state 2, idling the player between checks.
        while (r.BT_GetConnectState() != 2 && System.currentTimeMillis() < end) {
            BtSledPlayer.idle();
            Thread.sleep(5);
        }
        assertEquals(2, r.BT_GetConnectState());
        // The model read after connecting matches the type-2 sled being played.
        assertEquals(2, r.SD_GetModel());
    }

    @Test
    public void disconnectDropsTheLinkOnce() throws Exception {
        connect(2);
        assertEquals(0, r.BT_Disconnect());
        messages();
        // Disconnect posts 58 with state 0, then 61, and clears the connected address.
        assertTrue(got.contains("3/58/0/null"));
        assertTrue(got.contains("3/61/0/null"));
        assertEquals(0, r.BT_GetConnectState());
        assertNull(r.BT_GetConnectedDeviceAddr());
        assertEquals(-9, r.BT_Disconnect());
    }

    @Test
    public void unpairRemovesTheBondOfOneOrAllDevices() throws Exception {
        open();
        r.BT_Enable();
        BluetoothDevice a = adapter().getRemoteDevice(ADDR);
        BluetoothDevice b = adapter().getRemoteDevice("00:AA:BB:CC:DD:EE");
        // Both bonded and created-bond flags are set so that removing the bond can succeed on each
        // device.
        shadowOf(a).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(b).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(a).setCreatedBond(true);
        shadowOf(b).setCreatedBond(true);
        assertTrue(r.BT_UnpairDevice(ADDR));
        assertEquals(BluetoothDevice.BOND_NONE, a.getBondState());
        // the bond change the system then broadcasts reaches the Handler with the new state
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, a)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED));
        // The bond change arrives as message 53, whose Bundle gives the address and the new bond
        // state.
        awaitMessage("3/53/");
        Bundle bond = null;
        for (Message x : gotMsgs) {
            if (x.what == 3 && x.arg1 == 53) {
                bond = (Bundle) x.obj;
            }
        }
        assertEquals(ADDR, bond.getString(SDConsts.BT_BUNDLE_ADDR_KEY));
        assertEquals(BluetoothDevice.BOND_NONE, bond.getInt(SDConsts.BT_BUNDLE_BOND_NEW_STATE_KEY));
        assertFalse(r.BT_UnpairDevice(ADDR));            // no bond left to remove
        // A device with no bond left, or a null address, makes unpair return false.
        assertFalse(r.BT_UnpairDevice(null));
        shadowOf(a).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(a).setCreatedBond(true);
        shadowOf(adapter()).setBondedDevices(new HashSet<>(java.util.Arrays.asList(a, b)));
        // Unpair-all walks the adapter's bonded set, so both devices end with BOND_NONE.
        assertTrue(r.BT_UnpairAllDevices());
        assertEquals(BluetoothDevice.BOND_NONE, a.getBondState());
        assertEquals(BluetoothDevice.BOND_NONE, b.getBondState());
    }

    @Test
    public void openAndCloseBuildAndDropTheProtocol() throws Exception {
        connect(1);
        assertTrue(r.SD_Close());
        // After SD_Close the reader reports state 0 and treats Bluetooth as off, so connect gives
        // -40.
        assertEquals(0, r.BT_GetConnectState());
        assertFalse(r.BT_IsEnabled());                    // no protocol: counts as off
        assertEquals(-40, r.BT_Connect(ADDR));
        assertFalse(r.SD_Open());                         // SD_Close let the handler go
        open();                                           // getReader + SD_Open
        assertTrue(r.BT_IsEnabled());
        p.connect(r);                                     // the closed link left nothing behind
        assertEquals(1, r.SD_GetModel());
    }
}
