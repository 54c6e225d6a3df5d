/*
 * Encrypts and decrypts byte arrays with AES in CBC mode. encrypt puts a fresh cipher-generated IV
 * in front of the output, and decrypt reads the first 16 bytes back as that IV. Both sides need
 * the same key, which getKey rebuilds deterministically from a SHA-256 digest. Both methods return
 * null instead of throwing on a cipher error.
 */
package adcache;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the cache's own data files (FileUtil). The random IV is written before the
 * encrypted bytes.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /** A 128-bit key derived from this class's name, the same on every run. */
    public static SecretKey getKey() throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(CryptoUtil.class.getName().getBytes(StandardCharsets.UTF_8));
        // Keeps the first 16 of the 32 digest bytes, which gives an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /** Null on failure. */
    public static byte[] encrypt(byte[] data, SecretKey key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // With no IV spec the cipher picks a random IV, so encrypting the same data twice
            // gives different output.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] body = cipher.doFinal(data);
            // copyOf pads with zeros up to the full length, and the body then fills the tail. A
            // 16-byte IV plus a 32-byte body gives 48 bytes.
            byte[] result = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, result, iv.length, body.length);
            return result;
        } catch (GeneralSecurityException e) {
            Logger.warn("CryptoUtil", "encrypt " + e);
            return null;
        }
    }

    /** Null on failure. */
    public static byte[] decrypt(byte[] data, SecretKey key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Input shorter than 16 bytes makes IvParameterSpec throw IllegalArgumentException,
            // which is caught below. A wrong key or corrupted bytes usually fail in doFinal with a
            // padding error.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.warn("CryptoUtil", "decrypt " + e);
            return null;
        }
    }
}
