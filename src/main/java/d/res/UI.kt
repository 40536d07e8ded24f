package d.res

import android.os.Handler
import android.os.Looper

object UI {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs the block on the main thread, later, so background threads may call this.
     */
    fun run(block: () -> Unit) {
        handler.post(block)
    }
}
