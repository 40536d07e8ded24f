/*
 * Reads a two-valued block flag from a Nairud map, where the integer under key ID is the enum's
 * ordinal.
 */
package app.data

import d.nairud.Bytes
import d.nairud.Nairud

enum class Block {
    NO, YES;

    companion object {
        private enum class Key {
            ID;

            fun key() = Bytes.one_byte_key(ordinal.toByte())
        }

        fun try_from_nairud(n: Nairud): Block {
            // 0 gives NO and 1 gives YES; any other integer throws RuntimeException, and a missing
            // key or non-integer value throws through !!.
            return n.as_nairud_map()[Key.ID.key()]!!.as_int()!!.let {
                 Block.values().getOrNull(it) ?: throw RuntimeException("Unknown ID: $it")
            }
        }
    }
}
