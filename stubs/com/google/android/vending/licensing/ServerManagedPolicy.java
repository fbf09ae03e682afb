// Stand-in for the Play licensing library (com.google.android.vending.licensing.ServerManagedPolicy).
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
