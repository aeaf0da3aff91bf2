/*
 * Formats the MAC address of whichever network interface carries the address from
 * Network.getLocalAddress.
 */
package com.obnedor.server.websocket.util;

import android.content.Context;

import com.obnedor.server.util.Network;

import java.net.NetworkInterface;
import java.net.SocketException;

public class MacUtils {

    /**
     * The hardware address of the interface holding the box's address, as "aa:bb:cc:dd:ee:ff";
     * empty when that interface has none.
     */
    public static String getLocalMacAddressFromIp(Context context) {
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(Network.getLocalAddress());
            // An address with no interface and an interface with no hardware address both take the
            // empty path.
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte is printed as two lowercase hex digits, and negative bytes are shown
                // unsigned, so (byte) -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }
}
