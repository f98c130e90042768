package top.zalsavel.ktsmartbl.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
        assertEquals(socket, ClientManager.getInstance().getClientSocket("127.0.0.1"));
        socket.send(Command.getTurn_On(), (host, data) -> {
            hosts.add(host);
            replies.add(data);
        });
        Thread.sleep(2000);
        heater.startDevices();
        // the send loop retries for about 21 s before it connects again
        waitFor(40000, () -> !replies.isEmpty());
        assertEquals("127.0.0.1", hosts.get(0));
        assertArrayEquals(new byte[]{(byte) 0xFE, 1}, replies.get(0));
    }
}
