package app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: launches the app from its launcher activity, lets it run a few seconds and prints
 * what the screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val host = Host()
        host.launch()
        host.pump(3000)
        println(host.screen())
    }
}
