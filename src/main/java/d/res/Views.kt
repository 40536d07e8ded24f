/*
 * Hides the on-screen keyboard from the window that holds the given view.
 */
package d.res

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class Views private constructor() {
    companion object {
        /**
         * The view only supplies its window token, and the flags value 0 asks for no special
         * handling.
         */
        fun hideSoftInput(context: Context, view: View) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
