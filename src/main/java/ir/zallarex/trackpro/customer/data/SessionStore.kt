package ir.zallarex.trackpro.customer.data

import android.content.Context
import android.content.SharedPreferences

/** How the stored session was opened. */
enum class LoginKind { SERIAL, ACCOUNT, DEMO }

/**
 * A device serial is digits only (after Persian digits are turned into Latin ones), at least
 * three of them; dashes and spaces between groups are allowed. Anything else is an account name.
 */
fun isLikelySerialIdentifier(identifier: String): Boolean {
    val compact = identifier.trim().filterNot { it == '-' || it == ' ' }
    return compact.length >= 3 && compact.all { it in '0'..'9' }
}

/**
 * Keeps the access token and login kind in SharedPreferences, so they outlive the process; a token
 * saved without remember stays in memory instead.
 */
class SessionStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("trackpro_session", Context.MODE_PRIVATE)

    private var unsavedToken: String? = null

    var accessToken: String?
        get() = unsavedToken ?: prefs.getString(KEY_TOKEN, null)
        set(value) = saveToken(value, remember = true)

    fun saveToken(value: String?, remember: Boolean) {
        unsavedToken = value.takeUnless { remember }
        prefs.edit().putString(KEY_TOKEN, value.takeIf { remember }).apply()
    }

    var loginKind: LoginKind?
        get() = prefs.getString(KEY_KIND, null)?.let { runCatching { LoginKind.valueOf(it) }.getOrNull() }
        set(value) = prefs.edit().putString(KEY_KIND, value?.name).apply()

    fun clear() {
        unsavedToken = null
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_TOKEN = "access_token"
        const val KEY_KIND = "login_kind"
    }
}
