package co.kr.veldazo.sled.epc_convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EPCConvertTest {

    @Test
    public void decodesANumericSerialFromATagReport() {
        // PC 0x3000 (6 words), header 0x30, filter 3, prefix 123456789, serial 987654
        EPCData data = EPCConvert.getInstance().decode("300030600001D6F34540000F1206;rssi:-52.5");
        assertEquals("A96:3.123456789.987654", data.getDecodeData());
        // the same tag reported without its PC
        assertEquals("A96:3.123456789.987654", EPCConvert.getInstance().decode("30600001D6F34540000F1206;rssi:-52.5").getDecodeData());
    }

    @Test
    public void decodesACharacterSerialOfALongTag() {
        // PC 0x5800 (11 words), header 0x37, filter 2, prefix 4711, serial "ABC" in 7-bit characters
        EPCData data = EPCConvert.getInstance().decode("580037400000000499E0C286000000000000000000000000");
        assertEquals("B170:2.4711.ABC", data.getDecodeData());
    }

    @Test
    public void givesNullForAnUnknownHeaderOrAShortTag() {
        assertNull(EPCConvert.getInstance().decode("3000E2801160600002054E5F6A1C"));
        // header 0x37 names a 170-bit tag, but the PC counts only 6 words
        assertNull(EPCConvert.getInstance().decode("3000374000000004991234567890"));
    }
}
