/*
 * Gives Compose surfaces a translucent glass look: AppleGlass holds the fill colours and gradient
 * brushes, and the two composables layer them. GlassSurface paints a base fill, a vertical sheen
 * and a gradient border inside a rounded clip around its content. AppleGlassCard puts the same
 * sheen and a stronger border on a Material Surface with a fixed dark tint and a shadow.
 */
package ir.zallarex.trackpro.customer.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Colours and brushes of the glass surfaces. */
object AppleGlass {
    val fill = Color(0x29FFFFFF)
    val fillElevated = Color(0x3DFFFFFF)

    /** A soft top-to-bottom sheen drawn over the fill. */
    fun fillBrush(): Brush = Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.10f), Color.Transparent))

    /** A luminous edge, brighter at the top; intensity scales its alpha. */
    fun borderBrush(intensity: Float = 1f): Brush = Brush.verticalGradient(
        listOf(
            Color.White.copy(alpha = (0.45f * intensity).coerceIn(0f, 1f)),
            Color.White.copy(alpha = (0.10f * intensity).coerceIn(0f, 1f)),
        ),
    )
}

// Apple-like glass surfaces — translucent fill + thin luminous border.
@Composable
fun GlassSurface(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 20.dp,
    alpha: Float = 1f,
    elevated: Boolean = false,
    content: @Composable BoxScope.() -> Unit
) {
    val shape = RoundedCornerShape(cornerRadius)
    // The elevated flag picks the second fill colour. The alpha argument then scales that colour's
    // own alpha rather than replacing it, after being clamped to 0.35..1.2, so 0.2 acts as 0.35
    // and 2 acts as 1.2.
    val base = if (elevated) AppleGlass.fillElevated else AppleGlass.fill
    // Clip comes first so both backgrounds stay inside the rounded shape. The sheen is painted
    // after the base fill so it lies on top, and the border is drawn last over both.
    Box(
        modifier = modifier
            .clip(shape)
            .background(base.copy(alpha = base.alpha * alpha.coerceIn(0.35f, 1.2f)))
            .background(AppleGlass.fillBrush())
            .border(BorderStroke(0.75.dp, AppleGlass.borderBrush()), shape),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

@Composable
fun AppleGlassCard(
    modifier: Modifier = Modifier,
    radius: Dp = 20.dp,
    content: @Composable BoxScope.() -> Unit
) {
    // The border uses intensity 1.1, so its top alpha is 0.45 × 1.1 = 0.495 and its bottom alpha
    // is 0.11.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(radius),
        color = Color(0xFF101322).copy(alpha = 0.82f),
        shadowElevation = 24.dp,
        border = BorderStroke(0.75.dp, AppleGlass.borderBrush(1.1f))
    ) {
        // The sheen is painted over the Surface colour and behind the content, and this box sizes
        // itself to that content.
        Box(modifier = Modifier.background(AppleGlass.fillBrush())) {
            content()
        }
    }
}
