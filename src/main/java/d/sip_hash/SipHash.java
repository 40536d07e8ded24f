/*
 * Computes SipHash of a string's UTF-8 bytes, using a fixed key and the round counts of a Round.
 * hash() seeds four state words from the key and compresses each full 8-byte little-endian word.
 * It then compresses a last word that holds the leftover bytes and the length. Finally, it mixes
 * the state with the finalization rounds and folds it into 64 bits.
 */
package d.sip_hash;

import java.nio.charset.StandardCharsets;

/**
 * SipHash with a 128-bit key (k0, k1) and a 64-bit result.
 */
public final class SipHash {
    private final Round round;
    private final long k0;
    private final long k1;

    public SipHash(Round round, long k0, long k1) {
        this.round = round;
        this.k0 = k0;
        this.k1 = k1;
    }

    public long hash_str(String s) {
        return hash(s.getBytes(StandardCharsets.UTF_8));
    }

    private long hash(byte[] data) {
        final long[] v = {
            k0 ^ 0x736f6d6570736575L,
            k1 ^ 0x646f72616e646f6dL,
            k0 ^ 0x6c7967656e657261L,
            k1 ^ 0x7465646279746573L,
        };
        // tail is the length rounded down to a multiple of 8. For 13 bytes, the loop takes bytes 0
        // to 7 and leaves 5 for the last word, whose top byte is 13. For 300 bytes, only 300 mod
        // 256 = 44 fits in that top byte.
        final int tail = data.length & ~7;
        for (int i = 0; i < tail; i += 8) {
            compress(v, word(data, i, 8));
        }
        // The last word holds the remaining bytes and, in its top byte, the length.
        compress(v, word(data, tail, data.length - tail) | ((long) data.length << 56));
        // Flipping the low byte of v[2] sets finalization apart from the compression rounds.
        v[2] ^= 0xff;
        rounds(v, round.finalization);
        // XOR of all four state words gives the 64-bit result.
        return v[0] ^ v[1] ^ v[2] ^ v[3];
    }

    private void compress(long[] v, long m) {
        v[3] ^= m;
        rounds(v, round.compression);
        v[0] ^= m;
    }

    /**
     * Little-endian word of count bytes from offset.
     */
    private static long word(byte[] data, int offset, int count) {
        long m = 0;
        for (int i = 0; i < count; i++) {
            m |= (data[offset + i] & 0xffL) << (8 * i);
        }
        return m;
    }

    private static void rounds(long[] v, int count) {
        for (int i = 0; i < count; i++) {
            v[0] += v[1]; v[1] = Long.rotateLeft(v[1], 13); v[1] ^= v[0]; v[0] = Long.rotateLeft(v[0], 32);
            v[2] += v[3]; v[3] = Long.rotateLeft(v[3], 16); v[3] ^= v[2];
            v[0] += v[3]; v[3] = Long.rotateLeft(v[3], 21); v[3] ^= v[0];
            v[2] += v[1]; v[1] = Long.rotateLeft(v[1], 17); v[1] ^= v[2]; v[2] = Long.rotateLeft(v[2], 32);
        }
    }
}
