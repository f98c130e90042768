/*
 * The constructor binds the set-up UDP socket and starts answering at once, while the TCP devices
 * listen only after startDevices(). Each accepted connection is served on its own daemon thread,
 * and close() stops these threads by closing the sockets they block on.
 */
package heater;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.zalsavel.ktsmartbl.client.CommandUtil;

/**
 * Stand-in for the Wi-Fi heater controllers (hardware), playing N of them on this machine.
 * Device i (from 1) has the BSSID 5c:cf:7f:00:00:0i and the address 127.0.0.i, where it listens on
 * TCP port 333 for the app's framed commands and answers each in the same frame. A UDP socket on
 * 127.0.0.1 answers the ESP-Touch replacement's set-up datagram with one answer per device.
 * Settings (system properties): heater.count (2), esptouch.port (7001), heater.inTank (80),
 * heater.outTank (50), heater.temperature (20), heater.powerUpTemp (15), heater.shutdownTemp (25).
 */
public class HeaterController {
    public static final int PORT = 333;

    public final List<Device> devices = new ArrayList<>();
    /** The SSID and password of the last set-up datagram. */
    public volatile String ssid, password;
    private final DatagramSocket setupSocket;
    private volatile boolean closed = false;

    public static void main(String[] args) throws Exception {
        HeaterController controller = new HeaterController(Integer.getInteger("heater.count", 2));
        controller.startDevices();
        System.out.println("Heater controllers listening on 127.0.0.1.." + controller.devices.size()
                + ":" + PORT + ", set-up on UDP 127.0.0.1:" + controller.setupSocket.getLocalPort());
        // The device threads are daemons: keep the program running until it is stopped.
        Thread.currentThread().join();
    }

    /**
     * Opens the set-up socket; the devices listen once startDevices() is called.
     */
    public HeaterController(int count) throws IOException {
        for (int i = 1; i <= count; i++) {
            devices.add(new Device(i));
        }
        setupSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", Integer.getInteger("esptouch.port", 7001)));
        startThread(this::answerSetup);
    }

    public void startDevices() throws IOException {
        for (Device device : devices) {
            device.listen();
        }
    }

    public void close() {
        closed = true;
        setupSocket.close();
        for (Device device : devices) {
            device.close();
        }
    }

    private void answerSetup() {
        try {
            while (!closed) {
                DatagramPacket request = new DatagramPacket(new byte[256], 256);
                setupSocket.receive(request);
                byte[] data = request.getData();
                int ssidLength = data[0] & 0xFF;
                int bssidLength = data[1 + ssidLength] & 0xFF;
                int passwordLength = data[2 + ssidLength + bssidLength] & 0xFF;
                ssid = new String(data, 1, ssidLength, "UTF-8");
                password = new String(data, 3 + ssidLength + bssidLength, passwordLength, "UTF-8");
                for (Device device : devices) {
                    byte[] answer = new byte[10];
                    System.arraycopy(device.bssid, 0, answer, 0, 6);
                    System.arraycopy(device.address.getAddress(), 0, answer, 6, 4);
                    setupSocket.send(new DatagramPacket(answer, 10, request.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * One heater controller and its state.
     */
    public static class Device {
        public final byte[] bssid;
        public final InetAddress address;
        public volatile boolean on = false, locked = false, heatingOn = false;
        public volatile int inTank = Integer.getInteger("heater.inTank", 80);
        public volatile int outTank = Integer.getInteger("heater.outTank", 50);
        public volatile int temperature = Integer.getInteger("heater.temperature", 20);
        public volatile int powerUpTemp = Integer.getInteger("heater.powerUpTemp", 15);
        public volatile int shutdownTemp = Integer.getInteger("heater.shutdownTemp", 25);
        /** The clock as the 0x1B command set it: year high, year low, month, day, hour, minute, second. */
        public volatile byte[] clock;
        /** Each timer: status, year high, year low, month, day, hour, minute. */
        public volatile byte[] startupTimer = new byte[7], shutdownTimer = new byte[7];
        private ServerSocket server;
        private final List<Socket> connections = new ArrayList<>();

        Device(int number) throws IOException {
            bssid = new byte[]{0x5c, (byte) 0xcf, 0x7f, 0, 0, (byte) number};
            address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) number});
        }

        public String getBssid() {
            StringBuilder text = new StringBuilder();
            for (byte b : bssid) {
                text.append(String.format("%02x", b & 0xFF));
            }
            return text.toString();
        }

        void listen() throws IOException {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(address, PORT));
            startThread(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        synchronized (connections) {
                            connections.add(socket);
                        }
                        startThread(() -> serve(socket));
                    }
                } catch (IOException e) {
                    // closed
                }
            });
        }

