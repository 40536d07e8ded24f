/*
 * Broadcasts short user messages to every registered reader through in-memory pipes. new_reader
 * keeps each matching PipedOutputStream in a synchronized list. send encodes a Message as a Nairud
 * map, with the kind's ordinal and the text under one-byte keys, and writes it to each writer. A
 * writer whose write or flush throws is logged and removed, so closed readers drop out on the next
 * send.
 */
package app

import android.util.Log
import d.nairud.Bytes
import d.nairud.Nairud
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.Collections

internal class Messages private constructor() {
    companion object {
        /**
         * The ordinal is the wire value, so reordering entries changes the meaning of kinds
         * already encoded.
         */
        enum class Kind(val res_title: Int, val res_icon: Int, val res_positive_button: Int) {
            OK(R.string.info, R.drawable.icon__info, android.R.string.ok),
            INFO(R.string.info, R.drawable.icon__info, android.R.string.ok),
            WARNING(R.string.warning, R.drawable.icon__warning, R.string.warning),
            ERR(R.string.error, R.drawable.icon__error, android.R.string.cancel);

            fun to_nairud(): Nairud {
                return Nairud.from_int(ordinal)
            }

            companion object {

                fun try_from_nairud(n: Nairud): Kind {
                    val i = n.as_int()!!
                    // With four entries this accepts 0 to 3; a value of 4 throws. A value that is
                    // not an int fails earlier at the non-null assertion.
                    if (i in 0 until values().size) { return values()[i] }
                    throw RuntimeException("Unknown kind: $i")
                }
            }
        }

        class Message(val kind: Kind, val message: String) {
            fun to_nairud(): Nairud {
                return Nairud.from_map(mapOf(
                        Key.KIND.key() to kind.to_nairud(),
                        Key.MESSAGE.key() to Nairud.from_str(message),
                ))
            }

            companion object {
                fun try_from_nairud(n: Nairud): Message {
                    // Both keys must be present and the message must be a string, otherwise a
                    // non-null assertion throws.
                    val map = n.as_nairud_map()
                    return Message(
                        Kind.try_from_nairud(map[Key.KIND.key()]!!),
                        map[Key.MESSAGE.key()]!!.as_str()!!,
                    )
                }

                private enum class Key {
                    KIND,
                    MESSAGE,
                    ;
                    
                    fun key(): Bytes {
                        // Each key is its ordinal as one byte: KIND is 0 and MESSAGE is 1.
                        return Bytes.one_byte_key(ordinal.toByte())
                    }
                }
            }
        }

        /**
         * synchronizedList locks on the list itself. send holds that same lock for its whole loop,
         * so new_reader's add waits until a broadcast ends.
         */
        private val writers = lazy { Collections.synchronizedList(mutableListOf<PipedOutputStream>()) }

        fun new_reader(): PipedInputStream {
            val w = PipedOutputStream()
            // The connected pipe buffers 1024 bytes by default. A write blocks once the buffer is
            // full, until the reader drains it.
            val r = PipedInputStream(w)
            writers.value.add(w)
            return r
        }

        fun send(msg: String) { Message(Kind.OK, msg).send() }
        fun send_info(msg: String) { Message(Kind.INFO, msg).send() }
        fun send_warning(msg: String) { Message(Kind.WARNING, msg).send() }
        fun send_err(msg: String) { Message(Kind.ERR, msg).send() }

        private fun Message.send() {
            synchronized(writers.value) {
                // Walks indices from last to first, so removeAt(i) only shifts entries already
                // visited. With writers [a, b, c], removing b at index 1 leaves a still at index 0
                // for the next step.
                for (i in writers.value.indices.reversed()) {
                    try {
                        writers.value[i].let { w ->
                            this.to_nairud().encode(w); w.flush()
                        }
                    } catch (e: Throwable) {
                        Log.e(App.TAG, e.message, e)
                        writers.value.removeAt(i)
                    }
                }
            }
        }
    }
}
