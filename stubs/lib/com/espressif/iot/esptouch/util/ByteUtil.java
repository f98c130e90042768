/*
 * Replacement for the ESP-Touch library (not served by any registry here), written from this
 * app's calls.
 */
package com.espressif.iot.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /**
     * The string's UTF-8 bytes, as the set-up datagram carries them.
     */
    public static byte[] getBytesByString(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }
}
