@file:JvmName("AppKt")

package app

import java.io.InputStream

/**
 * Opens the resource at [path], passes its stream to [f] and closes it afterwards.
 */
fun <T> load_res(path: String, f: (InputStream) -> T): T {
    // The !! throws NullPointerException when no resource exists at path, rather than passing null
    // to f.
    return App::class.java.getResourceAsStream(path)!!.use { stream ->
        f(stream)
    }
}
