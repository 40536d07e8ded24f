/*
 * Keeps a map of byte-string keys to Nairud values in an app-private file and serves it over a
 * local socket, so get, set, compare-and-set and get-and-increment run one at a time on a single
 * server thread. Each public call first tries to start that server, which quietly does nothing if
 * the name is already bound. It then connects and sends the provider's authenticated ID, a request
 * name and the Nairud-encoded arguments, and for most requests reads one reply. For each
 * connection the server reloads the whole map from the file, applies the request, and on a change
 * writes the map back through a temporary file and a rename.
 */
package d.cfg;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.util.Log;

import d.nairud.Bytes;
import d.nairud.Nairud;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public final class Cfg {
  private static final String REQUEST_GET = "get";
  private static final String REQUEST_SET = "set";
  private static final String REQUEST_CMP_AND_SET = "cmp-and-set";
  private static final String REQUEST_GET_AND_INCREMENT = "get-and-increment";

  public static final String ID = "0eb5f90b-fab0e3b1-7364515d-a6efc6c3-dddbbf07-9113b0b6-c47467b8-e46fe809-1edf4c43-7d800e87-99bcc2db-de2aff9c-f2669d25-b768a257-df04b1f4-17273f20";
  public static final String VERSION_NAME;
  public static final String TAG;
  public static boolean DEBUG;

  /**
   * Milliseconds, applied to both client and server sockets through set_up_socket, so a stalled
   * peer makes a read fail after 9 seconds instead of blocking forever.
   */
  private static final int SO_TIMEOUT = 9000;

  static {
    // Reads the version resource once, at class load, in a single read of at most 256 bytes; any
    // failure, including an empty resource whose read returns -1, makes class initialization
    // throw.
    try (
      final var i = new BufferedInputStream(Cfg.class.getResourceAsStream("/d/cfg/version"));
    ) {
      final var b = new byte[256];
      final var bytes_read = i.read(b);
      VERSION_NAME = new String(b, 0, bytes_read, "UTF-8").trim();
    } catch (final Throwable error) {
      throw new RuntimeException(error);
    }
    TAG = "cfg::" + VERSION_NAME;
    // DEBUG only gates log output, and it can be changed at runtime.
    DEBUG = false;
  }

  /**
   * Binding throws IOException when the name is already in use; the method then returns without
   * starting a thread, and the caller connects to whatever already listens there.
   */
  private static void start_server_with(
    final Context c,
    final Address address) {
    final var app_context = c.getApplicationContext();
    final LocalServerSocket server;
    try {
      server = new LocalServerSocket(address.address(app_context).getName());
    } catch (final IOException error) {
      return;
    }
    // One thread per bound socket handles connections strictly one after another, which keeps each
    // load, change and store from interleaving with another request's.
    new Thread() {
      @Override
      public final void run() {
        if (DEBUG) {
          Log.i(TAG, "Server running at: " + address.address(app_context).getName());
        }
        final byte[] authenticated_id;
        try {
          // The ID is fetched once for the thread's lifetime; if the provider query fails, the
          // thread logs and ends.
          authenticated_id = DickProvider.get_authenticated_id(app_context);
        } catch (final Throwable error) {
          Log.e(TAG, error.getMessage(), error);
          return;
        }
        while (true) {
          try {
            // Interruption is only noticed between connections, because accept blocks.
            if (this.isInterrupted()) {
              return;
            }
            try (
              final var s = set_up_socket(server.accept())
            ) {
              try {
                final var i = s.getInputStream();
                final var o = s.getOutputStream();
                // The map is reloaded for every connection, so no in-memory copy lasts longer than
                // one request.
                final var settings = load(app_context, address);
                // The first value on the wire must be the blob ID; on a mismatch, continue closes
                // the connection through try-with-resources without any reply.
                final var aid = Nairud.decode(i).get().as_blob();
                if (!Arrays.equals(aid, authenticated_id)) {
                  if (DEBUG) {
                    Log.i(TAG, "New client sent invalid authenticated ID");
                  }
                  continue;
                }
                final var request = Nairud.decode(i).get();
                switch (request.as_str()) {
                  case REQUEST_CMP_AND_SET:
                    final var key = new Bytes(Nairud.decode(i).get().as_blob());
                    final var absent_value = Nairud.decode(i).get();
                    final var expected_value = Nairud.decode(i).get();
                    final var value = Nairud.decode(i).get();
                    final var s_value = settings.get(key);
                    final boolean out;
                    // A missing key takes absent_value; a present one is replaced only if it equals expected_value.
                    if (s_value == null || s_value.is_none()) {
                      settings.put(key, absent_value);
                      out = true;
                    } else {
                      if (s_value.equals(expected_value)) {
                        settings.put(key, value);
                        out = true;
                      } else {
                        out = false;
                      }
                    }
                    // The file is rewritten only when the map changed. A store failure is thrown
                    // into the catch below before the reply, so the client's call fails.
                    if (out) {
                      store(app_context, address, settings);
                    }
                    Nairud.from_bool(out).encode(o);
                    o.flush();
                    break;

                  // Replies with the old value and stores old + 1. With the key missing and
                  // initial 5, the reply is 5 and 6 is stored. The next call replies 6.
                  // Long.MAX_VALUE wraps to Long.MIN_VALUE. A store failure sends no reply.
                  case REQUEST_GET_AND_INCREMENT:
                    final var k = new Bytes(Nairud.decode(i).get().as_blob());
                    final var initial = Nairud.decode(i).get().as_long();
                    var value_long = initial;
                    final var found = settings.get(k);
                    if (!(found == null || found.is_none())) {
                      value_long = found.as_long();
                    }
                    settings.put(k, Nairud.from_long(value_long + 1));
                    store(app_context, address, settings);
                    ((found == null || found.is_none()) ? Nairud.from_long(initial) : found).encode(o);
                    o.flush();
                    break;

                  // No reply is sent, so the client's set_with returns once its bytes are flushed,
                  // before the server has stored them; a store failure here is only logged.
                  case REQUEST_SET:
                    settings.put(
                      new Bytes(Nairud.decode(i).get().as_blob()),
                      Nairud.decode(i).get());
                    store(app_context, address, settings);
                    break;

                  // Never writes the file. A missing key replies with Nairud.none() rather than
                  // null, while a stored value is sent back as it is.
                  case REQUEST_GET:
                    final var key_bytes = Nairud.decode(i).get().as_blob();
                    final var stored_value = settings.get(new Bytes(key_bytes));
                    (stored_value == null ? Nairud.none() : stored_value).encode(o);
                    o.flush();
                    break;

                  default:
                    // The connection is closed with no reply.
                    Log.e(TAG, "Unknown request: " + request.as_str());
                    break;
                }
              } catch (final Throwable error) {
                // Errors from one request, including a failing load or store, are logged and the
                // loop moves on to the next accept.
                Log.e(TAG, error.getMessage(), error);
              }
            } catch (final Throwable error) {
              Log.e(TAG, error.getMessage(), error);
            }
          } catch (final Throwable error) {
            // Only errors that escape both inner catches reach here, and they end the server
            // thread.
            Log.e(TAG, error.getMessage(), error);
            return;
          }
        }
      }
    }.start();
  }

  /**
   * If the timeout can't be set, the socket is still returned and used without one.
   */
  private static LocalSocket set_up_socket(final LocalSocket s) {
    try {
      s.setSoTimeout(SO_TIMEOUT);
    } catch (final Throwable ignored) {
    }
    return s;
  }

  /**
   * A missing file, or one that decodes to null, gives an empty map. Any other failure, such as
   * unreadable content, throws, so the request fails instead of storing over the file from an
   * empty map.
   */
  private static Map<Bytes, Nairud> load(
    final Context c,
    final Address address)
  throws RuntimeException {
    try (
      var i = new BufferedInputStream(c.openFileInput(address.file_name))
    ) {
      final var r = Nairud.decode(i).get();
      return r != null ?
        r.as_nairud_map() :
        default_settings();
    } catch (final FileNotFoundException ignored) {
    } catch (final Throwable error) {
      throw new RuntimeException(error);
    }
    return default_settings();
  }

  /**
   * New maps are TreeMaps, ordered by the keys' natural ordering.
   */
  private static Map<Bytes, Nairud> default_settings() {
    return new TreeMap<>();
  }

  /**
   * Encodes the whole map to file_name + ".tmp" (for a file_name of settings, settings.tmp), then
   * moves it over the real file, so a failed encode leaves the previous file untouched.
   */
  private static void store(
    final Context c,
    final Address address,
    final Map<Bytes, Nairud> new_content)
  throws RuntimeException {
    final var tmp_file_name = address.file_name + ".tmp";
    try (
      var o = new BufferedOutputStream(c.openFileOutput(tmp_file_name, Context.MODE_PRIVATE))
    ) {
      Nairud.from_map(new_content).encode(o);
      o.flush();
    } catch (final Throwable error) {
      throw new RuntimeException(error);
    }
    try {
      final var old_file = c.getFileStreamPath(tmp_file_name);
      final var new_file = c.getFileStreamPath(address.file_name);
      // Before API 26, java.nio.file is unavailable, so the old file is deleted and the temporary
      // one renamed; between those two steps load would find no file and return an empty map.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        if (new_file.exists() && !new_file.delete()) {
          throw new RuntimeException("Could not delete: " + new_file);
        }
        if (!old_file.renameTo(new_file)) {
          throw new RuntimeException("Could not rename: " + old_file + " as: " + new_file);
        }
      } else {
        // On API 26 and later, ATOMIC_MOVE with REPLACE_EXISTING swaps the file in one step.
        Files.move(
          old_file.toPath(),
          new_file.toPath(),
          StandardCopyOption.ATOMIC_MOVE,
          StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (final Throwable error) {
      throw new RuntimeException(error);
    }
  }

  /**
   * Every client call tries to start a server first, so the first call for an address starts it,
   * and later calls find the name bound and only connect. A failed connect closes the socket and
   * rethrows.
   */
  private static LocalSocket start_server_and_connect(
    final Context c,
    final Address address)
  throws RuntimeException {
    start_server_with(c, address);
    final var socket = set_up_socket(new LocalSocket(LocalSocket.SOCKET_STREAM));
    try {
      socket.connect(address.address(c));
    } catch (final Throwable error) {
      try {
        socket.close();
      } catch (final Throwable ignored) {
      }
      throw new RuntimeException(error);
    }
    return socket;
  }

  public static void set(
    final Context c,
    final Bytes k,
    final Nairud v)
  throws RuntimeException {
    set_with(c, Address.DEFAULT, k, v);
  }

  /**
   * Sends the ID, "set", the key blob and the value. No reply is read, so a return only means the
   * bytes were flushed.
   */
  public static void set_with(
    final Context c,
    final Address address,
    final Bytes k,
    final Nairud v)
  throws RuntimeException {
    try (
      final var s = start_server_and_connect(c, address)
    ) {
      final var o = s.getOutputStream();
      Nairud.from_blob(DickProvider.get_authenticated_id(c)).encode(o);
      Nairud.from_str(REQUEST_SET).encode(o);
      Nairud.from_blob(k.data()).encode(o);
      v.encode(o);
      o.flush();
    } catch (final Throwable error) {
      if (DEBUG) {
        Log.e(TAG, error.getMessage(), error);
      }
      throw new RuntimeException(error);
    }
  }

  public static boolean cmp_and_set(
    final Context c,
    final Bytes k,
    final Nairud a,
    final Nairud ev,
    final Nairud v)
  throws RuntimeException {
    return cmp_and_set_with(c, Address.DEFAULT, k, a, ev, v);
  }

  /**
   * Stores a when the key is missing or holds none. Otherwise it stores v only if the present
   * value equals ev. Returns the server's boolean, true when something was stored; for a missing
   * key that is true whatever ev is.
   */
  public static boolean cmp_and_set_with(
    final Context c,
    final Address address,
    final Bytes k,
    final Nairud a,
    final Nairud ev,
    final Nairud v)
  throws RuntimeException {
    try (
      final var s = start_server_and_connect(c, address)
    ) {
      final var o = s.getOutputStream();
      Nairud.from_blob(DickProvider.get_authenticated_id(c)).encode(o);
      Nairud.from_str(REQUEST_CMP_AND_SET).encode(o);
      Nairud.from_blob(k.data()).encode(o);
      a.encode(o);
      ev.encode(o);
      v.encode(o);
      o.flush();
      return Nairud.decode(s.getInputStream()).get().as_bool();
    } catch (final Throwable error) {
      if (DEBUG) {
        Log.e(TAG, error.getMessage(), error);
      }
      throw new RuntimeException(error);
    }
  }

  public static Nairud get(
    final Context c,
    final Bytes k)
  throws RuntimeException {
    return get_with(c, Address.DEFAULT, k);
  }

  /**
   * Returns the stored value, or none when the key is absent.
   */
  public static Nairud get_with(
    final Context c,
    final Address address,
    final Bytes k)
  throws RuntimeException {
    try (
      final var s = start_server_and_connect(c, address);
    ) {
      final var o = s.getOutputStream();
      Nairud.from_blob(DickProvider.get_authenticated_id(c)).encode(o);
      Nairud.from_str(REQUEST_GET).encode(o);
      Nairud.from_blob(k.data()).encode(o);
      o.flush();
      return Nairud.decode(s.getInputStream()).get();
    } catch (final Throwable error) {
      if (DEBUG) {
        Log.e(TAG, error.getMessage(), error);
      }
      throw new RuntimeException(error);
    }
  }

  public static long get_and_increment(
    final Context c,
    final Bytes k,
    final long initial)
  throws RuntimeException {
    return get_and_increment_with(c, Address.DEFAULT, k, initial);
  }

  /**
   * Returns the value before the increment. With the key missing and initial 0, the first call
   * returns 0 and the next returns 1.
   */
  public static long get_and_increment_with(
    final Context c,
    final Address address,
    final Bytes k,
    final long initial)
  throws RuntimeException {
    try (
      final var s = start_server_and_connect(c, address)
    ) {
      final var o = s.getOutputStream();
      Nairud.from_blob(DickProvider.get_authenticated_id(c)).encode(o);
      Nairud.from_str(REQUEST_GET_AND_INCREMENT).encode(o);
      Nairud.from_blob(k.data()).encode(o);
      Nairud.from_long(initial).encode(o);
      o.flush();
      return Nairud.decode(s.getInputStream()).get().as_long();
    } catch (final Throwable error) {
      if (DEBUG) {
        Log.e(TAG, error.getMessage(), error);
      }
      throw new RuntimeException(error);
    }
  }

  private Cfg() {}
}
