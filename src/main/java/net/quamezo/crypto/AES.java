package net.quamezo.crypto;

import java.math.BigInteger;

// public class for implementation of the AES encryption algorithm
public class AES {

  // public class constants - build in modes and padding types
  private int mode_min = 0;
  public static int MODE_ECB = 0;
  public static int MODE_CBC = 1;
  public static int MODE_CFB = 2;
  public static int MODE_OFB = 3;
  public static int MODE_CTR = 4;
  private int mode_max = 4;
  private int pad_min = 10;
  public static int PAD_NONE = 10;    // only AES block size dividable
  public static int PAD_PKCS7 = 11;
  public static int PAD_BIT = 12;
  private int pad_max = 12;
  
  // private class variables
  private byte[] key = new byte[0];
  private byte[] iv = new byte[0];
  private byte[][] roundKeys;
  private byte[][] state;
  private int mode = mode_min;
  private int padding = pad_min;

  // private class constants initialized in constructor
  private byte[] sBox;
  private byte[] invsBox;
  private byte[] rcon;

  // utility object needed for random bytes
  Util util = new Util();

    // constructor:
    // make sure to call setKey() or generateKey() before any of encrypt/decrypt
    public AES() throws Exception {
        
        // sBox according to original standard 
        sBox = Util.hexToBytes("637c777bf26b6fc53001672bfed7ab76ca82c97dfa5947f0add4a2af9ca472c0b7fd9326363ff7cc34a5e5f171d8311504c723c31896059a071280e2eb27b27509832c1a1b6e5aa0523bd6b329e32f8453d100ed20fcb15b6acbbe394a4c58cfd0efaafb434d338545f9027f503c9fa851a3408f929d38f5bcb6da2110fff3d2cd0c13ec5f974417c4a77e3d645d197360814fdc222a908846eeb814de5e0bdbe0323a0a4906245cc2d3ac629195e479e7c8376d8dd54ea96c56f4ea657aae08ba78252e1ca6b4c6e8dd741f4bbd8b8a703eb5664803f60e613557b986c11d9ee1f8981169d98e949b1e87e9ce5528df8ca1890dbfe6426841992d0fb054bb16");
    
        // inverse sBox based on correspondance with sBox
        invsBox = Util.hexToBytes("52096ad53036a538bf40a39e81f3d7fb7ce339829b2fff87348e4344c4dee9cb547b9432a6c2233dee4c950b42fac34e082ea16628d924b2765ba2496d8bd12572f8f66486689816d4a45ccc5d65b6926c704850fdedb9da5e154657a78d9d8490d8ab008cbcd30af7e45805b8b34506d02c1e8fca3f0f02c1afbd0301138a6b3a9111414f67dcea97f2cfcef0b4e67396ac7422e7ad3585e2f937e81c75df6e47f11a711d29c5896fb7620eaa18be1bfc563e4bc6d279209adbc0fe78cd5af41fdda8338807c731b11210592780ec5f60517fa919b54a0d2de57a9f93c99cefa0e03b4dae2af5b0c8ebbb3c83539961172b047eba77d626e169146355210c7d");

        // round constants
        rcon = Util.hexToBytes("01020408102040801b36");
    }

    // methods to get/set key, iv, mode, padding
    public void setKey(byte[] key) throws Exception {
        if(key.length==16) {
            this.key = key;
            keyExpansion();
        } else throw new Exception(
            "net.quamezo.crypto.AES.setKey: illegal key length: " + key.length);
    }

    public void setIv(byte[] iv) throws Exception {
        if(iv.length==16) this.iv = iv;
        else throw new Exception(
            "net.quamezo.crypto.AES.setIv: illegal iv length: " + iv.length);
    }

    public void setMode(int mode) throws Exception {
        if(mode>=this.mode_min && mode<=this.mode_max) this.mode = mode;
        else throw new Exception(
            "net.quamezo.crypto.AES.setMode: illegal mode: " + mode);
    }

    public void setPadding(int padding) throws Exception {
        if(padding>=this.pad_min && padding<=this.pad_max) this.padding = padding;
        else throw new Exception(
            "net.quamezo.crypto.AES.setMode: illegal padding: " + padding);
    }

    public byte[] generateKey() throws Exception {
        this.key = this.util.randomBytes(16);
        this.setKey(this.key);
        return this.key;
    }

