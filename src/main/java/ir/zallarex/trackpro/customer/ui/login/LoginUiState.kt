/*
 * Defines the login screen's state: the active login method and step, the typed field values, and
 * flags for loading, outcome and error. It also defines a factory that builds the login view model
 * from the API and the session store.
 */
package ir.zallarex.trackpro.customer.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.network.TrackProApi

enum class LoginMethod { Credential, Sms }

enum class LoginStep { Credential, SmsPhone, SmsCode }

data class LoginUiState(
    val method: LoginMethod = LoginMethod.Credential,
    val step: LoginStep = LoginStep.Credential,
    val identifier: String = "",
    val password: String = "",
    val phone: String = "",
    val code: String = "",
    val rememberMe: Boolean = true,
    val isLoading: Boolean = false,
    val isLoggedIn: Boolean = false,
    val isDemo: Boolean = false,
    val onboardRequired: Boolean = false,
    val mustChangePassword: Boolean = false,
    val error: String? = null,
)

class LoginViewModelFactory(
    private val api: TrackProApi,
    private val sessionStore: SessionStore,
) : ViewModelProvider.Factory {
    /**
     * Returns a LoginViewModel whatever class is asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginViewModel(api, sessionStore) as T
}
