/*
 * Checks the app's API client against the stub from StubRule: a login check before and after a
 * password login, and a refused login in the UI that must leave no token stored.
 */
package ir.zallarex.trackpro.customer

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiStandInTest {
    /**
     * The lower order runs outside, so the stub is up before the compose rule starts and outlives
     * it.
     */
    @get:Rule(order = 0) val stubRule = StubRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun theAppsApiClientReachesTheStandInAndItsSession() = runBlocking {
        val api = appApi()
        val before = api.runLoginCheck()
        assertTrue(before.apiReachable)
        assertFalse(before.sessionValid)

        // Storing the returned token in the session store is what lets the second check see a
        // valid session.
        sessionStore().accessToken = api.loginWithPassword(login = "fleet", password = "fleet123").accessToken
        val after = api.runLoginCheck()
        assertTrue(after.sessionValid)
        assertEquals("fleet", after.login)
    }

    @Test
    fun aRefusedLoginShowsTheStandInsErrorText() {
        launchApp()
        compose.loginWithPassword("fleet", "wrong-password")
        compose.waitText("نام کاربری یا رمز عبور اشتباه است")
        assertEquals(null, sessionStore().accessToken)
    }
}
