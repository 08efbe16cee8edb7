/*
 * Paints a fixed, non-interactive map picture on a canvas: a beige fill, a square grid, one curved
 * route and a position marker at the route's end. Route and marker positions scale with the canvas
 * size. Grid spacing, stroke widths and radii stay in raw pixels.
 */
package ir.zallarex.trackpro.customer.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/** نقشه جایگزین. */
@Composable
fun MapPlaceholder(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.fillMaxSize()) {
        // The fill is drawn first so the grid lines and route land on top of it.
        drawRect(color = Color(0xFFE8E4DC))
        val grid = Color(0xFFD0CCC4)
        var x = 0f
        // Grid lines every 48 px from the top-left corner; a zero-size canvas draws none.
        while (x < size.width) {
            // On a 100 px wide canvas x takes 0, 48 and 96, giving three vertical lines. At 144
            // the loop test fails and the loop ends.
            drawLine(grid, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
            x += 48f
        }
        var y = 0f
        while (y < size.height) {
            drawLine(grid, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
            y += 48f
        }
        // Route points are fractions of the canvas, so on 400×800 the curve runs from (100, 576)
        // to (312, 304).
        val path = Path().apply {
            moveTo(size.width * 0.25f, size.height * 0.72f)
            cubicTo(
                size.width * 0.35f, size.height * 0.55f,
                size.width * 0.55f, size.height * 0.48f,
                size.width * 0.78f, size.height * 0.38f
            )
        }
        drawPath(path, color = TrackProColors.mapRoute, style = Stroke(width = 10f, cap = StrokeCap.Round))
        // The marker sits on the route end; the white dot is drawn second so it shows on top.
        drawCircle(Color(0xFF4285F4), radius = 14f, center = Offset(size.width * 0.78f, size.height * 0.38f))
        drawCircle(Color.White, radius = 6f, center = Offset(size.width * 0.78f, size.height * 0.38f))
    }
}
