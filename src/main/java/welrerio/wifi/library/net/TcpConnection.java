/*
 * Holds one TCP connection to a fixed host and port for a subclass that receives incoming bytes
 * through onDataReceived and link changes through onConnectionState. A connect attempt opens the
 * socket, takes its streams and starts a ReadThread that passes each chunk read to onDataReceived
 * until end of stream, an error or close. Connecting and sending share one lock, and send failures
 * and a dropped link are reported as state code 1 rather than thrown. Sending before a connect, or
 * after close, finds no output stream and also ends as a state 1 report.
 */
package welrerio.wifi.library.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * TCP长连接类
 */
public abstract class TcpConnection {
    private int port;
    /**
     * Created in the constructor and again before a retry. A Java Socket cannot connect again after close(), so
     * reconnecting needs a new instance.
     */
    private Socket socket;
    private String host;
    private OutputStream outputStream;
    private BufferedInputStream inputStream;
    private ReadThread readThread;
    /**
     * Guards connecting and sending; the byte array serves only as a monitor object.
     */
    private byte[] lock = new byte[1];

    /**
     * Counts first-attempt failures across connectWithRetry calls; it is reset only on reaching 3.
     */
    private int failCount;

    public abstract void onDataReceived(byte[] data, int size);

    public abstract void onConnectionState(int state);

    /**
     * 构造函数
     *
     * @param ip   IP地址
     * @param port 埠号
     */
    public TcpConnection(String ip, int port) {
        socket = new Socket();
        this.port = port;
        host = ip;
        failCount = 0;
    }

    /**
     * 关闭连接
     */
    public void close() {
        if (readThread != null) {
            // Stopping the reader before closing the socket means the read it is blocked in fails
            // with stopped already true, so a deliberate close is not reported as state 1.
            readThread.stop();
            readThread = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        inputStream = null;
        outputStream = null;

        System.out.println("TCPConnection connection is closed.");
    }

    /**
     * 连接（失败时重试一次；累计失败达3次时不再重试并重置计数）
     *
     * @return 是否连接成功
     */
    public boolean connectWithRetry() {
        // With every attempt failing, the first call takes failCount to 1 and retries on a new
        // socket, the second to 2 and retries, and the third to 3, which resets it to 0 and
        // returns false without a retry.
        boolean connected = connectWithTimeout(5000);
        if (connected) {
            return true;
        }

        failCount++;
        if (failCount < 3) {
            socket = new Socket();
            return connectWithTimeout(5000);
        } else {
            failCount = 0;
            return false;
        }
    }

    /**
     * 连接
     *
     * @param readTimeout 连接超时
     * @return 是否连接成功
     */
    public boolean connectWithTimeout(int readTimeout) {
        synchronized (lock) {
            try {
                // 连接Socket
                SocketAddress clientAddress = new InetSocketAddress(host, port);
                // The timeout bounds only the connect; no read timeout is set, so later reads
                // block without limit.
                socket.connect(clientAddress, readTimeout);

                // 获取输入输出流对象
                inputStream = new BufferedInputStream(socket.getInputStream());
                outputStream = socket.getOutputStream();

                // 开启输入流监听线程
                readThread = new ReadThread();
                readThread.start();

                // State codes used here: 3 connected, 2 connect failed, 1 send failed or link lost.
                onConnectionState(3);
            } catch (Exception e) {
                Log.e("TCPConnectError", e.getMessage());
                onConnectionState(2);
                return false;
            }
        }
        return true;
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * 同步发送并刷新
     *
     * @param data 需要发送的数据
     */
    public synchronized void send(byte[] data) {
        synchronized (lock) {
            try {
                outputStream.write(data);
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // The state callback runs on its own thread, so it executes outside this method's
                // monitor and lock and off the sender's thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onConnectionState(1);
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * 异步发送并刷新
     *
     * @param data 需要发送的数据
     */
    public synchronized void sendAsync(final byte[] data) {
        synchronized (lock) {
            // The lock covers only starting the thread; the write, the flush and any state 1
            // report run later on that thread, outside the lock.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        outputStream.write(data);
                        outputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onConnectionState(1);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * 读线程
     */
    private class ReadThread implements Runnable {
        private Thread thread;
        private boolean stopped;

        public ReadThread() {
            // Each ReadThread wraps one Thread and can start once; connectWithTimeout builds a new
            // one per connection.
            thread = new Thread(this);
        }

        public void start() {
            stopped = false;
            thread.start();
        }

        public void stop() {
            stopped = true;
        }

        public void run() {
            // The buffer is reused, so onDataReceived sees the same array each time and must copy
            // the first size bytes if it keeps them past the call.
            byte[] buffer = new byte[2048];
            try {
                while (!stopped) {
                    int len = inputStream.read(buffer);
                    // -1 means the peer closed its side; the loop ends and the drop is reported
                    // below.
                    if (len == -1) break;
                    else if (len > 0) {
                        onDataReceived(buffer, len);
                    }
                }
            } catch (Exception e) {
            }
            // Unless close() stopped it, the link has dropped: close the socket and tell the owner.
            if (!stopped) {
                close();
                onConnectionState(1);
            }
        }
    }
}
