package ir.zallarex.trackpro.customer.ui.account

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.ChangePasswordBody
import ir.zallarex.trackpro.customer.network.SessionUserDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.login.LoginAnimatedBackground
import ir.zallarex.trackpro.customer.ui.login.PanelErrorBanner
import ir.zallarex.trackpro.customer.ui.login.PanelFormField
import ir.zallarex.trackpro.customer.ui.login.PanelGradientTitle
import ir.zallarex.trackpro.customer.ui.login.PanelLoginCard
import ir.zallarex.trackpro.customer.ui.login.PanelPrimaryButton
import ir.zallarex.trackpro.customer.ui.login.panelPasswordTransformation
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toAsciiDigits
import kotlinx.coroutines.launch

/**
 * Sets a new password through PUT /account/password and hands the returned user to onSuccess.
 * isForcedChange only changes the wording: the server asked for the change.
 */
@Composable
fun ChangePasswordScreen(
    api: TrackProApi,
    isForcedChange: Boolean,
    onSuccess: (SessionUserDto?) -> Unit,
) {
    var current by remember { mutableStateOf("") }
    var next by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Box(Modifier.fillMaxSize()) {
        LoginAnimatedBackground()
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PanelLoginCard {
                PanelGradientTitle("تغییر رمز عبور")
                Text(
                    if (isForcedChange) "برای ادامه باید رمز عبور را تغییر دهید" else "رمز عبور فعلی و رمز جدید را وارد کنید",
                    modifier = Modifier.padding(bottom = 16.dp),
                    color = TrackProColors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                error?.let { PanelErrorBanner(it) }
                PanelFormField("رمز فعلی", current, { current = it; error = null }, !loading, panelPasswordTransformation())
                PanelFormField("رمز جدید", next, { next = it; error = null }, !loading, panelPasswordTransformation())
                PanelFormField("تکرار رمز جدید", repeat, { repeat = it; error = null }, !loading, panelPasswordTransformation())
                PanelPrimaryButton(
                    text = "ذخیره رمز جدید",
                    onClick = {
                        val cur = current.toAsciiDigits()
                        val new = next.toAsciiDigits()
                        error = when {
                            cur.isBlank() || new.isBlank() -> "رمز فعلی و رمز جدید را وارد کنید"
                            new != repeat.toAsciiDigits() -> "تکرار رمز جدید یکسان نیست"
                            else -> null
                        }
                        if (error != null) return@PanelPrimaryButton
                        scope.launch {
                            loading = true
                            try {
                                onSuccess(api.changePassword(ChangePasswordBody(cur, new)))
                            } catch (e: Exception) {
                                error = e.message
                            } finally {
                                loading = false
                            }
                        }
                    },
                    enabled = !loading,
                    loading = loading,
                )
            }
        }
    }
}
