/*
 * Checks login rules that need no screen: how LoginViewModel steps change between login methods,
 * which identifiers count as serial numbers, and which deep links carry a test action.
 */
package ir.zallarex.trackpro.customer

import android.net.Uri
import ir.zallarex.trackpro.customer.data.isLikelySerialIdentifier
import ir.zallarex.trackpro.customer.test.MobileTestLinks
import ir.zallarex.trackpro.customer.ui.login.LoginMethod
import ir.zallarex.trackpro.customer.ui.login.LoginStep
import ir.zallarex.trackpro.customer.ui.login.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    /**
     * Tests here send no request on purpose, but the rule still provides the stub that appApi
     * needs.
     */
    @get:Rule val stubRule = StubRule()

    @Test
    fun switchingMethodRestartsAtItsFirstStepAndClearsTheError() {
        val vm = LoginViewModel(appApi(), sessionStore())
        // A three-digit phone fails local validation on submit, which keeps the SMS phone step and
        // records an error.
        vm.onMethod(LoginMethod.Sms)
        vm.onPhoneChange("123")
        vm.submit()
        assertEquals("شماره موبایل معتبر نیست", vm.state.value.error)
        assertEquals(LoginStep.SmsPhone, vm.state.value.step)
        // Switching method resets to that method's first step and clears the error; switching back
        // to SMS starts again at the phone step.
        vm.onMethod(LoginMethod.Credential)
        assertEquals(LoginStep.Credential, vm.state.value.step)
        assertNull(vm.state.value.error)
        vm.onMethod(LoginMethod.Sms)
        assertEquals(LoginStep.SmsPhone, vm.state.value.step)
        assertTrue(stubRule.stub.requests().isEmpty())
    }

    @Test
    fun serialIdentifiersAreDigitsOnly() {
        assertTrue(isLikelySerialIdentifier("8680001"))
        // Surrounding spaces and a hyphen are tolerated, but any letter, as in "ali123", or too
        // few digits, as in "12", is rejected.
        assertTrue(isLikelySerialIdentifier(" 868-0001 "))
        assertFalse(isLikelySerialIdentifier("fleet"))
        assertFalse(isLikelySerialIdentifier("ali123"))
        assertFalse(isLikelySerialIdentifier("12"))
    }

    @Test
    fun testLinksParseTheirActionOnlyOnTheirSchemeHostAndPath() {
        // A custom-scheme link with no action query still yields the login-check action.
        assertEquals("login-check", MobileTestLinks.parseAction(Uri.parse("tracker-customer://test")))
        // The test path may have further segments, while "/testing" only shares a prefix and is
        // rejected, and so are another host, another custom host and a null Uri.
        assertEquals("x", MobileTestLinks.parseAction(Uri.parse("https://app.tracker.example/test/run?action=x")))
        assertNull(MobileTestLinks.parseAction(Uri.parse("https://app.tracker.example/testing")))
        assertNull(MobileTestLinks.parseAction(Uri.parse("https://other.example/test")))
        assertNull(MobileTestLinks.parseAction(Uri.parse("tracker-customer://prod")))
        assertNull(MobileTestLinks.parseAction(null))
    }
}
