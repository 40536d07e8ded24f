/*
 * Keeps three page transformers for ViewPager2, which fade, shrink or turn pages, and hands out
 * one of them at random on each call.
 */
package app.ui

import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class ViewPagerShit private constructor() {
    companion object {
        /**
         * position is the page's offset from the centre: 0 shown, -1 left, 1 right.
         */
        private val TRANSFORMERS = listOf(
            ViewPager2.PageTransformer { page, position ->
                page.alpha = 1 - abs(position)
            },
            ViewPager2.PageTransformer { page, position ->
                val scale = 1 - abs(position) / 4
                // A page one place off-centre is drawn at 3/4 size; at position 0.5 the scale is
                // 0.875.
                page.scaleX = scale
                page.scaleY = scale
            },
            ViewPager2.PageTransformer { page, position ->
                page.rotationY = -30 * position
            },
        )

        /**
         * Each call may give a different transformer, so each pager can get its own effect.
         */
        fun random_transformer(): ViewPager2.PageTransformer = TRANSFORMERS.random()
    }
}
