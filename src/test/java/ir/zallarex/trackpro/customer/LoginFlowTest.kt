/*
 * Drives the whole login path through the real activity and Compose UI against a stub server. Each
 * test starts from the login screen or a preset session token, acts through the UI or the view
 * model, and then checks three things: what the session store kept, which requests the stub
 * logged, and what text appeared. The stub rule is the outer rule, so the server is up before the
 * Compose rule starts and stays up until it has finished. Tests that skip the UI drive
 * LoginViewModel directly and pump the main looper with idleUntil.
 */
package ir.zallarex.trackpro.customer

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.ui.login.LoginViewModel
import ir.zallarex.trackpro.customer.ui.login.LoginViewModelFactory
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    /**
     * Rule order 0 wraps the Compose rule, so the stub server exists before any activity can send
     * a request.
     */
    @get:Rule(order = 0) val stubRule = StubRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    /**
     * Read through the rule on every access, so each test sees the stub built for that test.
     */
    private val stub get() = stubRule.stub

    @Test
    fun passwordLoginWithASerialInPersianDigitsOpensTheShellAsSerial() {
        launchApp()
        // The identifier is typed in Persian digits and the password in ASCII, so a successful
        // login shows that the serial is normalised to ASCII before it is sent.
        compose.loginToShell("۸۶۸۰۰۰۱", "8680001")
        assertEquals(LoginKind.SERIAL, sessionStore().loginKind)
        // A real login check against the stub confirms the stored token is accepted, not just that
        // the shell is drawn.
        assertTrue(runBlocking { appApi().runLoginCheck() }.sessionValid)
    }

    @Test
    fun accountLoginIsStoredAsAccount() {
        launchApp()
        compose.loginToShell("fleet", "fleet123")
        assertEquals(LoginKind.ACCOUNT, sessionStore().loginKind)
    }

    @Test
    fun emptyIdentifierAndEmptyPasswordEachShowTheirMessage() {
        launchApp()
        // Both validation messages are raised locally: the empty identifier is caught first, then
        // the empty password once an identifier is filled in.
        compose.click("ورود")
        compose.waitText("سریال دستگاه یا نام کاربری را وارد کنید")
        compose.type("سریال دستگاه یا نام کاربری", "fleet")
        compose.click("ورود")
        compose.waitText("رمز عبور را وارد کنید")
        // No request was logged, so validation happens entirely before any network call.
        assertTrue(stub.requests().isEmpty())
    }

    @Test
    fun smsLoginChecksThePhoneThenTheCode() {
        launchApp()
        compose.click("ورود با پیامک")
        compose.type("شماره موبایل ثبت‌شده", "0912")
        compose.click("دریافت کد OTP")
        compose.waitText("شماره موبایل معتبر نیست")
        // Replacing the too-short number with a Persian-digit number checks that the phone is
        // converted before it is sent, because the stub indexes its codes by the ASCII number.
        compose.onNodeWithText("0912").performTextReplacement("۰۹۱۲۰۰۰۰۰۰۱")
        compose.click("دریافت کد OTP")
        compose.waitText("کد ۶ رقمی")
        val code = stub.lastSmsCode("09120000001")!!
        // Always sends a wrong code: "000000" unless that happens to be the real code, in which
        // case "111111".
        compose.type("کد ۶ رقمی", "000000".takeIf { it != code } ?: "111111")
        compose.click("تأیید و ورود")
        compose.waitText("کد تأیید اشتباه است")
        compose.onNodeWithText("کد ۶ رقمی").performTextReplacement(code)
        compose.click("تأیید و ورود")
        compose.waitText("گزارش")
        assertEquals(LoginKind.ACCOUNT, sessionStore().loginKind)
    }

    @Test
    fun demoOpensTheShellOnDemoDataWithoutTheNetwork() {
        launchApp()
        compose.enterDemo()
        compose.waitText("۱۰")
        assertEquals(LoginKind.DEMO, sessionStore().loginKind)
        // An empty request log proves demo mode opens without contacting the server.
        assertTrue(stub.requests().isEmpty())
    }

    @Test
    fun aStoredValidTokenSkipsTheLoginScreen() {
        // A real token is taken from the stub's password login and stored before launch, as a
        // previous session would have left it.
        sessionStore().accessToken = runBlocking { appApi().loginWithPassword("fleet", "fleet123") }.accessToken
        launchApp()
        compose.waitText("کامیون ۱۰")
        // The login title never appears, so a valid stored token goes straight to the shell.
        assertFalse(compose.has(app.getString(R.string.login_title)))
    }

    @Test
    fun aStoredInvalidTokenIsClearedAndTheLoginScreenShows() {
        sessionStore().accessToken = "expired-token"
        launchApp()
        // The app must drop a token the server rejects on its own, with a 10 second limit for the
        // check to finish.
        compose.waitUntil(10_000) { sessionStore().accessToken == null }
        compose.waitText(app.getString(R.string.login_title))
    }

    /** Runs the main looper until [done], as the app's own looper would. */
    private fun idleUntil(done: () -> Boolean) {
        // On timeout the loop just stops; the caller's following assertions report the failure.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            // The main looper is paused under Robolectric, so posted work and main-dispatcher
            // coroutines only run when it is idled by hand.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun closingTheScreenWhileTheStoredSessionIsCheckedKeepsTheToken() {
        val token = runBlocking { appApi().loginWithPassword("fleet", "fleet123") }.accessToken
        sessionStore().accessToken = token
        val store = ViewModelStore()
        val vm = ViewModelProvider(store, LoginViewModelFactory(appApi(), sessionStore()))[LoginViewModel::class.java]
        // Creating the view model starts the stored-session check inside viewModelScope, so that
        // scope's job tracks the check.
        val check = vm.viewModelScope.coroutineContext.job
        // Clearing the store cancels viewModelScope, which cancels the check while it is still
        // running.
        store.clear() // the screen closes while /auth/me is under way
        idleUntil { check.isCompleted }
        assertTrue(check.isCompleted)
        // A cancelled check must leave the token alone, because only a rejected token should be
        // removed.
        assertEquals(token, sessionStore().accessToken)
    }

    @Test
    fun aLoginWithoutRememberMeIsNotKeptForTheNextLaunch() {
        val vm = ViewModelProvider(ViewModelStore(), LoginViewModelFactory(appApi(), sessionStore()))[LoginViewModel::class.java]
        vm.onRememberMe(false)
        vm.onIdentifierChange("fleet")
        vm.onPasswordChange("fleet123")
        vm.submit()
        // Login finishes asynchronously on the main looper, so the test pumps it until the state
        // reports a login.
        idleUntil { vm.state.value.isLoggedIn }
        assertTrue(runBlocking { appApi().runLoginCheck() }.sessionValid) // this process is logged in
        // A newly built SessionStore reads only what was saved, so a null token means the token
        // lived only in memory.
        assertNull(SessionStore(app).accessToken) // a new process finds no token
    }

    @Test
    fun aStoredDemoTokenRestoresDemoMode() {
        sessionStore().accessToken = "demo-local-token"
        launchApp()
        // Demo mode is restored from the fixed demo token with no request made, as the empty log
        // below shows.
        compose.waitText("گزارش")
        assertTrue(stub.requests().isEmpty())
    }

    @Test
    fun logoutFromTheDrawerEndsTheSession() {
        launchApp()
        compose.loginToShell()
        compose.click("منو")
        compose.click("خروج")
        compose.waitText(app.getString(R.string.login_title))
        // The stub logs each request as "METHOD path", so a plain string membership check is
        // enough.
        assertTrue("POST /mobile/v1/auth/logout" in stub.requests())
        assertNull(sessionStore().accessToken)
    }

    @Test
    fun logoutFromTheMoreScreenEndsTheSession() {
        launchApp()
        compose.loginToShell()
        compose.click("بیشتر")
        compose.waitText("منوی کامل پنل")
        compose.click("خروج")
        compose.waitText(app.getString(R.string.login_title))
        assertTrue("POST /mobile/v1/auth/logout" in stub.requests())
        assertNull(sessionStore().accessToken)
    }

    @Test
    fun onboardingIsPrefilledVerifiesThePhoneAndCompletes() {
        launchApp()
        compose.loginWithPassword("newbie", "newbie123")
        // The stub account "newbie" needs onboarding, so the password login leads to the
        // onboarding form, prefilled with the phone number below.
        compose.waitText("تکمیل ثبت\u200cنام")
        compose.waitText("09120000002")
        compose.type("نام", "سارا")
        compose.type("نام خانوادگی", "احمدی")
        compose.click("ارسال کد")
        // The code is only known after the stub has received the send request, so the test waits
        // for it before typing it.
        compose.waitUntil(5_000) { stub.lastSmsCode("09120000002") != null }
        compose.type("کد تأیید", stub.lastSmsCode("09120000002")!!)
        compose.click("تأیید کد")
        compose.waitText("شماره تأیید شد")
        compose.click("ثبت و ورود به اپ")
        compose.waitText("گزارش")
        // stub.account exposes the server-side record, which shows that the completed form reached
        // the server.
        assertEquals(false, stub.account("newbie")["onboard_required"])
        assertEquals("سارا", stub.account("newbie")["first_name"])
        // After onboarding the app reloads the profile from the server before opening the shell.
        assertTrue("GET /mobile/v1/auth/me" in stub.requests())
    }

    @Test
    fun aForcedPasswordChangeChecksTheCurrentPasswordThenOpensTheShell() {
        launchApp()
        compose.loginWithPassword("locked", "locked123")
        compose.waitText("تغییر رمز عبور")
        // A wrong current password is tried first, and the server's rejection must show as a
        // message while the form stays open.
        compose.type("رمز فعلی", "nope")
        compose.type("رمز جدید", "fresh-pass")
        compose.type("تکرار رمز جدید", "fresh-pass")
        compose.click("ذخیره رمز جدید")
        compose.waitText("رمز فعلی اشتباه است")
        compose.onNodeWithText("رمز فعلی اشتباه است").assertExists()
        compose.onNodeWithText("رمز فعلی").performTextReplacement("locked123")
        compose.click("ذخیره رمز جدید")
        compose.waitText("گزارش")
        assertEquals(false, stub.account("locked")["must_change_password"])
        // The stub now holds the new password and has cleared the forced-change flag.
        assertEquals("fresh-pass", stub.account("locked")["password"])
    }

    @Test
    fun theTestDeepLinkRunsTheLoginCheckAndAnotherActionIsIgnored() {
        // A web link whose action is not the test action must open the app normally and show no
        // toast.
        launchApp(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.tracker.example/test?action=other"), app, MainActivity::class.java))
        compose.waitText(app.getString(R.string.login_title))
        assertNull(ShadowToast.getLatestToast())
        // The custom-scheme link with the login-check action runs the check; with no session it
        // reports only that the API is reachable.
        launchApp(Intent(Intent.ACTION_VIEW, Uri.parse("tracker-customer://test?action=login-check"), app, MainActivity::class.java))
        compose.waitUntil(10_000) { ShadowToast.getLatestToast() != null }
        assertEquals("API در دسترس است — وارد حساب نشده‌اید", ShadowToast.getTextOfLatestToast())
        // The login check probes the server's health endpoint, which the stub records.
        assertNotNull(stub.requests().firstOrNull { it == "GET /health" })
    }
}
