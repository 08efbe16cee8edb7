/*
 * Renders the reply at a lazy list index as a bubble, reading it from the list given at
 * construction.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ir.zallarex.trackpro.customer.network.TicketReplyDto

/** Lazy list item content that shows one reply bubble. */
class ReplyItemContent(
    private val items: List<TicketReplyDto>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items, or this lookup throws.
        val item = items[index]
        TicketReplyBubble(item)
    }
}
