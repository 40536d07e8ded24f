/*
 * Holds per-domain request and traffic counters decoded from a Nairud map, together with an id
 * hashed from the domain name.
 */
package app.data

import d.nairud.Bytes
import d.nairud.Nairud
import d.sip_hash.Round
import d.sip_hash.SipHash

data class Domain(
    val name: String,
    val requests: Long,
    val last_request_time: Long,
    val blocked_requests: Long,
    val block: Block,
    val data_sent: Long,
    val data_received: Long
) {
    companion object {
        /**
         * Each field's one-byte key is its ordinal, so reordering or inserting entries changes
         * which stored keys are read.
         */
        private enum class Key {
            NAME,
            REQUESTS,
            BLOCKED_REQUESTS,
            BLOCK,
            DATA_SENT,
            DATA_RECEIVED,
            LAST_REQUEST_TIME_IN_SECONDS,
            LAST_REQUEST_TIME_SUBSEC_NANOS;

            fun key() = Bytes.one_byte_key(ordinal.toByte())
        }

        private val SIP_HASH = SipHash(Round.R48, 619065296259745641L, 6488155467733383022L)

        fun try_from_nairud(n: Nairud): Domain {
            val m = n.as_nairud_map()
            // Every field is required, and a missing key or wrong type throws through !!.
            // last_request_time is built in milliseconds: for example, 5 seconds and 250,000,000
            // nanoseconds give 5000 + 250 = 5250.
            return Domain(
                name = m[Key.NAME.key()]!!.as_str()!!,
                requests = m[Key.REQUESTS.key()]!!.as_long()!!,
                last_request_time = m[Key.LAST_REQUEST_TIME_IN_SECONDS.key()]!!.as_long()!! * 1000L + (m[Key.LAST_REQUEST_TIME_SUBSEC_NANOS.key()]!!.as_int()!! / 1_000_000L),
                blocked_requests = m[Key.BLOCKED_REQUESTS.key()]!!.as_long()!!,
                block = Block.try_from_nairud(m[Key.BLOCK.key()]!!),
                data_sent = m[Key.DATA_SENT.key()]!!.as_long()!!,
                data_received = m[Key.DATA_RECEIVED.key()]!!.as_long()!!
            )
        }
    }

    /**
     * Derived from name alone, so two Domains with the same name get the same id whatever their
     * counters.
     */
    val id = SIP_HASH.hash_str(name)
}
