/*
 * Robolectric tests of the storage and messaging layers. Cfg's key-value calls, made through its
 * server, include compare-and-set and a counter. A raw socket client that lacks the provider's id
 * is turned away. The private stream reader fails on a short stream. AppCfg values fall back to
 * defaults until stored. Messages reach every open reader. Nairud values survive an encode and
 * decode round trip, and the decoder tells a cleanly ended stream from a broken one.
 */
package app

import android.net.LocalSocket
import d.cfg.Address
import d.cfg.Cfg
import d.nairud.Bytes
import d.nairud.Nairud
import d.proxy_bad.SortBy
import d.proxy_bad.SortOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val key = Bytes.from_str("key")

    /**
     * Encodes into a byte buffer and decodes it back; get() unwraps the decode result and fails
     * the test if decoding failed.
     */
    private fun round_trip(n: Nairud): Nairud {
        val out = ByteArrayOutputStream()
        n.encode(out)
        return Nairud.decode(ByteArrayInputStream(out.toByteArray())).get()
    }

    @Test
    fun cfg_get_set_cmp_and_set_and_get_and_increment_go_through_its_server() {
        assertTrue(Cfg.get(app, key).is_none())
        Cfg.set(app, key, Nairud.from_str("a"))
        assertEquals("a", Cfg.get(app, key).as_str())
        // The stored value is "a", so the call whose third argument is "b" does not match and
        // returns false without writing. The one with "a" matches and writes "c".
        assertFalse(Cfg.cmp_and_set(app, key, Nairud.from_str("absent"), Nairud.from_str("b"), Nairud.from_str("c")))
        assertTrue(Cfg.cmp_and_set(app, key, Nairud.from_str("absent"), Nairud.from_str("a"), Nairud.from_str("c")))
        assertEquals("c", Cfg.get(app, key).as_str())
        val counter = Bytes.from_str("counter")
        // The counter key does not exist yet. After this call the counter reads 7, although the
        // last two arguments are none.
        assertTrue(Cfg.cmp_and_set(app, counter, Nairud.from_int(7), Nairud.none(), Nairud.none()))
        assertEquals(7L, Cfg.get_and_increment(app, counter, 5))
        assertEquals(8L, Cfg.get_and_increment(app, counter, 5))
        // Counter 7 returns 7 and then 8, so each call adds 1 whatever the third argument. A key
        // never set returns that third argument, here 5.
        assertEquals(5L, Cfg.get_and_increment(app, Bytes.from_str("new"), 5))
    }

    @Test
    fun cfg_turns_away_a_client_without_the_providers_id() {
        Cfg.set(app, key, Nairud.from_str("secret"))
        LocalSocket(LocalSocket.SOCKET_STREAM).use { s ->
            s.soTimeout = 5000
            s.connect(Address.DEFAULT.address(app))
            // The client sends its own framing by hand: a 64-byte blob that is not the provider's
            // id, then the command and the key.
            Nairud.from_blob(ByteArray(64)).encode(s.outputStream)
            Nairud.from_str("get").encode(s.outputStream)
            Nairud.from_blob(key.data()).encode(s.outputStream)
            // The server sends nothing back and ends the stream, so decode gives null, and the
            // stored "secret" is never returned.
            assertNull(Nairud.decode(s.inputStream).get())
        }
    }

    @Test
    fun cfg_read_bytes_throws_when_the_stream_ends_early() {
        // read_bytes is private and static in d.cfg.IO, so it is reached through reflection and
        // invoked with a null receiver.
        val read_bytes = Class.forName("d.cfg.IO").getDeclaredMethod("read_bytes", InputStream::class.java, Int::class.java)
            .apply { isAccessible = true }
        // On a thread of its own, so that a read that never ends fails the test instead of hanging it.
        val reading = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
            .submit<Any?> { read_bytes.invoke(null, ByteArrayInputStream(byteArrayOf(1)), 4) }
        // Asking for 4 bytes from a one-byte stream must throw. invoke wraps that exception, and
        // the Future wraps it again as ExecutionException. A read that blocks instead gives a
        // TimeoutException after 5 seconds, which fails this check.
        assertTrue(runCatching { reading.get(5, TimeUnit.SECONDS) }.exceptionOrNull() is ExecutionException)
    }

    @Test
    fun app_cfg_values_fall_back_to_defaults_and_are_stored() {
        // Before anything is stored, each value loads as its default.
        assertEquals(listOf(AppCfg.Theme.FOLLOW_SYSTEM, SortBy.LAST_REQUEST_TIME, SortOrder.DESCENDING, AppCfg.ProxyServiceState.OFF),
            listOf(AppCfg.Theme.load(app), AppCfg.DomainsSortBy.load(app), AppCfg.DomainsSortOrder.load(app), AppCfg.ProxyServiceState.load(app)))
        AppCfg.Theme.LIGHT.store(app)
        AppCfg.DomainsSortBy.store(app, SortBy.DATA_SENT)
        AppCfg.DomainsSortOrder.store(app, SortOrder.ASCENDING)
        AppCfg.ProxyServiceState.RUNNING.store(app)
        assertEquals(listOf(AppCfg.Theme.LIGHT, SortBy.DATA_SENT, SortOrder.ASCENDING, AppCfg.ProxyServiceState.RUNNING),
            listOf(AppCfg.Theme.load(app), AppCfg.DomainsSortBy.load(app), AppCfg.DomainsSortOrder.load(app), AppCfg.ProxyServiceState.load(app)))
    }

    @Test
    fun messages_reach_every_reader() {
        // Both readers are opened before the send, so each receives its own copy of the warning.
        val readers = listOf(Messages.new_reader(), Messages.new_reader())
        Messages.send_warning("careful")
        for (reader in readers) {
            val message = Messages.Companion.Message.try_from_nairud(Nairud.decode(reader).get())
            assertEquals(Messages.Companion.Kind.WARNING to "careful", message.kind to message.message)
            reader.close()
        }
    }

    @Test
    fun nairud_values_round_trip_by_kind() {
        val values = listOf(
            Nairud.from_int(-1), Nairud.from_long(Long.MAX_VALUE), Nairud.from_long(Long.MIN_VALUE), Nairud.from_bool(true),
            Nairud.from_str("ü"), Nairud.from_blob(byteArrayOf(0, -1)), Nairud.none(),
            Nairud.from_array(listOf(Nairud.from_int(1), Nairud.from_str("x"))),
            Nairud.from_map(mapOf(Bytes.one_byte_key(1) to Nairud.from_map(emptyMap()))),
        )
        for (n in values) assertEquals(n, round_trip(n))
        // A null string maps to the none value rather than failing.
        assertEquals(Nairud.none(), Nairud.from_str(null))
        // as_int narrows only when the value fits: Int.MIN_VALUE comes through, but 2147483648
        // (Int.MAX_VALUE + 1) gives null.
        assertEquals(Int.MIN_VALUE, Nairud.from_long(Int.MIN_VALUE.toLong()).as_int())
        assertNull(Nairud.from_long(Int.MAX_VALUE + 1L).as_int())
        // A string never converts to a number, even when it reads as one.
        assertNull(Nairud.from_str("1").as_long())
        // Blobs compare by their contents, since each round-tripped blob above equals its
        // original, while different contents are unequal.
        assertFalse(Nairud.from_blob(byteArrayOf(1)) == Nairud.from_blob(byteArrayOf(2)))
    }

    @Test
    fun nairud_decode_tells_an_ended_stream_from_a_broken_one() {
        // A stream that ends before any value decodes to null, which marks a clean end rather than
        // an error.
        assertNull(Nairud.decode(ByteArrayInputStream(ByteArray(0))).get())
        val out = ByteArrayOutputStream()
        Nairud.from_str("truncated").encode(out)
        // One input is the encoded string with its last byte cut off; the other is a lone byte 10.
        // Both must fail instead of giving null.
        val broken = listOf(out.toByteArray().copyOf(out.size() - 1), byteArrayOf(10))
        for (bytes in broken) {
            assertTrue(runCatching { Nairud.decode(ByteArrayInputStream(bytes)).get() }.isFailure)
        }
    }
}
