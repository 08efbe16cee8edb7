/*
 * Draws the login screen from a single LoginUiState and sends every user action back through
 * callbacks, so it keeps no state of its own. LoginScreen forces a right-to-left layout, puts an
 * animated background behind a scrollable card, and places mode tabs, an error banner, the input
 * fields and two buttons inside the card. The mode tabs pick the login method. An animated swap
 * then shows either CredentialFields or SmsFields, and SmsFields switches again on the current
 * step. While state.isLoading is true, every input and both buttons are disabled.
 */
package ir.zallarex.trackpro.customer.ui.login

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.R
import ir.zallarex.trackpro.customer.ui.components.SanaLogo
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

/**
 * Stateless entry point: each visible value comes from state, and each edit or tap goes out
 * through exactly one callback, so the caller owns all updates and recomposes the screen with a
 * new state.
 */
@Composable
fun LoginScreen(
    state: LoginUiState,
    onMethod: (LoginMethod) -> Unit,
    onIdentifier: (String) -> Unit,
    onPassword: (String) -> Unit,
    onPhone: (String) -> Unit,
    onCode: (String) -> Unit,
    onRememberMe: (Boolean) -> Unit,
    onSubmit: () -> Unit,
    onDemo: () -> Unit,
) {
    // Forces right-to-left layout whatever the device locale, so TopStart and the start and end
    // sides of every child resolve in right-to-left order.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Drawn first inside the Box, so the background sits underneath the scrolling column.
            LoginAnimatedBackground()
            // The vertical scroll lets the user reach the card's lower buttons when the card is
            // taller than the visible area.
            Column(
                modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                PanelLoginCard {
                    // Header: logo, title and hints
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        SanaLogo()
                        Spacer(Modifier.height(12.dp))
                        PanelGradientTitle(stringResource(R.string.login_title))
                        Text(
                            stringResource(R.string.login_serial_hint),
                            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                            style = MaterialTheme.typography.bodySmall,
                            color = TrackProColors.textMuted,
                            textAlign = TextAlign.Center,
                        )
                        Text(
                            text = "سرور: https://login.example/api",
                            modifier = Modifier.padding(bottom = 20.dp),
                            style = MaterialTheme.typography.labelSmall,
                            color = TrackProColors.textMuted.copy(alpha = 0.75f),
                            textAlign = TextAlign.Center,
                        )
                    }

                    // The credential tab counts as selected only when the method is Credential.
                    // Tapping either tab just reports the chosen method, and the tabs redraw once
                    // the new state arrives.
                    PanelModeTabs(
                        credentialSelected = state.method == LoginMethod.Credential,
                        onCredential = { onMethod(LoginMethod.Credential) },
                        onSms = { onMethod(LoginMethod.Sms) },
                    )

                    // Error banner (fade in below mode tabs)
                    AnimatedVisibility(
                        visible = state.error != null,
                        enter = fadeIn(tween(200)) + slideInVertically { it / 3 },
                        exit = fadeOut(tween(140)),
                    ) {
                        // AnimatedVisibility keeps composing this content during its exit fade,
                        // after error has become null, so the empty-string fallback keeps the
                        // banner drawable until the fade ends.
                        PanelErrorBanner(state.error ?: "")
                    }

                    // Both the outgoing and incoming layouts are composed during the transition,
                    // so the branch must switch on the lambda's method parameter and not on
                    // state.method.
                    AnimatedContent(
                        targetState = state.method,
                        transitionSpec = {
                            (fadeIn(tween(240)) + slideInVertically { it / 8 }).togetherWith(
                                fadeOut(tween(160)) + slideOutVertically { -it / 10 })
                        },
                        label = "loginMethod",
                    ) { method ->
                        when (method) {
                            LoginMethod.Credential ->
                                CredentialFields(state, onIdentifier, onPassword)
                            LoginMethod.Sms -> SmsFields(state, onPhone, onCode)
                        }
                    }

                    Spacer(Modifier.height(4.dp))

                    PanelPrimaryButton(
                        text = when {
                            // The SmsCode check has to come before the plain Sms check. For
                            // example, method Sms with step SmsCode gets the confirm-and-enter
                            // label, Sms at any other step gets the request-OTP label, and
                            // Credential falls through to the plain enter label.
                            state.method == LoginMethod.Sms && state.step == LoginStep.SmsCode ->
                                "تأیید و ورود"
                            state.method == LoginMethod.Sms -> "دریافت کد OTP"
                            else -> "ورود"
                        },
                        onClick = onSubmit,
                        enabled = !state.isLoading,
                        loading = state.isLoading,
                    )

                    PanelLoginDivider()

                    // The loading label appears whenever isLoading is true, even when the submit
                    // button started the load, because the state holds no flag saying which action
                    // is running.
                    PanelOutlineButton(
                        text = if (state.isLoading) "در حال بارگذاری دمو…" else "مشاهده دمو پنل",
                        onClick = onDemo,
                        enabled = !state.isLoading,
                    )
                    Text(
                        text = "فقط مشاهده — بدون امکان تغییر داده",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp),
                        style = MaterialTheme.typography.labelSmall,
                        color = TrackProColors.textMuted,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * Shows the identifier and password fields. Both are disabled while loading, and each edit is
 * forwarded unchanged.
 */
@Composable
private fun CredentialFields(
    state: LoginUiState,
    onIdentifier: (String) -> Unit,
    onPassword: (String) -> Unit,
) {
    Column {
        PanelFormField(
            label = "سریال دستگاه یا نام کاربری",
            value = state.identifier,
            onValueChange = onIdentifier,
            enabled = !state.isLoading,
        )
        PanelFormField(
            label = "رمز عبور",
            value = state.password,
            onValueChange = onPassword,
            enabled = !state.isLoading,
            visualTransformation = panelPasswordTransformation(),
        )
    }
}

/**
 * Chooses between the phone-entry field and the code-entry field based on state.step.
 */
@Composable
private fun SmsFields(
    state: LoginUiState,
    onPhone: (String) -> Unit,
    onCode: (String) -> Unit,
) {
    // Animated on state.step, so moving from phone entry to code entry cross-fades the fields
    // instead of swapping them at once.
    AnimatedContent(
        targetState = state.step,
        transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(160)) },
        label = "smsStep",
    ) { step ->
        when (step) {
            // Only SmsCode shows the code field, and every other step falls to the else branch's
            // phone field.
            LoginStep.SmsCode ->
                Column {
                    PanelFormField(
                        label = "کد ۶ رقمی",
                        value = state.code,
                        onValueChange = onCode,
                        enabled = !state.isLoading,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                    // Repeats the phone number entered in the previous step, converted to Persian
                    // digits for display only, while state.phone itself stays unchanged.
                    Text(
                        text = "کد به ${state.phone.toPersianDigits()} ارسال شد",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = TrackProColors.textMuted,
                        textAlign = TextAlign.Center,
                    )
                }
            else ->
                PanelFormField(
                    label = "شماره موبایل ثبت‌شده",
                    value = state.phone,
                    onValueChange = onPhone,
                    enabled = !state.isLoading,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
        }
    }
}
