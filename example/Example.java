import java.nio.charset.StandardCharsets;

import net.quamezo.crypto.AES;
import net.quamezo.crypto.SHA256;
import net.quamezo.crypto.Util;

// Example of use: AES-128 in CBC mode with PKCS7 padding, SHA-256 and HMAC-SHA256 of a text.
// Run after the build: java -cp target/classes example/Example.java "some text"
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: java -cp target/classes example/Example.java \"text\"");
            return;
        }
        byte[] text = args[0].getBytes(StandardCharsets.UTF_8);

        AES aes = new AES();
        aes.setMode(AES.MODE_CBC);
        aes.setPadding(AES.PAD_PKCS7);
        byte[] key = aes.generateKey();
        byte[] iv = aes.generateIv();
        byte[] ciphertext = aes.encrypt(text);
        System.out.println("key:         " + Util.bytesToHex(key));
        System.out.println("iv:          " + Util.bytesToHex(iv));
        System.out.println("ciphertext:  " + Util.bytesToHex(ciphertext));
        System.out.println("decrypted:   " + new String(aes.decrypt(ciphertext), StandardCharsets.UTF_8));

        SHA256 sha = new SHA256();
        System.out.println("sha256:      " + Util.bytesToHex(sha.hash(text)));
        System.out.println("hmac-sha256: " + Util.bytesToHex(sha.hMac(key, text)));
    }
}
