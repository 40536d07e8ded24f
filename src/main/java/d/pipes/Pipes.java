package d.pipes;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The two streams of one request of the native library, behind its handle mem: output() carries
 * the request to the library, input() its reply. close() frees the request.
 */
public final class Pipes implements Closeable {
    private final long mem;

    public Pipes(long mem) {
        this.mem = mem;
    }

    public InputStream input() {
        return new InputStream() {
            @Override
            public int read() {
                final byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                return Pipes.read(mem, b, off, len);
            }
        };
    }

    public OutputStream output() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                Pipes.write(mem, b, off, len);
            }
        };
    }

    @Override
    public void close() {
        free(mem);
    }

    private static native int read(long mem, byte[] b, int off, int len);
    private static native void write(long mem, byte[] b, int off, int len);
    private static native void free(long mem);
}
