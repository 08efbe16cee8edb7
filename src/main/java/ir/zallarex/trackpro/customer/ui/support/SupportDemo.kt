/*
 * Supplies fixed support tickets for demo mode: demoTickets returns four summaries, and
 * demoTicketDetail turns a ticket id into a detail with its conversation. Ids 1 and 3 have
 * hand-written details whose fields copy the matching summaries literally, so an edit to one of
 * those summaries must be repeated in the detail. Any other id is built from the summary that
 * demoTickets holds for that id, or from fallback values when there is none.
 */
package ir.zallarex.trackpro.customer.ui.support

import ir.zallarex.trackpro.customer.network.TicketDetailDto
import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.network.TicketReplyDto

/**
 * Sample tickets and ticket details for demo mode.
 */
fun demoTickets(): List<TicketDto> = listOf(
    TicketDto(
        id = 1L,
        ticketNumber = "TK-10042",
        type = "support",
        typeLabel = "پشتیبانی",
        subject = "فعال‌سازی دستگاه",
        status = "answered",
        statusLabel = "پاسخ داده شده",
        createdAt = "2025-09-20T10:00:00Z",
        updatedAt = "2025-09-21T11:30:00Z",
    ),
    TicketDto(
        id = 2L,
        ticketNumber = "TK-10038",
        type = "warranty",
        typeLabel = "گارانتی",
        subject = "تعویض باتری ردیاب",
        status = "closed",
        statusLabel = "بسته",
        createdAt = "2025-09-12T14:30:00Z",
        updatedAt = "2025-09-15T09:00:00Z",
    ),
    TicketDto(
        id = 3L,
        ticketNumber = "TK-10021",
        type = "support",
        typeLabel = "پشتیبانی",
        subject = "خطای موقعیت روی نقشه",
        status = "open",
        statusLabel = "باز",
        createdAt = "2025-08-28T09:15:00Z",
        updatedAt = "2025-08-28T09:15:00Z",
    ),
    TicketDto(
        id = 4L,
        ticketNumber = "TK-09987",
        type = "support",
        typeLabel = "پشتیبانی",
        subject = "تمدید اشتراک سالانه",
        status = "closed",
        statusLabel = "بسته",
        createdAt = "2025-08-01T11:00:00Z",
        updatedAt = "2025-08-03T16:20:00Z",
    ),
)

/**
 * Never throws: every Long gets a detail, and the detail's id is always the argument, even when no
 * summary exists.
 */
fun demoTicketDetail(id: Long): TicketDetailDto = when (id) {
    // The replies alternate customer and staff in time order, and the last staff reply's time
    // equals the ticket's updatedAt. Customer replies pass 1L in the fourth position, while staff
    // replies pass null.
    1L -> TicketDetailDto(
        id = 1L,
        ticketNumber = "TK-10042",
        type = "support",
        typeLabel = "پشتیبانی",
        subject = "فعال‌سازی دستگاه",
        status = "answered",
        statusLabel = "پاسخ داده شده",
        createdAt = "2025-09-20T10:00:00Z",
        updatedAt = "2025-09-21T11:30:00Z",
        replies = listOf(
            TicketReplyDto(1L, 1L, "customer", 1L,
                "سلام، دستگاه سریال ۱۲۳۴۵۶ فعال نمی‌شود و چراغ قرمز می‌زند.",
                "2025-09-20T10:00:00Z"),
            TicketReplyDto(2L, 1L, "staff", null,
                "سلام وقت بخیر. لطفاً ۳۰ ثانیه دکمه پاور را نگه دارید و وضعیت آنتن را بفرستید.",
                "2025-09-20T14:22:00Z"),
            TicketReplyDto(3L, 1L, "customer", 1L,
                "انجام شد؛ الان آنتن سبز است اما در پنل هنوز آفلاین نشان می‌دهد.",
                "2025-09-21T09:10:00Z"),
            TicketReplyDto(4L, 1L, "staff", null,
                "دستگاه روی سرور sync شد. یک بار از پنل خارج و دوباره وارد شوید.",
                "2025-09-21T11:30:00Z"),
        ),
    )
    // Holds only the opening customer reply, dated at the ticket's creation, which fits its "open"
    // status and its matching createdAt and updatedAt.
    3L -> TicketDetailDto(
        id = 3L,
        ticketNumber = "TK-10021",
        type = "support",
        typeLabel = "پشتیبانی",
        subject = "خطای موقعیت روی نقشه",
        status = "open",
        statusLabel = "باز",
        createdAt = "2025-08-28T09:15:00Z",
        updatedAt = "2025-08-28T09:15:00Z",
        replies = listOf(
            TicketReplyDto(10L, 3L, "customer", 1L,
                "روی نقشه موبایل موقعیت ثابت روی تهران است در حالی که خودرو در اصفهان است.",
                "2025-08-28T09:15:00Z"),
        ),
    )
    else -> {
        // For example, id 2 finds the warranty summary with status "closed", so closedAt becomes
        // "2025-09-15T09:00:00Z". Id 99 finds nothing and gets "TK-00000" with status "closed",
        // but its closedAt stays null because base?.status is null. Its statusLabel and updatedAt
        // are null too.
        val base = demoTickets().firstOrNull { it.id == id }
        // Inside the closedAt branch, base.updatedAt compiles without a null check because an
        // equality match on base?.status proves that base is not null. The single reply uses id 0L
        // and is dated at the ticket's creation time.
        TicketDetailDto(
            id = id,
            ticketNumber = base?.ticketNumber ?: "TK-00000",
            type = base?.type ?: "support",
            typeLabel = base?.typeLabel ?: "پشتیبانی",
            subject = base?.subject ?: "تیکت",
            status = base?.status ?: "closed",
            statusLabel = base?.statusLabel,
            createdAt = base?.createdAt ?: "2025-01-01T00:00:00Z",
            updatedAt = base?.updatedAt,
            closedAt = if (base?.status == "closed") base.updatedAt else null,
            replies = listOf(
                TicketReplyDto(0L, id, "customer", 1L,
                    "متن درخواست اولیه مشتری در حالت دمو.",
                    base?.createdAt ?: "2025-01-01T00:00:00Z"),
            ),
        )
    }
}
