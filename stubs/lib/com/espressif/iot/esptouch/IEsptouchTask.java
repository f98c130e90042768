/*
 * Replacement for the ESP-Touch library (not served by any registry here), written from this
 * app's calls.
 */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {

    /**
     * Sends the Wi-Fi data until expectTaskResultCount devices answered (any count below 0: until
     * the time-out), the time-out passed or interrupt() was called. Returns the devices found, or
     * one unsuccessful result when none was; null when the network failed.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    /**
     * Ends a running search; safe from any thread.
     */
    void interrupt();
}
