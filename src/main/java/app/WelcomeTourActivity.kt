/*
 * Runs a three-page introductory tour in a ViewPager2, where each page is a fragment showing one
 * image and one text taken from an entry of the private Data enum. The adapter hands each page its
 * Data entry through the fragment's argument Bundle, and the fragment reads it back once its view
 * exists. A page-change callback moves a progress bar, and a repeating UiTimer shows the start
 * button only on the last page. Pressing that button stores SHOW_MAIN_ACTIVITY, opens MainActivity
 * and closes the tour.
 */
package app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import app.ui.ViewPagerShit

import d.res.Ru
import d.res.UiTimer

class WelcomeTourActivity : AppCompatActivity() {
    companion object {
        /**
         * Each entry is one tour page, in declaration order; image is a drawable resource id and
         * form_text builds the page text, so adding an entry adds a page and raises the progress
         * bar's max.
         */
        private enum class Data(val image: Int) {
            PROXY_SERVER_EXPLAINED(R.drawable.guide__proxy_server_explained) {
                override fun form_text(ctx: Context): CharSequence =
                    Ru.fromHtml(ctx, R.string.html__guide__proxy_server_explained)
            },
            PROXY_BAD_OVERVIEW(R.drawable.guide__proxy_bad_overview) {
                // Unlike the other entries, this one first inserts the app name into a format
                // string and passes the finished string on.
                override fun form_text(ctx: Context): CharSequence = Ru.fromHtml(
                    ctx.getString(
                        R.string.fmt_html__guide__proxy_bad_overview,
                        ctx.getString(R.string.app_name)
                    )
                )
            },
            WIFI_NOTES(R.drawable.guide__wifi_notes) {
                override fun form_text(ctx: Context): CharSequence =
                    Ru.fromHtml(ctx, R.string.html__guide__wifi_notes)
            };

            abstract fun form_text(ctx: Context): CharSequence
        }

        private class Adapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
            override fun getItemCount(): Int = Data.values().size
            override fun createFragment(position: Int): Fragment {
                return SimpleImageFragment().apply {
                    // The fragment's init has already set arguments to an empty Bundle, so this
                    // safe call does write the entry; Kotlin enums are Serializable, which lets
                    // Data go into the Bundle.
                    arguments?.putSerializable(SimpleImageFragment.KEY_DATA, Data.values()[position])
                }
            }

        }

        /**
         * Keeps no state of its own: the page content comes only from the Data entry under
         * KEY_DATA, so the pager can recreate the page from its arguments alone.
         */
        class SimpleImageFragment : Fragment() {
            init {
                arguments = Bundle()
            }

            companion object {
                const val KEY_DATA = "data"
            }

            override fun onCreateView(
                layout_inflater: LayoutInflater,
                container: ViewGroup?,
                state: Bundle?,
            ): View =
                layout_inflater.inflate(R.layout.fragment__simple_image, container, false)

            override fun onViewCreated(view: View, state: Bundle?) {
                super.onViewCreated(view, state)
                val ctx = requireContext()
                // Throws if the fragment was created without a Data entry under KEY_DATA; only
                // Adapter.createFragment supplies one.
                val data = arguments!!.getSerializable(KEY_DATA) as Data
                val image = view.findViewById<ImageView>(R.id.image)
                image.setImageResource(data.image)
                val text = view.findViewById<TextView>(R.id.text)
                text.text = data.form_text(ctx)
            }


        }
    }

    /**
     * Looked up on each call rather than cached, so callers get null when the layout lacks this
     * view.
     */
    private fun view_pager(): ViewPager2? {
        return findViewById(R.id.view_pager)
    }

    private fun progress_bar(): ProgressBar? {
        return findViewById(R.id.progress_bar)
    }

    private fun lets_start(): View? {
        return findViewById(R.id.lets_start)
    }

    override fun onCreate(state:  Bundle?) {
        // Runs before super.onCreate and setContentView, the point at which a theme must be set to
        // affect the inflated layout.
        AppCfg.Theme.load(this).apply()
        super.onCreate(state)
        setContentView(R.layout.activity__welcome_tour)
        // With three pages the bar runs from 1 to 3 and starts at 1 for the first page; the page
        // callback keeps it in step after that.
        progress_bar()?.let { progress_bar ->
            progress_bar.max = Data.values().size
            progress_bar.progress = 1
        }
        lets_start()?.let { lets_start ->
            lets_start.setOnClickListener {
                // Stored before MainActivity is started; finish then removes the tour from the
                // back stack, so Back does not return to it.
                AppCfg.MainActivityState.SHOW_MAIN_ACTIVITY.store(this)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
        // Adapter, transformer and callback go on the same pager looked up three times; this
        // registered callback is the same object that onDestroy unregisters.
        view_pager()?.let { view_pager ->
            view_pager.adapter = Adapter(this)
        }
        view_pager()?.let { view_pager ->
            view_pager.setPageTransformer(ViewPagerShit.random_transformer())
        }
        view_pager()?.let { view_pager ->
            view_pager.registerOnPageChangeCallback(view_pager_on_page_change_callback)
        }
    }

    override fun onDestroy() {
        // Stops the repeating visibility check and detaches the callback before the views are torn
        // down.
        ui_timer.cancel()
        view_pager()?.let { view_pager ->
            view_pager.unregisterOnPageChangeCallback(view_pager_on_page_change_callback)
        }
        super.onDestroy()
    }

    // Shows the start button only on the last page
    private val ui_timer = UiTimer.loop {
        // With three pages, currentItem 0 or 1 gives 1 or 2, which is below 3, so the button is
        // hidden; currentItem 2 gives 3, which is not below 3, so it shows.
        lets_start()?.let { lets_start ->
            view_pager()?.let { view_pager ->
                lets_start.visibility = if (view_pager.currentItem + 1 < Data.values().size) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * ViewPager2 positions start at 0, so position + 1 maps the first page to progress 1 and the
     * last page to the bar's max.
     */
    private val view_pager_on_page_change_callback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            progress_bar()?.let { progress_bar ->
                progress_bar.progress = position + 1
            }
        }
    }

}
