/*
 * Drives the customer login screen. A single LoginUiState flow is updated both by input handlers
 * and by coroutines that call TrackProApi, while SessionStore holds the token and the login kind.
 * On creation the view model restores a saved session, marks a demo session, or stays logged out.
 * submit routes either to password login or to a two-step SMS flow (phone first, then code). Every
 * successful path ends in applyAuthUser, and failures put the exception message into error and
 * clear isLoading.
 */
package ir.zallarex.trackpro.customer.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.data.isLikelySerialIdentifier
import ir.zallarex.trackpro.customer.network.SessionUserDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.util.toAsciiDigits
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** @param api کلاینت شبکهٔ اصلی بک‌اند. */
class LoginViewModel(
    private val api: TrackProApi,
    private val sessionStore: SessionStore,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    /**
     * A non-blank stored token other than the demo one is checked against the server. The demo
     * token logs in locally with no network call, and a missing or blank token leaves the default
     * logged-out state.
     */
    init {
        val token = sessionStore.accessToken
        if (!token.isNullOrBlank() && token != DEMO_TOKEN) {
            viewModelScope.launch { restoreSession() }
        } else if (token == DEMO_TOKEN) {
            _state.update {
                it.copy(
                    isLoggedIn = true,
                    isDemo = true,
                )
            }
        }
    }

    /**
     * Switching method resets the step: Sms starts at SmsPhone and Credential at Credential. Text
     * already entered in the fields is kept.
     */
    fun onMethod(method: LoginMethod) {
        _state.update {
            it.copy(
                method = method,
                error = null,
                step = if (method == LoginMethod.Sms) LoginStep.SmsPhone else LoginStep.Credential,
            )
        }
    }

    /**
     * Each input handler clears error, so a stale message disappears as soon as the user edits a
     * field.
     */
    fun onIdentifierChange(v: String) {
        _state.update { it.copy(identifier = v, error = null) }
    }

    fun onPasswordChange(v: String) {
        _state.update { it.copy(password = v, error = null) }
    }

    fun onPhoneChange(v: String) {
        _state.update { it.copy(phone = v, error = null) }
    }

    fun onCodeChange(v: String) {
        _state.update { it.copy(code = v, error = null) }
    }

    fun onRememberMe(v: Boolean) {
        _state.update { it.copy(rememberMe = v) }
    }

    /**
     * Because of runCatching, a failed server logout still clears the local session and resets the
     * screen to a fresh state.
     */
    fun logout() {
        viewModelScope.launch {
            runCatching { api.logout() }
            sessionStore.clear()
            _state.value = LoginUiState()
        }
    }

    fun submit() {
        when (_state.value.method) {
            LoginMethod.Credential -> submitCredential()
            LoginMethod.Sms -> submitSms()
        }
    }

    private fun submitCredential() {
        // Converting digits to ASCII after trimming means input typed with other digit forms is
        // validated and sent in one uniform form.
        val identifier = _state.value.identifier.trim().toAsciiDigits()
        if (identifier.isBlank()) {
            _state.update { it.copy(error = "سریال دستگاه یا نام کاربری را وارد کنید") }
            return
        }
        if (_state.value.password.isBlank()) {
            _state.update { it.copy(error = "رمز عبور را وارد کنید") }
            return
        }
        val serial = isLikelySerialIdentifier(identifier) // قبل از coroutine، روی مقدار همین لحظه
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val resp = api.loginWithPassword(
                    login = identifier,
                    password = _state.value.password.toAsciiDigits(),
                )
                // The token is saved before applyAuthUser sets isLoggedIn, so the logged-in screen
                // already has a stored token. rememberMe is read when the response arrives.
                sessionStore.saveToken(resp.accessToken, remember = _state.value.rememberMe)
                // The serial flag computed before launch picks SERIAL; any other identifier is
                // recorded as ACCOUNT.
                sessionStore.loginKind = if (serial) LoginKind.SERIAL else LoginKind.ACCOUNT
                applyAuthUser(resp.user)
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    private fun submitSms() {
        val phone = _state.value.phone.trim().toAsciiDigits()
        // The current step chooses the half. At SmsPhone the code is sent and the step moves to
        // SmsCode; otherwise the code is verified for the phone field as it stands now.
        if (_state.value.step == LoginStep.SmsPhone) {
            // A number passes only with 09 followed by exactly nine more digits, 11 digits in all.
            // Ten digits, or a leading +98, is rejected.
            if (!phone.matches(Regex("^09\\d{9}$"))) {
                _state.update { it.copy(error = "شماره موبایل معتبر نیست") }
                return
            }
            viewModelScope.launch {
                _state.update { it.copy(isLoading = true, error = null) }
                try {
                    api.sendOtp(phone)
                    _state.update { it.copy(isLoading = false, step = LoginStep.SmsCode) }
                } catch (e: Exception) {
                    _state.update { it.copy(isLoading = false, error = e.message) }
                }
            }
        } else {
            viewModelScope.launch {
                _state.update { it.copy(isLoading = true, error = null) }
                try {
                    val resp = api.verifyOtp(phone, _state.value.code.trim().toAsciiDigits())
                    sessionStore.saveToken(resp.accessToken, remember = _state.value.rememberMe)
                    // A successful SMS login is always recorded as ACCOUNT, never SERIAL.
                    sessionStore.loginKind = LoginKind.ACCOUNT
                    applyAuthUser(resp.user)
                } catch (e: Exception) {
                    _state.update { it.copy(isLoading = false, error = e.message) }
                }
            }
        }
    }

    /** بازیابی نشست ذخیره‌شده — /auth/me یا پایان تمیز. */
    private suspend fun restoreSession() {
        // Any failure other than cancellation, including a network error, clears the stored
        // session and shows the logged-out state.
        _state.update { it.copy(isLoading = true) }
        try {
            applyAuthUser(api.fetchMe())
        } catch (e: CancellationException) {
            // The scope closed mid-check: the token was never shown to be invalid, so it stays.
            throw e
        } catch (e: Exception) {
            sessionStore.clear()
            _state.update { it.copy(isLoading = false, isLoggedIn = false) }
        }
    }

    /** پس از onboard موفق — /auth/me تازه. */
    fun onOnboardComplete() {
        // If the refresh fails, onboardRequired is still cleared so the user is not held on
        // onboarding. The other flags stay as they were.
        viewModelScope.launch {
            runCatching { applyAuthUser(api.fetchMe()) }
                .onFailure { _state.update { it.copy(onboardRequired = false) } }
        }
    }

    /** تأیید تغییر رمز — بدون درخواست شبکه؛ پرچم از user گرفته می‌شود. */
    fun onPasswordChanged(user: SessionUserDto?) {
        // A null user or a null flag both give false.
        val nextFlag = user?.mustChangePassword == true
        _state.update { it.copy(mustChangePassword = nextFlag) }
    }

    /** ورود دمو — بدون شبکه. */
    fun enterDemo() {
        // Storing the marker token means the next construction takes the demo branch in init and
        // skips the server check.
        sessionStore.accessToken = DEMO_TOKEN
        sessionStore.loginKind = LoginKind.DEMO
        _state.update {
            it.copy(
                isLoading = false,
                isLoggedIn = true,
                isDemo = true,
                onboardRequired = false,
                mustChangePassword = false,
                error = null,
            )
        }
    }

    private fun applyAuthUser(user: SessionUserDto?) {
        val onboard = user?.onboardRequired == true
        // While onboarding is required, mustChangePassword is held back: onboard=true with
        // mustChange=true yields false. A later fetchMe after onboarding can then raise it.
        val mustChange = user?.mustChangePassword == true // اجباری فقط وقتی onboard لازم نباشد
        _state.update {
            it.copy(
                isLoading = false,
                isLoggedIn = true,
                isDemo = false,
                onboardRequired = onboard,
                mustChangePassword = mustChange && !onboard,
                error = null,
            )
        }
    }

    /**
     * DEMO_TOKEN is the value init compares against to recognise a local demo session.
     */
    private companion object {
        const val DEMO_TOKEN = "demo-local-token"
    }
}