    public byte[] generateIv() throws Exception {
        this.iv = this.util.randomBytes(16);
        this.setIv(this.iv);
        return this.iv;
    }

    public byte[] getKey() throws Exception {
        if(this.key.length!=16) throw new Exception(
            "net.quamezo.crypto.AES.getKey: illegal key length: " + this.key.length);
        else return this.key;
    }

    public byte[] getIv() throws Exception {
        if(this.iv.length!=16) throw new Exception(
            "net.quamezo.crypto.AES.getIv: illegal iv length: " + this.iv.length);
        else return this.iv;
    }

    public int getMode() throws Exception {
        if(this.mode<this.mode_min || this.mode>this.mode_max) throw new Exception(
            "net.quamezo.crypto.AES.getMode: illegal mode: " + this.mode);
        else return this.mode;
    }

    public int getPadding() throws Exception {
        if(this.padding<this.pad_min || this.padding>this.pad_max) throw new Exception(
            "net.quamezo.crypto.AES.getMode: illegal padding: " + this.padding);
        else return this.padding;
    }

    // private methods defining cryptographic operations

    // key expansion / schedule
    private void keyExpansion() {
        this.roundKeys = new byte[44][4];
        // add first 16 bytes to roundKeys
        for(int i=0 ; i<=3 ; i++)
            for(int j=0 ; j<=3 ; j++)
                this.roundKeys[i][j] = this.key[4*i+j];
        // use these to generate next 4 byte words
        // using sub words, left shift, and xor with rcon and previous keys
        for(int i=4 ; i<=43 ; i++) {
            if(i%4 == 0) {
                // when i is multiple of 4 then use sbox values
                // java lacks unsigned bytes, so negative values would be invalid sBox indices
                // thus use Byte.toUnsignedInt()
                this.roundKeys[i][0] = (byte)(this.sBox[
                        Byte.toUnsignedInt(this.roundKeys[i-1][1])]
                    ^ this.roundKeys[i-4][0]
                    ^ this.rcon[i/4-1]);
                this.roundKeys[i][1] = (byte)(this.sBox[
                        Byte.toUnsignedInt(this.roundKeys[i-1][2])]
                    ^ this.roundKeys[i-4][1]);
                this.roundKeys[i][2] = (byte)(this.sBox[
                    Byte.toUnsignedInt(this.roundKeys[i-1][3])]
                        ^ this.roundKeys[i-4][2]);
                this.roundKeys[i][3] = (byte)(this.sBox[
                        Byte.toUnsignedInt(this.roundKeys[i-1][0])]
                    ^ this.roundKeys[i-4][3]);
            }
            else {
                // when i is not multiple of 4 simply XOR prev words 4 positions back
                for(int j=0;j<=3;j++) this.roundKeys[i][j] = (byte)(this.roundKeys[i-1][j]
                        ^ this.roundKeys[i-4][j]);
            }
        }
    }

    // substitute bytes from global state using sBox
    private void subBytes() {
        for(int i=0 ; i<=3 ; i++) {
            for(int j=0 ; j<=3 ; j++) {
                this.state[i][j] = this.sBox[Byte.toUnsignedInt(this.state[i][j])];
            }
        }
    }

    // substitute bytes from global state using invsBox
    private void subBytesInverse() {
        for(int i=0 ; i<=3 ; i++) {
            for(int j=0 ; j<=3 ; j++) {
                this.state[i][j] = this.invsBox[Byte.toUnsignedInt(this.state[i][j])];
            }
        }
    }

    // shift bytes on global state
    private void shiftRows() {
        // row 1 shift by 1
        byte tmp00 = this.state[1][0];
        this.state[1][0] = this.state[1][1];
        this.state[1][1] = this.state[1][2];
        this.state[1][2] = this.state[1][3];
        this.state[1][3] = tmp00;
        // row 2 shift by 2
        byte tmp10 = this.state[2][0];
        this.state[2][0] = this.state[2][2];
        this.state[2][2] = tmp10;
        byte tmp11 = this.state[2][1];
        this.state[2][1] = this.state[2][3];
        this.state[2][3] = tmp11;
        // row 3 shift by 3
        byte tmp20 = this.state[3][0];
        this.state[3][0] = this.state[3][3];
        this.state[3][3] = this.state[3][2];
        this.state[3][2] = this.state[3][1];
        this.state[3][1] = tmp20;
    }

