/*
 * Runs a framed TCP link to one device on port 333 with two threads that share the stream fields
 * under the object's lock. Callers enqueue frames with send, and SendThread drains the queue in
 * order, removing each packet only after its flush succeeds. While no output stream exists,
 * SendThread waits in one-second steps and forces a reconnect after more than 20 of them.
 * ConnectThread opens the socket, publishes the streams, then blocks reading replies, strips their
 * framing with CommandUtil and hands the payload to the current listener.
 */
package top.zalsavel.ktsmartbl.client;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import top.zalsavel.ktsmartbl.utils.CHexConver;

public class ClientSocket {

    private final String TAG = getClass().getSimpleName();

    private String host = "";
    private final int port = 333;
    Socket socket = null;
    BufferedOutputStream os = null;
    InputStream is = null;

    /**
     * Unbounded blocking queue that send fills from any thread and SendThread peeks and polls; a
     * packet is polled only after it was written.
     */
    LinkedBlockingQueue<byte[]> sendQueue
            = new LinkedBlockingQueue();

    boolean threadExitStatus = true;
    private DeviceCommandListener deviceCommandListener = null;

    private SendThread sendThread = null;
    private volatile boolean sendThreadStop = false;
    private boolean waitReceive = false;
    /**
     * Counts one-second waits; above 20 the send loop forces a reconnect, and only close resets it
     * to 0.
     */
    private int retrySendDataCount = 0;

    /**
     * The send thread starts before any connection exists, so early packets queue up and wait
     * until ConnectThread publishes os.
     */
    public ClientSocket(String host) {
        this.host = host;
        sendThread = new SendThread();
        sendThread.start();

        connectSocket();
    }

    private void setDeviceCommandListener(DeviceCommandListener deviceCommandListener) {
        this.deviceCommandListener = deviceCommandListener;
    }

    public void send(byte[] data, DeviceCommandListener deviceCommandListener) {
        // One listener serves the whole socket, so each send replaces it and every later reply
        // goes to the latest caller's listener, whatever packet it answers.
        setDeviceCommandListener(deviceCommandListener);
        sendQueue.add(data);
    }

    private Thread connectThread = null;

    private synchronized void connectSocket() {
        // An existing socket is closed first; close also clears connectThread, which is what lets
        // the check below start a new attempt.
        if(socket!=null){
            close();
        }
        // While a connect attempt is still pending, connectThread is set and this call does
        // nothing, so overlapping calls do not start a second attempt.
        if (connectThread == null) {
            connectThread = new ConnectThread();
            connectThread.start();
        }
    }

    class SendThread extends Thread{

        @Override
        public void run() {
            super.run();
            while (!sendThreadStop) {
                // No stream yet: wait a second and count; after 21 such waits (count above 20)
                // close and reconnect, and close resets the count.
                if (os == null) {
                    if (retrySendDataCount > 20) {
                        //重连socket
                        close();
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connectSocket();
                    } else {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        retrySendDataCount++;
                    }
                } else {
                    byte[] data;
                    // peek leaves the packet queued, so a failed write resends the same bytes
                    // after reconnecting; this loop runs until the queue is empty or a break, and
                    // does not read the stop flag.
                    while ((data = sendQueue.peek()) != null) {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!waitReceive) {
                            //可以发送
                            boolean sendStatus = false;
                            try {
                                if (os != null) {
                                    Log.e(TAG, "sendData : " + CHexConver.byte2HexStr(data, data.length));
                                    os.write(data);
                                    os.flush();
                                    sendQueue.poll();

                                    sendStatus = true;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // os was null or the write threw: drop the connection, pause a second
                            // and reconnect; the packet stays at the head of the queue, and the
                            // outer loop waits for the new stream.
                            if (!sendStatus) {
                                close();
                                //重连socket
                                try {
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                connectSocket();
                                break;
                            }
                        } else {
                            if (retrySendDataCount > 20) {
                                //重连socket
                                close();
                                connectSocket();

                                break;
                            } else {
                                try {
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                retrySendDataCount++;
                            }
                        }
                    }
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class ConnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                threadExitStatus = false;
                waitReceive = false;
                // Blocks until the TCP connect succeeds or throws; the lock is not held here, so
                // close and connectSocket can run meanwhile.
                Socket connected = new Socket(host, port);
                synchronized (ClientSocket.this) {
                    // A reconnect started while this connect was pending has replaced this thread:
                    // its socket is dropped and the newer connection is left alone.
                    if (connectThread != this) {
                        connected.close();
                        return;
                    }
                    socket = connected;
                    os = new BufferedOutputStream(socket.getOutputStream());
                    is = socket.getInputStream();
                }
                byte[] buffer = new byte[1024];
                //阻塞函数,直到收到消息执行后面代码
                int len;
                // Each chunk returned by read is treated as one frame; a frame split across two
                // reads fails the header or tail check and reaches the listener as an empty array.
                while ((len = is.read(buffer)) != -1) {
                    waitReceive = false;
                    byte[] data = new byte[len];
                    System.arraycopy(buffer, 0, data, 0, len);

                    // For example the chunk 55 AA 01 21 DD 0D 0A yields the one-byte payload 21.
                    byte[] reData = CommandUtil.parseCommandData(data);

                    Log.e(TAG, "reData : " + CHexConver.byte2HexStr(reData, reData.length));
                    if (deviceCommandListener != null) {
                        deviceCommandListener.onReceive(host, reData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on end of stream or any failure; os becomes null, so the send loop retries
                // and then reconnects. A replaced thread no longer owns the streams.
                synchronized (ClientSocket.this) {
                    if (connectThread == this) {
                        close();
                    }
                }
            }
        }
    }

    /**
     * Each close is guarded on its own so a null or failing stream does not stop the rest.
     * Clearing connectThread lets connectSocket start a new reader.
     */
    public synchronized void close() {
        try {
            os.close();
        } catch (Exception e) {

        }
        try {
            is.close();
        } catch (Exception e) {

        }
        try {
            socket.close();
        } catch (Exception e) {

        }
        // A null os is the signal SendThread watches: it switches to the wait-and-retry branch
        // until a new connection sets it.
        os = null;
        is = null;
        socket = null;
        connectThread = null;
        threadExitStatus = true;
        retrySendDataCount = 0;
    }

    public void destroy() {
        // Only stops SendThread once its current outer pass ends; the socket stays open until
        // close runs, which is why ClientManager calls both.
        sendThreadStop = true;
    }
}