        void close() {
            try {
                if (server != null) {
                    server.close();
                }
                synchronized (connections) {
                    for (Socket socket : connections) {
                        socket.close();
                    }
                }
            } catch (IOException e) {
                // already closed
            }
        }

        private void serve(Socket socket) {
            try {
                socket.setTcpNoDelay(true);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                while (true) {
                    if (in.readUnsignedByte() != 0x55 || in.readUnsignedByte() != 0xAA) {
                        continue;
                    }
                    byte[] frame = new byte[in.readUnsignedByte() + 6];
                    frame[0] = 0x55;
                    frame[1] = (byte) 0xAA;
                    frame[2] = (byte) (frame.length - 6);
                    in.readFully(frame, 3, frame.length - 3);
                    byte[] command = CommandUtil.parseCommandData(frame);
                    if (command.length == 0 || frame[frame.length - 3] != CommandUtil.getCheckCode(command)) {
                        continue;
                    }
                    byte[] reply = handle(command);
                    if (reply != null) {
                        out.write(CommandUtil.getSendCommandData(reply));
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // the app closed the connection
            }
        }

        private byte[] handle(byte[] command) {
            switch (command[0]) {
                case 0x21:
                    return status();
                case 0x01:
                    on = command[1] != 0;
                    return new byte[]{(byte) 0xFE, (byte) (on ? 1 : 0)};
                case 0x03:
                    locked = command[1] != 0;
                    return new byte[]{(byte) 0xFC, (byte) (locked ? 1 : 0)};
                case 0x04:
                    temperature = Math.max(0, Math.min(255, temperature + (command[1] != 0 ? 5 : -5)));
                    return status();
                case 0x20:
                    return new byte[]{(byte) 0xDF, (byte) (heatingOn ? 1 : 0), (byte) powerUpTemp, (byte) shutdownTemp};
                case 0x10:
                    heatingOn = command[1] != 0;
                    powerUpTemp = command[2] & 0xFF;
                    shutdownTemp = command[3] & 0xFF;
                    return new byte[]{(byte) 0xEF, command[1], command[2], command[3]};
                case 0x1B:
                    clock = Arrays.copyOfRange(command, 1, 8);
                    return new byte[]{(byte) 0xE4};
                case 0x22: {
                    byte[] reply = new byte[15];
                    reply[0] = (byte) 0xDD;
                    reply[1] = startupTimer[0];
                    reply[2] = shutdownTimer[0];
                    System.arraycopy(startupTimer, 1, reply, 3, 6);
                    System.arraycopy(shutdownTimer, 1, reply, 9, 6);
                    return reply;
                }
                case 0x19:
                case 0x1A: {
                    byte[] timer = Arrays.copyOfRange(command, 1, 8);
                    if (command[0] == 0x19) {
                        startupTimer = timer;
                    } else {
                        shutdownTimer = timer;
                    }
                    byte[] reply = new byte[8];
                    reply[0] = command[0] == 0x19 ? (byte) 0xE6 : (byte) 0xE5;
                    System.arraycopy(timer, 0, reply, 1, 7);
                    return reply;
                }
                default:
                    return null;
            }
        }

        /** 0xDE: on/off, in-tank, out-tank, ten bytes not played, temperature. */
        private byte[] status() {
            byte[] status = new byte[15];
            status[0] = (byte) 0xDE;
            status[1] = (byte) (on ? 1 : 0);
            status[2] = (byte) inTank;
            status[3] = (byte) outTank;
            status[14] = (byte) temperature;
            return status;
        }
    }
}
