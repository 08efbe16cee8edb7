package ir.zallarex.trackpro.customer.ui.shell

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsCustomerShellLoadingKt {
    /**
     * The RowScope receiver limits this text to a Row-scoped slot, such as button content.
     */
    var `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(text = "تلاش مجدد")
    }
}
