/*
 * Exercises ClientSocket and ClientManager over loopback TCP port 333 with real waits. The first
 * test covers frames queued before the device listens, reuse of one socket per host, and a fresh
 * socket after closeAllClient. The second plays the device with its own ServerSocket. That lets it
 * hold connects pending and count live ConnectThread threads while the client redials a dropped
 * link.
 */
package top.zalsavel.ktsmartbl.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import heater.HeaterController;
import top.zalsavel.ktsmartbl.AppTest;

public class ClientSocketTest extends AppTest {

    @Test
    public void packetSentBeforeTheDeviceListensReachesItOnceItDoes() throws Exception {
        heater = new HeaterController(1);
        List<String> hosts = new CopyOnWriteArrayList<>();
        List<byte[]> replies = new CopyOnWriteArrayList<>();
        ClientSocket socket = ClientManager.getInstance().getClientSocket("127.0.0.1");
        // The manager must return the same instance for the same host.
        assertEquals(socket, ClientManager.getInstance().getClientSocket("127.0.0.1"));
        socket.send(Command.getTurn_On(), (host, data) -> {
            hosts.add(host);
            replies.add(data);
        });
        // Sleeping lets the first connect attempt fail before the device starts listening.
        Thread.sleep(2000);
        heater.startDevices();
        // the send loop retries for about 21 s before it connects again
        waitFor(40000, () -> !replies.isEmpty());
        assertEquals("127.0.0.1", hosts.get(0));
        // The heater answers the on command with 0xFE and the new state, and the callback gets
        // that payload without the frame.
        assertArrayEquals(new byte[]{(byte) 0xFE, 1}, replies.get(0));

        // after all are closed, the same host gets a new socket that sends
        ClientManager.getInstance().closeAllClient();
        replies.clear();
        ClientManager.getInstance().getClientSocket("127.0.0.1").send(Command.getTurn_Off(), (host, data) -> replies.add(data));
        waitFor(() -> !replies.isEmpty());
        assertArrayEquals(new byte[]{(byte) 0xFE, 0}, replies.get(0));
    }

    /**
     * Counts every live ConnectThread in the JVM, whichever socket started it.
     */
    private static long connectThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof ClientSocket.ConnectThread).count();
    }

    @Test
    public void aLostConnectionIsRedialledOnceAndALateConnectLeavesTheNewerOne() throws Exception {
        InetAddress address = InetAddress.getByName("127.0.0.50");
        // backlog 1: once two connects wait to be accepted, the next ones hang
        try (ServerSocket device = new ServerSocket(HeaterController.PORT, 1, address)) {
            ClientSocket socket = ClientManager.getInstance().getClientSocket("127.0.0.50");
            Socket first = device.accept();
            // These two test-side connects fill the pending queue, so every later dial from the
            // client hangs.
            Socket[] waiting = {new Socket(address, HeaterController.PORT), new Socket(address, HeaterController.PORT)};
            for (int i = 0; i < 100; i++) {
                socket.send(Command.getTurn_On(), null);
            }
            // Reading a byte makes sure the queued frames have started arriving. SO_LINGER 0 then
            // makes close send a reset, so the client sees a broken link rather than an orderly
            // end.
            first.getInputStream().read();
            first.setSoLinger(true, 0);
            first.close();

            // packets are still queued while the new connect hangs: one thread dials
            Thread.sleep(5000);
            assertEquals(1, connectThreads());

            // after about 21 s the send loop dials again while the first dial still hangs
            waitFor(40000, () -> connectThreads() == 2);
            // The first two accepts take the test's own waiting sockets; the two client dials come
            // after them.
            device.accept().close();
            device.accept().close();
            Socket newer = device.accept(), older = device.accept();
            // The connection kept must carry frames, starting with the 0x55 header byte. The other
            // one must be closed by the client, so a read there returns -1.
            assertEquals(0x55, newer.getInputStream().read());
            // The timeout turns a connection the client left open into a failed read instead of a
            // hang.
            older.setSoTimeout(5000);
            assertEquals(-1, older.getInputStream().read());
            newer.close();
            waiting[0].close();
            waiting[1].close();
        }
    }
}
