/*
 * Keeps one ClientSocket per host string behind a lazily created process-wide instance, so every
 * caller sending to the same host shares one connection and one send queue. getClientSocket
 * creates and caches the socket on the first request for a host, which also starts its threads.
 * closeAllClient stops and closes every cached socket and empties the cache.
 */
package top.zalsavel.ktsmartbl.client;

import java.util.HashMap;

/**
 * 维护向各设备发送数据的socket连接
 */
public class ClientManager {

    public static ClientManager clientManager = null;

    private ClientManager() {
    }

    public synchronized static ClientManager getInstance() {
        if (clientManager == null) {
            clientManager = new ClientManager();
        }
        return clientManager;
    }

    private HashMap<String, ClientSocket> clientHashMap = new HashMap<String, ClientSocket>();

    public ClientSocket getClientSocket(String host) {
        if (!clientHashMap.containsKey(host)) {
            ClientSocket clientSocket = new ClientSocket(host);
            clientHashMap.put(host, clientSocket);
            return clientSocket;
        } else {
            return clientHashMap.get(host);
        }
    }

    /**
     * The stopped sockets leave the map, so a later getClientSocket opens a new one.
     */
    public void closeAllClient() {
        for (ClientSocket clientSocket : clientHashMap.values()) {
            clientSocket.destroy();
            clientSocket.close();
        }
        clientHashMap.clear();
    }
}
