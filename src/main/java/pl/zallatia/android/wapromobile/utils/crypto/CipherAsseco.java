/*
 * Encrypts and decrypts strings with AES-128 in CBC mode. Encrypt writes a fresh random 16-byte IV
 * followed by the ciphertext and Base64-encodes both, and decrypt splits that layout back apart.
 * Both use one key fixed at construction, so text from Encrypt decrypts with any instance.
 */
package pl.zallatia.android.wapromobile.utils.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Szyfrowanie wartości zapisywanych w ustawieniach (np. hasło replikacji): AES/CBC, losowy wektor
 * IV na początku wyniku, całość w Base64.
 */
public class CipherAsseco {
    private static final String Transformation = "AES/CBC/PKCS5Padding";
    private static final int IvLength = 16;
    private final SecretKeySpec _key;

    public CipherAsseco() throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("pl.zallatia.android.wapromobile.preferences".getBytes(StandardCharsets.UTF_8));
        // The key is the first 16 of the 32 digest bytes, giving AES-128; the same fixed input
        // makes every instance derive the same key.
        _key = new SecretKeySpec(digest, 0, 16, "AES");
    }

    public String Encrypt(String value) throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] iv = new byte[IvLength];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(Transformation);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, _key, new IvParameterSpec(iv));
        } catch (InvalidAlgorithmParameterException e) {
            // Rethrown as InvalidKeyException so the declared exceptions stay as listed.
            throw new InvalidKeyException(e);
        }
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Example: a 5-byte UTF-8 value pads to one 16-byte block, so result is 32 bytes and the
        // Base64 text is 44 characters.
        byte[] result = new byte[IvLength + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IvLength);
        System.arraycopy(encrypted, 0, result, IvLength, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public String decrypt(String value) throws Exception {
        byte[] data = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(Transformation);
        // The first 16 decoded bytes are the IV; data shorter than that makes IvParameterSpec
        // throw, and a wrong key or altered text normally fails the padding check with
        // BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, _key, new IvParameterSpec(data, 0, IvLength));
        return new String(cipher.doFinal(data, IvLength, data.length - IvLength), StandardCharsets.UTF_8);
    }
}
