/*
 * Shows whether the app may post notifications and whether it is exempt from battery
 * optimizations, each as either a "granted" view or a grant button. The grant buttons, wired in
 * onViewCreated, open the system permission prompt or the battery-optimization settings request,
 * and both launchers ignore their results. Instead, the block passed to UiTimer.loop rereads both
 * states on each run and swaps the two views' visibility, so a grant made elsewhere also shows up.
 * The companion's are_all_permissions_granted combines both checks for other screens such as
 * HomeFragment.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.R
import d.res.UiTimer

class FragmentOfRequestingPermissions : Fragment () {

    private fun button__grant_notifications_permission(): View? {
        return view?.findViewById (R.id.button__grant_notifications_permission)
    }

    private fun view__notifications_permission_granted(): View? {
        return view?.findViewById (R.id.view__notifications_permission_granted)
    }

    private fun button__grant_battery_optimization(): View? {
        return view?.findViewById (R.id.button__grant_battery_optimization)
    }

    private fun view__battery_optimization_granted(): View? {
        return view?.findViewById (R.id.view__battery_optimization_granted)
    }

    /**
     * Both launchers are registered as field initializers because AndroidX requires
     * registerForActivityResult to be called before the fragment is created; their callbacks are
     * empty because the timer block picks up the outcome.
     */
    private val activity_result_launcher__notifications_permission = registerForActivityResult (ActivityResultContracts.RequestMultiplePermissions ()) {}

    private val activity_result_launcher__start_activity_for_result = registerForActivityResult (ActivityResultContracts.StartActivityForResult ()) {}

    private val ui_timer = UiTimer.loop {
        // There is no view before onCreateView or after the view is destroyed, so the block
        // returns without touching anything.
        val context = this.view?.context ?: return@loop
        val package_name = context.packageName
        run {
            // Exactly one of each pair of views is visible: the granted marker or the button that
            // requests the grant.
            val is_granted = is_post_notifications_permission_granted (context)
            if (is_granted) {
                view__notifications_permission_granted () ?.visibility = View.VISIBLE
                button__grant_notifications_permission () ?.visibility = View.GONE
            } else {
                view__notifications_permission_granted () ?.visibility = View.GONE
                button__grant_notifications_permission () ?.visibility = View.VISIBLE
            }
        }
        run {
            val power_manager = context.getSystemService (Context.POWER_SERVICE) as PowerManager
            val is_granted = power_manager.isIgnoringBatteryOptimizations (package_name)
            if (is_granted) {
                view__battery_optimization_granted () ?.visibility = View.VISIBLE
                button__grant_battery_optimization () ?.visibility = View.GONE
            } else {
                view__battery_optimization_granted () ?.visibility = View.GONE
                button__grant_battery_optimization () ?.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView (layout_inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        return layout_inflater.inflate (R.layout.fragment__requesting_permissions, container, false)
    }

    override fun onViewCreated (view: View, state: Bundle?) {
        super.onViewCreated (view, state)
        val context = this.requireContext ()
        // The layout must contain both buttons; the !! throws if either id is missing.
        button__grant_notifications_permission ()!!.setOnClickListener {
            activity_result_launcher__notifications_permission.launch (arrayOf (android.Manifest.permission.POST_NOTIFICATIONS))
        }
        button__grant_battery_optimization ()!!.setOnClickListener {
            // The "package:" URI names this app, so the settings screen asks about this package
            // only.
            activity_result_launcher__start_activity_for_result.launch (Intent (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse ("package:${context.packageName}")))
        }
    }

    override fun onDestroy () {
        // The timer is cancelled in onDestroy rather than onDestroyView, so between the two it
        // keeps running and exits at the null-view return.
        this.ui_timer.cancel ()
        super.onDestroy ()
    }

    companion object {

        /**
         * Below API 33 (TIRAMISU) notifications need no runtime permission, so on SDK 31, for
         * example, this returns true without checking.
         */
        private fun is_post_notifications_permission_granted (context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return context.packageManager.checkPermission (android.Manifest.permission.POST_NOTIFICATIONS, context.packageName) == android.content.pm.PackageManager.PERMISSION_GRANTED
            }
            return true
        }

        /**
         * Returns true only when both checks pass and stops at the first failure, so the power
         * service is not queried if notifications are denied.
         */
        fun are_all_permissions_granted (context: Context): Boolean {
            if (! is_post_notifications_permission_granted (context)) {
                return false
            }
            run {
                val power_manager = context.getSystemService (Context.POWER_SERVICE) as PowerManager
                if (! power_manager.isIgnoringBatteryOptimizations (context.packageName)) {
                    return false
                }
            }
            return true
        }

    }

}
