package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;

/**
 * The classic link the Bluetooth jobs rest on: insecure RFCOMM socket on Robolectric's shadows,
 * a written frame out and a played answer in to the parser of each module type, and a lost link;
 * and a BLE link on Robolectric's GATT shadows, connected twice.
 */
public class BtLinkTest extends BtReaderTestBase {

    @Test
    public void r2000SledServesSppAndAnswersSpFrames() throws Exception {
        connect(1);
        assertEquals(1, r.SD_GetModel());
        p.onSd(0x01, 0, 80);
        assertEquals(80, r.SD_GetBatteryStatus());
        assertEquals("53 50 00 00 08 01 00 AC", hex(written(sd(0x01)).frame));
        // an RF value comes back through the R2000 MAC register parser ('C@' frame)
        p.onReg(0x0706, 275);
        assertEquals(27, r.RF_GetRadioPowerState());
        assertEquals("53 50 01 00 0F 00 00 06 07 00 00 00 00 00 C0", hex(written(r2 -> r2.kind == Req.MAC && r2.cmd == 0x0706).frame));
    }

    @Test
    public void e710SledRefusingSppIsReachedOnItsOwnUuid() throws Exception {
        connect(2);
        assertEquals(2, r.SD_GetModel());
        assertEquals("RFR901", r.BT_GetConnectedDeviceName());
        p.onSd(0x01, 0, 64);
        assertEquals(64, r.SD_GetBatteryStatus());
        Req q = written(sd(0x01));
        assertEquals(hex(bytes(0xA3, 0xA0, q.seq, 0, 0, 9, 1)), hex(java.util.Arrays.copyOf(q.frame, 7)));
        // an RF value comes back through the E710 parser (B3B0 frame)
        getRf(0x04, 2250);
        assertEquals(22, r.RF_GetRadioPowerState());
        Req g = written(rf(0x04));
        assertEquals(hex(bytes(0xA3, 0xA0, g.seq, 1, 0, 0x0A, 0, 0x04)), hex(java.util.Arrays.copyOf(g.frame, 8)));
    }

    @Test
    public void droppedLinkReachesTheHandlerAsLost() throws Exception {
        connect(1);
        p.drop();
        assertEquals("3/62/0/null", awaitMessage("3/62/"));
        assertTrue(got.contains("3/58/0/null"));
        assertEquals(0, r.BT_GetConnectState());
        assertNull(r.BT_GetConnectedDeviceName());
        assertEquals(-5, r.RF_GetRadioPowerState());
    }

    @Test
    public void aclDisconnectOfTheSledDropsTheLink() throws Exception {
        connect(2);
        Intent i = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, p.device);
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        awaitMessage("3/65/");
        assertTrue(got.contains("3/62/0/null"));
        assertEquals(0, r.BT_GetConnectState());
    }

    @Test
    public void adapterSwitchedOffDropsTheLink() throws Exception {
        connect(1);
        assertTrue(r.BT_Disable());
        // what the system broadcasts when the adapter goes off (Robolectric's adapter sends nothing)
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        awaitMessage("3/57/");
        assertEquals("3/62/0/null", awaitMessage("3/62/"));
        assertTrue(got.contains("3/58/0/null"));
        assertTrue(r.BT_Enable());
        assertEquals(0, r.BT_GetConnectState());
    }

    @Test
    public void bleSledWritesAgainAfterAReconnect() throws Exception {
        p = new BtSledPlayer(2, ADDR);
        open();
        assertTrue(r.BT_Enable());
        // the first link goes away while its write is still waiting for the stack
        bleSession(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        assertEquals(0, r.BT_Disconnect());
        idle();
        assertEquals(0, r.BT_GetConnectState());
        BluetoothGatt second = bleSession(BluetoothStatusCodes.SUCCESS);
        ShadowBluetoothGatt link = Shadow.extract(second);
        for (int i = 0; i < 100 && link.getLatestWrittenBytes()[0] != (byte) 0xA3; i++) {
            Thread.sleep(10);
        }
        assertEquals(hex(bytes(0xA3, 0xA0)), hex(java.util.Arrays.copyOf(link.getLatestWrittenBytes(), 2)));   // a frame, not the notify setting
    }

    /**
     * BT_Connect over BLE as the sled answers it: the connect callback, its GATT service (notify TX,
     * write RX) and the notification that marks it ready. Returns the link's GATT at state 2.
     */
    private BluetoothGatt bleSession(int writeResult) throws Exception {
        ShadowBluetoothDevice device = Shadow.extract(p.device);
        int before = device.getBluetoothGatts().size();
        assertEquals(0, r.BT_Connect(ADDR, "03"));
        for (int i = 0; i < 200 && device.getBluetoothGatts().size() == before; i++) {
            Thread.sleep(5);
        }
        List<BluetoothGatt> gatts = device.getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt link = Shadow.extract(gatt);
        link.setWriteCharacteristicResult(writeResult);
        BluetoothGattService service = new BluetoothGattService(BluetoothInterface.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BluetoothInterface.TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(BluetoothInterface.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothInterface.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        link.addDiscoverableService(service);
        Thread.sleep(50);                                   // the connect thread keeps its GATT
        link.notifyConnection(ADDR);
        Thread.sleep(50);
        idle();                                             // the library starts its read thread
        Thread.sleep(50);
        tx.setValue(SledFrames.notification(4, 2, 12, 0));  // the sled's ready notification
        link.getGattCallback().onCharacteristicChanged(gatt, tx);
        for (int i = 0; i < 200 && r.BT_GetConnectState() != 2; i++) {
            idle();
            Thread.sleep(5);
        }
        assertEquals(2, r.BT_GetConnectState());
        return gatt;
    }
}
