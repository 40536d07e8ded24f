/*
 * Holds alpha constants from 0 to 255 for enabled and disabled icons. 85 is one third of full
 * opacity.
 */
package app.ui

class Colors private constructor() {
    class IconOnDarkBackground private constructor() {
        class Alpha private constructor() {
            companion object {
                const val ENABLED = 255
                const val DISABLED = 85
            }
        }
    }
}
