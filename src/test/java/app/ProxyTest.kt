/*
 * Robolectric tests that drive MainActivity through the Host helper and send real HTTP requests
 * through the app's proxy at localhost:19099 to a local HttpServer. Setup grants notification
 * permission and the battery-optimization exemption and stores SHOW_MAIN_ACTIVITY, so
 * host.launch() opens MainActivity. Most tests first turn the proxy on with switch_on, then make
 * requests with get. They then check the domain rows, the stored AppCfg state or the proxy's
 * status codes. Teardown closes the host, then the statically held LocalServer proxy, then the
 * upstream, so no server outlives its test.
 */
package app

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.sun.net.httpserver.HttpServer
import d.proxy_bad.LocalServer
import d.proxy_bad.ServerStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProxyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host()
    private val upstream = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = "hello".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private lateinit var main: MainActivity

    @Before
    fun control_page() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Both grants are made before launch: ScreensTest shows that without them the home screen
        // shows permission prompts instead of the ControlFragment with big_switch.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        AppCfg.MainActivityState.SHOW_MAIN_ACTIVITY.store(app)
        main = host.launch() as MainActivity
        host.pump(500)
    }

    @After
    fun close() {
        host.close()
        // LocalServer is reached statically rather than through this test instance, so a proxy
        // started by switch_on or by a boot broadcast would keep running into the next test
        // without this call.
        LocalServer.stop_proxy_server()
        upstream.stop(0)
    }

    /**
     * Sends a request through the proxy; gives the status code and the body.
     */
    private fun get(url: String): Pair<Int, String> {
        // Every request goes through the proxy, never straight to the upstream. Host and port
        // match the dgtv__port text checked below and the copy-host and copy-port values in
        // ScreensTest.
        val c = URL(url).openConnection(Proxy(Proxy.Type.HTTP, InetSocketAddress("localhost", 19099))) as HttpURLConnection
        // Asks for the connection not to be kept alive, so a finished request leaves no open
        // connection behind; the active-connections figure checked later then reads "0".
        c.setRequestProperty("Connection", "close")
        val code = c.responseCode
        // HttpURLConnection's inputStream throws for 4xx and 5xx codes, so the body is read only
        // for 200. A 403 or 502 comes back with "" and is compared by its code.
        return code to (if (code == 200) c.inputStream.use { String(it.readBytes()) } else "")
    }

    private val local get() = "http://127.0.0.1:${upstream.address.port}/"

    private fun switch_on() {
        main.findViewById<View>(R.id.big_switch).performClick()
        host.pump(1000)
    }

    /**
     * Only the RecyclerView's attached children, that is the rows laid out on screen, not every
     * item of its adapter.
     */
    private fun rows(): List<View> = main.findViewById<RecyclerView>(R.id.recycler_view).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun titles() = rows().map { it.findViewById<TextView>(R.id.text__title).text.toString() }

    /**
     * single throws when no row or more than one row has this title, so a missing or duplicated
     * domain fails the test here.
     */
    private fun row(title: String) = rows().single { it.findViewById<TextView>(R.id.text__title).text.toString() == title }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun big_switch_starts_the_proxy_service_and_stops_it() {
        switch_on()
        val service = host.services.getValue(ProxyService::class.java).get()
        assertTrue(shadowOf(service).isForegroundStopped.not() && shadowOf(service).lastForegroundNotification != null)
        assertEquals(AppCfg.ProxyServiceState.RUNNING, AppCfg.ProxyServiceState.load(app))
        assertEquals(200 to "hello", get(local))
        host.pump(500)
        assertEquals("19099", main.findViewById<TextView>(R.id.dgtv__port).text.toString())
        assertEquals("0", main.findViewById<TextView>(R.id.dgtv__active_connections).text.toString())
        main.findViewById<View>(R.id.big_switch).performClick()
        host.pump(1000)
        // After the second click, the proxy status, the stored service state and the stats box all
        // go off, and get fails because nothing listens on 19099 any more.
        assertTrue(LocalServer.get_proxy_server_status() is ServerStatus.Off)
        assertEquals(AppCfg.ProxyServiceState.OFF, AppCfg.ProxyServiceState.load(app))
        assertTrue(main.findViewById<View>(R.id.box__server_status).isShown.not())
        assertTrue(runCatching { get(local) }.isFailure)
    }

    @Test
    fun domain_list_counts_sorts_searches_and_pauses() {
        switch_on()
        repeat(2) { get(local) }
        get("http://ads.tracker.invalid/")
        host.pump(1000)
        assertEquals(listOf("ads.tracker.invalid", "127.0.0.1"), titles())
        assertEquals("2", text(row("127.0.0.1"), R.id.text__requests))
        assertTrue(text(row("127.0.0.1"), R.id.text__data_received).endsWith("Bytes"))
        shadowOf(main).clickMenuItem(R.id.menu_item__sort_by_name)
        host.pump(1000)
        assertEquals(listOf("ads.tracker.invalid", "127.0.0.1"), titles())
        shadowOf(main).clickMenuItem(R.id.menu_item__sort_by_name)
        host.pump(1000)
        assertEquals(listOf("127.0.0.1", "ads.tracker.invalid"), titles())
        val search = main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_item__search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("tracker", false)
        host.pump(1000)
        assertEquals(listOf("ads.tracker.invalid"), titles())
        main.findViewById<View>(R.id.button__pause).performClick()
        get("http://ads.tracker.invalid/")
        host.pump(1000)
        // While paused, the list still shows 1 request although a second one went through. After
        // play it shows 2, so the paused request was counted and only its display was held back.
        assertEquals("1", text(row("ads.tracker.invalid"), R.id.text__requests))
        main.findViewById<View>(R.id.button__play).performClick()
        host.pump(1000)
        assertEquals("2", text(row("ads.tracker.invalid"), R.id.text__requests))
    }

    @Test
    fun domain_popup_copies_and_blocks_the_domain_and_its_root() {
        switch_on()
        get("http://ads.tracker.invalid/")
        host.pump(1000)
        // Opens the row's popup and clicks each given item in turn, so ("Root", "Block") clicks
        // Root and then Block.
        fun menu(vararg items: String) {
            row("ads.tracker.invalid").findViewById<View>(R.id.menu).performClick()
            items.forEach { host.click_popup_item(it) }
            host.pump(1000)
        }
        menu("Copy")
        assertEquals("ads.tracker.invalid", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        menu("Block")
        // A blocked domain gets 403 from the proxy, and the blocked request is counted on the row.
        assertEquals(403, get("http://ads.tracker.invalid/").first)
        host.pump(1000)
        assertEquals("1", text(row("ads.tracker.invalid"), R.id.text__blocked_requests))
        // The domain itself is unblocked first, so the 403 for other.tracker.invalid below can
        // only come from the root block.
        menu("Unblock")
        menu("Root", "Block")
        assertEquals(403, get("http://other.tracker.invalid/").first)
        // The root block reaches sibling domains under the same root but not 127.0.0.1.
        assertEquals(200, get(local).first)
        menu("Root", "Unblock")
        // Once unblocked, the unresolvable host falls back to 502 instead of 403.
        assertEquals(502, get("http://other.tracker.invalid/").first)
    }

    private fun pick_document(data: Uri) {
        host.pump(500)
        // The backup and restore menu items start a document picker for a result; the test answers
        // it with the given URI as if the user had picked it.
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(data))
        host.pump(1000)
    }

    @Test
    fun backup_and_restore_through_picked_documents() {
        shadowOf(main).clickMenuItem(R.id.menu_item__backup)
        host.pump(500)
        // Before the proxy has ever run in this test, backup reports that there is no database.
        assertTrue(host.screen(), host.screen().contains("no database"))
        switch_on()
        get(local)
        val uri = Uri.parse("content://documents/backup")
        val backup = ByteArrayOutputStream()
        // The shadow content resolver sends whatever the app exports for this URI into the backup
        // byte array.
        shadowOf(app.contentResolver).registerOutputStream(uri, backup)
        shadowOf(main).clickMenuItem(R.id.menu_item__backup)
        pick_document(uri)
        assertTrue(host.screen(), host.screen().contains("Database exported"))
        get("http://ads.tracker.invalid/")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(backup.toByteArray()))
        shadowOf(main).clickMenuItem(R.id.menu_item__restore)
        pick_document(uri)
        assertTrue(host.screen(), host.screen().contains("Database restored"))
        // The request made after the export is gone after the restore, so restoring replaces the
        // current data with the exported snapshot rather than merging.
        assertEquals(listOf("127.0.0.1"), titles())
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream("not a backup".toByteArray()))
        shadowOf(main).clickMenuItem(R.id.menu_item__restore)
        pick_document(uri)
        // Bytes that are not a backup give the failure message.
        assertTrue(host.screen(), host.screen().contains("Failed restoring database"))
    }

    @Test
    fun statistics_show_the_figures() {
        switch_on()
        get(local)
        get("http://ads.tracker.invalid/")
        // Three requests over two domains, with ads.tracker.invalid blocked before its second
        // request. The test pins values 1 to 4 to 2, 1, 2, 1 and only checks that value 0 ends
        // with the unit "KiB".
        LocalServer.block_domain(app, "ads.tracker.invalid")
        get("http://ads.tracker.invalid/")
        main.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.navigation__statistics, 0)
        host.pump(1000)
        val values = main.findViewById<RecyclerView>(R.id.recycler_view).let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.text__value).text.toString() }
        }
        assertTrue(values.toString(), values[0].endsWith("KiB"))
        assertEquals(listOf("2", "1", "2", "1"), values.subList(1, 5))
    }

    @Test
    fun boot_restarts_the_proxy_only_when_it_was_running() {
        // With the stored state at its default OFF, a boot broadcast leaves the proxy off. With
        // RUNNING stored, the same broadcast starts it, and a request reaches the upstream.
        host.broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(LocalServer.get_proxy_server_status() is ServerStatus.Off)
        AppCfg.ProxyServiceState.RUNNING.store(app)
        host.broadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(200 to "hello", get(local))
    }
}
