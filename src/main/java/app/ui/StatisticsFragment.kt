/*
 * Shows the proxy's statistics in a list under a statistics icon. The list starts from zeros and
 * swaps in the local server's figures once they arrive.
 */
package app.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import app.App
import app.R
import d.proxy_bad.LocalServer
import d.proxy_bad.Statistics
import d.res.UI

class StatisticsFragment : RecyclerViewWithTopMediumIconFragment () {

    override fun res_image (): Int = R.drawable.medium_icon__statistics

    override fun onViewCreated (view: View, state: Bundle?) {
        super.onViewCreated (view, state)
        val context = this.requireContext ()
        val adapter = AdapterOfStatistics (context, Statistics.zeros ())
        recycler_view () ?.adapter = adapter
        // The library is asked off the main thread; zeros show until it answers.
        App.SHORT_JOBS.submit {
            try {
                val statistics = LocalServer.get_statistics (context)
                // The adapter must only be changed on the main thread, so the result is handed
                // back through UI.run.
                UI.run { adapter.change_statistics (statistics) }
            } catch (e: Throwable) {
                // A failure is only logged, and the list keeps showing zeros.
                Log.e (App.TAG, e.message, e)
            }
        }
    }

}
