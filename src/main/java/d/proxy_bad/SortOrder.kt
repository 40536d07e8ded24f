/*
 * Encodes the sort direction as its ordinal in a Nairud int, decodes it back, and can flip the
 * direction.
 */
package d.proxy_bad

import d.nairud.Nairud

enum class SortOrder {
    ASCENDING,
    DESCENDING;

    /**
     * Applying reverse twice returns the original order.
     */
    fun reverse(): SortOrder {
        return when (this) {
            ASCENDING -> DESCENDING
            DESCENDING -> ASCENDING
        }
    }

    fun to_nairud(): Nairud {
        return Nairud.from_int(this.ordinal)
    }

    companion object {
        fun try_from_nairud(n: Nairud): SortOrder {
            val i = n.as_int()!!
            // Only 0 (ASCENDING) and 1 (DESCENDING) decode; any other integer throws.
            if (i < 0 || i >= SortOrder.values().size) {
                throw RuntimeException("Unknown sort-order: $i")
            }

            return SortOrder.values()[i]
        }
    }
}
