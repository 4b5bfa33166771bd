package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.BtSledPlayer.*;
import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The classic link the Bluetooth jobs rest on: insecure RFCOMM socket on Robolectric's shadows,
 * a written frame out and a played answer in to the parser of each module type, and a lost link.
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
}
