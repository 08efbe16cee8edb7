package ir.zallarex.trackpro.customer.ui.more

import androidx.compose.ui.graphics.vector.ImageVector

/** A row of the More menu; a null route means the row is handled by its title, if at all. */
internal data class MoreItem(
    val title: String,
    val icon: ImageVector,
    val route: String? = null,
)
