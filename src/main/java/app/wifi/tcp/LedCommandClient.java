/*
 * Sends byte commands to one host over a TcpConnection and, for requests, blocks until a reply
 * arrives or a timeout passes. connectWithTimeout replaces any existing connection with a new one
 * whose callbacks buffer incoming bytes into receivedBytes and wake the waiting thread through
 * responseLock. sendAndWait sets expectedLength, sends, and waits on that monitor. The static lock
 * is shared by every instance, so connects and requests across all clients run one at a time.
 * connect must have run before send or a request, since both use client directly.
 */
package app.wifi.tcp;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import app.wifi.log.Logger;
import app.wifi.network.NetworkBinder;
import welrerio.wifi.library.net.TcpConnection;

public class LedCommandClient {

    /**
     * Static, so it serializes connects and requests of every LedCommandClient, not just this one.
     */
    static Object lock = new Object();
    boolean connected;
    TcpConnection client;
    String host;

    ArrayList<Byte> receivedBytes;
    /**
     * -1 means no request is waiting, 0 means any received chunk completes the reply, and a
     * positive value is the byte count to wait for.
     */
    int expectedLength = -1;
    Object responseLock = new Object();
    boolean bindNetwork = false;

    public LedCommandClient(String host, boolean isBindNetwork) {
        this.bindNetwork = isBindNetwork;
        this.host = host;
    }


    public synchronized void close() {
        if (client != null) {
            Logger.debug("-------------Close Connect");
            client.close();
            client = null;
        }
    }

    public boolean connect(int nPort) {
        return connectWithTimeout(nPort, 5000);
    }

    public boolean connectWithTimeout(int nPort, int nTimeout) {
        Logger.debug("-------------Connect");
        synchronized (lock) {
            // The previous connection is closed before a new one replaces it in client.
            close();
            client = new TcpConnection(host, nPort) {

                @Override
                public void onConnectionState(int nState) {

                    switch (nState) {

                        case 1:
                            Log.e("TCP", "CONNECTION_LOST");
                            break;

                        case 2:

                            synchronized (responseLock) {
                                // Wakes a waiting request only if some reply bytes are already
                                // buffered.
                                if (receivedBytes != null) { // the response has been received
                                    responseLock.notify();
                                }
                            }
                            break;
                    }

                }

                @Override
                public void onDataReceived(byte[] bytes, int nLength) {
                    Logger.debug("LEDCommandRequest onReceived:" + nLength);
                    // no request is waiting for a response
                    if (expectedLength == -1) {
                        Logger.debug("update skip");
                        return;
                    }

                    synchronized (responseLock) {
                        if (receivedBytes == null) {
                            receivedBytes = new ArrayList<Byte>();
                        }
                        for (int i = 0; i < nLength; i++) {
                            receivedBytes.add(bytes[i]);
                        }

                        // Example with expectedLength 4: after a 2-byte chunk the size is 2, so it
                        // keeps waiting; after a 3-byte chunk the size is 5 ≥ 4, so it disarms and
                        // notifies, and the reply holds all 5 bytes.
                        if ((receivedBytes != null && (expectedLength == 0))
                                || (receivedBytes != null && receivedBytes.size() >= expectedLength)) {
                            expectedLength = -1;
                            responseLock.notify();
                            Logger.debug("update notify");
                        }
                    }

                }
            };

            // Binding runs before connectWithRetry, because Network.bindSocket requires an
            // unconnected socket. The API 23 check matches NetworkBinder's requirement.
            if(bindNetwork && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                NetworkBinder.getInstance().bindSocket(client.getSocket());
            connected = client.connectWithRetry();

            return connected;
        }
    }

    public void send(byte[] bytes) {
        // Clears any buffered reply and disarms, so data arriving for this fire-and-forget command
        // is skipped by onDataReceived.
        receivedBytes = null;
        expectedLength = -1;
        client.sendAsync(bytes);
    }

    public byte[] request(byte[] bytes) throws Exception {

        // A response size of 0 means the first received chunk completes the reply.
        return sendAndWait(bytes, 5000, 0);
    }

    public byte[] requestWithTimeout(byte[] bytes, int nTimeout) throws Exception {

        return sendAndWait(bytes, nTimeout, 0);
    }

    public byte[] sendAndWait(byte[] bytes, int nTimeout, int nResponseSize)
            throws Exception {

        synchronized (lock) {
            // responseLock is held from arming through wait. The callback therefore cannot buffer
            // and notify before this thread is waiting, since it needs the same monitor, and wait
            // releases it.
            synchronized (responseLock) {
                receivedBytes = null;
                expectedLength = nResponseSize;
                client.send(bytes);

                Logger.debug("---------wait lock:"+bytes);
                responseLock.wait(nTimeout);

                // Null means nothing arrived before the timeout. If some bytes arrived but fewer
                // than expected, the partial buffer is returned.
                if (receivedBytes == null) {
                    expectedLength = -1;
                    throw new Exception("request time out:" + bytes + "!");
                }

                byte[] response = new byte[receivedBytes.size()];
                for (int i = 0; i < receivedBytes.size(); i++) {
                    response[i] = receivedBytes.get(i);
                }

                // Resets the state, so unsolicited data after the reply is skipped.
                receivedBytes = null;
                expectedLength = -1;
                return response;
            }
        }

    }

}
