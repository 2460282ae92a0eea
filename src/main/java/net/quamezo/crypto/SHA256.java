package net.quamezo.crypto;

/**
 * Holds the state of one hash at a time. hash, hMac and hashInit reset it, so calls on a shared
 * instance must not interleave.
 */
public class SHA256 {
	/*
	 * Bitwise helper functions of the SHA-2 compression function.
	 * 32-bit words are kept in the lowest 32 bits of longs.
	 * 
	 * ch(x,y,z): Choose function: for each bit, take y where x = 1, otherwise z
	 * maj(x,y,z): Majority function: for each bit, return the majority of x, y, z
	 * rotateLeft32(x,n): n-bit left rotation of the lowest 32 bits of x
	 */
	private static long ch(long x, long y, long z) { return (x & y) | (~x & z); }
	private static long maj(long x, long y, long z) { return (x & y) | (x & z) | (y & z); }
	private static long rotateLeft32(long x, int n) {
		// Precondition: x fits in 32 bits, or bits above bit 31 would be shifted down into the
		// result. Callers pass 32-s with s between 2 and 25, so n stays in 7..30.
		return (((x << n) | (x >>> (32-n))) & 0xFFFFFFFFL);
	}

	// Helper function to convert from State (unsigned 32-bit ints well-packed into unsigned longs) to byte-form.
	private byte[] stateToBytes(long t[]) {
		byte[] temp = new byte[t.length*4];
		for(int i=0;i < t.length ; i++) {
			for(int j=0;j < 4;j++) {
				// j = 0 is the low byte and lands in the last of the word's four bytes, so each
				// word comes out big-endian; e.g. 0x6a09e667 becomes 6a 09 e6 67.
				temp[4*(i+1)-j-1] = (byte)((t[i]>>>(8*j))&0xFFL);    // Note the order of j!
			}
		}
		return temp;
	}
    
    /*
     * Definition of the Sigma/sigma functions of the sha-2 family.
     * Rotating left by 32-s equals rotating right by s.
     */
    private long bigSigma(int s1, int s2, int s3, long x) {
	    return (rotateLeft32(x,32-s1) ^ rotateLeft32(x,32-s2) ^ rotateLeft32(x,32-s3));
	}
    private long smallSigma(int rt1, int rt2, int sh, long x) {
	    return  (rotateLeft32(x,32-rt1) ^ rotateLeft32(x,32-rt2) ^ (x >>> sh));
	}
	
	/*
	 * The 8 32-bit initial hash values (specified in the spec)
	 */
	private static long[] IV = { // Initialization-Vector
		0x6a09e667L, 0xbb67ae85L, 0x3c6ef372L, 0xa54ff53aL, 0x510e527fL, 0x9b05688cL, 0x1f83d9abL, 0x5be0cd19L
	};
	/*
	 * The constants used for sha-256
	 */
	private static long[] c = { 
		0x428a2f98L,0x71374491L,0xb5c0fbcfL,0xe9b5dba5L,0x3956c25bL,0x59f111f1L,0x923f82a4L,
		0xab1c5ed5L,0xd807aa98L,0x12835b01L,0x243185beL,0x550c7dc3L,0x72be5d74L,0x80deb1feL,
		0x9bdc06a7L,0xc19bf174L,0xe49b69c1L,0xefbe4786L,0x0fc19dc6L,0x240ca1ccL,0x2de92c6fL,
		0x4a7484aaL,0x5cb0a9dcL,0x76f988daL,0x983e5152L,0xa831c66dL,0xb00327c8L,0xbf597fc7L,
		0xc6e00bf3L,0xd5a79147L,0x06ca6351L,0x14292967L,0x27b70a85L,0x2e1b2138L,0x4d2c6dfcL,
		0x53380d13L,0x650a7354L,0x766a0abbL,0x81c2c92eL,0x92722c85L,0xa2bfe8a1L,0xa81a664bL,
		0xc24b8b70L,0xc76c51a3L,0xd192e819L,0xd6990624L,0xf40e3585L,0x106aa070L,0x19a4c116L,
		0x1e376c08L,0x2748774cL,0x34b0bcb5L,0x391c0cb3L,0x4ed8aa4aL,0x5b9cca4fL,0x682e6ff3L,
		0x748f82eeL,0x78a5636fL,0x84c87814L,0x8cc70208L,0x90befffaL,0xa4506cebL,0xbef9a3f7L,
		0xc67178f2L
	};
	// current hash state
	private long[] hashState;
	// working variables of the compression function
	private long[] working;
	/*
	 * Internal variables for preprocessing & padding
	 */
	private long n = 0;           // Length of data processed so far, in bits
	private byte[] curBlock;      // Buffer for holding < 512 bits
	private int m;                // Current length of curBlock
	private byte[] pad;           // Padding used to complete input to integer-multiple of 512 bits
	
