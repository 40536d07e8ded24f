/*
 * Shows a list of image resources as swipeable pages in an alert dialog with a title, a close
 * button and a progress bar for the page shown. show() packs the title resource and the image ids
 * into the fragment's arguments. onCreateDialog reads them back, gives the images to the pager
 * through Adapter, and moves the bar each time the page changes.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.R

/**
 * A dialog that pages through a guide's images, with its progress below them.
 */
class SimpleGuideOfImagesFragment : DialogFragment () {

    override fun onCreateDialog (state: Bundle?): Dialog {
        val arguments = requireArguments ()
        // Throws when the arguments lack the images; show() always puts them there.
        val images = arguments.getIntArray (KEY_IMAGES)!!
        val view = layoutInflater.inflate (R.layout.fragment__simple_guide_of_images, null)
        val progress_bar = view.findViewById <ProgressBar> (R.id.progress_bar)
        progress_bar.max = images.size
        view.findViewById <ViewPager2> (R.id.view_pager).apply {
            adapter = Adapter (images)
            registerOnPageChangeCallback (object : ViewPager2.OnPageChangeCallback () {
                override fun onPageSelected (position: Int) {
                    // Positions start at 0 and the bar counts from 1: with 5 images, the third
                    // page sets progress 3 of max 5, and the last page fills the bar.
                    progress_bar.progress = position + 1
                }
            })
        }
        // A null listener still closes the dialog, as an AlertDialog dismisses itself on any
        // button click.
        return AlertDialog.Builder (requireContext ())
            .setTitle (arguments.getInt (KEY_TITLE))
            .setView (view)
            .setPositiveButton (R.string.close, null)
            .create ()
    }

    private class Adapter (private val images: IntArray) : RecyclerView.Adapter <RecyclerView.ViewHolder> () {

        override fun getItemCount (): Int = images.size

        override fun onCreateViewHolder (parent: ViewGroup, view_type: Int): RecyclerView.ViewHolder {
            // ViewPager2 needs pages that fill it.
            val image = ImageView (parent.context).apply {
                layoutParams = ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // The holder adds nothing to the plain ImageView, so onBindViewHolder reaches the
            // image through itemView.
            return object : RecyclerView.ViewHolder (image) {}
        }

        override fun onBindViewHolder (holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).setImageResource (images [position])
        }

    }

    companion object {

        private const val KEY_TITLE = "title"
        private const val KEY_IMAGES = "images"

        fun show (fragment_manager: FragmentManager, title: Int, images: IntArray) {
            SimpleGuideOfImagesFragment ().apply {
                // Arguments rather than fields, so the title and images are still there when the
                // FragmentManager recreates the fragment.
                arguments = bundleOf (KEY_TITLE to title, KEY_IMAGES to images)
            }.show (fragment_manager, SimpleGuideOfImagesFragment::class.java.name)
        }

    }

}
