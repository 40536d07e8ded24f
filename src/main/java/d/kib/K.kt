/*
 * Formats a byte count as text in binary units by dividing by 1024 until the value drops below
 * 1024, then pairing it with the matching Unit label; fmt joins the two parts with a space.
 */
package d.kib

class K private constructor() {
    enum class Unit {
        ONE_BYTE, BYTES, KIB, MIB, GIB, TIB, PIB, EIB, ZIB, YIB;

        override fun toString(): String = when (this) {
            ONE_BYTE -> "Byte"
            BYTES -> "Bytes"
            KIB -> "KiB"
            MIB -> "MiB"
            GIB -> "GiB"
            TIB -> "TiB"
            PIB -> "PiB"
            EIB -> "EiB"
            ZIB -> "ZiB"
            YIB -> "YiB"
        }
    }

    companion object {
        /**
         * Each constant is 1024 times the one before; ZIB and YIB are Double because they exceed
         * Long.MAX_VALUE.
         */
        const val KIB: Long = 0x00000000_00000400
        const val MIB: Long = 0x00000000_00100000
        const val GIB: Long = 0x00000000_40000000
        const val TIB: Long = 0x00000100_00000000
        const val PIB: Long = 0x00040000_00000000
        const val EIB: Long = 0x10000000_00000000
        const val ZIB: Double = 1.1805916207174113e21
        const val YIB: Double = 1.2089258196146292e24

        fun fmt(bytes: Long): String {
            val (v, u) = fmt_as_parts(bytes)
            return "$v $u"
        }

        fun fmt_as_parts(bytes: Long): Pair<String, Unit> {
            // Only exactly 1 gets the singular label; 0 and negative counts fall into the plural
            // branch, e.g. 0 gives "0 Bytes".
            if (bytes == 1L) {
                return Pair(bytes.toString(), Unit.ONE_BYTE)
            } else if (bytes < KIB) {
                return Pair(bytes.toString(), Unit.BYTES)
            }
            // Example: 1536 gives 1.5 KiB, so the loop stops at once and returns "1.50"; 3 * MIB
            // divides once more to "3.00" MiB.
            var result: Double = bytes.toDouble() / KIB.toDouble()
            var unit: Unit = Unit.KIB
            for (u: Unit in arrayOf(Unit.MIB, Unit.GIB, Unit.TIB, Unit.PIB, Unit.EIB, Unit.ZIB, Unit.YIB)) {
                if (result < KIB) {
                    break
                }
                result /= KIB
                unit = u
            }
            // String.format uses the default locale, so the decimal separator may be a comma.
            return Pair(String.format("%.2f", result), unit)
        }
    }
}
