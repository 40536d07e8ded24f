/*
 * Thin helpers that read a colour resource and turn HTML, given as text or as a string resource,
 * into styled text.
 */
package d.res

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

/**
 * Resource helpers.
 */
class Ru private constructor() {
    companion object {
        fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

        fun fromHtml(context: Context, id: Int): CharSequence = fromHtml(context.getString(id))

        /**
         * Legacy mode sets block elements such as paragraphs apart with blank lines.
         */
        fun fromHtml(html: String): CharSequence =
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
