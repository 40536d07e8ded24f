/*
 * Shown in place of MainActivity while the stored state asks for the welcome screen. It applies
 * the stored theme before creating itself, then offers two buttons that each finish this activity.
 * The tour button opens WelcomeTourActivity.
 */
package app

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class WelcomeActivity : AppCompatActivity() {
    private fun welcome_tour(): View? {
        return findViewById(R.id.welcome_tour)
    }

    private fun home(): View? {
        return findViewById(R.id.home)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCfg.Theme.load(this).apply()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity__welcome)

        welcome_tour()?.let { it.setOnClickListener {
            this.startActivity(Intent(this, WelcomeTourActivity::class.java))
            this.finish()
        }}

        home()?.let { it.setOnClickListener {
            // Stored before MainActivity starts, because its onCreate reads this state and would
            // otherwise send the user straight back here.
            AppCfg.MainActivityState.SHOW_MAIN_ACTIVITY.store(this)
            this.startActivity(Intent(this, MainActivity::class.java))
            this.finish()
        }}
    }
}
