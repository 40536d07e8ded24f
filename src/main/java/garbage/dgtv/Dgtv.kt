package garbage.dgtv

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows digits in a fixed-width face, so that a changing number keeps its width.
 */
class Dgtv(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        typeface = Typeface.MONOSPACE
    }
}
