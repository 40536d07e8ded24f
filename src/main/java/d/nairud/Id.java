/*
 * Type tags for encoded values, each stored as a byte equal to its ordinal; integers are tagged by
 * sign, and raw tags are checked back into constants.
 */
package d.nairud;

enum Id {

    // Raw values are the ordinals, so the order of the constants must not change.
    POSITIVE_INTEGER,
    NEGATIVE_INTEGER,
    F32,
    F64,
    BOOL,
    STRING,
    ARRAY,
    MAP,
    BLOB,
    NONE;

    public byte raw() {
        return (byte) this.ordinal();
    }

    public static Id from_byte(byte value) {
        // Zero counts as POSITIVE_INTEGER; only values below zero get NEGATIVE_INTEGER.
        return value >= 0 ? POSITIVE_INTEGER : NEGATIVE_INTEGER;
    }

    public static Id from_short(short value) {
        return value >= 0 ? POSITIVE_INTEGER : NEGATIVE_INTEGER;
    }

    public static Id from_int(int value) {
        return value >= 0 ? POSITIVE_INTEGER : NEGATIVE_INTEGER;
    }

    public static Id from_long(long value) {
        return value >= 0 ? POSITIVE_INTEGER : NEGATIVE_INTEGER;
    }

    public static Id try_from_raw(int raw) throws Throwable {
        Id[] values = Id.values();
        // Accepts only 0 to 9, the ordinals of the ten constants, so a raw value of 10 throws.
        if (raw < 0 || raw >= values.length) {
            throw new RuntimeException("Unknown raw ID: " + raw);
        }
        return values[raw];
    }
}
