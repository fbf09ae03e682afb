/*
 * Turns strings and dates into Base64 text by XOR-ing their UTF-16LE bytes with a repeating key,
 * and turns that text back; decrypt reuses xorEncrypt because XOR with the same key undoes itself.
 */
package pl.zallatia.android.opt.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Klasa szyfrująca/deszyfrująca w systemie XOR
 */
public class XORCipher {
    public static byte[] xorEncrypt(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with 5 data bytes and a 2-byte key, key indexes 0,1,0,1,0 are used;
            // an empty key throws ArithmeticException on non-empty data.
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    public static String encrypt (String domyslne, String klucz)
    {
        return Base64.encodeToString(xorEncrypt(domyslne.getBytes(StandardCharsets.UTF_16LE),klucz.getBytes(StandardCharsets.UTF_16LE)),Base64.NO_WRAP);
    }

    public static String decrypt (String zakodowane, String klucz)
    {
        byte[] znaki = klucz.getBytes(StandardCharsets.UTF_16LE);
        byte[] chars = xorEncrypt(Base64.decode(zakodowane,Base64.NO_WRAP),znaki);
        return new String(chars,StandardCharsets.UTF_16LE);
    }

    public static String encryptDate(Date data,String klucz) {
        // Locale.US keeps the formatted text independent of the device locale; the default time
        // zone is used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String formattedDate = sdf.format(data);
        return encrypt(formattedDate, klucz);
    }

    public static String encryptString(String tekst, String klucz){
        return encrypt(tekst,klucz);
    }

    public static String decryptData(String tekst, String klucz){
        return decrypt(tekst,klucz);
    }
}
