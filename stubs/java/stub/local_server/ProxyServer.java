package stub.local_server;

import android.util.Log;

import d.nairud.Bytes;
import d.nairud.Nairud;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the native library proxy_bad_local_server: the HTTP proxy on localhost.
 * It tunnels CONNECT requests and forwards plain requests with absolute URLs, records each request
 * per domain in the database, and refuses requests to blocked domains.
 */
final class ProxyServer {
    private static ServerSocket server;
    private static final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    /**
     * A running server keeps running: starting it again changes nothing.
     */
    static synchronized void start(int port, String db) throws IOException {
        if (server != null) {
            return;
        }
        final ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server = s;
        new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    final Socket client = s.accept();
                    clients.add(client);
                    new Thread(() -> serve(client, db)).start();
                } catch (final IOException error) {
                    if (!s.isClosed()) {
                        Log.e(Lib.TAG, String.valueOf(error.getMessage()), error);
                    }
                }
            }
        }).start();
    }

    static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
        for (final Socket client : clients) {
            client.close();
        }
    }

    /**
     * {0: 0 OFF} or {0: 1 RUNNING, 1: {0: port, 1: open client connections}}.
     */
    static synchronized Nairud status() {
        final Map<Bytes, Nairud> status = new TreeMap<>();
        status.put(Lib.key(0), Nairud.from_int(server == null ? 0 : 1));
        if (server != null) {
            final Map<Bytes, Nairud> data = new TreeMap<>();
            data.put(Lib.key(0), Nairud.from_int(server.getLocalPort()));
            data.put(Lib.key(1), Nairud.from_long(clients.size()));
            status.put(Lib.key(1), Nairud.from_map(data));
        }
        return Nairud.from_map(status);
    }

    private static void serve(Socket client, String db) {
        try (client) {
            final InputStream in = new BufferedInputStream(client.getInputStream());
            final OutputStream out = client.getOutputStream();
            final String[] request_line = read_line(in).split(" ");
            if (request_line.length != 3) {
                reply(out, "400 Bad Request");
                return;
            }
            final boolean connect = request_line[0].equalsIgnoreCase("CONNECT");
            final URI uri = new URI(connect ? "//" + request_line[1] : request_line[1]);
            if (uri.getHost() == null) {
                reply(out, "400 Bad Request");
                return;
            }
            final String domain = uri.getHost().toLowerCase();
            if (Database.record_request(db, domain)) {
                reply(out, "403 Forbidden");
                return;
            }
            final ByteArrayOutputStream head = new ByteArrayOutputStream();
            if (!connect) {
                final String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                write(head, request_line[0] + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " " + request_line[2]);
            }
            // The headers of a plain request go on, but the connection closes after one answer.
            for (String line = read_line(in); !line.isEmpty(); line = read_line(in)) {
                final String name = line.split(":", 2)[0].trim().toLowerCase();
                if (!connect && !name.equals("connection") && !name.equals("proxy-connection")) {
                    write(head, line);
                }
            }
            final Socket upstream;
            try {
                upstream = new Socket();
                upstream.connect(new InetSocketAddress(domain, uri.getPort() < 0 ? 80 : uri.getPort()), 10_000);
            } catch (final IOException error) {
                reply(out, "502 Bad Gateway");
                return;
            }
            try (upstream) {
                if (connect) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                } else {
                    write(head, "Connection: close");
                    write(head, "");
                    upstream.getOutputStream().write(head.toByteArray());
                }
                final long[] sent = {head.size()};
                final Thread to_upstream = new Thread(() -> {
                    sent[0] += copy(in, upstream, upstream);
                });
                to_upstream.start();
                final long received = copy(upstream.getInputStream(), client, upstream);
                // Once the server has answered and gone, the client's side is closed too.
                client.close();
                to_upstream.join();
                Database.add_data(db, domain, sent[0], received);
            }
        } catch (final Throwable error) {
            Log.e(Lib.TAG, String.valueOf(error.getMessage()), error);
        } finally {
            clients.remove(client);
        }
    }

    /**
     * Copies until the input ends, then ends the output; returns the bytes copied.
     */
    private static long copy(InputStream in, Socket to, Socket upstream) {
        long count = 0;
        final byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                to.getOutputStream().write(buffer, 0, n);
                count += n;
            }
            to.shutdownOutput();
        } catch (final IOException error) {
            // A side that went away ends the exchange for both.
            try {
                upstream.close();
            } catch (final IOException ignored) {
            }
        }
        return count;
    }

    private static String read_line(InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("Connection closed");
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1).trim();
    }

    private static void write(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void reply(OutputStream out, String status) throws IOException {
        write(out, "HTTP/1.1 " + status);
        write(out, "Content-Length: 0");
        write(out, "Connection: close");
        write(out, "");
        out.flush();
    }

    private ProxyServer() {}
}
