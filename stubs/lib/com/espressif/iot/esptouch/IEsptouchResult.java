/*
 * Replacement for the ESP-Touch library (not served by any registry here), written from this
 * app's calls.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/**
 * One device that joined the Wi-Fi, or, when none did, the search's failure.
 */
public interface IEsptouchResult {

    /**
     * True for a device that answered; false for the result of a search that found none.
     */
    boolean isSuc();

    /**
     * The device's BSSID as 12 lower-case hex digits.
     */
    String getBssid();

    /**
     * True when the search that found nothing was interrupted.
     */
    boolean isCancelled();

    InetAddress getInetAddress();
}
