/*
 * Tests Util's static helpers for hex text, BigInteger bytes and exact cube roots, and its
 * instance random source. Hex output is lower case and parsing accepts either case. The 64-digit
 * line forms break long values into lines, and the round trip shows that hexToBytes64 reads what
 * bytesToHex64 writes.
 */
package net.quamezo.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

public class UtilTest {

    @Test
    public void hexConvertsBothWays() throws Exception {
        // Each byte becomes two lower-case digits, with a leading zero kept.
        assertEquals("ab", Util.byteToHex((byte)0xab));
        assertEquals("05", Util.byteToHex((byte)0x05));
        byte[] bytes = { 0x00, 0x0f, 0x7f, (byte)0x80, (byte)0xff };
        assertEquals("000f7f80ff", Util.bytesToHex(bytes));
        assertArrayEquals(bytes, Util.hexToBytes("000f7f80ff"));
        assertArrayEquals(bytes, Util.hexToBytes("000F7F80FF"));
        assertArrayEquals(new byte[0], Util.hexToBytes(""));
        assertEquals("net.quamezo.crypto.Util.hexToBytes: illegal character",
                assertThrows(Exception.class, () -> Util.hexToBytes("0g")).getMessage());
    }

    @Test
    public void hex64BreaksLinesAt64Digits() throws Exception {
        // 72 bytes give 144 digits: two full lines of 64 and a last line of 16, which gets no
        // newline.
        byte[] bytes = new byte[72];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte)(i * 13);
        String hex = Util.bytesToHex(bytes);
        String hex64 = Util.bytesToHex64(bytes);
        assertEquals(hex.substring(0, 64) + "\n" + hex.substring(64, 128) + "\n" + hex.substring(128), hex64);
        assertArrayEquals(bytes, Util.hexToBytes64(hex64));
        // a full last line ends with a newline
        assertEquals(hex.substring(0, 64) + "\n", Util.bytesToHex64(Arrays.copyOf(bytes, 32)));
    }

    @Test
    public void bigIntegerGoesToBytesAndHex64() throws Exception {
        // Unlike BigInteger.toByteArray, 255 gets no leading sign byte and zero gives an empty
        // array. -255 stays in two's complement as ff 01.
        assertArrayEquals(new byte[] { (byte)0xff }, Util.bigIntegerToByteArray(BigInteger.valueOf(255)));
        assertArrayEquals(new byte[] { 0x7f }, Util.bigIntegerToByteArray(BigInteger.valueOf(127)));
        assertArrayEquals(new byte[] { (byte)0xff, 0x01 }, Util.bigIntegerToByteArray(BigInteger.valueOf(-255)));
        assertArrayEquals(new byte[0], Util.bigIntegerToByteArray(BigInteger.ZERO));

        // 2^512 - 1 is 64 bytes of ff, which makes two full lines, and unlike bytesToHex64 the
        // last full line has no newline. 2^256 takes 33 bytes, so its extra 00 byte goes onto a
        // second line.
        BigInteger twoLines = BigInteger.ONE.shiftLeft(512).subtract(BigInteger.ONE);
        assertEquals("f".repeat(64) + "\n" + "f".repeat(64), Util.bigIntegerToHex64(twoLines));
        assertEquals("01" + "00".repeat(31) + "\n" + "00", Util.bigIntegerToHex64(BigInteger.ONE.shiftLeft(256)));
        assertEquals("ff", Util.bigIntegerToHex64(BigInteger.valueOf(255)));
        assertEquals("", Util.bigIntegerToHex64(BigInteger.ZERO));
    }

    @Test
    public void thirdRootOfExactCubes() throws Exception {
        assertEquals(BigInteger.valueOf(3), Util.thirdRoot(BigInteger.valueOf(27)));
        assertEquals(BigInteger.valueOf(-3), Util.thirdRoot(BigInteger.valueOf(-27)));
        // -1, 0 and 1 are their own cube roots.
        for (long small = -1; small <= 1; small++)
            assertEquals(BigInteger.valueOf(small), Util.thirdRoot(BigInteger.valueOf(small)));
        BigInteger large = new BigInteger("123456789012345678901234567890");
        // The cube of this 30-digit value has 88 digits, far beyond the range of a long.
        assertEquals(large, Util.thirdRoot(large.pow(3)));
    }

    @Test
    public void thirdRootRefusesNonCubes() {
        BigInteger large = new BigInteger("123456789012345678901234567890").pow(3);
        // Neighbours of small cubes of either sign, and values one above and one below a large
        // cube, must be refused, not rounded.
        for (BigInteger x : new BigInteger[] { BigInteger.valueOf(2), BigInteger.valueOf(28),
                BigInteger.valueOf(-28), large.add(BigInteger.ONE), large.subtract(BigInteger.ONE) }) {
            assertEquals("net.quamezo.crypto.Util.thirdRoot: input is not an exact third power",
                    assertThrows(Exception.class, () -> Util.thirdRoot(x)).getMessage());
        }
    }

    @Test
    public void randomBytesHaveTheLengthAskedAndDiffer() {
        Util util = new Util();
        byte[] a = util.randomBytes(32);
        assertEquals(32, a.length);
        // Two 32-byte draws match with a chance of one in 2^256, so the results are expected to
        // differ.
        assertFalse(Arrays.equals(a, util.randomBytes(32)));
        assertEquals(0, util.randomBytes(0).length);
    }
}
