/*
 * Tests SHA256 hashing and HMAC against fixed digests and the platform MessageDigest. It also
 * checks that the streaming calls hashInit, hashUpdate and hashFinal give the one-shot result
 * however the input is split.
 */
package net.quamezo.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SHA256Test {

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void hashMatchesFips180() throws Exception {
		SHA256 sha = new SHA256();
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				Util.bytesToHex(sha.hash(ascii("abc"))));
		assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855",
				Util.bytesToHex(sha.hash(new byte[0])));
		// 56 bytes: the length field no longer fits and the padding takes a second block
		assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1",
				Util.bytesToHex(sha.hash(ascii("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"))));
	}

	@Test
	public void hashMatchesJavaForEveryPaddingLength() throws Exception {
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
		SHA256 sha = new SHA256();
		// Lengths 0 to 130 cross the padding edge twice. 55 bytes plus the 0x80 marker and the
		// 8-byte length fill one 64-byte block, 56 need a second block, and the same edge comes
		// back at 119 and 120.
		for (int len = 0; len <= 130; len++) {
			byte[] data = new byte[len];
			for (int i = 0; i < len; i++) data[i] = (byte)(i * 31 + len);
			assertArrayEquals("length " + len, md.digest(data), sha.hash(data));
		}
	}

	@Test
	public void hashInPiecesEqualsOneShot() throws Exception {
		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++) data[i] = (byte)i;
		byte[] expected = new SHA256().hash(data);

		// 10 and 20 are buffered, 100 fills the block and one more and leaves 2, 0 adds
		// nothing, and the last 70 cross the block boundary again.
		int[] pieces = { 10, 20, 100, 0 };
		SHA256 sha = new SHA256();
		sha.hashInit();
		int at = 0;
		for (int len : pieces) {
			sha.hashUpdate(Arrays.copyOfRange(data, at, at + len));
			at += len;
		}
		// Once 130 bytes have gone in as pieces, hashFinal takes the remaining 70 itself.
		assertArrayEquals(expected, sha.hashFinal(Arrays.copyOfRange(data, at, data.length)));

		// hashInit resets the state, so the same instance is reused. The 63-byte split stops one
		// byte short of a full block.
		sha.hashInit();
		sha.hashUpdate(Arrays.copyOfRange(data, 0, 63));
		sha.hashUpdate(Arrays.copyOfRange(data, 63, 200));
		assertArrayEquals(expected, sha.hashFinal());
	}

	@Test
	public void hMacMatchesRfc4231() throws Exception {
		SHA256 sha = new SHA256();
		// test case 2: a short key
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				Util.bytesToHex(sha.hMac(ascii("Jefe"), ascii("what do ya want for nothing?"))));
		// test case 6: a 131-byte key, hashed first
		byte[] key = new byte[131];
		Arrays.fill(key, (byte)0xaa);
		assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54",
				Util.bytesToHex(sha.hMac(key, ascii("Test Using Larger Than Block-Size Key - Hash Key First"))));
	}
}
