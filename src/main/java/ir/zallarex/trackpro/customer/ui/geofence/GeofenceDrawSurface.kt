/*
 * Draws a geofence on a dark grid canvas, either as a freehand area traced by dragging or as a
 * route built from taps. Touch positions become LatLng values through GeofenceMapProjection, and a
 * finished shape is reported once through onComplete as a GeofenceDrawResult carrying WKT. When
 * enabled with any shape type other than freehand, the whole job goes to GeofenceAreaShapeEditor
 * instead. In-progress points live in Compose state, so the canvas redraws as they change, and
 * drawLatLngPoly projects them back to pixels at the current canvas size.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput

import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

@Composable
fun GeofenceDrawSurface(
    mode: String?,
    shapeType: String?,
    polygonSides: Int,
    enabled: Boolean,
    onComplete: (GeofenceDrawResult) -> Unit,
    resetKey: Int,
    confirmSignal: Int,
    modifier: Modifier = Modifier
) {
    // The editor takes over only when the surface is enabled. A disabled surface with a
    // non-freehand shape falls through and draws the grid without attaching any gesture handler.
    if (enabled && shapeType != null && shapeType != "freehand") {
        GeofenceAreaShapeEditor(
            shapeType,
            polygonSides,
            resetKey,
            confirmSignal,
            onComplete,
            modifier
        )
        return
    }
    // Freehand points are kept in a snapshot list that is changed in place. Route points are an
    // immutable list that is replaced whole, so each assignment triggers a redraw.
    val points = remember { mutableStateListOf<LatLng>() }
    val routePoints = remember { mutableStateOf<List<LatLng>>(emptyList()) }

    // The effect runs again whenever any of its three keys changes. Bumping resetKey or switching
    // mode or shape therefore discards a half-drawn stroke or route.
    LaunchedEffect(resetKey, mode, shapeType) {
        points.clear()
        routePoints.value = emptyList()
    }

    val stroke = Stroke(width = 3f, cap = StrokeCap.Round)
    val radius = 10f
    val fillInactive = TrackProColors.pink.copy(alpha = 0.18f)
    // Route mode takes precedence: with mode "route" and shapeType "freehand", drawMode is
    // "route". Any other combination gives null, and no input is handled.
    val drawMode = when {
        mode == "route" -> "route"
        shapeType == "freehand" -> "freehand"
        else -> null
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Canvas(
            modifier = modifier
                .fillMaxSize()
                .then(
                    when {
                        !enabled || drawMode == null -> Modifier
                        // The pointerInput block is keyed on drawMode, so the gesture detector
                        // restarts when the mode switches. Its size is the pixel size of the input
                        // area, which is used for the projection.
                        drawMode == "freehand" -> Modifier.pointerInput(drawMode) {
                            detectDragGestures(
                                onDragStart = { offset ->
                                    points.clear()
                                    points.add(
                                        GeofenceMapProjection.toLatLng(offset.x, offset.y, size.width.toFloat(), size.height.toFloat())
                                    )
                                },
                                onDrag = { change, _ ->
                                    change.consume()
                                    val ll = GeofenceMapProjection.toLatLng(
                                        change.position.x,
                                        change.position.y,
                                        size.width.toFloat(),
                                        size.height.toFloat()
                                    )
                                    val last = points.lastOrNull()
                                    // Only keep points more than 8 m away from the previous one
                                    if (last == null || GeofenceWkt.haversineM(last.lat, last.lng, ll.lat, ll.lng) > 8) {
                                        points.add(ll)
                                    }
                                },
                                onDragEnd = {
                                    if (points.size >= 3) {
                                        // Fewer than three points cannot form a polygon, so
                                        // nothing is reported for them. The points are cleared in
                                        // both cases, so the preview disappears when the finger
                                        // lifts.
                                        onComplete(
                                            GeofenceDrawResult(
                                                fenceType = "area",
                                                shape = "freehand",
                                                area = GeofenceWkt.polygonWkt(points.toList())
                                            )
                                        )
                                    }
                                    points.clear()
                                }
                            )
                        }
                        // Each tap appends one projected point, and the result is reported as soon
                        // as the list holds two.
                        drawMode == "route" -> Modifier.pointerInput(drawMode) {
                            detectTapGestures(
                                onTap = { offset ->
                                    val ll = GeofenceMapProjection.toLatLng(offset.x, offset.y, size.width.toFloat(), size.height.toFloat())
                                    val next = routePoints.value + ll
                                    routePoints.value = next
                                    if (next.size >= 2) {
                                        // The corridor width is a fixed value passed as
                                        // polylineDistance. The user cannot change it here.
                                        val width = 20.0
                                        onComplete(
                                            GeofenceDrawResult(
                                                fenceType = "route",
                                                shape = "route",
                                                area = GeofenceWkt.lineWkt(next),
                                                polylineDistance = width
                                            )
                                        )
                                        // Clearing the list right after reporting means every
                                        // route sent out has exactly two points. The next tap
                                        // starts a new route.
                                        routePoints.value = emptyList()
                                    }
                                }
                            )
                        }
                        else -> Modifier
                    }
                )
        ) {
            drawRect(
                Brush.verticalGradient(
                    listOf(Color(0xFF1A1A24), Color(0xFF12121A))
                )
            )
            // The grid lines are 40 px apart at 6% white opacity. They are purely decorative and
            // are not tied to the projection.
            val gridColor = Color.White.copy(alpha = 0.06f)
            var gx = 0f
            while (gx < size.width) {
                drawLine(gridColor, Offset(gx, 0f), Offset(gx, size.height), 1f)
                gx += 40f
            }
            var gy = 0f
            while (gy < size.height) {
                drawLine(gridColor, Offset(0f, gy), Offset(size.width, gy), 1f)
                gy += 40f
            }

            // The freehand preview is drawn open, so only its outline shows and the fill colour is
            // never used.
            if (drawMode == "freehand" && points.isNotEmpty()) {
                drawLatLngPoly(fillInactive, TrackProColors.cyan, stroke, points, closed = false)
            }
            if (drawMode == "route" && routePoints.value.isNotEmpty()) {
                drawLatLngPoly(fillInactive, TrackProColors.cyan, stroke, routePoints.value, closed = false)
                // A pink dot marks each tapped vertex. Because the list is cleared on the second
                // tap, only the first tap's dot is ever seen.
                routePoints.value.forEach { ll ->
                    val p = GeofenceMapProjection.toOffset(ll.lat, ll.lng, size.width, size.height)
                    drawCircle(TrackProColors.pink, radius, p)
                }
            }
        }
    }
}

/**
 * Projects each LatLng to canvas pixels at the current size and joins them into one path. It fills
 * the shape only when it is closed with at least three points, and always draws the outline.
 */
private fun DrawScope.drawLatLngPoly(
    fillColor: Color,
    strokeColor: Color,
    stroke: Stroke,
    points: List<LatLng>,
    closed: Boolean
) {
    // An empty list returns early, so no stroke is drawn from an empty path.
    if (points.isEmpty()) return
    val path = Path()
    points.forEachIndexed { i, ll ->
        val p = GeofenceMapProjection.toOffset(ll.lat, ll.lng, size.width, size.height)
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    // Closing the path before filling adds the edge from the last point back to the first, for
    // both the fill and the outline drawn after it.
    if (closed && points.size >= 3) {
        path.close()
        drawPath(path, fillColor)
    }
    drawPath(path, strokeColor, style = stroke)
}
