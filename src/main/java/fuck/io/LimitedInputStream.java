/*
 * Wraps a stream so that reads stop after a byte budget. Each read takes from the budget only what
 * it actually got. Once the budget is spent, reads return -1 without touching the wrapped stream.
 */
package fuck.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most limit bytes of the stream, then reports its end.
 */
public final class LimitedInputStream extends FilterInputStream {
    private long left;

    public LimitedInputStream(InputStream in, long limit) {
        super(in);
        this.left = limit;
    }

    @Override
    public int read() throws IOException {
        if (left <= 0) {
            return -1;
        }
        final int b = super.read();
        if (b >= 0) {
            left--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (left <= 0) {
            return -1;
        }
        // The request is cut to the budget so that a bulk read cannot go past it. The minimum of
        // an int and the budget fits an int, so the cast keeps the value.
        final int read = super.read(b, off, (int) Math.min(len, left));
        if (read > 0) {
            left -= read;
        }
        return read;
    }
}
