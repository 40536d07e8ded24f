package app.ui

import java.text.NumberFormat

class Str private constructor() {
    companion object {
        /**
         * A count as the user's locale writes it, such as 1,234,567.
         */
        fun fmt_long(value: Long): String = NumberFormat.getIntegerInstance().format(value)
    }
}
