/*
 * Drives crypto commands through Reader on a played sled and checks the return code and the
 * Handler message each one posts. For R2000 it also checks the register values the player holds
 * afterwards. NXP UCODE DNA calls are refused with -36 on an E710 sled, yet bad arguments get -3
 * even there, so arguments are checked before the sled type.
 */
package co.kr.veldazo.sled;

import static co.kr.veldazo.sled.SledPlayer.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Crypto tags through Reader: NXP UCODE DNA keys and TAM1/TAM2 (R2000), Impinj M775 authentication (E710). */
public class ReaderCryptoTest extends ReaderTestBase {
    /**
     * Thirty-two hex characters, so sixteen bytes or eight 16-bit words; the last word is EEFF.
     */
    static final String KEY = "00112233445566778899AABBCCDDEEFF";

    @Test
    public void nxpDnaKeyInsertionVerificationActivation() throws Exception {
        open(1);
        // The value given here for 0x10 is the one KeyVerification's message carries later.
        r2000Access(0x11, "");
        r2000Access(0x10, "0011223344556677");
        assertEquals(0, r.RF_NXP_DNA_KeyInsertion(1, KEY));
        expectMsg("0/8/0/null");
        assertEquals(192, reg(2563));
        assertEquals(8, reg(2564));
        // The register at 2569 + 7 holds the word index 7 shifted up 16 bits, combined with the
        // key's last word 0xEEFF.
        assertEquals(7 << 16 | 0xEEFF, reg(2569 + 7));
        assertEquals(0, r.RF_NXP_DNA_KeyVerification(2));
        expectMsg("0/7/0/0011223344556677");
        assertEquals(208, reg(2563));
        msgs.clear();
        assertEquals(0, r.RF_NXP_DNA_KeyActivation(1));
        expectMsg("0/8/0/null");
        assertEquals(200, reg(2563));
        assertEquals(0xE200, reg(2569));
    }

    @Test
    public void nxpDnaAuthenticateTam1AndTam2() throws Exception {
        open(1);
        r2000Access(48, "A1B2C3D4");
        r2000Access(49, "E5F60718");
        assertEquals(0, r.RF_NXP_DNA_Authenticate_TAM1());
        expectMsg("0/51/0/A1B2C3D4");
        // The three arguments land in order in registers 2562, 2563 and 2564.
        assertEquals(0, r.RF_NXP_DNA_Authenticate_TAM2(2, 1, 0));
        expectMsg("0/52/0/E5F60718");
        assertEquals(2, reg(2562));
        assertEquals(1, reg(2563));
        assertEquals(0, reg(2564));
        assertNull(p.last(x -> x.kind == Req.RF));     // only R2000 register packets went to the R2000 sled
    }

    @Test
    public void impinjM775AuthenticateE710() throws Exception {
        open(2);
        // The report starts 2, 0x3F, 0 and the EPC length 4, then the EPC, an 8-byte TID, a 6-byte
        // challenge and an 8-byte response. The message lists these in that order, with the
        // challenge in lowercase.
        int[] epc = {0xE2, 0x80, 0x11, 0x60};
        int[] report = join(new int[]{2, 0x3F, 0, epc.length}, epc, be(0x0102030405060708L, 8),
                new int[]{0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6}, be(0x1112131415161718L, 8));
        // For op 0x3E the player answers with two frames on the request's sequence number: a short
        // reply first, then the report.
        p.on(rf(0x3E), (q, pl) -> pl.send(frame6(0xB3, 0xB0, q.seq, bytes(1, 0x3E, 0)), frame6(0xB3, 0xB0, q.seq, bytes(report))));
        // The hex string is sent as the four bytes 11 22 33 44.
        assertEquals(0, r.RF_IMPJ_M775_Authenticate("11223344"));
        expectMsg("0/56/0/epc:E2801160;tid:0102030405060708;challenge:c1c2c3c4c5c6;response:1112131415161718");
        assertEquals("11 22 33 44", hex(p.last(rf(0x3E)).args));
    }

    @Test
    public void wrongTypeOrArgumentsAreRefused() throws Exception {
        // All four calls run on an E710 sled. The malformed key gets -3 rather than -36, which
        // shows arguments are checked before the type.
        open(2);
        assertEquals(-36, r.RF_NXP_DNA_KeyInsertion(1, KEY));             // NXP DNA is R2000 only
        assertEquals(-3, r.RF_NXP_DNA_KeyInsertion(1, KEY.substring(1))); // key of 31 characters
        assertEquals(-3, r.RF_NXP_DNA_KeyVerification(3));                // no TAM3
        assertEquals(-3, r.RF_NXP_DNA_Authenticate_TAM2(0, 0, 0));        // no memory type 0
    }
}
