package d.cfg;

import android.util.Log;

import java.io.InputStream;

/**
 * Stream helpers for reading fixed-length data.
 */
final class IO {
  public static final byte[] new_krypto_buffer() {
    return new byte[1024];
  }

  /**
   * Blocks until exactly bytes bytes are read. A read that returns zero is retried; a stream that
   * ends first throws. When bytes is 0, an empty array is returned.
   */
  public static final byte[] read_bytes(
    final InputStream i,
    final int bytes)
  {
    final var bytes_buffer = new byte[bytes];
    var offset = 0;
    while (offset < bytes) {
      final var to_read = bytes - offset;
      final int bytes_read;
      try {
        bytes_read = i.read(bytes_buffer, offset, to_read);
      } catch (final Throwable error) {
        if (Cfg.DEBUG) {
          Log.e(Cfg.TAG, error.getMessage(), error);
        }
        throw new RuntimeException(error);
      }
      if (bytes_read < 0) {
        throw new RuntimeException("Expected to read " + bytes + " bytes. Ended at: " + offset);
      }
      if (bytes_read == 0) {
        continue;
      }
      offset += bytes_read;
      if (offset == bytes) {
        break;
      }
      if (offset > bytes) {
        throw new RuntimeException("Expected to read " + bytes + " bytes. Got: " + offset);
      }
    }
    return bytes_buffer;
  }

  private IO() {
  }
}
