/*
 * Robolectric tests of the app's screens: the welcome flow on first launch, the welcome tour, the
 * navigation drawer and theme popup, the permission prompts on home, the copy menu items, help and
 * message delivery. There is no @Before. Each test either launches without stored state, which
 * opens the welcome screen, or calls main_screen, which stores SHOW_MAIN_ACTIVITY first. It then
 * acts on views, pumps the host and checks the top activity, the screen text or the stored AppCfg
 * values.
 */
package app

import android.Manifest
import android.content.ClipboardManager
import android.os.PowerManager
import android.provider.Settings
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.ControlFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host()

    @After
    fun close() = host.close()

    /**
     * The cast holds only because SHOW_MAIN_ACTIVITY is stored first: without it launch gives
     * WelcomeActivity, as the first test shows. With grant false, the battery exemption is not
     * set, so home shows its permission prompts.
     */
    private fun main_screen(grant: Boolean = false): MainActivity {
        AppCfg.MainActivityState.SHOW_MAIN_ACTIVITY.store(app)
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        }
        return host.launch() as MainActivity
    }

    /**
     * Drives the drawer menu of whichever activity is on top, then pumps so the chosen destination
     * is shown before the test reads it.
     */
    private fun open(destination: Int) {
        host.top().findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(destination, 0)
        host.pump(500)
    }

    @Test
    fun first_launch_shows_the_welcome_until_home_is_picked() {
        val welcome = host.launch()
        // With nothing stored, the launcher opens WelcomeActivity.
        assertTrue(welcome is WelcomeActivity)
        assertTrue(host.screen(), host.screen().contains("Welcome tour") && host.screen().contains("Home"))
        welcome.findViewById<TextView>(R.id.home).performClick()
        host.pump(500)
        assertTrue(host.top() is MainActivity)
        // Picking Home stores the choice, so a second launch goes straight to MainActivity.
        assertTrue(host.launch() is MainActivity)
    }

    @Test
    fun welcome_tour_pages_through_to_lets_start() {
        host.launch().findViewById<TextView>(R.id.welcome_tour).performClick()
        host.pump(500)
        val tour = host.top() as WelcomeTourActivity
        val pager = tour.findViewById<ViewPager2>(R.id.view_pager)
        val progress = tour.findViewById<ProgressBar>(R.id.progress_bar)
        val lets_start = tour.findViewById<TextView>(R.id.lets_start)
        // On page 0 the bar reads 1 of 3, since progress is the page index plus one, and
        // lets_start is hidden.
        assertEquals(listOf(1, 3, false), listOf(progress.progress, progress.max, lets_start.isShown))
        assertTrue(host.screen(), host.screen().contains("proxy server"))
        // Page 1 gives progress 2, and page 2, the last, gives 3 and shows lets_start.
        for (page in 1..2) {
            pager.currentItem = page
            host.pump(500)
            assertEquals(page + 1, progress.progress)
        }
        assertTrue(lets_start.isShown)
        lets_start.performClick()
        host.pump(500)
        assertTrue(host.top() is MainActivity)
        // Lets start both opens MainActivity and stores SHOW_MAIN_ACTIVITY, so later launches skip
        // the welcome screen.
        assertEquals(AppCfg.MainActivityState.SHOW_MAIN_ACTIVITY, AppCfg.MainActivityState.load(app))
    }

    @Test
    fun drawer_leads_to_each_screen_and_theme_popup_applies_and_stores() {
        val main = main_screen()
        val menu = main.findViewById<NavigationView>(R.id.navigation).menu
        // The drawer holds exactly these four entries, in this order.
        assertEquals(listOf("Home", "Help", "Statistics", "Privacy policy"), (0 until menu.size()).map { menu.getItem(it).title })
        open(R.id.navigation__privacy_policy)
        assertEquals("Privacy policy", main.supportActionBar!!.title.toString())
        assertTrue(host.screen(), host.screen().contains("stays on the device"))
        val header = main.findViewById<NavigationView>(R.id.navigation).getHeaderView(0)
        header.findViewById<TextView>(R.id.button__theme).performClick()
        host.click_popup_item("Dark")
        // Picking Dark both applies night mode at once and stores Theme.DARK for later starts.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCfg.Theme.DARK, AppCfg.Theme.load(app))
    }

    @Test
    fun home_asks_for_permissions_until_both_are_granted() {
        val main = main_screen()
        host.pump(500)
        // Robolectric's package manager holds the manifest's permissions as granted.
        assertTrue(main.findViewById<TextView>(R.id.view__notifications_permission_granted).isShown)
        val grant = main.findViewById<TextView>(R.id.button__grant_battery_optimization)
        assertTrue(grant.isShown)
        grant.performClick()
        // The grant button asks the system for the exemption through a for-result start; the test
        // fakes the user's consent on the next line.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(main).nextStartedActivityForResult.intent.action)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        host.pump(1000)
        // The control screen sits two fragment levels down: the primary navigation fragment has a
        // single child fragment, and that child's container R.id.main now holds ControlFragment
        // instead of the prompts.
        assertTrue(main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .single().childFragmentManager.findFragmentById(R.id.main) is ControlFragment)
        assertTrue(main.findViewById<android.view.View>(R.id.big_switch).isShown)
    }

    @Test
    fun copy_host_and_copy_port_number() {
        val main = main_screen(grant = true)
        host.pump(1000)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        shadowOf(main).clickMenuItem(R.id.menu_item__copy_host)
        // The copied host and port are the same localhost:19099 that ProxyTest sends its requests
        // through.
        assertEquals("localhost", clipboard.primaryClip!!.getItemAt(0).text)
        shadowOf(main).clickMenuItem(R.id.menu_item__copy_port_number)
        assertEquals("19099", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun help_shows_the_wifi_guide_and_the_root_domain_explanation() {
        val main = main_screen()
        open(R.id.navigation__help)
        val rows = main.findViewById<RecyclerView>(R.id.recycler_view)
        // Help lists three rows. The first row's button opens a dialog whose pager has 11 pages,
        // and the second row's button shows the root-domain explanation.
        assertEquals(3, rows.adapter!!.itemCount)
        rows.getChildAt(0).findViewById<TextView>(R.id.button).performClick()
        host.pump(500)
        val guide = ShadowDialog.getLatestDialog()
        assertEquals(11, guide.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)
        // The guide dialog is dismissed first, so the next click acts on the help screen and not
        // on the dialog.
        guide.dismiss()
        rows.getChildAt(1).findViewById<TextView>(R.id.button).performClick()
        host.pump(100)
        assertTrue(host.screen(), host.screen().contains("Blocking a root blocks every domain under it"))
    }

    @Test
    fun messages_reach_the_open_main_screen() {
        main_screen()
        // A plain message shows up as text on the open main screen.
        Messages.send("Saved")
        host.pump(500)
        assertTrue(host.screen(), host.screen().contains("Saved"))
        // An error message instead opens a dialog titled "Error" that carries the message text.
        Messages.send_err("Broken")
        host.pump(500)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(host.screen(), host.screen().contains("Error") && host.screen().contains("Broken"))
    }
}
