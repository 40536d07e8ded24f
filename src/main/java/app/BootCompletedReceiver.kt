/*
 * Broadcast receiver that, after a device boot or after this app's package is replaced, starts
 * ProxyService if the saved ProxyServiceState is RUNNING and otherwise only logs.
 */
package app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        fun check_to_start_proxy_service(action: String) {
            when (AppCfg.ProxyServiceState.load(context)) {
                AppCfg.ProxyServiceState.OFF -> {
                    Log.i(App.TAG, "$action: nothing to do");
                }
                AppCfg.ProxyServiceState.RUNNING -> {
                    Log.i(App.TAG, "$action: starting ProxyService");
                    ProxyService.start(context);
                }
            }
        }

        // An intent with no action is ignored, and so is any action other than the two checked
        // below.
        val action = intent.action ?: return;
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            check_to_start_proxy_service(action);
        } else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            check_to_start_proxy_service(action);
        }
    }
}
