/*
 * Carries LocalServerSocket and LocalSocket traffic through in-process byte queues. bind registers
 * the server under its name, connect queues a paired peer on that server, and accept hands that
 * peer's two pipes to the accepted socket.
 */
package host;

import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/**
 * Host stand-in for android.net.LocalServerSocket and LocalSocket, whose socket calls do nothing
 * under Robolectric: their implementation class works over an in-memory registry of names. As on
 * Android, a client connects once the name is bound, before accept runs, and binding a bound name
 * fails.
 */
@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {
    private static final Map<String, ShadowLocalSocketImpl> servers = new HashMap<>();

    /** A server's connections that accept has not taken yet. */
    private final ArrayDeque<ShadowLocalSocketImpl> waiting = new ArrayDeque<>();
    private String name;
    private Thread accepting;
    private Pipe in;
    private Pipe out;
    private int timeout;
    private boolean closed;

    @Implementation
    protected void create(int type) {}

    @Implementation
    protected void bind(LocalSocketAddress address) throws IOException {
        synchronized (servers) {
            // Names are keyed without their namespace, so the same name bound in two namespaces
            // collides here. Android keeps abstract, reserved and filesystem names apart.
            if (servers.containsKey(address.getName())) {
                throw new IOException("Address already in use: " + address.getName());
            }
            servers.put(address.getName(), this);
            name = address.getName();
        }
    }

    /**
     * The backlog is ignored in this stub, so any number of connections can wait; Android passes
     * it on to the socket's listen call.
     */
    @Implementation
    protected void listen(int backlog) {}

    @Implementation
    protected void connect(LocalSocketAddress address, int ignored) throws IOException {
        final ShadowLocalSocketImpl server;
        synchronized (servers) {
            server = servers.get(address.getName());
        }
        if (server == null) {
            throw new IOException("Connection refused: " + address.getName());
        }
        final ShadowLocalSocketImpl peer = new ShadowLocalSocketImpl();
        in = new Pipe(this);
        out = new Pipe(peer);
        peer.in = out;
        peer.out = in;
        synchronized (server) {
            server.waiting.add(peer);
            server.notifyAll();
        }
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object socket) throws IOException {
        final ShadowLocalSocketImpl peer;
        synchronized (this) {
            accepting = Thread.currentThread();
            try {
                while (waiting.isEmpty() && !closed) {
                    wait();
                }
            } catch (InterruptedException e) {
                // The caller's loop sees the interruption and ends.
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted");
            }
            if (closed) {
                throw new IOException("Socket closed");
            }
            peer = waiting.poll();
        }
        final ShadowLocalSocketImpl accepted = Shadow.extract(socket);
        accepted.in = peer.in;
        accepted.out = peer.out;
        accepted.in.reader = accepted;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (in == null) {
            throw new IOException("Not connected");
        }
        return in.input;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (out == null) {
            throw new IOException("Not connected");
        }
        return out.output;
    }

    /**
     * Only SO_TIMEOUT is kept. Other options are dropped and read back as 0, whereas Android
     * applies options such as the send and receive buffer sizes to the real socket.
     */
    @Implementation
    protected void setOption(int option, Object value) {
        if (option == SocketOptions.SO_TIMEOUT) {
            timeout = (Integer) value;
        }
    }

    @Implementation
    protected Object getOption(int option) {
        return option == SocketOptions.SO_TIMEOUT ? timeout : 0;
    }

    @Implementation
    protected void shutdownInput() {
        if (in != null) {
            in.close();
        }
    }

    @Implementation
    protected void shutdownOutput() {
        if (out != null) {
            out.close();
        }
    }

    @Implementation
    protected void close() {
        synchronized (servers) {
            if (name != null && servers.get(name) == this) {
                servers.remove(name);
            }
        }
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        shutdownInput();
        shutdownOutput();
    }

    /**
     * Closes every server; a thread that waits in accept is interrupted, so its loop ends.
     */
    @Resetter
    public static void reset() {
        synchronized (servers) {
            for (final ShadowLocalSocketImpl server : servers.values()) {
                synchronized (server) {
                    server.closed = true;
                    if (server.accepting != null) {
                        server.accepting.interrupt();
                    }
                    server.notifyAll();
                }
            }
            servers.clear();
        }
    }

    /**
     * One direction of a connection: reads wait for data, for its end, or for the reader's
     * timeout.
     */
    private static final class Pipe {
        private final ArrayDeque<Byte> bytes = new ArrayDeque<>();
        private boolean ended;
        ShadowLocalSocketImpl reader;

        Pipe(ShadowLocalSocketImpl reader) {
            this.reader = reader;
        }

        synchronized void close() {
            ended = true;
            notifyAll();
        }

        final InputStream input = new InputStream() {
            @Override
            public int read() throws IOException {
                synchronized (Pipe.this) {
                    final long deadline = System.currentTimeMillis() + reader.timeout;
                    while (bytes.isEmpty() && !ended) {
                        final long left = deadline - System.currentTimeMillis();
                        if (reader.timeout > 0 && left <= 0) {
                            throw new SocketTimeoutException();
                        }
                        try {
                            Pipe.this.wait(reader.timeout > 0 ? left : 0);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new IOException("Interrupted");
                        }
                    }
                    return bytes.isEmpty() ? -1 : bytes.poll() & 0xff;
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                final int first = read();
                if (first < 0) {
                    return -1;
                }
                b[off] = (byte) first;
                int n = 1;
                synchronized (Pipe.this) {
                    for (; n < len && !bytes.isEmpty(); n++) {
                        b[off + n] = bytes.poll();
                    }
                }
                return n;
            }
        };

        final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                synchronized (Pipe.this) {
                    if (ended) {
                        throw new IOException("Broken pipe");
                    }
                    bytes.add((byte) b);
                    Pipe.this.notifyAll();
                }
            }
        };
    }
}
