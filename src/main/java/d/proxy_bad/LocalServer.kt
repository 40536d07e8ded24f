/*
 * Wraps a native library that runs a local proxy server and keeps a domain block list and
 * statistics in a database file. Every public method asks the native side for a request handle,
 * wraps it in Pipes, writes the Request ordinal followed by its arguments as Nairud values, then
 * reads one Nairud reply and parses it with Result.try_from_nairud. The library is loaded and its
 * debug flag set in the companion's init, before any call. Methods differ in their arguments and
 * in how an ERR reply is handled: some throw, others log and return a fallback.
 */
package d.proxy_bad

import android.content.Context
import app.App
import app.data.Domain
import d.nairud.Nairud
import d.pipes.Pipes
import java.io.File

class LocalServer private constructor() {
    companion object {
        const val HOST = "localhost"
        /**
         * Sent to the native side as the listening port when the server is started.
         */
        const val PORT = 19099

        /**
         * Resolved under the app's private files directory by db_file; its full path is sent with
         * every database request.
         */
        private const val DB_FILE_NAME = "main.db"
        private const val DEBUG = false

        /**
         * Runs once when the companion is first used, so the library is loaded before any external
         * function is called.
         */
        init {
            System.loadLibrary("proxy_bad_local_server")
            set_debug(DEBUG)
        }

        fun run_proxy_server(context: Context) {
            // The handle comes from native code as a Long; 0 means no request could be made, so
            // nothing is written.
            val mem = make_commandos_request()
            if (mem == 0L) {
                throw RuntimeException("Failed making new request")
            }
            // use closes the Pipes when the block ends, even if encoding, decoding or parsing
            // throws.
            Pipes(mem).use {
                // Arguments must be written in the order the native side reads them: command,
                // port, then database path.
                Nairud.from_int(Request.RUN_PROXY_SERVER.ordinal).encode(it.output())
                Nairud.from_int(PORT).encode(it.output())
                Nairud.from_str(db_file(context).toString()).encode(it.output())
                // A missing reply value fails here with a NullPointerException rather than being
                // handled as an ERR result.
                val n = Nairud.decode(it.input()).get()!!
                val res = Result.try_from_nairud(n)
                when (res.code) {
                    Result.Code.OK -> {}
                    // Thrown, so the caller learns that the server failed to start.
                    Result.Code.ERR -> throw RuntimeException(res.message)
                }
            }
        }

        fun get_proxy_server_status(): ServerStatus {
            val mem = make_commandos_request()
            if (mem == 0L) {
                throw RuntimeException("Failed making new request")
            }
            return Pipes(mem).use {
                Nairud.from_int(Request.GET_PROXY_SERVER_STATUS.ordinal).encode(it.output())
                val n = Nairud.decode(it.input()).get()!!
                val res = Result.try_from_nairud(n)
                when (res.code) {
                    // On OK the data field must be present; a null here throws.
                    Result.Code.OK -> ServerStatus.try_from_nairud(res.data!!)
                    Result.Code.ERR -> {
                        android.util.Log.e(
                            App.TAG, "Lib returned: ${res.message}"
                        )
                        // An ERR reply is logged and reported as the server being off instead of
                        // being thrown.
                        ServerStatus.Off()
                    }
                }
            }
        }

        fun stop_proxy_server() {
            val mem = make_commandos_request()
            if (mem == 0L) {
                throw RuntimeException("Failed making new request")
            }
            Pipes(mem).use {
                Nairud.from_int(Request.STOP_PROXY_SERVER.ordinal).encode(it.output())
                val n = Nairud.decode(it.input()).get()!!
                val res = Result.try_from_nairud(n)
                // An ERR reply is only logged; the method returns normally either way.
                when (res.code) {
                    Result.Code.OK -> {}
                    Result.Code.ERR -> android.util.Log.e(
                        App.TAG, "Lib returned: ${res.message}"
                    )
                }
            }
        }

        fun block_domain(context: Context, domain: String) {
            val mem = make_commandos_request()
            if (mem == 0L) {
                throw RuntimeException("Failed making new request")
            }
            Pipes(mem).use {
                // Layout is command, database path, then the domain; unblock_domain writes the
                // same layout with its own command.
                Nairud.from_int(Request.BLOCK_DOMAIN.ordinal).encode(it.output())
                Nairud.from_str(db_file(context).toString()).encode(it.output())
                Nairud.from_str(domain).encode(it.output())
                val n = Nairud.decode(it.input()).get()!!
                val res = Result.try_from_nairud(n)
                when (res.code) {
                    Result.Code.OK -> {}
                    Result.Code.ERR -> android.util.Log.e(
                        App.TAG, "Lib returned: ${res.message}"
                    )
                }
            }
        }

        fun unblock_domain(context: Context, domain: String) {
            val mem = make_commandos_request()
            if (mem == 0L) {
                throw RuntimeException("Failed making new request")
            }
            Pipes(mem).use {
                Nairud.from_int(Request.UNBLOCK_DOMAIN.ordinal).encode(it.output())
                Nairud.from_str(db_file(context).toString()).encode(it.output())
                Nairud.from_str(domain).encode(it.output())
                val n = Nairud.decode(it.input()).get()!!
                val res = Result.try_from_nairud(n)
                when (res.code) {
                    Result.Code.OK -> {}
                    Result.Code.ERR -> android.util.Log.e(
                        App.TAG, "Lib returned: ${res.message}"
                    )
                }
            }
        }

        /**
         * Returns one page of domains, each with a flag, sorted and filtered on the native side;
         * offset and limit are passed through unchanged and search may be null.
         */
        fun get_domains(
            context: Context,
            sort_by: SortBy,
            sort_order: SortOrder,
            offset: Int,
            limit: Int,
            search: String?
        ): List<Pair<Domain, Boolean>> {
            val mem = make_commandos_request()
            if (mem == 0L) {
                throw RuntimeException("Failed making new request")
            }
            return Pipes(mem).use {
                // Argument order is command, path, sort key, sort order, offset, limit, search.
                Nairud.from_int(Request.GET_DOMAINS.ordinal).encode(it.output())
                Nairud.from_str(db_file(context).toString()).encode(it.output())
                sort_by.to_nairud().encode(it.output())
                sort_order.to_nairud().encode(it.output())
                Nairud.from_int(offset).encode(it.output())
                Nairud.from_int(limit).encode(it.output())
                Nairud.from_str(search).encode(it.output())
                val n = Nairud.decode(it.input()).get()!!
                val res = Result.try_from_nairud(n)
                when (res.code) {
                    // The reply data is an array of two-element arrays, a domain then a flag; a
                    // null flag becomes false.
                    Result.Code.OK -> res.data!!.as_nairud_array()!!.map {
                        val pair = it.as_nairud_array()
                        Pair(
                            Domain.try_from_nairud(pair[0]),
                            pair[1].as_bool() ?: false
                        )
                    }
                    Result.Code.ERR -> {
                        android.util.Log.e(
                            App.TAG, "Lib returned: ${res.message}"
                        )
                        // An ERR reply yields an empty list, which looks the same to the caller as
                        // a query with no matches.
                        emptyList()
                    }
                }
            }
        }

        /**
         * Returns the database as a byte blob; an ERR reply throws with the library's message.
         */
        fun get_encrypted_db(context: Context): ByteArray {
            val mem = make_commandos_request()
            if (mem == 0L) {
                throw RuntimeException("Failed making new request")
            }
            return Pipes(mem).use {
                Nairud.from_int(Request.GET_ENCRYPTED_DB.ordinal).encode(it.output())
                Nairud.from_str(db_file(context).toString()).encode(it.output())
                val n = Nairud.decode(it.input()).get()!!
                val res = Result.try_from_nairud(n)
                when (res.code) {
                    Result.Code.OK -> res.data!!.as_blob()!!
                    Result.Code.ERR -> throw RuntimeException(res.message)
                }
            }
        }

        /**
         * Sends the blob together with the database path; an ERR reply throws, so callers learn
         * the restore failed.
         */
        fun restore_encrypted_db(context: Context, data: ByteArray) {
            val mem = make_commandos_request()
            if (mem == 0L) {
                throw RuntimeException("Failed making new request")
            }
            Pipes(mem).use {
                Nairud.from_int(Request.RESTORE_ENCRYPTED_DB.ordinal).encode(it.output())
                Nairud.from_str(db_file(context).toString()).encode(it.output())
                Nairud.from_blob(data).encode(it.output())
                val n = Nairud.decode(it.input()).get()!!
                val res = Result.try_from_nairud(n)
                when (res.code) {
                    Result.Code.OK -> {}
                    Result.Code.ERR -> throw RuntimeException(res.message)
                }
            }
        }

        /**
         * Unlike the domain calls, an ERR reply throws here instead of returning a fallback.
         */
        fun get_statistics(context: Context): Statistics {
            val mem = make_commandos_request()
            if (mem == 0L) {
                throw RuntimeException("Failed making new request")
            }
            return Pipes(mem).use {
                Nairud.from_int(Request.GET_STATISTICS.ordinal).encode(it.output())
                Nairud.from_str(db_file(context).toString()).encode(it.output())
                val n = Nairud.decode(it.input()).get()!!
                val res = Result.try_from_nairud(n)
                when (res.code) {
                    Result.Code.OK -> Statistics.try_from_nairud(res.data!!)
                    Result.Code.ERR -> throw RuntimeException(res.message)
                }
            }
        }

        private external fun set_debug(flag: Boolean)
        /**
         * Each call makes a fresh handle; 0 signals failure.
         */
        private external fun make_commandos_request(): Long
        internal fun db_file(context: Context): File = context.getFileStreamPath(DB_FILE_NAME)
    }
}
