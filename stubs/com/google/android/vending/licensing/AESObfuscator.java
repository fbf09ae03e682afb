// Stand-in for the Play licensing library (com.google.android.vending.licensing.AESObfuscator):
// nothing is stored, since no licence answer ever arrives.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
