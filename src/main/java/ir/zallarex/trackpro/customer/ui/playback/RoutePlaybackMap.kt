/*
 * Draws a stylized route-playback map: a dark gradient background with a faint 40px grid, a fixed
 * two-segment curve scaled to the canvas, a dim full-length copy of it, and a gradient overlay
 * covering the fraction given by progress, ending in a layered marker. Everything is recomputed
 * from size and progress on each draw.
 */
package ir.zallarex.trackpro.customer.ui.playback

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun RoutePlaybackMap(progress: Float, modifier: Modifier = Modifier) {
    // Clamping keeps len within [0, path length], so progress values outside 0 to 1 cannot
    // overshoot the path.
    val p = progress.coerceIn(0f, 1f)
    Canvas(modifier.fillMaxSize()) {
        drawRect(
            brush = Brush.verticalGradient(listOf(Color(0xFF1A1A24), Color(0xFF101018))),
        )
        val grid = Color.White.copy(alpha = 0.05f)
        // Lines start at 0 and repeat every 40px while below the edge; for example, a width of 100
        // gives lines at 0, 40 and 80.
        val step = 40f
        var x = 0f
        while (x < size.width) {
            drawLine(grid, Offset(x, 0f), Offset(x, size.height), 1f)
            x += step
        }
        var y = 0f
        while (y < size.height) {
            drawLine(grid, Offset(0f, y), Offset(size.width, y), 1f)
            y += step
        }
        // Simulated route path (left-to-right curve)
        val path = Path().apply {
            // Points are fractions of size, so the curve keeps its shape at any canvas size.
            moveTo(size.width * 0.12f, size.height * 0.78f)
            cubicTo(
                size.width * 0.22f, size.height * 0.62f,
                size.width * 0.42f, size.height * 0.58f,
                size.width * 0.55f, size.height * 0.48f,
            )
            cubicTo(
                size.width * 0.68f, size.height * 0.38f,
                size.width * 0.75f, size.height * 0.28f,
                size.width * 0.88f, size.height * 0.22f,
            )
        }
        drawPath(path, Color.White.copy(alpha = 0.12f), style = Stroke(10f, cap = StrokeCap.Round))
        val partialPath = Path()
        val pm = PathMeasure().apply { setPath(path, false) }
        // For example, a path length of 600 and progress of 0.25 give a len of 150.
        val len = pm.length * p
        pm.getSegment(0f, len, partialPath, true)
        drawPath(
            partialPath,
            brush = Brush.linearGradient(listOf(TrackProColors.cyan, TrackProColors.mapRoute)),
            style = Stroke(10f, cap = StrokeCap.Round),
        )
        // Sampling at the same distance puts the marker on the overlay's leading end, or at the
        // path start when progress is 0.
        val currentPos = pm.getPosition(len)
        // The circles are drawn largest first, so the 20px halo, the 11px dot and the 4px white
        // core stay visible.
        drawCircle(TrackProColors.pink.copy(alpha = 0.35f), 20f, currentPos)
        drawCircle(TrackProColors.pink, 11f, currentPos)
        drawCircle(Color.White, 4f, currentPos)
    }
}
