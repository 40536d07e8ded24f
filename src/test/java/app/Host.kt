package app

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.isVisible
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Does the host's part of Android for the app under Robolectric: pumps the main looper and the
 * app's threads together, and creates and starts the activities and services that the app starts.
 */
class Host {
    /** Controllers, since an activity that is recreated, as a theme change does, is a new one. */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    val services = mutableMapOf<Class<*>, ServiceController<out Service>>()

    fun launch(): Activity {
        activities += Robolectric.buildActivity(MainActivity::class.java).setup()
        pump(500)
        return top()
    }

    fun top(): Activity = activities.map { it.get() }.last { !it.isFinishing }

    /**
     * Ends the activities and services as Android does when the app goes, so that nothing of this
     * test reaches the next.
     */
    fun close() {
        activities.forEach { it.close() }
        services.values.forEach { it.destroy() }
    }

    /**
     * Runs the main looper for ms of its clock, alongside the app's own threads.
     */
    fun pump(ms: Long) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        repeat((ms / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            // Only the app's own activities are started; other intents stay recorded.
            app.nextStartedActivity?.takeIf { it.component != null }?.let { intent ->
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                activities += Robolectric.buildActivity(cls, intent).setup()
            }
            app.nextStartedService?.let { intent ->
                val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
                val controller = services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }
                controller.withIntent(intent).startCommand(0, 1)
                if (shadowOf(controller.get()).isStoppedBySelf) {
                    services.remove(cls)?.destroy()
                }
            }
        }
    }

    /**
     * Delivers a system broadcast to the receivers that the manifest declares for it, which
     * Robolectric leaves to the host.
     */
    fun broadcast(intent: Intent) {
        val app = RuntimeEnvironment.getApplication()
        for (r in app.packageManager.queryBroadcastReceivers(intent, 0)) {
            (Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, intent)
        }
        pump(500)
    }

    /**
     * Clicks the item with this title in the popup menu that is showing.
     */
    fun click_popup_item(title: String) {
        fun list(v: View): ListView? = v as? ListView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        val list = list(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? MenuItem)?.title == title }
        list.performItemClick(null, position, 0)
        pump(100)
    }

    /**
     * The texts and visible controls of the top activity and of its open dialog.
     */
    fun screen(): String {
        val out = StringBuilder(top().javaClass.simpleName + "\n")
        fun walk(v: View, depth: Int) {
            if (!v.isVisible) return
            when (v) {
                is TextView -> if (v.text.isNotEmpty()) out.append("  ".repeat(depth) + v.javaClass.simpleName + ": " + v.text + "\n")
                is ImageView -> if (v.isClickable) out.append("  ".repeat(depth) + "ImageButton\n")
                is ViewGroup -> for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
            }
        }
        walk(top().window.decorView, 0)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { walk(it.window!!.decorView, 0) }
        return out.toString()
    }
}
