package app

import android.app.Activity
import android.app.Service
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Does the host's part of Android for the app under Robolectric: pumps the main looper and the
 * app's threads together, and creates and starts the activities and services that the app starts.
 */
object Host {
    val activities = mutableListOf<Activity>()
    val services = mutableMapOf<Class<*>, ServiceController<out Service>>()

    fun launch(): Activity {
        activities += Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pump(500)
        return top()
    }

    fun top(): Activity = activities.last { !it.isFinishing }

    /**
     * Runs the main looper for ms of its clock, alongside the app's own threads.
     */
    fun pump(ms: Long) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        repeat((ms / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            app.nextStartedActivity?.let { intent ->
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                activities += Robolectric.buildActivity(cls, intent).setup().get()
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
