/*
 * Collects a customer's onboarding details in a scrollable Compose form, pre-filled once from the
 * server, then saves and completes onboarding. Every form value lives in remember-backed state
 * inside OnboardingScreen: the text fields write to it, and draft() reads it back trimmed whenever
 * a request body is built. Phone confirmation takes two taps, sendOnboardOtp and then
 * verifyOnboardOtp, and a successful verify sets phoneVerified. Submitting calls
 * saveOnboardingDraft and then completeOnboarding, and calls onComplete only if both return
 * normally. Each action clears the single err banner before it starts, and a failure shows its
 * message there.
 */
package ir.zallarex.trackpro.customer.ui.onboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.OnboardDraftBody
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.login.PanelErrorBanner
import ir.zallarex.trackpro.customer.ui.login.PanelGradientTitle
import ir.zallarex.trackpro.customer.ui.login.PanelLoginCard
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import kotlinx.coroutines.launch

/**
 * A fixed list of province names. This screen reads only its first entry, as the province field's
 * placeholder, so the field still accepts any text.
 */
val PROVINCES = listOf(
    "تهران",
    "البرز",
    "اصفهان",
    "فارس",
    "خراسان رضوی",
    "آذربایجان شرقی",
    "آذربایجان غربی",
    "خوزستان",
    "مازندران",
    "گیلان",
    "کرمان",
    "یزد",
    "همدان",
    "قم",
    "مرکزی",
    "گلستان",
)

/**
 * The screen does not navigate by itself. onComplete runs inside the submit coroutine, after both
 * onboarding calls have returned.
 */
