/*
 * Draws the bundled logo drawable as an image with a fixed height.
 */
package ir.zallarex.trackpro.customer.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.R

@Composable
fun SanaLogo(modifier: Modifier = Modifier) {
    // The height is fixed at 72dp on top of the caller's modifier, and ContentScale.Fit scales the
    // drawable without cropping or stretching it.
    Image(
        painter = painterResource(R.drawable.traxx_logo),
        contentDescription = "TRAXX",
        modifier = modifier.height(72.dp),
        contentScale = ContentScale.Fit,
    )
}
