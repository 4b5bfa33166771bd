package co.kr.veldazo.sled.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import co.kr.veldazo.sled.Reader;
import co.kr.veldazo.sled.SledPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, on a played E710 sled: hand out the sled service, open the reader, read some
 * settings back, run a short inventory and print its tags, close. Run: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

    @Test
    public void run() throws Exception {
        // The played sled (test side): what it answers is what the library decodes below.
        SledPlayer sled = new SledPlayer(2);
        sled.onSd(8, 0, 1).onSd(7, 0, 0).onSd(1, 0, 80).onSd(0x71)      // connected, trigger RFID, battery 80, disconnect
                .onRf(0x04, 0, 0, 0, 0x0B, 0xB8)                             // radio power 3000 (x0.01 dBm)
                .on(SledPlayer.sd(0), (q, p) -> p.send(p.sdReply(q, "RFR901_20240102".getBytes())));

        // The app's part.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return "sled".equals(name) ? sled.sled : super.getSystemService(name);
            }
        };
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                if (m.what == 0 && m.arg1 == 5) {          // RFMsg, INVENTORY
                    System.out.println("tag      " + m.obj);
                }
            }
        };
        Reader reader = Reader.getReader(context, handler);
        System.out.println("open     " + reader.SD_Open());
        System.out.println("model    " + reader.SD_GetModel());
        System.out.println("version  " + reader.SD_GetVersion());
        System.out.println("battery  " + reader.SD_GetBatteryStatus() + " %");
        System.out.println("power    " + reader.RF_GetRadioPowerState() + " dBm");

        System.out.println("inventory " + reader.RF_PerformInventory(false, false, false));
        sled.tag("3000E28011606000020A1B2C3D4E", -550);
        sled.tag("3000E28011606000020A1B2C3D4F", -612);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("stop     " + reader.RF_StopInventory());

        System.out.println("close    " + reader.SD_Close());
        sled.close();
    }
}
