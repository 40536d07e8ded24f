/*
 * Parses a native reply into a code, an optional message and optional data, read from a map keyed
 * by single-byte keys.
 */
package d.proxy_bad

import d.nairud.Bytes
import d.nairud.Nairud

class Result private constructor(
    val code: Code,
    val message: String?,
    val data: Nairud?
) {
    enum class Code {
        OK, ERR;

        companion object {
            fun try_from_nairud(n: Nairud): Code {
                val i = n.as_int()!!
                // Maps 0 to OK and 1 to ERR by ordinal; any other int throws.
                if (i in 0 until Code.values().size) {
                    return Code.values()[i]
                }
                throw RuntimeException("Unknown code: $i")
            }
        }
    }

    companion object {
        private enum class Key {
            CODE, MESSAGE, DATA;

            /**
             * Key bytes come from the ordinal: CODE 0, MESSAGE 1, DATA 2, so entry order must
             * match the native side.
             */
            fun key(): Bytes = Bytes.one_byte_key(ordinal.toByte())
        }

        fun try_from_nairud(n: Nairud): Result {
            val nairud_map = n.as_nairud_map()
            // CODE is required and throws if absent; MESSAGE and DATA may be missing and become
            // null.
            return Result(
                nairud_map[Key.CODE.key()]!!.let(Code.Companion::try_from_nairud),
                nairud_map[Key.MESSAGE.key()]?.as_str(),
                nairud_map[Key.DATA.key()]
            )
        }
    }
}