    // shift bytes on global state
    private void shiftRowsInverse() {
        // row 1 shift by 1
        byte tmp00 = this.state[1][0];
        this.state[1][0] = this.state[1][3];
        this.state[1][3] = this.state[1][2];
        this.state[1][2] = this.state[1][1];
        this.state[1][1] = tmp00;
        // row 2 shift by 2
        byte tmp10 = this.state[2][0];
        this.state[2][0] = this.state[2][2];
        this.state[2][2] = tmp10;
        byte tmp11 = this.state[2][1];
        this.state[2][1] = this.state[2][3];
        this.state[2][3] = tmp11;
        // row 3 shift by 3
        byte tmp20 = this.state[3][0];
        this.state[3][0] = this.state[3][1];
        this.state[3][1] = this.state[3][2];
        this.state[3][2] = this.state[3][3];
        this.state[3][3] = tmp20;
    }
    
    // bit wise multiplication used in mixColumns
    private byte mul(byte a, int factor) {
        byte b = 0;
        if(factor%2 == 1) b = a;
        if((factor/2)%2 == 1) {
            b = (byte) (b ^ (a<<1));
            if((a & 0x80) != 0) b = (byte) (b ^ 0x1b);
        }
        if((factor/4)%2 == 1) {
            b = (byte) (b ^ (a<<2));
            if((a & 0x80) != 0) b = (byte) (b ^ 0x36);
            if((a & 0x40) != 0) b = (byte) (b ^ 0x1b);
        }
        if((factor/8)%2 == 1) {
            b = (byte) (b ^ (a<<3));
            if((a & 0x80) != 0) b = (byte) (b ^ 0x6c);
            if((a & 0x40) != 0) b = (byte) (b ^ 0x36);
            if((a & 0x20) != 0) b = (byte) (b ^ 0x1b);
        }
        return b;
    }

    // mix columns (bit wise multiplication)
    private void mixColumns() {
        byte[] tmp = new byte[4];
        for(int i=0;i<=3;i++) {
            tmp[0] = (byte)(mul(state[0][i],2)
                    ^ mul(state[1][i],3)
                    ^ state[2][i]
                    ^ state[3][i]);
            tmp[1] = (byte)(state[0][i]
                    ^ mul(state[1][i],2)
                    ^ mul(state[2][i],3)
                    ^ state[3][i]);
            tmp[2] = (byte)(state[0][i]
                    ^ state[1][i]
                    ^ mul(state[2][i],2)
                    ^ mul(state[3][i],3));
            tmp[3] = (byte)(mul(state[0][i],3)
                    ^ state[1][i]
                    ^ state[2][i]
                    ^ mul(state[3][i],2));
            state[0][i] = tmp[0];
            state[1][i] = tmp[1];
            state[2][i] = tmp[2];
            state[3][i] = tmp[3];
        }
    }

    private void mixColumnsInverse() {
        byte[] tmp = new byte[4];
        for(int i=0;i<=3;i++) {
            tmp[0] = (byte)(mul(state[0][i],14)
                    ^ mul(state[1][i],11)
                    ^ mul(state[2][i],13)
                    ^ mul(state[3][i],9));
            tmp[1] = (byte)(mul(state[0][i],9)
                    ^ mul(state[1][i],14)
                    ^ mul(state[2][i],11)
                    ^ mul(state[3][i],13));
            tmp[2] = (byte)(mul(state[0][i],13)
                    ^ mul(state[1][i],9)
                    ^ mul(state[2][i],14)
                    ^ mul(state[3][i],11));
            tmp[3] = (byte)(mul(state[0][i],11)
                    ^ mul(state[1][i],13)
                    ^ mul(state[2][i],9)
                    ^ mul(state[3][i],14));
            state[0][i] = tmp[0];
            state[1][i] = tmp[1];
            state[2][i] = tmp[2];
            state[3][i] = tmp[3];
        }
    }
    private void addRoundKey(int round) {
        for(int i=0 ; i<=3 ; i++) {
            for(int j=0 ; j<=3 ; j++) {
                this.state[i][j] = (byte)(this.state[i][j] ^ this.roundKeys[4*round+j][i]);
            }
        }
    }

