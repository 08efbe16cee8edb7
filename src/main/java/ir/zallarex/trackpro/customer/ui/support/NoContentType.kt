package ir.zallarex.trackpro.customer.ui.support

/** Default content type: every item gets `null`. */
object NoContentType : (Any?) -> Any? {
    /**
     * Returning null for every item gives all rows one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
