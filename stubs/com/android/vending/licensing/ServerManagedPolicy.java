/*
 * Stand-in for the licensing library's ServerManagedPolicy: there is no licence server here, so
 * there is no server answer for it to keep.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
