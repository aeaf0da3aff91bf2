// Compile-only stand-in for the TV platform's Ethernet service; the build leaves it out of the app so KKOpenAPI sees no such TV.
package com.selnolix.android.net.ethernet;

import android.content.Context;

public class EthernetManager {

    public static EthernetManager getInstance(Context context) {
        return new EthernetManager();
    }

    public EthernetDevInfo getConfig() {
        return null;
    }
}
