/*
 * Wraps a byte array as a value with content-based equality, hashing and ordering, so byte
 * sequences can serve as map keys or be sorted. Factories build it from UTF-8 text or from a
 * single byte, and a null array becomes an empty one.
 */
package d.nairud;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Bytes implements Comparable<Bytes> {

    public static Bytes from_str(String str) {
        return new Bytes(str == null ? null : str.getBytes(StandardCharsets.UTF_8));
    }

    public static Bytes one_byte_key(byte b) {
        return new Bytes(new byte[] {b});
    }

    private final byte[] bytes;

    public Bytes(byte[] bytes) {
        // Because null becomes an empty array, bytes is never null after construction.
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public int size() {
        return bytes.length;
    }

    public byte[] data() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Bytes)) {
            return false;
        }
        return Arrays.equals(this.bytes, ((Bytes) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public int compareTo(Bytes o) {
        if (this.bytes == o.bytes) {
            return 0;
        }

        if (this.bytes == null || o.bytes == null) {
            return this.bytes == null ? -1 : 1;
        }

        for (int i = 0; i < Math.min(this.bytes.length, o.bytes.length); i++) {
            byte v1 = this.bytes[i];
            byte v2 = o.bytes[i];
            // Bytes compare as signed values, so 0x80 (-128) sorts before 0x01.
            if (v1 != v2) {
                return Byte.compare(v1, v2);
            }
        }

        // With an equal common prefix the shorter sorts first, e.g. {1} versus {1,2} gives 1 - 2 =
        // -1.
        return this.bytes.length - o.bytes.length;
    }
}
