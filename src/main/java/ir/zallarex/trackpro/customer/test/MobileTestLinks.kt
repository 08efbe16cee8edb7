/*
 * Recognises test deep links and reads the requested action from them. loginCheckUri builds a link
 * that parseAction accepts.
 */
package ir.zallarex.trackpro.customer.test

import android.net.Uri

object MobileTestLinks {
    const val SCHEME: String = "tracker-customer"
    const val HOST: String = "test"
    const val HTTPS_HOST: String = "app.tracker.example"
    const val HTTPS_PATH: String = "/test"

    fun parseAction(data: Uri?): String? {
        if (data == null) return null
        val customScheme = data.scheme == SCHEME && data.host == HOST
        // The path must be exactly /test or start with /test/, so a path such as /testing is
        // rejected.
        val webScheme = data.scheme == "https" &&
            data.host == HTTPS_HOST &&
            (data.path == HTTPS_PATH || data.path?.startsWith("$HTTPS_PATH/") == true)
        if (!customScheme && !webScheme) return null
        // An accepted link without an action query parameter falls back to login-check.
        return data.getQueryParameter("action") ?: "login-check"
    }

    fun loginCheckUri(): Uri = Uri.parse("$SCHEME://$HOST?action=login-check")
}
