package d.res

import android.annotation.SuppressLint
import android.view.Menu
import androidx.appcompat.view.menu.MenuBuilder

class Menus private constructor() {
    companion object {
        /**
         * Popup menus hide the icons of their items unless told otherwise.
         */
        @SuppressLint("RestrictedApi")
        fun setup(menu: Menu) {
            (menu as? MenuBuilder)?.setOptionalIconsVisible(true)
        }
    }
}
