/*
 * Drives the customer app's ticket centre end to end under Robolectric and checks each screen
 * against the PanelApiStub's in-memory tickets and request log. Each UI test launches MainActivity
 * and signs in, or enters demo mode, through openSupport. It then works the screen only by visible
 * text and content descriptions. The last test calls the list filter, status label and date
 * formatter functions directly, with no UI.
 */
package ir.zallarex.trackpro.customer

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.ui.support.TicketFilter
import ir.zallarex.trackpro.customer.ui.support.filterTickets
import ir.zallarex.trackpro.customer.ui.support.formatTicketDate
import ir.zallarex.trackpro.customer.ui.support.ticketStatusLabel
import ir.zallarex.trackpro.customer.ui.support.ticketStatusShortLabel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    /**
     * The lower order makes StubRule the outer rule, so its reseed runs before the Compose rule
     * starts. Every test therefore begins from the same two seeded tickets.
     */
    @get:Rule(order = 0) val stubRule = StubRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    /**
     * A getter, so each use reads the one stub that TestServer shares across the whole JVM.
     */
    private val stub get() = stubRule.stub

    /**
     * The shared entry path. With demo true it takes the demo button instead of the password
     * login. It then clicks the first node carrying the tickets content description and waits for
     * the ticket centre title, so callers start on a loaded list.
     */
    private fun openSupport(demo: Boolean = false) {
        launchApp()
        if (demo) compose.enterDemo() else compose.loginToShell()
        compose.onAllNodesWithContentDescription("تیکت‌ها")[0].performClick()
        compose.waitText("مرکز تیکت")
    }

    @Test
    fun theListShowsCountsRowsAndFilters() {
        openSupport()
        // The header counter is rendered in Persian digits and reads one active ticket out of two
        // in all.
        compose.waitText("۱ فعال · ۲ کل")
        compose.waitText("TK-۱۰۰۱")
        // TK-1001 has already been rendered, so the list is up and the missing TK-1002 shows that
        // the default filter hides it.
        assertFalse(compose.has("TK-۱۰۰۲"))
        compose.click("همه")
        compose.waitText("TK-۱۰۰۲")
        assertTrue(compose.has("TK-۱۰۰۱"))
        // Under the closed filter the two rows swap: only TK-1002 remains, which shows that it is
        // the closed seed ticket.
        compose.click("بسته")
        compose.waitGone("TK-۱۰۰۱")
        assertTrue(compose.has("TK-۱۰۰۲"))
    }

    /**
     * The form is tried with empty fields, then without a phone, then in full. The stub's ticket
     * count is checked to confirm that only the full submission creates a ticket.
     */
    @Test
    fun aNewTicketIsCheckedThenCreatedAndTheListAndBadgeFollow() {
        openSupport()
        compose.click("تیکت جدید")
        compose.click("ارسال درخواست")
        compose.waitText("موضوع و توضیحات الزامی است")
        compose.onNodeWithText("موضوع تیکت را وارد کنید...").performTextInput("قطعی ردیاب")
        compose.onNodeWithText("لطفاً توضیحات کامل مشکل خود را بنویسید...").performTextInput("دستگاه از دیروز گزارش نمی‌دهد")
        compose.click("ارسال درخواست")
        compose.waitText("تلفن تماس الزامی است")
        // Whichever side rejects the missing phone, no ticket has been stored, and the stub still
        // holds only its two seeds.
        assertEquals(2, stub.tickets().size)
        // The phone field is found by its placeholder text.
        compose.onNodeWithText("09123456789").performTextInput("09121112233")
        compose.click("ارسال درخواست")
        // The stub numbers a new ticket as TK-(1000 + id), where id is one past the largest id.
        // With seed ids 1 and 2 this gives id 3 and TK-1003.
        compose.waitText("TK-۱۰۰۳")
        compose.waitText("تیکت شما ثبت شد") // shown although the form closed on success
        compose.click("تیکت جدید")
        // Opening the form again clears the earlier success message.
        compose.waitGone("تیکت شما ثبت شد")
        compose.waitText("۲ فعال · ۳ کل")
        assertEquals("قطعی ردیاب", stub.tickets().last()["subject"])
        compose.onAllNodesWithContentDescription("بازگشت")[0].performClick()
        compose.waitText("۲") // the home ticket badge
    }

    /**
     * The reply, refused refresh and close steps all run on seed ticket TK-1001, which is also the
     * first entry of stub.tickets().
     */
    @Test
    fun theConversationShowsRepliesTakesAReplyAndCloses() {
        openSupport()
        compose.click("TK-۱۰۰۱")
        compose.waitText("لطفاً دستگاه را خاموش و روشن کنید.")
        compose.onNodeWithText("پاسخ خود را بنویسید…").performTextInput("انجام شد، درست شد")
        compose.onAllNodesWithContentDescription("ارسال")[0].performClick()
        // Sending does not block, so the test polls the stub. The seeded ticket has two replies,
        // and three means the new one was stored.
        compose.waitUntil(5_000) { (stub.tickets().first()["replies"] as List<*>).size == 3 }
        compose.waitText("پاسخ خود را بنویسید…") // the box is empty again
        compose.waitText("انجام شد، درست شد")
        // The reply itself goes to /tickets/1/replies, a different path, so only the GET of
        // /tickets/1 that follows it gets the one-time 503.
        stub.refuse("/tickets/1") // the refresh after the next reply fails
        compose.onNodeWithText("پاسخ خود را بنویسید…").performTextInput("ممنون")
        compose.onAllNodesWithContentDescription("ارسال")[0].performClick()
        compose.waitText("سرور موقتاً در دسترس نیست")
        assertTrue(compose.has("انجام شد، درست شد")) // the conversation stays on screen
        compose.click("بستن تیکت")
        compose.waitText("این تیکت بسته شده است")
        assertEquals("closed", stub.tickets().first()["status"])
        compose.onAllNodesWithContentDescription("بازگشت")[0].performClick()
        // Closing TK-1001 leaves no active tickets, so under the default active filter its row
        // disappears from the list.
        compose.waitText("۰ فعال · ۲ کل")
        assertFalse(compose.has("TK-۱۰۰۱"))
    }

    /**
     * The final check, that no requests reached the stub at all, shows that the demo tickets,
     * conversation and refusals are all produced inside the app.
     */
    @Test
    fun demoModeShowsDemoTicketsAndSendsNothing() {
        openSupport(demo = true)
        compose.waitText("TK-۱۰۰۴۲")
        compose.click("تیکت جدید")
        compose.onNodeWithText("موضوع تیکت را وارد کنید...").performTextInput("x")
        compose.onNodeWithText("لطفاً توضیحات کامل مشکل خود را بنویسید...").performTextInput("y")
        compose.onNodeWithText("09123456789").performTextInput("09121112233")
        compose.click("ارسال درخواست")
        compose.waitGone("ارسال درخواست")
        compose.waitText("در حالت دمو ارسال واقعی انجام نمی‌شود")
        compose.click("TK-۱۰۰۴۲")
        compose.waitText("دستگاه روی سرور sync شد. یک بار از پنل خارج و دوباره وارد شوید.")
        compose.click("بستن تیکت")
        compose.waitText("حساب دمو فقط مشاهده است")
        assertTrue(stub.requests().isEmpty())
    }

    /**
     * Builds a minimal TicketDto that varies only in id and status. The fixed creation time keeps
     * the result independent of the clock.
     */
    private fun t(id: Long, status: String) = TicketDto(id, "T$id", "support", "پشتیبانی", "s", status, createdAt = "2025-01-01T00:00:00Z")

    @Test
    fun filtersLabelsAndDatesFollowTheirRules() {
        val list = listOf(t(1, "open"), t(2, "answered"), t(3, "closed"), t(4, "on-hold"))
        // The active filter keeps open and answered. It drops closed and also the unknown on-hold
        // status, which the All filter still keeps, as the count of 4 shows.
        assertEquals(listOf(1L, 2L), filterTickets(list, TicketFilter.Active).map { it.id })
        assertEquals(listOf(3L), filterTickets(list, TicketFilter.Closed).map { it.id })
        assertEquals(4, filterTickets(list, TicketFilter.All).size)
        assertEquals("پاسخ داده شده", ticketStatusLabel("answered"))
        assertEquals("پاسخ‌شده", ticketStatusShortLabel("answered"))
        // A status with no short label falls back to the raw status string.
        assertEquals("on-hold", ticketStatusShortLabel("on-hold"))
        // Seconds are dropped and the digits become Persian. The 11:30 from the string is kept as
        // it is.
        assertEquals("۲۰۲۵/۰۹/۲۱ ۱۱:۳۰", formatTicketDate("2025-09-21T11:30:45Z"))
        // A year-month string without a day or time is still formatted, to year/month only, rather
        // than rejected.
        assertEquals("۲۰۲۵/۰۹", formatTicketDate("2025-09"))
    }
}
