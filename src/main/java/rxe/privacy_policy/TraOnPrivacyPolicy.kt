/*
 * Builds the application's privacy policy as styled text from HTML. The title and the app name
 * come from string resources at call time, so they follow the current locale.
 */
package rxe.privacy_policy

import android.content.Context
import app.R
import d.res.Ru

/**
 * The privacy policy of this application.
 */
class TraOnPrivacyPolicy : PrivacyPolicyFragment.Data {
    /**
     * trimIndent removes the shared leading spaces before parsing, and the line breaks inside each
     * paragraph render as plain spaces.
     */
    override fun policy(context: Context): CharSequence = Ru.fromHtml(
        """
        <h3>${context.getString(R.string.privacy_policy)}</h3>
        <p><b>${context.getString(R.string.app_name)}</b> runs its proxy server on this device. For
        each domain that passes through it, it keeps the name, the number of requests and of
        blocked requests, the time of the last request and the data sent and received, and
        whether you blocked it. It also keeps its settings.</p>
        <p>All of this stays on the device. Nothing is sent anywhere, except the requests that your
        apps send through the proxy to the servers that they name. A backup goes only to the
        document that you pick.</p>
        """.trimIndent()
    )
}