    // original aes encryption on single block
    private byte[] encryptBlock(byte[] plaintext) throws Exception {

        // error checking
        byte[] ciphertext = null;
        if(plaintext.length == 16) {
            if(this.key.length == 16) {

                // initial setting of global state
                this.state = new byte[4][4];
                for(int i=0 ; i<=3 ; i++) {
                    for(int j=0 ; j<=3 ; j++) this.state[i][j] = plaintext[i+4*j];
                }

                // round 0
                addRoundKey(0);

                // rounds 1-10
                for(int round=1 ; round<=10 ; round++){
                    subBytes();
                    shiftRows();
                    if(round < 10) mixColumns();
                    addRoundKey(round);
                }


            } else throw new Exception(
                "net.quamezo.crypto.AES.encryptBlock: illegal key size: " + this.key.length);
        } else throw new Exception(
            "net.quamezo.crypto.AES.encryptBlock: illegal block size: " + plaintext.length);

        // set ciphertext from global state
        ciphertext = new byte[16];
        for(int i=0 ; i<=3 ; i++) {
            for(int j=0 ; j<=3 ; j++) ciphertext[i+4*j] = this.state[i][j];
        }

        // return result
        return ciphertext;

    }

    // original aes decryption on single block
    private byte[] decryptBlock(byte[] ciphertext) throws Exception {

        // error checking
        byte[] plaintext = null;
        if(ciphertext.length == 16) {
            if(this.key.length == 16) {

                // initial setting of global state
                this.state = new byte[4][4];
                for(int i=0 ; i<=3 ; i++) {
                    for(int j=0 ; j<=3 ; j++) this.state[i][j] = ciphertext[i+4*j];
                }

                // round 0
                addRoundKey(10);

                // rounds 1-10
                for(int round=10; round>=1 ;round--){
                    shiftRowsInverse();
                    subBytesInverse();
                    addRoundKey(round-1);
                    if(round > 1) mixColumnsInverse();
                }


            } else throw new Exception(
                    "net.quamezo.crypto.AES.decryptBlock: illegal key size: " + this.key.length);
        } else throw new Exception(
                "net.quamezo.crypto.AES.decryptBlock: illegal block size: " + ciphertext.length);

        // set plaintext from global state
        plaintext = new byte[16];
        for(int i=0 ; i<=3 ; i++) {
            for(int j=0 ; j<=3 ; j++) plaintext[i+4*j] = this.state[i][j];
        }

        // return result
        return plaintext;

    }

