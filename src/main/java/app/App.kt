/*
 * Application that installs a TraOnPrivacyPolicy into PrivacyPolicyFragment.DATA when it is
 * constructed, and holds two lazily built shared values.
 */
package app

import android.app.Application
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import rxe.privacy_policy.PrivacyPolicyFragment
import rxe.privacy_policy.TraOnPrivacyPolicy

class App : Application() {
    companion object {
        /**
         * Built once, on first access, from the trimmed text of the /app/version-code resource;
         * load_res throws if that resource is missing.
         */
        val TAG: String by lazy {
            "proxy-bad::" + load_res(
                "/app/version-code",
            ) { stream ->
                stream.readBytes().decodeToString().trim()
            }
        }

        /**
         * One shared cached pool, created on first use.
         */
        val SHORT_JOBS: ExecutorService by lazy {
            Executors.newCachedThreadPool()
        }
    }

    init {
        // Install TraOnPrivacyPolicy unless it is already the one in use.
        if (PrivacyPolicyFragment.DATA.get() !is TraOnPrivacyPolicy) {
            PrivacyPolicyFragment.DATA.set(TraOnPrivacyPolicy())
        }
    }
}
