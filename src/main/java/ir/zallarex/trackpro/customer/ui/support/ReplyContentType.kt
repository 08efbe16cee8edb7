package ir.zallarex.trackpro.customer.ui.support

import ir.zallarex.trackpro.customer.network.TicketReplyDto

/** Maps a list index to the content type of the reply at that index. */
class ReplyContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<TicketReplyDto>,
) : (Int) -> Any? {
    /**
     * Content type comes from the reply at this index, not from the index itself.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
