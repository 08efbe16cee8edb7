/*
 * A key function that ignores its item and always returns null.
 */
package ir.zallarex.trackpro.customer.ui.support

object SupportItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
