/*
 * Paints a full-size screen backdrop: a solid theme colour with three soft radial glows stacked on
 * top. Each glow is drawn by its own full-size box, so later glows paint over earlier ones.
 */
package ir.zallarex.trackpro.customer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun GlassBackground(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize().background(TrackProColors.background), contentAlignment = Alignment.TopStart) {
        // The glows use 35%, 22% and 12% alpha, so purple dominates where they overlap. Their
        // centres are fractions of the screen's size.
        Box(Modifier.fillMaxSize().drawBehind { drawRect(Brush.radialGradient(listOf(TrackProColors.purple.copy(alpha = .35f), Color.Transparent), center = Offset(size.width * .2f, size.height * .15f), radius = 900f)) })
        // A centre at 1.1 of the width lies past the right edge, so only the glow's left part
        // shows. On a 1000 by 2000 layout it sits at (1100, 1700).
        Box(Modifier.fillMaxSize().drawBehind { drawRect(Brush.radialGradient(listOf(TrackProColors.pink.copy(alpha = .22f), Color.Transparent), center = Offset(size.width * 1.1f, size.height * .85f), radius = 800f)) })
        // The radii are fixed pixel values that do not scale with layout size, while drawBehind
        // reads size at draw time, so the centres follow the layout.
        Box(Modifier.fillMaxSize().drawBehind { drawRect(Brush.radialGradient(listOf(TrackProColors.cyan.copy(alpha = .12f), Color.Transparent), center = Offset(size.width * .5f, size.height * .55f), radius = 700f)) })
    }
}
