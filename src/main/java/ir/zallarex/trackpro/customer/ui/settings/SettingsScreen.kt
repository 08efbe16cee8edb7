/*
 * Builds the settings screen, which shows the app's build details and the signed-in account and
 * offers a login check. On first composition it shows a spinner while it loads the current user
 * through the API, unless demo mode is on. Remembered state variables connect the loading effect,
 * the card that displays the results and the button's coroutine. The loading flag switches the
 * view from the spinner to the card, and the user, error and check-message values each appear only
 * when they are not null.
 */
package ir.zallarex.trackpro.customer.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.BuildConfig
import ir.zallarex.trackpro.customer.network.SessionUserDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(api: TrackProApi, isDemo: Boolean, onBack: () -> Unit) {
    // Stays null in demo mode or when the fetch fails, which keeps the account section hidden.
    var user by remember { mutableStateOf<SessionUserDto?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var checkMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on isDemo, so the load runs once on entry and runs again only if the demo flag
    // changes.
    LaunchedEffect(isDemo) {
        // Demo mode never talks to the real API
        if (isDemo) {
            loading = false
            return@LaunchedEffect
        }
        // Both branches clear loading, so the card appears after a success or a failure. A failure
        // whose exception has no message leaves error null, and then no error line is shown.
        runCatching { api.fetchMe() }
            .onSuccess { user = it; loading = false }
            .onFailure { error = it.message; loading = false }
    }

    // The background is drawn first so that the Column stacks on top of it.
    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = null, tint = TrackProColors.textPrimary) }
                Text("تنظیمات", color = TrackProColors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
            }
            when {
                // Only the spinner appears while loading is true, so build info is not shown until
                // the fetch finishes.
                loading -> CircularProgressIndicator(modifier = Modifier.padding(24.dp))
                else -> GlassSurface(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text("سرور API", fontWeight = FontWeight.SemiBold)
                        // Both values come from BuildConfig constants fixed at build time, so they
                        // are visible even in demo mode.
                        Text(BuildConfig.API_BASE_URL, style = MaterialTheme.typography.bodySmall)
                        Text("نسخه اپ", Modifier.padding(top = 12.dp), fontWeight = FontWeight.SemiBold)
                        Text(BuildConfig.VERSION_NAME)
                        user?.let { u ->
                            Text("حساب", Modifier.padding(top = 12.dp), fontWeight = FontWeight.SemiBold)
                            // Falls back from loginUsername to login and then to a dash, so a user
                            // with neither field still gets a line.
                            Text(u.loginUsername ?: u.login ?: "—")
                            u.role?.let { Text(it, color = TrackProColors.textMuted) }
                        }
                        // The load error and the check message are independent, and both can
                        // appear at once.
                        error?.let { Text(it, Modifier.padding(top = 8.dp), color = TrackProColors.danger) }
                        checkMessage?.let { Text(it, Modifier.padding(top = 8.dp), color = TrackProColors.cyan) }
                        Button(
                            onClick = {
                                if (isDemo) {
                                    // Demo mode sets a fixed message and returns without calling
                                    // the API.
                                    checkMessage = "دمو — API واقعی چک نمی\u200cشود"
                                    return@Button
                                }
                                checkMessage = "در حال بررسی…"
                                scope.launch {
                                    // Replaces the interim progress text with the check's message
                                    // on success, or with the exception's message, falling back to
                                    // a fixed text when that message is null.
                                    checkMessage = runCatching { api.runLoginCheck().message }
                                        .getOrElse { it.message ?: "خطا" }
                                }
                            },
                            Modifier.padding(top = 12.dp),
                        ) { Text("بررسی ورود") }
                    }
                }
            }
        }
    }
}
