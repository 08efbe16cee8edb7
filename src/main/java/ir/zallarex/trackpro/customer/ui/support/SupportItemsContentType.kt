/*
 * Turns a content-type function that takes an item into one that takes an index, by looking the
 * item up in the list. An out-of-range index throws.
 */
package ir.zallarex.trackpro.customer.ui.support

class SupportItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
