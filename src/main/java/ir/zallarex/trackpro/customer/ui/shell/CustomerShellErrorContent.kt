/*
 * Holds the retry button's label as a shared composable lambda, which CustomerShellError passes to
 * its Button as the content slot.
 */
package ir.zallarex.trackpro.customer.ui.shell

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object CustomerShellErrorContent {
    /**
     * The RowScope receiver limits this text to a Row-scoped slot, such as button content.
     */
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text(text = "تلاش مجدد")
    }
}
