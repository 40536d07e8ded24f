package stub.local_server;

import android.util.Log;

import d.nairud.Bytes;
import d.nairud.Nairud;
import d.proxy_bad.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native library proxy_bad_local_server (its JNI part is
 * stubs/native/proxy_bad_local_server.c). Each request is a handle: what the caller writes is kept
 * until it first reads, then the request is carried out and the reply, a Result map {0: code,
 * 1: message, 2: data}, is read back.
 */
final class Lib {
    static final String TAG = "proxy_bad_local_server";
    static volatile boolean debug;

    private static final AtomicLong next_mem = new AtomicLong(1);
    private static final Map<Long, Call> calls = new ConcurrentHashMap<>();

    private static final class Call {
        final ByteArrayOutputStream request = new ByteArrayOutputStream();
        InputStream reply;
    }

    static void set_debug(boolean flag) {
        debug = flag;
    }

    static long make_commandos_request() {
        final long mem = next_mem.getAndIncrement();
        calls.put(mem, new Call());
        return mem;
    }

    static void write(long mem, byte[] b, int off, int len) {
        calls.get(mem).request.write(b, off, len);
    }

    static int read(long mem, byte[] b, int off, int len) throws Exception {
        final Call call = calls.get(mem);
        if (call.reply == null) {
            final ByteArrayOutputStream reply = new ByteArrayOutputStream();
            run(new ByteArrayInputStream(call.request.toByteArray())).encode(reply);
            call.reply = new ByteArrayInputStream(reply.toByteArray());
        }
        return call.reply.read(b, off, len);
    }

    static void free(long mem) {
        calls.remove(mem);
    }

    private static Nairud run(InputStream i) {
        try {
            final Request request = Request.values()[arg(i).as_int()];
            if (debug) {
                Log.i(TAG, request.toString());
            }
            switch (request) {
                case RUN_PROXY_SERVER: {
                    final int port = arg(i).as_int();
                    ProxyServer.start(port, arg(i).as_str());
                    return result(0, null, null);
                }
                case GET_PROXY_SERVER_STATUS:
                    return result(0, null, ProxyServer.status());
                case STOP_PROXY_SERVER:
                    ProxyServer.stop();
                    return result(0, null, null);
                case BLOCK_DOMAIN:
                case UNBLOCK_DOMAIN: {
                    final String db = arg(i).as_str();
                    Database.set_block(db, arg(i).as_str(), request == Request.BLOCK_DOMAIN);
                    return result(0, null, null);
                }
                case GET_DOMAINS: {
                    final String db = arg(i).as_str();
                    final int sort_by = arg(i).as_int();
                    final int sort_order = arg(i).as_int();
                    final int offset = arg(i).as_int();
                    final int limit = arg(i).as_int();
                    return result(0, null, Database.domains(db, sort_by, sort_order, offset, limit, arg(i).as_str()));
                }
                case GET_ENCRYPTED_DB:
                    return result(0, null, Nairud.from_blob(Database.encrypted(arg(i).as_str())));
                case RESTORE_ENCRYPTED_DB: {
                    final String db = arg(i).as_str();
                    Database.restore(db, arg(i).as_blob());
                    return result(0, null, null);
                }
                case GET_STATISTICS:
                    return result(0, null, Database.statistics(arg(i).as_str()));
            }
            throw new IllegalArgumentException("Unknown request: " + request);
        } catch (final Throwable error) {
            Log.e(TAG, String.valueOf(error.getMessage()), error);
            return result(1, error.getMessage() != null ? error.getMessage() : error.toString(), null);
        }
    }

    private static Nairud arg(InputStream i) {
        final Nairud n = Nairud.decode(i).get();
        if (n == null) {
            throw new IllegalArgumentException("Missing argument");
        }
        return n;
    }

    private static Nairud result(int code, String message, Nairud data) {
        final Map<Bytes, Nairud> map = new TreeMap<>();
        map.put(key(0), Nairud.from_int(code));
        map.put(key(1), Nairud.from_str(message));
        map.put(key(2), data == null ? Nairud.none() : data);
        return Nairud.from_map(map);
    }

    static Bytes key(int k) {
        return Bytes.one_byte_key((byte) k);
    }

    private Lib() {}
}
