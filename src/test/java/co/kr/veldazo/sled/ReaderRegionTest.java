/*
 * Exercises the E710 region-info SD commands 0xD1 to 0xD4 through Reader and checks the bytes
 * sent. SD_SetRegionInfo takes its table from the player's sled service, which setRegionItem sets.
 * The table is a JSON array whose first element carries the version and whose later elements are
 * regions, each sent in its own 0xD2 frame. A missing, cut-off or channel-less table returns -1,
 * and an R2000 sled refuses region calls with -36.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Region info tables on the E710 sled through Reader: version, one region's info, and a table from the sled service. */
public class ReaderRegionTest extends ReaderTestBase {

    /**
     * Builds one region entry as JSON; every field is fixed except the region, code, channel list
     * and count.
     */
    static String item(String region, int code, String channelIndex, int count) {
        return "{\"region\":\"" + region + "\",\"regionCode\":\"" + code + "\",\"powerLimit\":\"30\",\"R2000channelStartFreq\":\"917300\","
                + "\"E710channelStartFreq\":\"917300\",\"channelSpace\":\"6\",\"channelCnt\":\"" + count + "\",\"channelPLL\":\"0\","
                + "\"hopping\":\"1\",\"channelIndex\":\"" + channelIndex + "\"}";
    }

    @Test
    public void regionInfoVersion() {
        open(2);
        // The version comes back as the two bytes 0x01 and 0x1A, read high byte first.
        p.onSd(0xD4, 0, 0x01, 0x1A).onSd(0xD3, 0, 0);
        assertEquals(0x011A, r.SD_GetRegionInfoVersion());
        assertEquals(0, r.SD_SetRegionInfoVersion(0x0203));
        // The new version is sent big-endian in four bytes.
        assertEquals("00 00 02 03", hex(p.last(sd(0xD3)).args));
    }

    @Test
    public void regionInfo() {
        open(2);
        p.onSd(0xD1, 0, 0x08, 0x1E);
        assertEquals(0, r.SD_GetRegionInfo(8));
        // The region code 8 is the request's single argument byte.
        assertEquals("08", hex(p.last(sd(0xD1)).args));
    }

    @Test
    public void setRegionInfoFromTheSledService() {
        open(2);
        p.onSd(0xD2, 0, 0);
        // Three regions follow the version element.
        p.sled.setRegionItem("[{\"version\":\"3\"}," + item("KR", 8, "~", 4) + "," + item("JP", 12, "3^7^9", 3) + "," + item("CL", 32, "5", 1) + "]");
        assertEquals(0, r.SD_SetRegionInfo("/data/RFIDRegionInfo.json"));
        List<String> sent = p.requests().stream().filter(sd(0xD2)).map(q -> hex(q.args)).collect(Collectors.toList());
        // Each frame begins with the region code in hex (08, 0C, 20 for 8, 12, 32) and ends with
        // the channel indices. The entry "~" expands to 1 through its count of 4, "3^7^9" lists 3,
        // 7 and 9, and "5" gives 5.
        assertEquals(List.of("08 1E 00 0D FF 34 02 58 04 00 01 01 02 03 04", "0C 1E 00 0D FF 34 02 58 03 00 01 03 07 09",
                "20 1E 00 0D FF 34 02 58 01 00 01 05"), sent);
    }

    @Test
    public void refusals() {
        open(2);
        // Nothing has been set in the sled service yet, so no table is there.
        assertEquals(-1, r.SD_SetRegionInfo("/data/none.json"));     // the sled service has no table
        assertNull(p.last(sd(0xD2)));
        p.sled.setRegionItem("[{\"version\":\"3\"},");
        assertEquals(-1, r.SD_SetRegionInfo("/data/RFIDRegionInfo.json"));    // a cut-off table
        p.sled.setRegionItem("[{\"version\":\"3\"}," + item("KR", 8, "", 4) + "]");
        assertEquals(-1, r.SD_SetRegionInfo("/data/RFIDRegionInfo.json"));    // an entry without channels
        // Closes reader and player before an R2000 sled is opened in the same test.
        r.SD_Close();
        p.close();
        open(1);
        assertEquals(-36, r.SD_GetRegionInfoVersion());              // no region tables on an R2000 sled
        // The sled type check still applies with a null path.
        assertEquals(-36, r.SD_SetRegionInfo(null));
    }
}