    // public interface
    public byte[] encrypt(byte[] plaintext) throws Exception {

        // init for encrypt operation
        byte[] block = new byte[16]; // single AES block
        byte[] blockEncrypted = new byte[16]; // single AES block
        byte[] ciphertext;  // bytestream to return encrypted result
        int ptl, ptl2, fill; // original, padded and fill length

        // calculate padded plaintext length
        ptl = plaintext.length;
        fill = 16 - (ptl%16);
        if(fill == 0) fill = 16;
        if(this.padding == PAD_NONE) fill = 0;
        ptl2 = ptl + fill;
        byte[] ptp = new byte[ptl2]; // plaintext padded

        // create padded plaintext
        System.arraycopy(plaintext,0,ptp,0,ptl);
        if(this.padding == PAD_PKCS7) {
            // pad byte is equal to length of padding for PKCS7
            for(int i=1;i<=fill;i++) ptp[ptl2-i] = (byte)fill;
        }
        if(this.padding == PAD_BIT) {
            // pad bit is set to 80 remaining bytes are 00
            for(int i=1;i<fill;i++) ptp[ptl2-i] = 0;
            ptp[ptl2-fill] = (byte)0x80;
        }

        // encryption of padded plaintext
        ciphertext = new byte[ptl2];

        // check if padded plaintext is multiple of block size
        if(ptl2%16 != 0) throw new Exception(
                "net.quamezo.crypto.AES.encrypt: illegal padded plaintext length: " + ptl2);

        // Electronic Code Book (not secure)
        if(this.mode == MODE_ECB) {
            for(int i=0 ; i<ptl2 ; i+=16) {
                System.arraycopy(ptp,i,block,0,16);
                blockEncrypted = encryptBlock(block);
                System.arraycopy(blockEncrypted,0,ciphertext,i,16);
            }
        }

        // Cipher Block Chaining
        if(this.mode == MODE_CBC) {
            if(this.iv.length != 16) throw new Exception(
                    "net.quamezo.crypto.AES.encrypt: illegal iv length: " + this.iv.length);
            System.arraycopy(this.iv,0,blockEncrypted,0,16);
            for(int i=0 ; i<ptl2 ; i+=16) {
                System.arraycopy(ptp,i,block,0,16);
                for(int j=0 ; j<=15 ; j++) block[j] = (byte)(block[j]^blockEncrypted[j]);
                blockEncrypted = encryptBlock(block);
                System.arraycopy(blockEncrypted,0,ciphertext,i,16);
            }
        }

        // Ciphertext Feedback
        if(this.mode == MODE_CFB) {
            if(this.iv.length != 16) throw new Exception(
                    "net.quamezo.crypto.AES.encrypt: illegal iv length: " + this.iv.length);
            System.arraycopy(this.iv,0,blockEncrypted,0,16);
            for(int i=0 ; i<ptl2 ; i+=16) {
                blockEncrypted = encryptBlock(blockEncrypted);
                System.arraycopy(ptp,i,block,0,16);
                for(int j=0 ; j<=15 ; j++) blockEncrypted[j] = (byte)(block[j]^blockEncrypted[j]);
                System.arraycopy(blockEncrypted,0,ciphertext,i,16);
            }
        }

        // Output Feedback (difference to CFB: encrypt iv and not result)
        if(this.mode == MODE_OFB) {
            if(this.iv.length != 16) throw new Exception(
                    "net.quamezo.crypto.AES.encrypt: illegal iv length: " + this.iv.length);
            byte[] tmp = new byte[16];
            System.arraycopy(this.iv,0,tmp,0,16);
            for(int i=0 ; i<ptl2 ; i+=16) {
                tmp = encryptBlock(tmp);
                System.arraycopy(ptp,i,block,0,16);
                for(int j=0 ; j<=15 ; j++) blockEncrypted[j] = (byte)(block[j]^tmp[j]);
                System.arraycopy(blockEncrypted,0,ciphertext,i,16);
            }
        }

        // Counter
        if(this.mode == MODE_CTR) {
            // iv is split in fixed and counter parts
            if(this.iv.length != 16) throw new Exception(
                    "net.quamezo.crypto.AES.encrypt: illegal iv length: " + this.iv.length);
            byte[] iv2 = new byte[16];
            System.arraycopy(this.iv,0,iv2,0,8);
            // counter is a variable length byte array
            // use BigInteger class for easy counting
            BigInteger ctr = BigInteger.ZERO;
            // loop blockwise through the padded plaintext
            for(int i=0 ; i<ptl2 ; i+=16) {
                // set counter value
                byte[] ctr2 = ctr.toByteArray();
                // copy counter to right end of counter block
                System.arraycopy(ctr2,0,iv2,16-ctr2.length,ctr2.length);
                // encrypt iv2 as plaintext
                blockEncrypted = encryptBlock(iv2);
                // copy next ptp block
                System.arraycopy(ptp,i,block,0,16);
                // XOR to create ciphertext
                for(int j=0 ; j<=15 ; j++) blockEncrypted[j] = (byte)(block[j]^blockEncrypted[j]);
                // copy encrypted result to local ciphertext
                System.arraycopy(blockEncrypted,0,ciphertext,i,16);
                // increase counter for next run
                ctr = ctr.add(BigInteger.ONE);
            }
        }

        // return result
        return ciphertext;

    }

