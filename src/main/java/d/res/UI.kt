package d.res

import android.os.Handler
import android.os.Looper

class UI private constructor() {
    companion object {
        /**
         * Runs the block on the main thread, later, so background threads may call this.
         */
        fun run(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
