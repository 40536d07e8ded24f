/*
 * Builds an AndroidX popup anchored to a view, inflates menu resource res into it and passes the
 * menu to Menus.setup; the caller must still call show().
 */
package app.ui

import android.view.View
import d.res.Menus

class PopupMenu private constructor () {

    companion object {

        fun form (anchor: View, res: Int): androidx.appcompat.widget.PopupMenu {
            val menu = androidx.appcompat.widget.PopupMenu (anchor.context, anchor)
            menu.inflate (res)
            Menus.setup (menu.menu)
            return menu
        }

    }

}
