/*
 * Starts the app and prints what it shows, and logs in first when a login is given.
 */
package ir.zallarex.trackpro.customer

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: the README's start command. Starts MainActivity under Robolectric against the API
 * stand-in and prints the texts on screen; -Dstart.login=user:password logs in first and prints the
 * app shell. Left out of the normal test run (pom.xml, surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule(order = 0) val stubRule = StubRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun start() {
        launchApp()
        compose.waitText(app.getString(R.string.login_title))
        // limit = 2 splits only at the first colon, so a password can contain colons.
        System.getProperty("start.login")?.split(':', limit = 2)?.let { (user, pass) -> compose.loginToShell(user, pass) }
        // The app goes idle before reading, so the printed texts come from the settled screen.
        compose.waitForIdle()
        println("---- on screen (panel API stand-in at ${stubRule.stub.baseUrl}) ----")
        compose.screenTexts().forEach { println(it) }
    }
}
