/*
 * Replacement for the ESP-Touch library (not served by any registry here), written from this
 * app's calls.
 */
package com.espressif.iot.esptouch;

/**
 * Told of each device that answers a set-up.
 */
public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
