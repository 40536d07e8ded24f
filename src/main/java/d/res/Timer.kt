package d.res

import android.util.Log

/**
 * Runs a block again and again on its own background thread until cancel().
 */
class Timer private constructor(private val thread: Thread) {
    fun cancel() {
        thread.interrupt()
    }

    companion object {
        private const val TAG = "d.res.Timer"

        /**
         * The block runs at once and then ms after each run ends. A failing run is logged, and the
         * loop goes on.
         */
        fun loopAt(ms: Long, block: () -> Unit): Timer {
            val thread = Thread {
                while (!Thread.currentThread().isInterrupted) {
                    try {
                        block()
                    } catch (e: Throwable) {
                        Log.e(TAG, e.message, e)
                    }
                    try {
                        Thread.sleep(ms)
                    } catch (e: InterruptedException) {
                        return@Thread
                    }
                }
            }
            thread.isDaemon = true
            thread.start()
            return Timer(thread)
        }
    }
}
