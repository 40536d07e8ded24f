/*
 * Tests the proxy through LocalServer and its library. Each test starts the proxy server before it
 * runs and stops it afterwards, sends requests through the proxy at LocalServer.HOST and PORT, and
 * checks the domain list it keeps. The tests cover blocking a domain and its subdomains,
 * tunnelling with CONNECT and counting its bytes, sorting, paging and searching the list, and
 * refusing bad backups while leaving the database unchanged.
 */
package app

import d.proxy_bad.LocalServer
import d.proxy_bad.SortBy
import d.proxy_bad.SortOrder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.net.URL

/**
 * The rules under the domain list, blocking and backups, through LocalServer and its library.
 */
@RunWith(RobolectricTestRunner::class)
class LocalServerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() = LocalServer.run_proxy_server(app)

    @After
    fun stop() = LocalServer.stop_proxy_server()

    /**
     * Returns the status of the last of the requests, closing each connection so none stays open.
     * The .invalid names never resolve, which the tests expect to end in 502 when the domain is
     * not blocked.
     */
    private fun request(domain: String, times: Int = 1): Int {
        var code = 0
        repeat(times) {
            val c = URL("http://$domain/").openConnection(Proxy(Proxy.Type.HTTP, InetSocketAddress(LocalServer.HOST, LocalServer.PORT))) as HttpURLConnection
            code = c.responseCode
            c.disconnect()
        }
        return code
    }

    /**
     * The domain names of one page of the list, in the order asked for.
     */
    private fun names(sort_by: SortBy, order: SortOrder, search: String? = null, offset: Int = 0, limit: Int = 20) =
        LocalServer.get_domains(app, sort_by, order, offset, limit, search).map { it.first.name }

    @Test
    fun a_blocked_root_blocks_its_subdomains_only() {
        LocalServer.block_domain(app, "example.invalid")
        // Blocking example.invalid covers its subdomain and the domain itself. It does not cover
        // example2.invalid, whose name only starts with the same letters.
        assertEquals(403, request("ads.example.invalid"))
        assertEquals(403, request("example.invalid"))
        assertEquals(502, request("example2.invalid"))
        val domains = LocalServer.get_domains(app, SortBy.NAME, SortOrder.ASCENDING, 0, 20, null).associate { it.first.name to it }
        // second says whether the domain counts as blocked, and the blocked request is counted for
        // the name that was actually requested.
        assertTrue(domains.getValue("ads.example.invalid").second)
        assertEquals(1L, domains.getValue("ads.example.invalid").first.blocked_requests)
        assertEquals(0L, domains.getValue("example2.invalid").first.blocked_requests)
        LocalServer.unblock_domain(app, "example.invalid")
        assertEquals(502, request("ads.example.invalid"))
    }

    @Test
    fun connect_tunnels_to_the_server_and_its_data_is_counted() {
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // The server takes one connection, reads the 4 bytes of "ping" and answers "pong".
        thread { server.accept().use { it.getInputStream().readNBytes(4); it.getOutputStream().write("pong".toByteArray()) } }
        Socket(LocalServer.HOST, LocalServer.PORT).use { s ->
            s.getOutputStream().write("CONNECT 127.0.0.1:${server.localPort} HTTP/1.1\r\n\r\nping".toByteArray())
            // Ending the output lets the tunnel finish, so readBytes returns once the server has
            // answered and closed.
            s.shutdownOutput()
            assertEquals("HTTP/1.1 200 Connection established\r\n\r\npong", String(s.getInputStream().readBytes()))
        }
        server.close()
        // Gives the proxy time to record the closed tunnel before the list is read.
        Thread.sleep(200)
        val domain = LocalServer.get_domains(app, SortBy.NAME, SortOrder.ASCENDING, 0, 20, null).single().first
        // One CONNECT counts as one request, and the 4 bytes of "ping" and "pong" count as the
        // data sent and received.
        assertEquals(listOf(1L, 4L, 4L), listOf(domain.requests, domain.data_sent, domain.data_received))
    }

    @Test
    fun domains_sort_by_each_key_both_ways_and_search() {
        // Leaves b with 3 requests, c with 1 request and 2 blocked ones, and a with 2 requests
        // made last. The orders below show that blocked requests are not counted as requests, and
        // that a comes before b wherever they tie.
        request("b.invalid", 3)
        request("c.invalid", 1)
        LocalServer.block_domain(app, "c.invalid")
        request("c.invalid", 2)
        request("a.invalid", 2)
        assertEquals(listOf("a.invalid", "b.invalid", "c.invalid"), names(SortBy.NAME, SortOrder.ASCENDING))
        assertEquals(listOf("b.invalid", "a.invalid", "c.invalid"), names(SortBy.REQUESTS, SortOrder.DESCENDING))
        assertEquals(listOf("a.invalid", "c.invalid", "b.invalid"), names(SortBy.LAST_REQUEST_TIME, SortOrder.DESCENDING))
        assertEquals(listOf("c.invalid", "a.invalid", "b.invalid"), names(SortBy.BLOCKED_REQUESTS, SortOrder.DESCENDING))
        assertEquals(listOf("c.invalid", "a.invalid", "b.invalid"), names(SortBy.BLOCK, SortOrder.DESCENDING))
        // Offset 1 with limit 1 takes only the second name.
        assertEquals(listOf("b.invalid"), names(SortBy.NAME, SortOrder.ASCENDING, offset = 1, limit = 1))
        // The search matches regardless of case.
        assertEquals(listOf("b.invalid"), names(SortBy.NAME, SortOrder.ASCENDING, search = "B."))
    }

    @Test
    fun a_bad_backup_is_refused_and_leaves_the_database_as_it_was() {
        request("kept.invalid")
        // The backup holds only kept.invalid, because later.invalid is requested after it.
        val backup = LocalServer.get_encrypted_db(app)
        request("later.invalid")
        // A backup with its last byte raised by one must be refused, just like bytes that are no
        // backup at all.
        val tampered = backup.copyOf().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        for (bad in listOf("not a backup".toByteArray(), tampered)) {
            assertTrue(runCatching { LocalServer.restore_encrypted_db(app, bad) }.isFailure)
            // Each refused restore leaves both names in place.
            assertEquals(listOf("kept.invalid", "later.invalid"), names(SortBy.NAME, SortOrder.ASCENDING))
        }
        LocalServer.restore_encrypted_db(app, backup)
        // A good restore brings back the list as it was at backup time, dropping later.invalid.
        assertEquals(listOf("kept.invalid"), names(SortBy.NAME, SortOrder.ASCENDING))
    }
}
