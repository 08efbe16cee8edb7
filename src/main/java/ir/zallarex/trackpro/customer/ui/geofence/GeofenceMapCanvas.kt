/*
 * Paints a static map backdrop that fills the modifier's bounds: a dark vertical gradient, a faint
 * 40 px grid, one gradient route curve and a layered marker. Every position is a fraction of the
 * current canvas size, so the picture rescales with the layout and reads no external state.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun GeofenceMapCanvas(modifier: Modifier = Modifier) {
    Canvas(modifier.fillMaxSize()) {
        drawRect(Brush.verticalGradient(listOf(Color(0xFF1A1A24), Color(0xFF12121A))))
        val grid = Color.White.copy(alpha = 0.06f)
        var x = 0f
        // Lines start at 0 and step 40 px while still below the width, so a 100 px wide canvas
        // gets lines at x = 0, 40 and 80.
        while (x < size.width) {
            drawLine(grid, Offset(x, 0f), Offset(x, size.height), 1f)
            x += 40f
        }
        var y = 0f
        while (y < size.height) {
            drawLine(grid, Offset(0f, y), Offset(size.width, y), 1f)
            y += 40f
        }
        val route = Path().apply {
            moveTo(size.width * 0.22f, size.height * 0.7f)
            cubicTo(
                size.width * 0.38f, size.height * 0.52f,
                size.width * 0.58f, size.height * 0.45f,
                size.width * 0.8f, size.height * 0.32f,
            )
        }
        drawPath(
            route,
            brush = Brush.linearGradient(listOf(TrackProColors.cyan, TrackProColors.mapRoute)),
            style = Stroke(width = 12f, cap = StrokeCap.Round),
        )
        // This must equal the cubicTo end point, or the marker detaches from the route's tip.
        val dot = Offset(size.width * 0.8f, size.height * 0.32f)
        // Circles go largest first so the 4 px white core ends up on top.
        drawCircle(TrackProColors.pink.copy(alpha = 0.35f), radius = 22f, center = dot)
        drawCircle(TrackProColors.pink, radius = 10f, center = dot)
        drawCircle(Color.White, radius = 4f, center = dot)
    }
}
