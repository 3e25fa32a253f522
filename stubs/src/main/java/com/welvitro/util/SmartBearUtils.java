// Stand-in for the maker's utility library: small helpers (dev mode flag, free port, first element).
package com.welvitro.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Iterator;

public class SmartBearUtils {

    /** Developer mode: set with the system property {@code ccollab.devmode=true}. */
    public static final boolean INTERNAL_DEV_MODE = Boolean.getBoolean("ccollab.devmode");

    private SmartBearUtils() {
    }

    /** A free TCP port on the loopback interface, or -1 if none could be found. */
    public static int getFreePort() {
        try {
            ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            try {
                return socket.getLocalPort();
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /** The first element, or null for a null or empty collection. */
    public static <T> T getFirstObject(Iterable<? extends T> items) {
        if (items == null) {
            return null;
        }
        Iterator<? extends T> it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }

    /** The given iterable, or an empty one for null. */
    public static <T> Iterable<T> defaultIterable(Iterable<T> items) {
        return items != null ? items : Collections.<T>emptyList();
    }
}
