/*
 * Starts the app against the stub and checks that the first screen is login, showing the title
 * from resources and both sign-in tabs.
 */
package ir.zallarex.trackpro.customer

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val stubRule = StubRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun mainActivityStartsOnTheLoginScreenWithBothTabs() {
        launchApp()
        // The title is looked up from string resources, while the tab labels are matched as
        // literal text.
        compose.waitText(app.getString(R.string.login_title))
        assertTrue(compose.has("ورود با رمز"))
        assertTrue(compose.has("ورود با پیامک"))
    }
}
