/*
 * Shows a policy text with padding inside a scroll view. The text comes from the Data object that
 * the application puts into the shared DATA reference before the fragment is shown.
 */
package rxe.privacy_policy

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.concurrent.atomic.AtomicReference

/**
 * Shows the privacy policy that the application installs in DATA.
 */
class PrivacyPolicyFragment : Fragment() {
    interface Data {
        fun policy(context: Context): CharSequence
    }

    companion object {
        /**
         * Empty until the application sets it; onCreateView then shows an empty text.
         */
        val DATA = AtomicReference<Data>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val context = requireContext()
        // Turns 16 dp into pixels: at a density of 2, this is 32 px on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        return ScrollView(context).apply {
            addView(TextView(context).apply {
                setPadding(padding, padding, padding, padding)
                text = DATA.get()?.policy(context)
            })
        }
    }
}