@Composable
fun OnboardingScreen(api: TrackProApi, onComplete: () -> Unit) {
    // remember keeps these values across recompositions. They are lost when the screen leaves
    // composition, and rememberSaveable is not used.
    var serial by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    // The code is sent to the server exactly as typed. Unlike the phone number, it is never
    // trimmed.
    var otp by remember { mutableStateOf("") }
    // Here this only toggles the confirmation label. The submit button does not check it.
    var phoneVerified by remember { mutableStateOf(false) }
    var province by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var nationalId by remember { mutableStateOf("") }
    var deviceSim by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var job by remember { mutableStateOf("") }
    var orgCode by remember { mutableStateOf("") }
    // A null value hides the banner. An exception whose message is null also sets null, so that
    // failure shows no banner.
    var err by remember { mutableStateOf<String?>(null) }
    // Set only while submitting. It disables the submit button and swaps its label for a spinner.
    // The OTP buttons ignore it and can be tapped repeatedly.
    var loading by remember { mutableStateOf(false) }
    // The scope is tied to this composition. Leaving the screen cancels any request still running
    // from the buttons below.
    val scope = rememberCoroutineScope()

    // Runs once when the screen enters composition and pre-fills the form from the server. A
    // failure shows its message in the banner; the fields stay empty and phoneVerified stays false.
    // Null fields become "" so the text fields never hold null.
    LaunchedEffect(Unit) {
        runCatching {
            val s = api.fetchOnboardStatus()
            serial = s.serial ?: ""
            username = s.loginUsername ?: ""
            firstName = s.firstName ?: ""
            lastName = s.lastName ?: ""
            phone = s.phone ?: ""
            // The server's value is used directly with no null fallback. A previously verified
            // phone therefore shows the confirmation label before any OTP step.
            phoneVerified = s.phoneVerified
            province = s.province ?: ""
            city = s.city ?: ""
            nationalId = s.nationalId ?: ""
            deviceSim = s.deviceSim ?: ""
            address = s.address ?: ""
            job = s.job ?: ""
            orgCode = s.orgCode ?: ""
        }.onFailure { err = it.message }
    }

    // Current form contents, trimmed, in the order the draft body expects
    fun draft() = OnboardDraftBody(
        firstName.trim(),
        lastName.trim(),
        phone.trim(),
        province.trim(),
        city.trim(),
        orgCode.trim(),
        nationalId.trim(),
        deviceSim.trim(),
        address.trim(),
        job.trim(),
    )

    // The Box draws GlassBackground first, so the scrolling form sits on top of it.
    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            PanelLoginCard {
                PanelGradientTitle("تکمیل ثبت\u200cنام")
                // The serial and username are shown read-only. draft() does not include them, so
                // this form never edits or sends them.
                Text(
                    "سریال: $serial — نام کاربری: $username",
                    modifier = Modifier.padding(bottom = 12.dp),
                    color = TrackProColors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The banner sits above the inputs and shows the most recent error from loading,
                // OTP or submit.
                err?.let { PanelErrorBanner(it) }
                OutlinedTextField(firstName, { firstName = it }, Modifier.fillMaxWidth(), label = { Text(UiStrings.FIRST_NAME) })
                OutlinedTextField(lastName, { lastName = it }, Modifier.fillMaxWidth(), label = { Text(UiStrings.LAST_NAME) })
                OutlinedTextField(
                    phone,
                    { phone = it },
                    Modifier.fillMaxWidth(),
                    label = { Text(UiStrings.PHONE) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
                // weight(1f) gives the OTP field the width left over after the two buttons take
                // their natural size.
                Row(Modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    OutlinedTextField(
                        otp,
                        { otp = it },
                        Modifier.weight(1f),
                        label = { Text(UiStrings.OTP) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                    TextButton(
                        onClick = {
                            scope.launch {
                                // The old message is cleared first so it does not linger. If this
                                // request fails, its own message replaces the cleared one.
                                err = null
                                try {
                                    // The phone number is read when the button is tapped. An empty
                                    // number is sent unchanged, and the server decides what
                                    // happens.
                                    api.sendOnboardOtp(phone.trim())
                                } catch (e: Exception) {
                                    err = e.message
                                }
                            }
                        },
                    ) { Text(UiStrings.SEND_CODE) }
                    TextButton(
                        onClick = {
                            scope.launch {
                                err = null
                                try {
                                    // The phone number must match the one the code was sent to. If
                                    // it was edited after sending, the trimmed new value is what
                                    // gets verified.
                                    api.verifyOnboardOtp(phone.trim(), otp)
                                    // Set only when verifyOnboardOtp returns normally. A thrown error
                                    // leaves the previous value untouched.
                                    phoneVerified = true
                                } catch (e: Exception) {
                                    err = e.message
                                }
                            }
                        },
                    ) { Text(UiStrings.VERIFY_CODE) }
                }
                // The label appears when either the server reported the phone as verified or the
                // local verify succeeded.
                if (phoneVerified) Text("شماره تأیید شد", color = TrackProColors.cyan, style = MaterialTheme.typography.labelMedium)
                OutlinedTextField(
                    province,
                    { province = it },
                    Modifier.fillMaxWidth(),
                    label = { Text(UiStrings.PROVINCE) },
                    placeholder = { Text(PROVINCES.first()) },
                )
                OutlinedTextField(city, { city = it }, Modifier.fillMaxWidth(), label = { Text(UiStrings.CITY) })
                OutlinedTextField(
                    nationalId,
                    { nationalId = it },
                    Modifier.fillMaxWidth(),
                    label = { Text(UiStrings.NATIONAL_ID) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                OutlinedTextField(
                    deviceSim,
                    { deviceSim = it },
                    Modifier.fillMaxWidth(),
                    label = { Text(UiStrings.DEVICE_SIM) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
                OutlinedTextField(orgCode, { orgCode = it }, Modifier.fillMaxWidth(), label = { Text(UiStrings.ORG_CODE) })
                OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(), label = { Text(UiStrings.ADDRESS) })
                OutlinedTextField(job, { job = it }, Modifier.fillMaxWidth(), label = { Text(UiStrings.JOB) })
                Spacer(Modifier.height(12.dp))
                // The submit flow runs in order: save the draft, complete onboarding, then hand
                // control back through onComplete.
                Button(
                    onClick = {
                        scope.launch {
                            err = null
                            // The finally block resets loading on success, on failure, and when
                            // the coroutine is cancelled, so the button never stays disabled.
                            loading = true
                            try {
                                // draft() is built separately for each call. If the user edits a
                                // field between the two requests, the bodies can differ. If the
                                // save throws, completeOnboarding is never called and the banner
                                // shows the error.
                                api.saveOnboardingDraft(draft())
                                api.completeOnboarding(draft())
                                // This call is inside the try block. An exception thrown by
                                // onComplete is therefore caught and shown in the banner like a
                                // network failure.
                                onComplete()
                            } catch (e: Exception) {
                                err = e.message
                            } finally {
                                loading = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading,
                ) {
                    // The spinner replaces the label inside the button while it is disabled, so
                    // the button keeps its place in the layout.
                    if (loading) {
                        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        Text(UiStrings.SUBMIT_ONBOARD)
                    }
                }
            }
        }
    }
}
