/*
 * Decodes a server status from a Nairud map whose ID entry selects Off or Running; for Running, a
 * nested DATA entry supplies the port and stream count. Enum ordinals serve as both status IDs and
 * one-byte map keys, so the order of the constants fixes the layout that is read.
 */
package d.proxy_bad

import d.nairud.Bytes
import d.nairud.Nairud

sealed interface ServerStatus {
    fun id(): Int

    private enum class Id {
        OFF,
        RUNNING;

        companion object {
            fun parse(id: Int): Id {
                // Rejects out-of-range IDs before indexing; with two constants, an ID of 2 or -1
                // throws here rather than raising an index error.
                if (id < 0 || id >= Id.values().size) {
                    throw RuntimeException("Unknown ID: $id")
                }

                return Id.values()[id]
            }
        }
    }

    class Off : ServerStatus {
        override fun id(): Int {
            return Id.OFF.ordinal
        }
    }

    class Running(
        val port: Int,
        val active_streams: Long
    ) : ServerStatus {
        override fun id(): Int {
            return Id.RUNNING.ordinal
        }

        companion object {
            fun try_from_nairud(n: Nairud): Running {
                val map = n.as_nairud_map()

                // If either entry is absent, !! throws a NullPointerException, so partial data
                // never yields a Running.
                val port: Int = map[Key.PORT.key()]!!.as_int()
                val active_streams: Long = map[Key.ACTIVE_STREAMS.key()]!!.as_long()

                return Running(port, active_streams)
            }

            /**
             * Keys are local to the nested DATA map: PORT is key byte 0 and ACTIVE_STREAMS is key
             * byte 1.
             */
            private enum class Key {
                PORT,
                ACTIVE_STREAMS;

                fun key(): Bytes {
                    return Bytes.one_byte_key(this.ordinal.toByte())
                }
            }
        }
    }

    companion object {
        fun try_from_nairud(n: Nairud): ServerStatus {
            val map = n.as_nairud_map()

            val id: Int = map[Key.ID.key()]!!.as_int()
            return when (Id.parse(id)) {
                Id.OFF -> Off()
                // The DATA entry is read only for RUNNING; an OFF status is built without looking
                // at it.
                Id.RUNNING -> Running.try_from_nairud(map[Key.DATA.key()]!!)
            }
        }

        private enum class Key {
            ID,
            DATA;

            fun key(): Bytes {
                return Bytes.one_byte_key(this.ordinal.toByte())
            }
        }
    }
}
