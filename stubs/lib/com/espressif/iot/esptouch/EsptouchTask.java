/*
 * Replacement for the ESP-Touch library (not served by any registry here), written from this
 * app's calls. It does the set-up over plain UDP:
 * - request, sent every half second to the devices' set-up port of the target address:
 *   one byte length + SSID, one byte length + BSSID, one byte length + password;
 * - answer of each device, sent back to the asker: its 6-byte BSSID and its 4-byte IPv4 address.
 * Settings (system properties): esptouch.target, the target address (default: the Wi-Fi's
 * broadcast address); esptouch.port, the devices' set-up port (default 7001); esptouch.timeout, the
 * search's time-out in milliseconds (default 60000).
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    private static final int RESEND_INTERVAL = 500;

    private final byte[] request;
    private final Context context;
    private volatile boolean interrupted = false;
    private volatile DatagramSocket socket;

    /**
     * @param encryptor the password's encryptor; none is used (null), as the app keeps AES off
     */
    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Object encryptor, Context context) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] field : new byte[][]{apSsid, apBssid, apPassword}) {
            out.write(field.length);
            out.write(field, 0, field.length);
        }
        this.request = out.toByteArray();
        this.context = context;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        long deadline = System.currentTimeMillis() + Long.getLong("esptouch.timeout", 60000);
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            socket = datagramSocket;
            datagramSocket.setBroadcast(true);
            DatagramPacket requestPacket = new DatagramPacket(request, request.length,
                    targetAddress(), Integer.getInteger("esptouch.port", 7001));
            long nextSend = 0;
            while (!interrupted && System.currentTimeMillis() < deadline
                    && (expectTaskResultCount < 0 || results.size() < expectTaskResultCount)) {
                long now = System.currentTimeMillis();
                if (now >= nextSend) {
                    datagramSocket.send(requestPacket);
                    nextSend = now + RESEND_INTERVAL;
                }
                datagramSocket.setSoTimeout((int) Math.max(1, Math.min(nextSend, deadline) - now));
                DatagramPacket answer = new DatagramPacket(new byte[64], 64);
                try {
                    datagramSocket.receive(answer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (answer.getLength() >= 10) {
                    addResult(results, Arrays.copyOfRange(answer.getData(), 0, 10));
                }
            }
        } catch (IOException e) {
            if (!interrupted) {
                return null;
            }
        }
        if (results.isEmpty()) {
            results.add(new Result(false, interrupted, null, null));
        }
        return results;
    }

    private static void addResult(List<IEsptouchResult> results, byte[] answer) throws IOException {
        StringBuilder bssid = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            bssid.append(String.format("%02x", answer[i] & 0xFF));
        }
        for (IEsptouchResult result : results) {
            if (result.getBssid().equals(bssid.toString())) {
                return;
            }
        }
        results.add(new Result(true, false, bssid.toString(),
                InetAddress.getByAddress(Arrays.copyOfRange(answer, 6, 10))));
    }

    private InetAddress targetAddress() throws IOException {
        String target = System.getProperty("esptouch.target");
        if (target != null) {
            return InetAddress.getByName(target);
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // DhcpInfo holds the addresses with their first byte lowest.
        int broadcast = dhcp == null || dhcp.ipAddress == 0 ? -1 : (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] address = new byte[4];
        for (int i = 0; i < 4; i++) {
            address[i] = (byte) (broadcast >> (8 * i));
        }
        return InetAddress.getByAddress(address);
    }

    @Override
    public void interrupt() {
        interrupted = true;
        DatagramSocket datagramSocket = socket;
        if (datagramSocket != null) {
            datagramSocket.close();
        }
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;
        private final String bssid;
        private final InetAddress inetAddress;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress inetAddress) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.inetAddress = inetAddress;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public InetAddress getInetAddress() {
            return inetAddress;
        }
    }
}