	private byte[] hashValue;     // Hash-value, 32 bytes
	
	// Initialize SHA-256 class without knowing how many
	//    bytes of data need to be hashed in the end
	public void hashInit() throws Exception {
		hashState = new long[8];
		working = new long[8];
		// Initialize current intermediate data block
		curBlock = new byte[64]; n = 0; m = 0;
		for(int i = 0;i < 8;i++) {
			hashState[i] = IV[i];
		}
	}
	
	// Build the padding: a 1 bit, zeros, and the 64-bit message length,
	//    so that the input becomes a multiple of 512 bits
	private void pad() {
		// Number of bytes before the length field, always at least 1
		int padlength = (56-m);
		// If the 0x80 byte does not fit before the length field, use an extra block
		if(padlength <= 0)
			padlength += 64;
		
		// The buffered bytes plus the pad always total 64 or 128: m = 3 gives padlength 53 and a
		// 61-byte pad; m = 56 gives padlength 64 and a 72-byte pad.
		pad = new byte[padlength+8];
		pad[0] = (byte)(-128); // 0x80
		for(int i = 1;i <= padlength-1; i++) {
			pad[i] = 0;
		}
		// Message length in bits, big-endian
		for(int i = 0; i < 8; i++) {
			// i = 0 puts the lowest byte of n in the very last position.
			pad[(padlength-1)+8-i] = (byte)((n >>>  8*i) & 0xFFL);
		}
	}
	
	// Core of the algorithm. Process a 512-bit data block to hash
	private void compress() {
		// The 64-word message schedule, each word kept in the low 32 bits.
		long[] v = new long[64];
		// Fill the first 16 words with the data (big-endian, 4 bytes each, packed
		//    into longs, since unsigned ints are not a thing)
		long[] temp = new long[4];
		for(int i=0;i<16;i++) {
			for(int j=0;j<4;j++) {
				temp[j] = curBlock[i*4+j];
				// Change from signed bytes to unsigned values
				if(temp[j] < 0)
					temp[j] = temp[j]+256L;
			}
			v[i] = temp[3]+(temp[2]<<8)+(temp[1]<<16)+(temp[0]<<24);
		}
		
		for(int i=16;i < 64; i++) {
			// The remaining 48: W[t] = σ1(W[t-2]) + W[t-7] + σ0(W[t-15]) + W[t-16]
			v[i] = (smallSigma(17,19,10,v[i-2]) + v[i-7] + smallSigma(7,18,3,v[i-15]) + v[i-16])
					&0xFFFFFFFFL;
		}
		// Start from the current hash state
		for(int i=0;i < 8; i++)
			working[i] = hashState[i];
		
		long temp1 = 0;   // Temporary
		long temp2 = 0;   // Temporaries used in the push
		for(int i = 0;i < 64; i++) {
			// temp1 is not masked here: five 32-bit terms sum below 2^35, so the long cannot
			// overflow, and the masks on working[4] and working[0] reduce it mod 2^32.
			temp1 = v[i] + bigSigma(6,11,25,working[4]) + ch(working[4],working[5],working[6]) + c[i] + working[7];
			temp2 = (bigSigma(2,13,22,working[0]) + maj(working[0],working[1],working[2]))&0xFFFFFFFFL;			
			working[7] = working[6];
			working[6] = working[5];
			working[5] = working[4];
			working[4] = (working[3] + temp1)&0xFFFFFFFFL;
			working[3] = working[2];
			working[2] = working[1];
			working[1] = working[0];
			working[0] = (temp1 + temp2)&0xFFFFFFFFL;
		}
		
		// Add to the previous state and place back into hashState
		for(int i=0;i < 8; i++)
			hashState[i] = (hashState[i]+working[i])&0xFFFFFFFFL;
	}
	
