/*
 * Runs the local proxy server from LocalServer as a foreground service and records its state in
 * AppCfg.ProxyServiceState. start sends a plain intent that creates the service; onCreate then
 * posts the ongoing notification, starts the server and stores RUNNING. stop sends an intent
 * carrying ACTION_STOP to onStartCommand, which stops the server, stores OFF and stops the
 * service. If stop is called while the service is not running, the service is created first, so
 * onCreate starts the server before onStartCommand stops it.
 */
package app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.util.Log
import d.proxy_bad.LocalServer
import d.res.Ru

class ProxyService: Service() {
    override fun onCreate() {
        super.onCreate()

        // The notification is posted before the server starts, using id 1 from Notifs.
        startForeground(Notifs.PROXY_SERVICE.ordinal, make_notification(this))

        // A failure to start is logged and stops the service. RUNNING is stored only when
        // run_proxy_server returns normally.
        try {
            LocalServer.run_proxy_server(this)
            AppCfg.ProxyServiceState.RUNNING.store(this)
        } catch (e: Throwable) {
            Log.e(App.TAG, e.message, e)
            stopSelf()
        }
    }

    override fun onStartCommand(i: Intent?, flags: Int, start_id: Int): Int {
        // Any other intent, including the one from start and the null intent from a sticky
        // restart, only returns START_STICKY.
        if (i?.action == ACTION_STOP) {
            try {
                LocalServer.stop_proxy_server()
            } catch (e: Throwable) {
                Log.e(App.TAG, e.message, e)
            }
            AppCfg.ProxyServiceState.OFF.store(this)
            stopSelf()
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        /**
         * A fixed id, so each onCreate reuses the same channel instead of creating a new one.
         */
        private val CHANNEL_ID = App.TAG + "::f37bc56a-93610915-e1629534-16f270e9"
        private val ACTION_STOP = App.TAG + "::ACTION_STOP"

        fun start(context: Context) {
            context.startService(Intent(context, ProxyService::class.java))
        }

        fun stop(context: Context) {
            // An explicit intent to this service that also carries ACTION_STOP, which is how
            // onStartCommand tells stop apart from start.
            context.startService(Intent(ACTION_STOP, null, context, ProxyService::class.java))
        }

        private fun make_notification(context: Context): Notification {

            val app_name = context.getString(R.string.app_name)

            // Channels exist only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not change its importance, so
                // settings the user later changes for this channel are kept.
                NotificationChannel(CHANNEL_ID, app_name, NotificationManager.IMPORTANCE_NONE)
                        .apply { setShowBadge(false) }
                        .let {
                            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                                    .createNotificationChannel(it)
                        }
            }

            // setPriority takes effect only below API 26, where there is no channel. Tapping the
            // notification opens MainActivity, and setOngoing keeps it from being swiped away
            // while the service runs.
            return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, CHANNEL_ID) else Notification.Builder(context))
                    .setTicker(app_name)
                    .setContentTitle(app_name)
                    .setSmallIcon(R.drawable.icon__notif__main)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.launcher_icon))
                    .setColor(Ru.getColor(context, R.color.app_primary))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(PendingIntent.getActivity(context, 0,
                            Intent(context, MainActivity::class.java),
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setPriority(Notification.PRIORITY_MIN)
                    .build()

        }
    }

}
