/*
 * Helpers for little-endian byte buffers and for reading an exact number of bytes from a stream.
 * Every buffer made here uses little-endian order, and read_bytes loops until the requested count
 * is filled or the stream ends.
 */
package d.nairud;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class IO {
    private static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public static ByteBuffer new_byte_buffer(int size) {
        return ByteBuffer.allocate(size).order(BYTE_ORDER);
    }

    public static ByteBuffer wrap_byte_buffer(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(BYTE_ORDER);
    }

    public static byte[] byte_buffer_to_byte_array(ByteBuffer buffer) {
        // Copies indices 0 to limit-1 with absolute gets, so the buffer's position is left
        // unchanged.
        byte[] out = new byte[buffer.limit()];
        for (int i = 0; i < buffer.limit(); i++) {
            out[i] = buffer.get(i);
        }
        return out;
    }

    static byte[] read_bytes(InputStream in, int count) throws Throwable {
        byte[] out = new byte[count];

        int read = 0;
        while (read < count) {
            // A read may return fewer bytes than asked, so each call requests only the rest, e.g.
            // count 10 with 4 read asks for 6.
            int read_tmp = in.read(out, read, count - read);

            if (read_tmp <= 0) {
                if (read_tmp < 0) {
                    throw new EOFException();
                }
                // Nothing read this time; try again.
            } else {
                read += read_tmp;

                if (read == count) {
                    break;
                } else if (read > count) {
                    throw new RuntimeException("Expected to read " + count + " bytes. Got: " + read);
                }
            }
        }

        return out;
    }

    private IO() {}
}
