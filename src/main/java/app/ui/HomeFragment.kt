/*
 * Decides what fills the R.id.main container inside a block passed to UiTimer.loop, which is
 * cancelled in onDestroy. While any permission is missing, an empty container gets
 * FragmentOfRequestingPermissions. Once all are granted, ControlFragment replaces it.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.R
import d.res.UiTimer

class HomeFragment : Fragment () {

    private fun main_view (): View? {
        return view?.findViewById (R.id.main)
    }

    private fun progress_bar (): View? {
        return view?.findViewById (R.id.progress_bar)
    }

    private val ui_timer = UiTimer.loop {
        val context = this.view?.context ?: return@loop
        val fragmentManager = this.childFragmentManager
        val are_all_permissions_granted = FragmentOfRequestingPermissions.are_all_permissions_granted (context)
        // Switching takes two runs: the first removes the permission screen and a later one,
        // finding the container empty, adds ControlFragment. commit() runs asynchronously, so a
        // run can still see the old fragment.
        if (are_all_permissions_granted) {
            val fragment = fragmentManager.findFragmentById (R.id.main)
            if (fragment == null) {
                fragmentManager.beginTransaction ()
                    .replace (R.id.main, ControlFragment ())
                    .commit ()
            } else {
                if (fragment !is ControlFragment) {
                    fragmentManager.beginTransaction ()
                        .remove (fragment)
                        .commit ()
                }
            }
            this.main_view () ?.visibility = View.VISIBLE
            this.progress_bar () ?.visibility = View.GONE
        } else {
            // A fragment already in the container is left alone here, so once ControlFragment is
            // showing, revoking a permission does not bring back the permission screen.
            this.main_view () ?.visibility = View.VISIBLE
            this.progress_bar () ?.visibility = View.GONE
            val fragment = fragmentManager.findFragmentById (R.id.main)
            if (fragment == null) {
                fragmentManager.beginTransaction ()
                    .replace (R.id.main, FragmentOfRequestingPermissions ())
                    .commit ()
            }
        }
    }

    override fun onCreateView (layout_inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        return layout_inflater.inflate (R.layout.fragment__home, container, false)
    }

    override fun onDestroy () {
        this.ui_timer.cancel ()
        super.onDestroy ()
    }

}
