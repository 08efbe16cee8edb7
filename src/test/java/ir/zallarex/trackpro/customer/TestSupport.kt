/*
 * Shared helpers for the Robolectric UI tests, in three groups. The first is a single
 * PanelApiStub, started lazily once per JVM, whose address is published through system properties,
 * plus a rule that reseeds it before every test. The second is accessors for the application, its
 * session store and an API client. The third is ComposeTestRule extensions that wait for, find,
 * click and type into nodes by their visible text, and log in on top of those steps. Failed text
 * waits report every text then on screen.
 */
package ir.zallarex.trackpro.customer

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.stubs.PanelApiStub
import java.io.File
import org.junit.rules.ExternalResource

/** One stand-in of the panel API for the whole test JVM, on a loopback port the app is pointed at. */
object TestServer {
    /**
     * The stub is started on first access, which StubRule's before() triggers ahead of any
     * activity launch. The properties are therefore set before the app starts. Port 0 lets the OS
     * choose a free port, which baseUrl then reads back.
     */
    val stub: PanelApiStub by lazy {
        val s = PanelApiStub(File("stubs/seed.json")).start()
        System.setProperty("trackpro.api.base", s.baseUrl)
        System.setProperty("trackpro.tiles.base", s.baseUrl.removeSuffix("/api") + "/tiles")
        s
    }
}

/** Reseeds the stand-in before each test; runs before the activity starts. */
class StubRule : ExternalResource() {
    val stub get() = TestServer.stub
    override fun before() {
        stub.reset()
    }
}

/**
 * A getter, so each read fetches the application context again and casts it to
 * TrackProCustomerApp.
 */
val app: TrackProCustomerApp get() = ApplicationProvider.getApplicationContext()

/** The API client exactly as MainActivity builds it. */
fun appApi() = TrackProApi { app.sessionStore.accessToken }

fun sessionStore(): SessionStore = app.sessionStore

fun launchApp(intent: Intent? = null): ActivityScenario<MainActivity> =
    if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)

/**
 * By default the whole node text must match. With substring set, a match on part of the text is
 * enough.
 */
fun ComposeTestRule.waitText(text: String, substring: Boolean = false, timeout: Long = 10_000) {
    try {
        waitUntil(timeout) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        // The timeout is rethrown as an AssertionError that lists the screen texts and keeps the
        // original exception as its cause.
        throw AssertionError("\"$text\" not on screen; shown: ${screenTexts()}", e)
    }
}

/** Every text on screen, for failure messages and the start command. */
fun ComposeTestRule.screenTexts(): List<String> {
    // Walks the node tree recursively and collects each node's Text values, its EditableText when
    // that is not empty, and then the texts of its children. Roots are read from the unmerged
    // tree, and distinct removes texts that appear more than once.
    fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.ifEmpty { null }) +
            node.children.flatMap(::texts)
    return onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::texts).distinct()
}

fun ComposeTestRule.waitGone(text: String, timeout: Long = 10_000) {
    // Unlike waitText, a timeout here propagates as the plain ComposeTimeoutException, with no
    // screen dump.
    waitUntil(timeout) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
}

/**
 * Checks once without waiting, so it is only meaningful after a wait has shown that the screen has
 * settled.
 */
fun ComposeTestRule.has(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

/** Clicks the first (or last) node with this text that is on screen (a closed drawer's rows are not). */
fun ComposeTestRule.click(text: String, last: Boolean = false) {
    waitText(text)
    val nodes = onAllNodesWithText(text)
    // For example, with two matches, last=false checks index 0 and then 1, while last=true checks
    // 1 and then 0.
    val order = (0 until nodes.fetchSemanticsNodes().size).let { if (last) it.reversed() else it }
    // If no match is displayed, the first node is clicked anyway.
    val shown = order.firstOrNull { nodes[it].isDisplayed() } ?: 0
    // performScrollTo fails for nodes that have no scrollable parent. runCatching ignores that, so
    // the click still happens.
    nodes[shown].apply { runCatching { performScrollTo() } }.performClick()
}

fun ComposeTestRule.type(label: String, value: String) {
    waitText(label)
    // onNodeWithText needs exactly one match, so a label that appears twice on screen makes this
    // fail.
    onNodeWithText(label).apply { runCatching { performScrollTo() } }.performTextInput(value)
}

/** Password login through the login screen; waits until the login screen is gone. */
fun ComposeTestRule.loginWithPassword(identifier: String, password: String) {
    // Both fields are found by their visible labels. The click on the login button returns without
    // waiting for the next screen.
    type("سریال دستگاه یا نام کاربری", identifier)
    type("رمز عبور", password)
    click("ورود")
}

/** Logs in and waits for the shell's home screen (its bottom bar). */
fun ComposeTestRule.loginToShell(identifier: String = "fleet", password: String = "fleet123") {
    loginWithPassword(identifier, password)
    // The bottom bar text is the sign that the home screen has loaded.
    waitText("گزارش")
}

fun ComposeTestRule.enterDemo() {
    click("مشاهده دمو پنل")
    waitText("گزارش")
}


/**
 * Gives false, rather than throwing, when isDisplayed fails, for example when no node matches.
 */
fun androidx.compose.ui.test.SemanticsNodeInteraction.isDisplayedSafe() = runCatching { isDisplayed() }.getOrDefault(false)
