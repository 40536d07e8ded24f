package d.res

import android.os.Handler
import android.os.Looper

/**
 * Runs a block on the main thread every INTERVAL ms until cancel().
 */
class UiTimer private constructor(private val block: () -> Unit) : Runnable {
    private val handler = Handler(Looper.getMainLooper())

    override fun run() {
        block()
        handler.postDelayed(this, INTERVAL)
    }

    fun cancel() {
        handler.removeCallbacks(this)
    }

    companion object {
        private const val INTERVAL = 200L

        fun loop(block: () -> Unit): UiTimer = UiTimer(block).also { it.handler.post(it) }
    }
}
