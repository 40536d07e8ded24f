/*
 * Builds an immutable set of seven counters, either all zero or decoded from a Nairud map keyed by
 * one-byte ordinals. Decoding is all-or-nothing: every counter must be present.
 */
package d.proxy_bad

import d.nairud.Bytes
import d.nairud.Nairud

class Statistics private constructor(
    val db_file_size: Long,
    val domains: Long,
    val blocked_domains: Long,
    val requests: Long,
    val blocked_requests: Long,
    val data_sent: Long,
    val data_received: Long
) {
    companion object {
        /**
         * Gives a starting value where no decoded data exists, without going through the map
         * decoding.
         */
        fun zeros(): Statistics {
            return Statistics(
                0L,
                0L,
                0L,
                0L,
                0L,
                0L,
                0L
            )
        }

        fun try_from_nairud(n: Nairud): Statistics {
            val map = n.as_nairud_map()

            // Each lookup and conversion uses !!, so a missing key or a null long anywhere throws
            // and no partial Statistics is returned.
            val db_file_size = map[Key.DB_FILE_SIZE.key()]!!.as_long()!!
            val domains = map[Key.DOMAINS.key()]!!.as_long()!!
            val blocked_domains = map[Key.BLOCKED_DOMAINS.key()]!!.as_long()!!
            val requests = map[Key.REQUESTS.key()]!!.as_long()!!
            val blocked_requests = map[Key.BLOCKED_REQUESTS.key()]!!.as_long()!!
            val data_sent = map[Key.DATA_SENT.key()]!!.as_long()!!
            val data_received = map[Key.DATA_RECEIVED.key()]!!.as_long()!!

            return Statistics(
                db_file_size,
                domains,
                blocked_domains,
                requests,
                blocked_requests,
                data_sent,
                data_received
            )
        }

        /**
         * Key bytes follow declaration order: DB_FILE_SIZE is 0 and DATA_RECEIVED is 6. These keys
         * are separate from the ServerStatus keys.
         */
        private enum class Key {
            DB_FILE_SIZE,
            DOMAINS,
            BLOCKED_DOMAINS,
            REQUESTS,
            BLOCKED_REQUESTS,
            DATA_SENT,
            DATA_RECEIVED;

            fun key(): Bytes {
                return Bytes.one_byte_key(this.ordinal.toByte())
            }
        }
    }
}
