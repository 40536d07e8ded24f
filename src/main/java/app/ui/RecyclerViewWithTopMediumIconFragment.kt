/*
 * Base fragment whose layout holds an image on top and a recycler below. Subclasses supply the
 * drawable through res_image and fill the list through recycler_view().
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R

abstract class RecyclerViewWithTopMediumIconFragment : Fragment () {

    /**
     * Returns null before the view exists; on first lookup it installs a vertical
     * LinearLayoutManager, so subclasses only need to set an adapter.
     */
    protected fun recycler_view (): RecyclerView? {
        return view?.findViewById<RecyclerView> (R.id.recycler_view) ?. let {
            if (it.layoutManager == null) {
                it.layoutManager = LinearLayoutManager (it.context)
            }
            return@let it
        }
    }

    @DrawableRes
    abstract fun res_image (): Int

    override fun onCreateView (layout_inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        return layout_inflater.inflate (R.layout.fragment__recycler_view_with_top_medium_icon, container, false)
    }

    override fun onViewCreated (view: View, state: Bundle?) {
        super.onViewCreated (view, state)
        // res_image is read here, once per view creation, and the layout must contain R.id.image
        // or the !! throws.
        view.findViewById <ImageView> (R.id.image)!!.setImageResource (this.res_image ())
    }

}
