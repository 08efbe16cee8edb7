/*
 * MainActivity builds a TrackProApi that gets its access token through a lambda over the session
 * store, acts on any test deep link, then shows a Compose UI forced to right-to-left layout. The
 * login view model's state picks one screen: login, the demo app, onboarding, password change or
 * the full app. Test links from both onCreate and onNewIntent go through handleTestLink. That
 * method launches on a main-thread scope that onDestroy cancels.
 */
package ir.zallarex.trackpro.customer

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.viewmodel.compose.viewModel
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.test.MobileTestLinks
import ir.zallarex.trackpro.customer.ui.account.ChangePasswordScreen
import ir.zallarex.trackpro.customer.ui.login.LoginScreen
import ir.zallarex.trackpro.customer.ui.login.LoginViewModel
import ir.zallarex.trackpro.customer.ui.login.LoginViewModelFactory
import ir.zallarex.trackpro.customer.ui.onboard.OnboardingScreen
import ir.zallarex.trackpro.customer.ui.shell.CustomerApp
import ir.zallarex.trackpro.customer.ui.theme.TrackProTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * The scope uses the main dispatcher, so the toast after the check is shown from the UI
     * thread. It is not tied to any lifecycle on its own and only stops when onDestroy cancels it.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = application as TrackProCustomerApp
        // The token is read inside a lambda rather than passed as a value, so each invocation sees
        // whatever token the session store holds at that moment, such as one saved after login.
        val api = TrackProApi { app.sessionStore.accessToken }
        // The link is handled before the UI is set up, so a link that starts the activity still
        // triggers its check.
        handleTestLink(intent, api)

        setContent {
            TrackProTheme {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        val loginVm: LoginViewModel = viewModel(
                            factory = LoginViewModelFactory(api, app.sessionStore),
                        )
                        // Collecting the state as Compose state re-runs the screen choice below
                        // whenever the view model emits a new login state.
                        val loginState by loginVm.state.collectAsState()

                        // Branch order matters: the login screen wins until isLoggedIn is true, and
                        // a demo session goes straight to the app, skipping onboarding and the
                        // password change.
                        when {
                            !loginState.isLoggedIn -> LoginScreen(
                                state = loginState,
                                onMethod = loginVm::onMethod,
                                onIdentifier = loginVm::onIdentifierChange,
                                onPassword = loginVm::onPasswordChange,
                                onPhone = loginVm::onPhoneChange,
                                onCode = loginVm::onCodeChange,
                                onRememberMe = loginVm::onRememberMe,
                                onSubmit = loginVm::submit,
                                onDemo = loginVm::enterDemo,
                            )
                            loginState.isDemo -> CustomerApp(api, app.sessionStore, isDemo = true, onLogout = loginVm::logout)
                            loginState.onboardRequired -> OnboardingScreen(api, onComplete = loginVm::onOnboardComplete)
                            loginState.mustChangePassword -> ChangePasswordScreen(
                                api = api,
                                isForcedChange = false,
                                onSuccess = loginVm::onPasswordChanged,
                            )
                            else -> CustomerApp(api, app.sessionStore, isDemo = false, onLogout = loginVm::logout)
                        }
                    }
                }
            }
        }
    }

    // A login check still running is dropped with the activity, so it shows no toast for it.
    override fun onDestroy() {
        mainScope.cancel()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val app = application as TrackProCustomerApp
        // A link delivered to an already running activity arrives here instead of onCreate and
        // gets a fresh API object with the same token lookup.
        val api = TrackProApi { app.sessionStore.accessToken }
        handleTestLink(intent, api)
    }

    // Runs the login check requested by a test deep link and shows its result.
    private fun handleTestLink(intent: Intent?, api: TrackProApi) {
        // A null intent, or data that parseAction does not recognise, ends the method without any
        // work.
        val action = MobileTestLinks.parseAction(intent?.data) ?: return
        // Only the login-check action is handled; any other parsed action is ignored.
        if (action != "login-check") return
        mainScope.launch {
            val result = api.runLoginCheck()
            // The activity itself is the toast's context, and a long duration is used so the
            // check's message stays readable.
            Toast.makeText(this@MainActivity, result.message, Toast.LENGTH_LONG).show()
        }
    }
}