	/* 
	 * Add data to the hash; full 512-bit blocks are compressed,
	 * the remainder is buffered in curBlock
	 */
	public void hashUpdate(byte[] data) throws Exception{
		// number of bytes of data hashed so far 
		int hbytes = 0;
		// number of bytes remaining to be hashed 
		int dataLen = data.length;
		if(m > 0) {
			// Not enough data to complete the current block: just buffer it
			if(m+dataLen < 64) {
				System.arraycopy(data, 0, curBlock, m, dataLen);
				n += 8*dataLen;
				m += dataLen;
				return;
			} else {
				// Finish buffering data in curBlock
				int hashRemain = 64-m;
				System.arraycopy(data, 0, curBlock, m, hashRemain);
				
				// Compress on buffered data, all 64 bytes
				this.compress();
				
				// Zero current block length, update data left,
				//     add added bits to n
				m = 0;
				n += 8*hashRemain;
				dataLen -= hashRemain;
				hbytes += hashRemain;
				
				// Compresses each remaining full block; afterwards 0 <= dataLen < 64.
				while(dataLen-64 >= 0) {
					// Copy 64 bytes at a time
					System.arraycopy(data, hbytes, curBlock, 0, 64);
					this.compress();
					hbytes += 64;
					n += 64*8;
					// Decrease amount of data to update
					dataLen -= 64;
				}
				// Current block length
				m = dataLen;
				// Update n with leftover data added
				n += 8*m;

				// Copy any leftover data into curBlock until next hashUpdate
				System.arraycopy(data, hbytes, curBlock, 0, m);
			}
		} else {
			// Else m == 0, no buffered data
		    while(dataLen-64 >= 0) {
				// Copy 64 bytes at a time
				System.arraycopy(data, hbytes, curBlock, 0, 64);
				this.compress();
				hbytes += 64;
				n += 64*8;
				// Decrease amount of data to update
				dataLen -= 64;
			}
			// Current block length (0 <= m < 64)
			m = dataLen;
			// Update n with leftover data added
			n += 8*m;
			
			// Copy any leftover data into curBlock until next hashUpdate
			System.arraycopy(data, hbytes, curBlock, 0, m);
		}
	}
	
	/*
	 * Calls hashUpdate to provide the last bit of data and also handles padding
	 * Output: the final message digest
	 */
	public byte[] hashFinal(byte t[]) throws Exception{
		this.hashUpdate(t);
		this.hashFinal();
		return hashValue;
	}
	
	/*
	 * Handles padding
	 * Output: the final message digest
	 */
	public byte[] hashFinal() throws Exception{
		// The padding brings the buffered length to a whole number of blocks, so after this update
		// m is 0 and every block has been compressed.
		this.pad();
		this.hashUpdate(pad);
		// A fresh array on each call: hMac keeps the inner digest while the outer hash finishes
		// and writes a new hashValue.
		hashValue = this.stateToBytes(hashState);
		return hashValue;
	}
	
	
	// Fixed data
	public byte[] hash(byte t[]) throws Exception{
		this.hashInit();
		return this.hashFinal(t);
	}
	
	// HMAC implementation of SHA-256
	public byte[] hMac(byte[] k, byte[] t) throws Exception {
		// 512-bit block-sized key buffers
		byte[] kb = new byte[64], ok = new byte[64], ik = new byte[64];
		// Keys of at most 64 bytes are zero-padded by the fresh kb array.
		if(k.length > 64) {
			// Keys longer than a block are hashed first
			System.arraycopy(this.hash(k), 0, kb, 0, 32);
		} else {
			// Keep k, copy it into kb
			System.arraycopy(k, 0, kb, 0, k.length);
		}
		// k0 computed
		// outer
		for(int i = 0; i <= 63; i++) {
			// 0x5C and 0x36 are the HMAC opad and ipad bytes.
			ok[i] = (byte)((kb[i])^0x5C);
			// inner
			ik[i] = (byte)((kb[i])^0x36);
		}
		// Inner hash over the ipad block followed by t.
		this.hashInit();
		this.hashUpdate(ik);
		byte[] inner = hashFinal(t);
		// H(k0⊕opad, H(k0⊕ipad, t))
		this.hashInit();
		this.hashUpdate(ok);
		return this.hashFinal(inner);
	}
}
