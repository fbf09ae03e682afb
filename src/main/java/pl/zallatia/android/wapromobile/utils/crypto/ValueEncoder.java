/*
 * Hashes strings with SHA-1 and returns the digest as uppercase hexadecimal. encryptPassword
 * places the input between two fixed strings and a caller-supplied salt before hashing.
 */
package pl.zallatia.android.wapromobile.utils.crypto;

import ZallaTia.Common.Exception.ExceptionHandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ValueEncoder {

    /**
     * Each byte becomes two characters, high nibble first, so the output is twice as long as the
     * input. Nibbles 0–9 get 48 added, giving '0'–'9', and 10–15 get 87 added, giving 'a'–'f'. For
     * example, byte 0x3C gives "3c".
     */
    private static String convertToHex(byte[] bytes){
        StringBuffer sb = new StringBuffer();
        //converting to hex
        for(int i = 0; i<bytes.length; i++){
            int halfByte = (bytes[i]>>>4) & 0x0f;
            int twoHalfs = 0;
            // The loop runs exactly twice, with twoHalfs at 0 and then 1. After the first pass
            // halfByte is replaced by the low nibble.
            do{
                if((0 <= halfByte) && (halfByte <= 9)){
                    halfByte += 48;
                    sb.append((char)(halfByte));
                }
                else{
                    halfByte += 87;
                    sb.append((char)(halfByte));
                }
                halfByte = bytes[i] & 0x0f;
            }while(twoHalfs++ < 1);
        }
        return sb.toString();
    }


    /**
     * getBytes() uses the platform default charset. The 20-byte SHA-1 digest becomes 40 uppercase
     * hex characters, and a null value throws NullPointerException.
     */
    public static String encrypt(String value) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.reset();
        messageDigest.update(value.getBytes());

        byte[] digest = messageDigest.digest();
        return convertToHex(digest).toUpperCase();
    }

    public static String encryptPassword(String objectData, String salt){
        String encryptedPass;

        String cryptedObjectData = "";
        try {
            String kuchnia = "ala ma kota";

            // The order is fixed prefix, salt, data, then fixed suffix. Changing the order or
            // either fixed string changes every resulting hash.
            objectData = kuchnia + salt + objectData;
            encryptedPass = objectData + "barbakan";
            cryptedObjectData = encrypt(encryptedPass);
        }
        catch (NoSuchAlgorithmException e) {
            ExceptionHandler.handleException(e);
            // A missing SHA-1 provider yields null. Any other exception leaves the initial empty
            // string as the result.
            cryptedObjectData = null;
        }
        catch (Exception e) {

        }

        return cryptedObjectData;
    }
}
