package ir.zallarex.trackpro.customer.ui.support

import ir.zallarex.trackpro.customer.network.TicketReplyDto

/** Maps a list index to the key of the reply at that index. */
class ReplyItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<TicketReplyDto>,
) : (Int) -> Any? {
    /**
     * The key function receives the reply itself, not its index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
