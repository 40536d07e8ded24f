/*
 * Hosts the main screen: a toolbar and a navigation drawer driven by one navigation controller,
 * plus a theme button in the drawer header. A job started when the activity is constructed reads
 * the messages that Messages.send writes into this activity's pipe. It shows each one as a
 * snackbar for OK, or as an alert dialog for the other kinds. onCreate applies the stored theme
 * first, then either hands off to WelcomeActivity or builds the layout. The pipe reader is closed
 * in onDestroy, after which sends to it throw and Messages drops its writer.
 */
package app

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.ui.PopupMenu
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import d.nairud.Nairud
import d.res.UI

class MainActivity : AppCompatActivity() {

    /**
     * Pipe end registered with Messages at construction, so every later send writes an encoded
     * message into it.
     */
    private val msg_reader = Messages.new_reader()

    init {
        // The loop has no exit condition: it decodes one value at a time from msg_reader, skips
        // null results, and builds the view for each message inside the block given to UI.run.
        App.SHORT_JOBS.submit(Runnable {
            while (true) {
                val n = Nairud.decode(msg_reader).get() ?: continue
                UI.run {
                    // navigation() uses findViewById, so it is null until setContentView has run.
                    // It stays null for good when onCreate redirected to WelcomeActivity, and then
                    // the message is dropped.
                    val root_view = navigation() ?: return@run
                    // Throws if the decoded value lacks either key, holds a non-string text, or
                    // carries a kind number outside the Kind entries.
                    val msg = Messages.Companion.Message.try_from_nairud(n)
                    when (msg.kind) {
                        // Only OK becomes a short-lived snackbar anchored on the drawer. INFO,
                        // WARNING and ERR open a dialog with the kind's title, icon and button
                        // text.
                        Messages.Companion.Kind.OK -> Snackbar.make(root_view, msg.message, Snackbar.LENGTH_LONG)
                                .setAction(msg.kind.res_positive_button) {}
                                .show()
                        else -> AlertDialog.Builder(this)
                                .setTitle(msg.kind.res_title)
                                .setMessage(msg.message)
                                .setIcon(msg.kind.res_icon)
                                .setPositiveButton(msg.kind.res_positive_button) { _, _ -> }
                                .show()
                    }
                }
            }
        })
    }

    fun navigation(): NavigationView? {
        return findViewById(R.id.navigation)
    }

    /**
     * Searches each drawer header in order and returns the first view with the theme button id. It
     * returns null if there is no navigation view or no header contains the button.
     */
    private fun button__theme(): View? {
        return navigation()?.let { nv ->
            for (i in 0 until nv.headerCount) {
                val v = nv.getHeaderView(i)?.findViewById<View>(R.id.button__theme)
                if (v != null) { return v }
            }
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored theme is applied before super.onCreate and before any view is inflated.
        AppCfg.Theme.load(this).apply()
        super.onCreate(savedInstanceState)
        // SHOW_WELCOME_ACTIVITY starts WelcomeActivity and finishes this one without setting any
        // content. WelcomeActivity's home button stores SHOW_MAIN_ACTIVITY, so the next launch
        // takes the else branch.
        when (AppCfg.MainActivityState.load(this)) {
            AppCfg.MainActivityState.SHOW_WELCOME_ACTIVITY -> {
                this.startActivity(Intent(this, WelcomeActivity::class.java))
                this.finish()
            }
            else -> {
                setContentView(R.layout.activity__main)
                setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
                val nav_controller = Navigation.findNavController(this, R.id.nav_host_fragment)
                // The action bar title and its drawer or Up icon now follow nav_controller. The
                // four destinations in app_bar_configuration show the drawer icon instead of Up.
                NavigationUI.setupActionBarWithNavController(this, nav_controller, app_bar_configuration)
                NavigationUI.setupWithNavController(findViewById<NavigationView>(R.id.navigation), nav_controller)
                button__theme()?.let { it.setOnClickListener {
                    show_popup_menu_for_changing_theme()
                }}
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        val nav_controller = Navigation.findNavController(this, R.id.nav_host_fragment)
        // Lets the controller pop the back stack or open the drawer, and falls back to the default
        // handling when it cannot.
        return NavigationUI.navigateUp(nav_controller, app_bar_configuration) || super.onSupportNavigateUp()
    }

    override fun onDestroy() {
        // Errors from closing are only logged, so super.onDestroy still runs.
        try {
            msg_reader.close()
        } catch (e: Throwable) {
            Log.e(App.TAG, e.message, e)
        }
        super.onDestroy()
    }

    /**
     * Lazy, so the drawer lookup runs on first use in onCreate, after setContentView has made
     * drawer_layout findable.
     */
    private val app_bar_configuration by lazy {
        AppBarConfiguration.Builder(
                R.id.navigation__home,
                R.id.navigation__help,
                R.id.navigation__statistics,
                R.id.navigation__privacy_policy,
        ).setOpenableLayout(findViewById<DrawerLayout>(R.id.drawer_layout)).build()
    }

    private fun show_popup_menu_for_changing_theme() {
        // The non-null assertion holds because this is called only from the listener attached to
        // the button that was found.
        val view = button__theme()!!
        val popup = PopupMenu.form(view, R.menu.main_activity__themes)
        // Checks the menu item for the currently stored theme, so the popup opens showing the
        // active choice.
        popup.menu.findItem(when (AppCfg.Theme.load(this)) {
            AppCfg.Theme.LIGHT -> R.id.menu_item__light_theme
            AppCfg.Theme.DARK -> R.id.menu_item__dark_theme
            AppCfg.Theme.FOLLOW_SYSTEM -> R.id.menu_item__system_theme
        }).isChecked = true
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_item__light_theme -> AppCfg.Theme.LIGHT
                R.id.menu_item__dark_theme -> AppCfg.Theme.DARK
                R.id.menu_item__system_theme -> AppCfg.Theme.FOLLOW_SYSTEM
                else -> return@setOnMenuItemClickListener false
            }.let {
                // The theme is applied, then stored, so the choice also holds when the app is next
                // opened.
                it.apply()
                it.store(this)
            }
            true
        }
        popup.show()
    }
}
