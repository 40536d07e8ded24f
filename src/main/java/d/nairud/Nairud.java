package d.nairud;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One value of the kinds that Id names. On the wire: the Id byte, then the payload, little-endian:
 * integers as 8 bytes, F32 and F64 as 4 and 8 bytes, bool as 1 byte, string and blob as a 4-byte
 * length and the bytes, array as a 4-byte count and the items, map as a 4-byte count and, for each
 * entry, the key as a blob payload and the value. NONE has no payload.
 */
public final class Nairud {

    private final Id id;
    /**
     * Long, Float, Double, Boolean, String, List, TreeMap or byte[] by id; null for NONE.
     */
    private final Object value;

    private Nairud(Id id, Object value) {
        this.id = id;
        this.value = value;
    }

    public static Nairud none() {
        return new Nairud(Id.NONE, null);
    }

    public static Nairud from_int(int value) {
        return from_long(value);
    }

    public static Nairud from_long(long value) {
        return new Nairud(Id.from_long(value), value);
    }

    public static Nairud from_bool(boolean value) {
        return new Nairud(Id.BOOL, value);
    }

    /**
     * A null string gives none.
     */
    public static Nairud from_str(String value) {
        return value == null ? none() : new Nairud(Id.STRING, value);
    }

    public static Nairud from_blob(byte[] value) {
        return new Nairud(Id.BLOB, value);
    }

    public static Nairud from_array(List<Nairud> value) {
        return new Nairud(Id.ARRAY, new ArrayList<>(value));
    }

    /**
     * The entries are copied into a sorted map of this value's own, which as_nairud_map hands out
     * for changing.
     */
    public static Nairud from_map(Map<Bytes, Nairud> value) {
        return new Nairud(Id.MAP, new TreeMap<>(value));
    }

    public boolean is_none() {
        return id == Id.NONE;
    }

    public Long as_long() {
        return value instanceof Long ? (Long) value : null;
    }

    /**
     * Null unless the value is an integer that fits an int.
     */
    public Integer as_int() {
        final Long l = as_long();
        return l != null && l == l.intValue() ? l.intValue() : null;
    }

    public Boolean as_bool() {
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public String as_str() {
        return value instanceof String ? (String) value : null;
    }

    public byte[] as_blob() {
        return value instanceof byte[] ? (byte[]) value : null;
    }

    @SuppressWarnings("unchecked")
    public List<Nairud> as_nairud_array() {
        return id == Id.ARRAY ? (List<Nairud>) value : null;
    }

    @SuppressWarnings("unchecked")
    public Map<Bytes, Nairud> as_nairud_map() {
        return id == Id.MAP ? (Map<Bytes, Nairud>) value : null;
    }

    public void encode(OutputStream o) throws java.io.IOException {
        o.write(id.raw());
        switch (id) {
            case POSITIVE_INTEGER:
            case NEGATIVE_INTEGER:
                o.write(IO.new_byte_buffer(8).putLong((Long) value).array());
                break;
            case F32:
                o.write(IO.new_byte_buffer(4).putFloat((Float) value).array());
                break;
            case F64:
                o.write(IO.new_byte_buffer(8).putDouble((Double) value).array());
                break;
            case BOOL:
                o.write((Boolean) value ? 1 : 0);
                break;
            case STRING:
                write_sized(o, ((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case BLOB:
                write_sized(o, (byte[]) value);
                break;
            case ARRAY:
                o.write(IO.new_byte_buffer(4).putInt(as_nairud_array().size()).array());
                for (final Nairud n : as_nairud_array()) {
                    n.encode(o);
                }
                break;
            case MAP:
                o.write(IO.new_byte_buffer(4).putInt(as_nairud_map().size()).array());
                for (final Map.Entry<Bytes, Nairud> e : as_nairud_map().entrySet()) {
                    write_sized(o, e.getKey().data());
                    e.getValue().encode(o);
                }
                break;
            case NONE:
                break;
        }
    }

    private static void write_sized(OutputStream o, byte[] bytes) throws java.io.IOException {
        o.write(IO.new_byte_buffer(4).putInt(bytes.length).array());
        o.write(bytes);
    }

    /**
     * Reads one value. get() gives null when the stream ended before the value started, and
     * throws when it ended inside the value, failed, or named an unknown id.
     */
    public static Decoded decode(InputStream i) {
        try {
            final int raw = i.read();
            return new Decoded(raw < 0 ? null : read_payload(i, Id.try_from_raw(raw)), null);
        } catch (final Throwable error) {
            return new Decoded(null, error);
        }
    }

    public static final class Decoded {
        private final Nairud value;
        private final Throwable error;

        private Decoded(Nairud value, Throwable error) {
            this.value = value;
            this.error = error;
        }

        public Nairud get() {
            if (error != null) {
                throw new RuntimeException(error);
            }
            return value;
        }
    }

    private static Nairud read_value(InputStream i) throws Throwable {
        return read_payload(i, Id.try_from_raw(IO.read_bytes(i, 1)[0]));
    }

    private static Nairud read_payload(InputStream i, Id id) throws Throwable {
        switch (id) {
            case POSITIVE_INTEGER:
            case NEGATIVE_INTEGER:
                return from_long(IO.wrap_byte_buffer(IO.read_bytes(i, 8)).getLong());
            case F32:
                return new Nairud(id, IO.wrap_byte_buffer(IO.read_bytes(i, 4)).getFloat());
            case F64:
                return new Nairud(id, IO.wrap_byte_buffer(IO.read_bytes(i, 8)).getDouble());
            case BOOL:
                return from_bool(IO.read_bytes(i, 1)[0] != 0);
            case STRING:
                return from_str(new String(read_sized(i), StandardCharsets.UTF_8));
            case BLOB:
                return from_blob(read_sized(i));
            case ARRAY: {
                final int count = read_size(i);
                final List<Nairud> items = new ArrayList<>();
                for (int n = 0; n < count; n++) {
                    items.add(read_value(i));
                }
                return new Nairud(id, items);
            }
            case MAP: {
                final int count = read_size(i);
                final TreeMap<Bytes, Nairud> entries = new TreeMap<>();
                for (int n = 0; n < count; n++) {
                    final Bytes key = new Bytes(read_sized(i));
                    entries.put(key, read_value(i));
                }
                return new Nairud(id, entries);
            }
            default:
                return none();
        }
    }

    private static int read_size(InputStream i) throws Throwable {
        final int size = IO.wrap_byte_buffer(IO.read_bytes(i, 4)).getInt();
        if (size < 0) {
            throw new EOFException("Bad size: " + size);
        }
        return size;
    }

    private static byte[] read_sized(InputStream i) throws Throwable {
        return IO.read_bytes(i, read_size(i));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Nairud)) {
            return false;
        }
        final Nairud other = (Nairud) o;
        // Both integer ids hold a Long, so the value alone decides between them.
        return value instanceof byte[] && other.value instanceof byte[]
            ? Arrays.equals((byte[]) value, (byte[]) other.value)
            : Objects.equals(value, other.value) && (value != null || id == other.id);
    }

    @Override
    public int hashCode() {
        return value instanceof byte[] ? Arrays.hashCode((byte[]) value) : Objects.hashCode(value);
    }
}
