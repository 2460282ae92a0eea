/*
 * Tests the AES class against fixed test vectors, against the platform javax.crypto cipher, and
 * against its exact error messages. Most tests build instances through the aes helper, which gives
 * every instance the same key and IV, so one instance can decrypt another's output. Decrypting
 * with PAD_NONE is used to see padded plaintext as it really is. assertRefused compares the full
 * exception text, so changing a message fails a test.
 */
package net.quamezo.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class AESTest {

    // NIST SP 800-38A, appendix F: key, IV and the four plaintext blocks
    private static final String KEY = "2b7e151628aed2a6abf7158809cf4f3c";
    private static final String IV = "000102030405060708090a0b0c0d0e0f";
    private static final String PLAIN = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
            + "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710";

    private static AES aes(int mode, int padding) throws Exception {
        AES aes = new AES();
        aes.setKey(Util.hexToBytes(KEY));
        aes.setIv(Util.hexToBytes(IV));
        aes.setMode(mode);
        aes.setPadding(padding);
        return aes;
    }

    /**
     * Accepts any Exception subclass but compares the whole message, including the method-name
     * prefix, and fails if the call returns normally.
     */
    private static void assertRefused(String message, ThrowingRunnable call) {
        assertEquals(message, assertThrows(Exception.class, call).getMessage());
    }

    @Test
    public void encryptsOneBlockAsFips197() throws Exception {
        // Only a key is set, yet one 16-byte block encrypts with no IV to a 16-byte result, so the
        // default mode and padding need no IV and add no padding.
        AES aes = new AES();
        aes.setKey(Util.hexToBytes("000102030405060708090a0b0c0d0e0f"));
        byte[] ct = aes.encrypt(Util.hexToBytes("00112233445566778899aabbccddeeff"));
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", Util.bytesToHex(ct));
        assertEquals("00112233445566778899aabbccddeeff", Util.bytesToHex(aes.decrypt(ct)));
    }

    @Test
    public void eachModeMatchesSp80038a() throws Exception {
        // All four modes run without padding over four whole blocks. CFB and OFB share their first
        // ciphertext block because both start by encrypting the IV and XORing it with the first
        // plaintext block.
        int[] modes = { AES.MODE_ECB, AES.MODE_CBC, AES.MODE_CFB, AES.MODE_OFB };
        String[] expected = {
            "3ad77bb40d7a3660a89ecaf32466ef97f5d3d58503b9699de785895a96fdbaaf"
                + "43b1cd7f598ece23881b00e3ed0306887b0c785e27e8ad3f8223207104725dd4",
            "7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"
                + "73bed6b8e3c1743b7116e69e222295163ff1caa1681fac09120eca307586e1a7",
            "3b3fd92eb72dad20333449f8e83cfb4ac8a64537a0b3a93fcde3cdad9f1ce58b"
                + "26751f67a3cbb140b1808cf187a4f4dfc04b05357c5d1c0eeac4c66f9ff7f2e6",
            "3b3fd92eb72dad20333449f8e83cfb4a7789508d16918f03f53c52dac54ed825"
                + "9740051e9c5fecf64344f7a82260edcc304c6528f659c77866a510d9c1d6ae5e" };
        for (int i = 0; i < modes.length; i++) {
            AES aes = aes(modes[i], AES.PAD_NONE);
            byte[] ct = aes.encrypt(Util.hexToBytes(PLAIN));
            assertEquals("mode " + modes[i], expected[i], Util.bytesToHex(ct));
            assertEquals("mode " + modes[i], PLAIN, Util.bytesToHex(aes.decrypt(ct)));
        }
    }

    @Test
    public void ctrCountsInTheIvsLastEightBytesLikeJavax() throws Exception {
        // 300 blocks, so the counter passes 127 and 255, where its byte form grows
        byte[] plain = new byte[300 * 16];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte)(i * 7);
        AES aes = aes(AES.MODE_CTR, AES.PAD_NONE);
        byte[] ct = aes.encrypt(plain);

        // The javax cipher starts from the IV with its last eight bytes cleared and counts up by
        // one per block. Matching its output shows that AES keeps the first eight bytes of the IV
        // and counts from zero in the last eight.
        byte[] counterBlock = Util.hexToBytes(IV);
        Arrays.fill(counterBlock, 8, 16, (byte)0);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Util.hexToBytes(KEY), "AES"),
                new IvParameterSpec(counterBlock));
        assertArrayEquals(cipher.doFinal(plain), ct);
        assertArrayEquals(plain, aes.decrypt(ct));
    }

    @Test
    public void paddingIsAddedAndStripped() throws Exception {
        AES pkcs7 = aes(AES.MODE_CBC, AES.PAD_PKCS7);
        AES bit = aes(AES.MODE_CBC, AES.PAD_BIT);
        AES none = aes(AES.MODE_CBC, AES.PAD_NONE);
        byte[] five = Util.hexToBytes("0102030405");
        byte[] block = Util.hexToBytes(PLAIN.substring(0, 32));

        // PAD_NONE decryption leaves the padding in place. PKCS7 fills the five bytes to 16 with
        // eleven bytes of 0x0b, the pad length itself, while bit padding adds 0x80 and then zeros.
        assertEquals("0102030405" + "0b".repeat(11), Util.bytesToHex(none.decrypt(pkcs7.encrypt(five))));
        assertEquals("0102030405" + "80" + "00".repeat(10), Util.bytesToHex(none.decrypt(bit.encrypt(five))));
        // whole-block input gets a full extra block
        assertEquals(PLAIN.substring(0, 32) + "10".repeat(16), Util.bytesToHex(none.decrypt(pkcs7.encrypt(block))));
        assertEquals(PLAIN.substring(0, 32) + "80" + "00".repeat(15), Util.bytesToHex(none.decrypt(bit.encrypt(block))));

        // The round trips cover empty, short and whole-block input, and the empty case must come
        // back as zero bytes once the padding is stripped.
        for (byte[] plain : new byte[][] { new byte[0], five, block }) {
            assertArrayEquals(plain, pkcs7.decrypt(pkcs7.encrypt(plain)));
            assertArrayEquals(plain, bit.decrypt(bit.encrypt(plain)));
        }
    }

    @Test
    public void badLengthsAndPaddingsAreRefused() throws Exception {
        AES none = aes(AES.MODE_ECB, AES.PAD_NONE);
        // Without padding, every length must be a multiple of 16, so 15 plaintext bytes and 17
        // ciphertext bytes are refused with separate messages.
        assertRefused("net.quamezo.crypto.AES.encrypt: illegal padded plaintext length: 15",
                () -> none.encrypt(new byte[15]));
        assertRefused("net.quamezo.crypto.AES.decrypt: illegal ciphertext length: 17",
                () -> none.decrypt(new byte[17]));

        AES pkcs7 = aes(AES.MODE_ECB, AES.PAD_PKCS7);
        // Each tail ends a zero-filled block. 00 gives a pad length of zero, 11 gives seventeen,
        // which is more than a block, and 020303 claims three bytes of 03 although the third from
        // last is 02.
        String[] badPkcs7 = { "00", "11", "020303" };
        for (String tail : badPkcs7) {
            // 16 - tail.length() / 2 zero bytes plus the tail make exactly one block. Encrypting
            // it unpadded under the shared key gives a ciphertext whose plaintext is that raw
            // block.
            byte[] ct = none.encrypt(Util.hexToBytes("00".repeat(16 - tail.length() / 2) + tail));
            assertRefused("net.quamezo.crypto.AES.decrypt: illegal padding (PKCS7)", () -> pkcs7.decrypt(ct));
        }
        AES bit = aes(AES.MODE_ECB, AES.PAD_BIT);
        // Bit padding needs the last non-zero byte to be 0x80. A block ending in 01 carries the
        // wrong marker, and an all-zero block has no marker at all.
        String[] badBit = { "01", "00" };
        for (String tail : badBit) {
            byte[] ct = none.encrypt(Util.hexToBytes("00".repeat(16 - tail.length() / 2) + tail));
            assertRefused("net.quamezo.crypto.AES.decrypt: illegal padding (BIT)", () -> bit.decrypt(ct));
        }
    }

    @Test
    public void keyIvModeAndPaddingAreSetGeneratedAndRead() throws Exception {
        AES aes = new AES();
        byte[] key = aes.generateKey();
        byte[] iv = aes.generateIv();
        // The generated key and IV are 16 bytes each, and generating them also stores them in the
        // instance, as the getters show.
        assertEquals(16, key.length);
        assertEquals(16, iv.length);
        assertArrayEquals(key, aes.getKey());
        assertArrayEquals(iv, aes.getIv());
        aes.setMode(AES.MODE_OFB);
        aes.setPadding(AES.PAD_BIT);
        assertEquals(AES.MODE_OFB, aes.getMode());
        assertEquals(AES.PAD_BIT, aes.getPadding());

        // the generated key is expanded: the same key set by hand encrypts alike
        AES other = new AES();
        other.setKey(key);
        other.setIv(iv);
        other.setMode(AES.MODE_OFB);
        other.setPadding(AES.PAD_BIT);
        byte[] text = Util.hexToBytes(PLAIN);
        assertArrayEquals(aes.encrypt(text), other.encrypt(text));
    }

    @Test
    public void illegalKeyIvModeAndPaddingAreRefused() throws Exception {
        AES aes = new AES();
        // The instance is fresh, so the getters refuse the unset key and IV as length 0.
        assertRefused("net.quamezo.crypto.AES.setKey: illegal key length: 15", () -> aes.setKey(new byte[15]));
        assertRefused("net.quamezo.crypto.AES.setIv: illegal iv length: 17", () -> aes.setIv(new byte[17]));
        assertRefused("net.quamezo.crypto.AES.setMode: illegal mode: 5", () -> aes.setMode(5));
        assertRefused("net.quamezo.crypto.AES.setMode: illegal mode: -1", () -> aes.setMode(-1));
        assertRefused("net.quamezo.crypto.AES.setMode: illegal padding: 9", () -> aes.setPadding(9));
        assertRefused("net.quamezo.crypto.AES.setMode: illegal padding: 13", () -> aes.setPadding(13));
        assertRefused("net.quamezo.crypto.AES.getKey: illegal key length: 0", () -> aes.getKey());
        assertRefused("net.quamezo.crypto.AES.getIv: illegal iv length: 0", () -> aes.getIv());
        // With no key set, the call gets as far as block encryption before failing, which again
        // shows that the default mode checks for no IV.
        assertRefused("net.quamezo.crypto.AES.encryptBlock: illegal key size: 0", () -> aes.encrypt(new byte[16]));

        aes.setKey(Util.hexToBytes(KEY));
        // Each mode but ECB needs an IV. With the key set and no IV, both directions fail in
        // encrypt or decrypt, before any block is processed.
        for (int mode : new int[] { AES.MODE_CBC, AES.MODE_CFB, AES.MODE_OFB, AES.MODE_CTR }) {
            aes.setMode(mode);
            assertRefused("net.quamezo.crypto.AES.encrypt: illegal iv length: 0", () -> aes.encrypt(new byte[16]));
            assertRefused("net.quamezo.crypto.AES.decrypt: illegal iv length: 0", () -> aes.decrypt(new byte[16]));
        }
    }
}