    public byte[] decrypt(byte[] ciphertext) throws Exception {

        // init for decrypt operation
        byte[] block = new byte[16]; // single AES block
        byte[] blockTmp = new byte[16]; // single AES block
        byte[] plaintext;  // bytestream to return decrypted result
        int ptl, ptl2, fill; // original, padded and fill length

        // set padded to length of plaintext
        ptl2 = ciphertext.length;
        byte[] ptp = new byte[ptl2]; // plaintext padded

        // check if padded plaintext is multiple of block size
        if(ptl2%16 != 0) throw new Exception(
                "net.quamezo.crypto.AES.decrypt: illegal ciphertext length: " + ptl2);

        // Electronic Code Book (not secure)
        if(this.mode == MODE_ECB)  {
            for(int i=0;i<ptl2;i+=16) {
                System.arraycopy(ciphertext,i,blockTmp,0,16);
                block = decryptBlock(blockTmp);
                System.arraycopy(block,0,ptp,i,16);
            }
        }

        // Cipher Block Chaining
        if(this.mode == MODE_CBC) {
            if(this.iv.length != 16) throw new Exception(
                    "net.quamezo.crypto.AES.decrypt: illegal iv length: " + this.iv.length);
            byte[] iv = new byte[16];
            System.arraycopy(this.iv,0,iv,0,16);
            for(int i=0;i<ptl2;i+=16) {
                System.arraycopy(ciphertext,i,blockTmp,0,16);
                block = decryptBlock(blockTmp);
                for(int j=0;j<=15;j++) block[j] = (byte)(block[j]^iv[j]);
                System.arraycopy(block,0,ptp,i,16); // local plaintext
                System.arraycopy(blockTmp,0,iv,0,16);
            }
        }

        // Ciphertext Feedback
        if(this.mode == MODE_CFB) {
            if(this.iv.length != 16) throw new Exception(
                    "net.quamezo.crypto.AES.decrypt: illegal iv length: " + this.iv.length);
            byte[] iv = new byte[16];
            System.arraycopy(this.iv,0,iv,0,16);
            for(int i=0;i<ptl2;i+=16) {
                System.arraycopy(ciphertext,i,blockTmp,0,16);
                block = encryptBlock(iv);
                for(int j=0;j<=15;j++) block[j] = (byte)(block[j]^blockTmp[j]);
                System.arraycopy(block,0,ptp,i,16); // local plaintext
                System.arraycopy(blockTmp,0,iv,0,16);
            }
        }

        // Output Feedback
        if(this.mode == MODE_OFB) {

            if(this.iv.length != 16) throw new Exception(
                    "net.quamezo.crypto.AES.decrypt: illegal iv length: " + this.iv.length);
            byte[] iv = new byte[16];
            System.arraycopy(this.iv,0,iv,0,16);
            for (int i = 0; i < ptl2; i += 16) {
                iv = encryptBlock(iv);
                System.arraycopy(ciphertext, i, blockTmp, 0, 16);
                for(int j=0;j<=15;j++) block[j] = (byte)(iv[j]^blockTmp[j]);
                System.arraycopy(block, 0, ptp, i, 16); // local plaintext
            }
        }

        if(this.mode == MODE_CTR) {
            // iv is split in fixed and counter parts
            if(this.iv.length != 16) throw new Exception(
                    "net.quamezo.crypto.AES.decrypt: illegal iv length: " + this.iv.length);
            byte[] iv2 = new byte[16];
            System.arraycopy(this.iv,0,iv2,0,8);
            // counter is a variable length byte array
            // use BigInteger class for easy counting
            BigInteger ctr = BigInteger.ZERO;
            // loop blockwise through the ciphertext
            for(int i=0 ; i<ptl2 ; i+=16) {
                // set counter value
                byte[] ctr2 = ctr.toByteArray();
                // copy counter to right end of counter block
                System.arraycopy(ctr2,0,iv2,16-ctr2.length,ctr2.length);
                // encrypt iv2 as plaintext
                block = encryptBlock(iv2);
                // copy next ciphertext block
                System.arraycopy(ciphertext,i,blockTmp,0,16);
                // XOR to create plaintext
                for(int j=0 ; j<=15 ; j++) block[j] = (byte)(block[j]^blockTmp[j]);
                // copy result to block in plaintext
                System.arraycopy(block,0,ptp,i,16);
                // increase counter for next run
                ctr = ctr.add(BigInteger.ONE);
            }
        }

        // check and set PAD_PKCS7
        fill = 0;
        if(this.padding == PAD_PKCS7)  {
            fill = ptp[ptl2-1];
            if(fill<=0 || fill>ptl2)
                throw new Exception(
                    "net.quamezo.crypto.AES.decrypt: illegal padding (PKCS7)");
            for(int i=1;i<=fill;i++) {
                if(ptp[ptl2-i] != fill)
                    throw new Exception(
                    "net.quamezo.crypto.AES.decrypt: illegal padding (PKCS7)");
            }
        }

        // check and set PAD_BIT
        if(this.padding == PAD_BIT) {
            fill = 1;
            while(ptp[ptl2-fill] == 0 && fill<16) fill++;
            if(fill<=0 || fill>ptl2)
                throw new Exception(
                    "net.quamezo.crypto.AES.decrypt: illegal padding (BIT)");
            if(ptp[ptl2-fill] != (byte)0x80)
                throw new Exception(
                    "net.quamezo.crypto.AES.decrypt: illegal padding (BIT)");
        }

        // determine actual length and return plaintext
        ptl = ptl2 - fill;
        plaintext = new byte[ptl];
        System.arraycopy(ptp,0,plaintext,0,ptl);

        // return result
        return plaintext;
    }

}
