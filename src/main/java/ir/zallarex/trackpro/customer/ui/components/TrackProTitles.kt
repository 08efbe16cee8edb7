/*
 * Renders a bold title whose glyphs are filled with a pink-to-cyan gradient, built on the theme's
 * titleLarge style.
 */
package ir.zallarex.trackpro.customer.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/** عنوان با گرادیان صورتی به فیروزه‌ای و قلم ضخیم. */
@Composable
fun TrackProGradientTitle(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Copying titleLarge keeps the theme's size and spacing. The brush replaces a solid colour,
    // and linearGradient without offsets runs diagonally from the top-left corner.
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.titleLarge.copy(
            brush = Brush.linearGradient(
                colors = listOf(TrackProColors.pink, TrackProColors.cyan),
            ),
            fontWeight = FontWeight.Bold,
        ),
    )
}
