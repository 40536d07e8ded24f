package d.res

import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Runs a block on the main thread every INTERVAL ms until cancel(). A failing tick is logged, and
 * the loop goes on.
 */
class UiTimer private constructor(private val block: () -> Unit) : Runnable {
    private val handler = Handler(Looper.getMainLooper())

    override fun run() {
        try {
            block()
        } catch (e: Throwable) {
            Log.e(TAG, e.message, e)
        }
        handler.postDelayed(this, INTERVAL)
    }

    fun cancel() {
        handler.removeCallbacks(this)
    }

    companion object {
        private const val TAG = "d.res.UiTimer"
        private const val INTERVAL = 200L

        fun loop(block: () -> Unit): UiTimer = UiTimer(block).also { it.handler.post(it) }
    }
}
