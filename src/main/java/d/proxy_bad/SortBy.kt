/*
 * Encodes a sort column as its ordinal in a Nairud int and decodes it back, so reordering the
 * constants changes the encoding.
 */
package d.proxy_bad

import d.nairud.Nairud

enum class SortBy {
    NAME,
    REQUESTS,
    LAST_REQUEST_TIME,
    BLOCKED_REQUESTS,
    BLOCK,
    DATA_SENT,
    DATA_RECEIVED;

    fun to_nairud(): Nairud {
        return Nairud.from_int(this.ordinal)
    }

    companion object {
        fun try_from_nairud(n: Nairud): SortBy {
            val i = n.as_int()!!
            // Out-of-range values, for example 7, throw instead of indexing past values().
            if (i < 0 || i >= SortBy.values().size) {
                throw RuntimeException("Unknown sort-by: $i")
            }

            return SortBy.values()[i]
        }
    }
}
