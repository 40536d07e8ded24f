package app

import android.content.Context
import android.net.Uri
import java.io.OutputStream

class Uris private constructor() {
    companion object {
        /**
         * The stream that a document the user picked is written to; null when the provider gives
         * none.
         */
        fun open_output_stream(context: Context, uri: Uri): OutputStream? =
            context.contentResolver.openOutputStream(uri, "wt")
    }
}
