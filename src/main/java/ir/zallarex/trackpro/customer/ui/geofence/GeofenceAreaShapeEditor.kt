/*
 * Lets the user place and size a circle, rectangle or regular polygon on a pixel canvas, then
 * turns it into map coordinates and WKT on request. All shape state lives in remembered Compose
 * state: the centre (cx, cy), the rectangle half sizes, one radius shared by circle and polygon,
 * and the side count. The draw block records the canvas size and centres the shape the first time
 * it runs. Tap and drag handlers move the centre or resize the shape, using a DragMode chosen when
 * each drag starts. Each new confirmSignal projects the current pixels through
 * GeofenceMapProjection and passes a GeofenceDrawResult to onComplete.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import kotlin.math.hypot

/** Drag the shape to move it; drag the handle to resize. Tap to move the center. */
@Composable
fun GeofenceAreaShapeEditor(
    shapeType: String,
    polygonSides: Int,
    resetKey: Int,
    confirmSignal: Int,
    onComplete: (GeofenceDrawResult) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Centre in canvas pixels. It stays at 0,0 until the first draw or gesture moves it to the
    // middle of the canvas.
    var cx by remember { mutableFloatStateOf(0f) }
    var cy by remember { mutableFloatStateOf(0f) }
    // Half width and half height of the rectangle in pixels. Resizing keeps each one at 24 or
    // more.
    var halfW by remember { mutableFloatStateOf(80f) }
    var halfH by remember { mutableFloatStateOf(60f) }
    // Serves as the circle radius and also as the distance from the centre to each polygon vertex.
    var radiusPx by remember { mutableFloatStateOf(72f) }
    // Clamped to 3..24, so polygonSides 2 gives a triangle and 30 gives 24 sides.
    var sides by remember { mutableIntStateOf(polygonSides.coerceIn(3, 24)) }
    // False until the canvas size is known. The confirm effect does nothing before then, because
    // the centre would still be at 0,0.
    var layoutReady by remember { mutableStateOf(false) }
    var dragMode by remember { mutableStateOf(DragMode.None) }
    // Last drawn canvas size, starting at 1 rather than 0. The confirm effect projects with these
    // values.
    var canvasW by remember { mutableFloatStateOf(1f) }
    var canvasH by remember { mutableFloatStateOf(1f) }

    // Changing resetKey, shape or side count restores the default sizes, which must match the
    // initial values above. The shape is recentred only once the canvas size is known; before
    // that, the first draw centres it.
    LaunchedEffect(resetKey, shapeType, polygonSides) {
        sides = polygonSides.coerceIn(3, 24)
        halfW = 80f; halfH = 60f; radiusPx = 72f
        if (layoutReady) {
            cx = canvasW / 2f
            cy = canvasH / 2f
        }
    }

    // Runs on every new confirmSignal value, including the first composition. Only non-zero values
    // produce a result.
    LaunchedEffect(confirmSignal) {
        if (confirmSignal == 0 || !layoutReady) return@LaunchedEffect
        val w = canvasW
        val h = canvasH
        val center = Offset(cx, cy)
        when (shapeType) {
            "circle" -> {
                // The radius is the haversineM distance between the projected centre and the
                // projected point radiusPx to its right. Values below 10 are raised to 10.
                val centerLatLng = GeofenceMapProjection.toLatLng(center.x, center.y, w, h)
                val radiusLatLng = GeofenceMapProjection.toLatLng(center.x + radiusPx, center.y, w, h)
                val radiusM = GeofenceWkt.haversineM(
                    centerLatLng.lat, centerLatLng.lng,
                    radiusLatLng.lat, radiusLatLng.lng,
                )
                onComplete(
                    GeofenceDrawResult(
                        "area",
                        "circle",
                        GeofenceWkt.circleWkt(centerLatLng, radiusM.coerceAtLeast(10.0)),
                    ),
                )
            }
            "rectangle" -> {
                // Opposite corners come from the centre plus or minus the half sizes. For example,
                // centre (200,150) with halfW 80 and halfH 60 gives pixels (120,90) and (280,210).
                val sw = GeofenceMapProjection.toLatLng(center.x - halfW, center.y - halfH, w, h)
                val ne = GeofenceMapProjection.toLatLng(center.x + halfW, center.y + halfH, w, h)
                onComplete(
                    GeofenceDrawResult(
                        "area",
                        "rectangle",
                        GeofenceWkt.rectangleWkt(sw, ne),
                    ),
                )
            }
            "polygon" -> {
                // The vertices are rebuilt from centre, radius and sides exactly as they are
                // drawn, then projected into a lat/lng ring.
                val ring = offsetsToLatLngRing(regularPolygonOffsets(center, radiusPx, sides), w, h)
                onComplete(
                    GeofenceDrawResult(
                        "area",
                        "polygon",
                        GeofenceWkt.polygonWkt(ring),
                    ),
                )
            }
        }
    }

    val fill = TrackProColors.pink.copy(alpha = 0.18f)
    val stroke = Stroke(width = 3f, cap = StrokeCap.Round)
    val lineColor = TrackProColors.cyan
    val handleColor = TrackProColors.pinkSoft

    Canvas(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(shapeType, resetKey) {
                detectTapGestures { tap ->
                    val w = size.width.toFloat()
                    val h = size.height.toFloat()
                    // Sets layoutReady so a later confirm is accepted. The centre is then replaced
                    // by the tap position.
                    if (!layoutReady) {
                        cx = w / 2f; cy = h / 2f; layoutReady = true
                    }
                    // A tap moves only the centre, keeping it 40 px from each edge. On a 400×300
                    // canvas, a tap at (10, 290) puts it at (40, 260). Sizes do not change, so the
                    // shape can still extend past the edge.
                    cx = tap.x.coerceIn(40f, w - 40f)
                    cy = tap.y.coerceIn(40f, h - 40f)
                }
            }
            .pointerInput(shapeType, resetKey) {
                detectDragGestures(
                    onDragStart = { start ->
                        val w = size.width.toFloat()
                        val h = size.height.toFloat()
                        if (!layoutReady) {
                            cx = w / 2f; cy = h / 2f; layoutReady = true
                        }
                        val center = Offset(cx, cy)
                        dragMode = when (shapeType) {
                            "rectangle" -> {
                                // A press within 28 px of corner index 2 resizes the rectangle. A
                                // press inside the rectangle's bounds moves it.
                                val corners = rectCornersFromCenter(center, halfW, halfH)
                                val resizeHandle = corners[2]
                                when {
                                    hypot(
                                        start.x - resizeHandle.x,
                                        start.y - resizeHandle.y,
                                    ) < 28f -> DragMode.Resize
                                    start.x in (center.x - halfW)..(center.x + halfW) &&
                                        start.y in (center.y - halfH)..(center.y + halfH) ->
                                        DragMode.Move
                                    else -> DragMode.None
                                }
                            }
                            "polygon" -> {
                                val ring = regularPolygonOffsets(center, radiusPx, sides)
                                // The polygon handle is the topmost vertex, the one with the
                                // smallest y.
                                val topV = ring.minByOrNull { it.y } ?: ring.first()
                                when {
                                    hypot(
                                        start.x - topV.x,
                                        start.y - topV.y,
                                    ) < 28f -> DragMode.Resize
                                    // Moves only if pointInPolygon says the press is inside the
                                    // polygon. Any other press leaves the mode at None, so the
                                    // drag does nothing.
                                    pointInPolygon(start, ring) -> DragMode.Move
                                    else -> DragMode.None
                                }
                            }
                            "circle" -> {
                                // The circle handle sits on the right edge. A press within
                                // radiusPx of the centre moves the circle.
                                val rightHandle = Offset(center.x + radiusPx, center.y)
                                when {
                                    hypot(
                                        start.x - rightHandle.x,
                                        start.y - rightHandle.y,
                                    ) < 28f -> DragMode.Resize
                                    hypot(
                                        start.x - center.x,
                                        start.y - center.y,
                                    ) <= radiusPx -> DragMode.Move
                                    else -> DragMode.None
                                }
                            }
                            else -> DragMode.None
                        }
                    },
                    onDragEnd = { dragMode = DragMode.None },
                    onDrag = { change, drag ->
                        change.consume()
                        if (dragMode == DragMode.None) return@detectDragGestures
                        val w = size.width.toFloat()
                        val h = size.height.toFloat()
                        when (dragMode) {
                            // Adds the drag delta to the centre and clamps it 40 px from the
                            // edges, the same margin a tap uses.
                            DragMode.Move -> {
                                cx = (cx + drag.x).coerceIn(40f, w - 40f)
                                cy = (cy + drag.y).coerceIn(40f, h - 40f)
                            }
                            DragMode.Resize -> {
                                val center = Offset(cx, cy)
                                when (shapeType) {
                                    "rectangle" -> {
                                        // The half sizes are the pointer's offset to the right of
                                        // and below the centre, with a minimum of 24 px. Dragging
                                        // left of or above the centre pins them at 24.
                                        halfW = maxOf(24f, change.position.x - center.x)
                                        halfH = maxOf(24f, change.position.y - center.y)
                                    }
                                    "polygon" -> {
                                        // Uses the pointer's distance from the centre as the
                                        // radius. It is clamped between 24 px and half the shorter
                                        // canvas side minus 16; on a 400×300 canvas that upper
                                        // limit is 134.
                                        val r = hypot(
                                            change.position.x - center.x,
                                            change.position.y - center.y,
                                        )
                                        radiusPx = r.coerceIn(24f, minOf(w, h) / 2f - 16f)
                                    }
                                    "circle" -> {
                                        val r = hypot(
                                            change.position.x - center.x,
                                            change.position.y - center.y,
                                        )
                                        // Same radius clamp as the polygon, so switching between
                                        // the two shapes leaves the size within one range.
                                        radiusPx = r.coerceIn(24f, minOf(w, h) / 2f - 16f)
                                    }
                                    else -> {}
                                }
                            }
                            DragMode.None -> {}
                        }
                    },
                )
            },
    ) {
        // Recorded on every draw, so the confirm effect projects with the size the user is
        // actually seeing.
        canvasW = size.width
        canvasH = size.height
        if (!layoutReady) {
            cx = size.width / 2f
            cy = size.height / 2f
            layoutReady = true
        }

        // The background gradient and then a grid of 1 px lines every 40 px are drawn first, so
        // the shape paints over them.
        drawRect(
            Brush.verticalGradient(
                listOf(Color(0xFF1A1A24), Color(0xFF12121A)),
            ),
        )
        val grid = Color.White.copy(alpha = 0.06f)
        var gx = 0f
        while (gx < size.width) {
            drawLine(grid, Offset(gx, 0f), Offset(gx, size.height), strokeWidth = 1f)
            gx += 40f
        }
        var gy = 0f
        while (gy < size.height) {
            drawLine(grid, Offset(0f, gy), Offset(size.width, gy), strokeWidth = 1f)
            gy += 40f
        }

        val center = Offset(cx, cy)
        when (shapeType) {
            "circle" -> {
                // Draws the fill, the outline, the resize handle on the right edge, and a dot at
                // the centre.
                drawCircle(fill, radius = radiusPx, center = center)
                drawCircle(lineColor, radius = radiusPx, center = center, style = stroke)
                drawCircle(handleColor, radius = 10f, center = Offset(center.x + radiusPx, center.y))
                drawCircle(TrackProColors.pink, radius = 8f, center = center)
            }
            "polygon" -> {
                // A closed path through the vertices in list order. The topmost vertex gets the
                // larger handle, matching the hit test in onDragStart, and every vertex gets a
                // small dot.
                val pts = regularPolygonOffsets(center, radiusPx, sides)
                val path = Path().apply {
                    moveTo(pts[0].x, pts[0].y)
                    pts.drop(1).forEach { lineTo(it.x, it.y) }
                    close()
                }
                drawPath(path, fill)
                drawPath(path, lineColor, style = stroke)
                val topV = pts.minByOrNull { it.y } ?: pts.first()
                drawCircle(handleColor, radius = 10f, center = topV)
                pts.forEach { drawCircle(lineColor.copy(alpha = 0.6f), radius = 5f, center = it) }
                drawCircle(TrackProColors.pink, radius = 8f, center = center)
            }
            "rectangle" -> {
                // A closed path through the four corners. The handle at corners[2] matches the
                // resize hit test in onDragStart.
                val corners = rectCornersFromCenter(center, halfW, halfH)
                val path = Path().apply {
                    moveTo(corners[0].x, corners[0].y)
                    corners.drop(1).forEach { lineTo(it.x, it.y) }
                    close()
                }
                drawPath(path, fill)
                drawPath(path, lineColor, style = stroke)
                drawCircle(handleColor, radius = 10f, center = corners[2])
                drawCircle(TrackProColors.pink, radius = 8f, center = center)
            }
            else -> {}
        }
    }
}
