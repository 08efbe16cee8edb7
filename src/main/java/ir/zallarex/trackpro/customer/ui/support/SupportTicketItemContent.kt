/*
 * Renders the ticket at a lazy list index as a row, handing it a click handler tied to the shared
 * route state.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.zallarex.trackpro.customer.network.TicketDto

/** Lazy list item content that shows one support ticket row. */
class SupportTicketItemContent(
    private val items: List<TicketDto>,
    private val route: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        // Keyed on dto, so the handler is recreated only when this index's item changes, not on
        // each recomposition.
        val onNavigate = remember(dto) { TicketClickHandler(dto, route) }
        WhmcsTicketRow(dto, onNavigate)
    }
}
