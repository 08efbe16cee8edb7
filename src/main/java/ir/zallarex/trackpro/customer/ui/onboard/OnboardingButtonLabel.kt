/*
 * Shows the onboarding submit button's content: a progress spinner while the loading flag is true,
 * otherwise the submit text.
 */
package ir.zallarex.trackpro.customer.ui.onboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.OnboardingButtonLabel(loading: MutableState<Boolean>) {
    // Reading loading.value during composition means that when the action flips the flag, this
    // label recomposes.
    if (loading.value) {
        CircularProgressIndicator(modifier = Modifier.height(20.dp))
    } else {
        Text(UiStrings.SUBMIT_ONBOARD)
    }
}
