/*
 * Shows device positions on an osmdroid map inside Compose, clearing and redrawing every marker
 * and polyline on each update pass. The factory stores the MapView in mapRef, and disposal clears
 * it, so the basemap effect and the caller can reach the live view. After the markers are placed,
 * the camera either fits all points or pans to the selected device. Device icons load on the IO
 * dispatcher and are applied through map.post, so the view is only changed on its own thread.
 */
package ir.zallarex.trackpro.customer.ui.map

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import ir.zallarex.trackpro.customer.network.LivePositionDto
import ir.zallarex.trackpro.customer.network.TrackProApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

@Composable
fun LiveMapView(
    positions: List<LivePositionDto>,
    selectedDeviceId: Long,
    fitAll: Int,
    followSelected: Int,
    basemap: MapBasemap,
    api: TrackProApi? = null,
    modifier: Modifier = Modifier,
    // Holds the MapView created by the factory so effects, and the caller's controls, can reach it.
    mapRef: Array<MapView?> = remember { arrayOfNulls(1) },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Runs again whenever basemap changes, and does nothing while mapRef is still empty.
    LaunchedEffect(basemap) {
        mapRef[0]?.let { applyBasemap(it, basemap) }
    }

    // Keyed on Unit, so this runs only when the composable leaves the composition; clearing the
    // slot stops later effects and callers from using a detached map.
    DisposableEffect(Unit) {
        onDispose {
            mapRef[0]?.onDetach()
            mapRef[0] = null
        }
    }

    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            MapView(ctx).apply {
                setMultiTouchControls(true)
                controller.setZoom(14.5)
                mapRef[0] = this
            }
        },
        update = { map ->
            map.overlays.removeAll { it is Marker || it is Polyline }
            val withPos = positions.filter { it.hasPosition && it.latitude != null && it.longitude != null }
            val points = withPos.map { GeoPoint(it.latitude!!, it.longitude!!) }
            withPos.forEach { p ->
                val gp = GeoPoint(p.latitude!!, p.longitude!!)
                val marker = Marker(map).apply {
                    position = gp
                    title = buildString {
                        append(p.name ?: p.uniqueId ?: "دستگاه")
                        if (p.speedHuman != null) append("\n${p.speedHuman}")
                    }
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                }
                map.overlays.add(marker)
                val iconName = FleetDeviceIcons.filename(p)
                // With no api, markers keep the default icon. A null fetch or undecodable bytes
                // end the coroutine early, which also leaves the default icon.
                api?.let { service ->
                    scope.launch(Dispatchers.IO) {
                        val bytes = service.fetchDeviceIconPng(iconName) ?: return@launch
                        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@launch
                        val drawable = BitmapDrawable(context.resources, bmp)
                        map.post {
                            marker.icon = drawable
                            map.invalidate()
                        }
                    }
                }
            }
            when {
                // Fitting wins over following, but needs at least two points: with one device this
                // branch is skipped. The 96 is the border in pixels.
                fitAll > 0 && points.size > 1 -> {
                    val box = BoundingBox.fromGeoPoints(points)
                    map.post { map.zoomToBoundingBox(box, true, 96) }
                }
                // If the selected device has no position, sel is null and the camera stays where
                // it is.
                followSelected > 0 || selectedDeviceId > 0 -> {
                    val sel = withPos.firstOrNull { it.deviceId == selectedDeviceId }
                    sel?.let {
                        map.controller.animateTo(GeoPoint(it.latitude!!, it.longitude!!))
                    }
                }
            }
            map.invalidate()
        },
    )
}
