/*
 * Lists the selectable basemaps and sets the matching tile source on an osmdroid MapView.
 */
package ir.zallarex.trackpro.customer.ui.map

import ir.zallarex.trackpro.customer.BuildConfig
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.views.MapView

/** The map backgrounds the layer button cycles through, in this order. */
enum class MapBasemap(val label: String) {
    OnlineOsm("نقشه OSM"),
    PanelTiles("نقشه پنل");

    /**
     * Wraps past the last entry: PanelTiles, ordinal 1, gives (1 + 1) % 2 = 0, which is OnlineOsm.
     */
    fun next(): MapBasemap = entries[(ordinal + 1) % entries.size]
}

/** The panel's own tile server, BuildConfig.TILES_BASE_URL/{z}/{x}/{y}.png. */
private val panelTiles by lazy {
    // Zoom runs from 0 to 19 with 256 px tiles. Trimming trailing slashes and adding one leaves
    // exactly one slash before the tile path.
    XYTileSource("TrackProPanel", 0, 19, 256, ".png", arrayOf(BuildConfig.TILES_BASE_URL.trimEnd('/') + "/"))
}

fun applyBasemap(map: MapView, basemap: MapBasemap) {
    map.setTileSource(
        when (basemap) {
            MapBasemap.OnlineOsm -> TileSourceFactory.MAPNIK
            MapBasemap.PanelTiles -> panelTiles
        },
    )
    // Redraws the view with the new tiles.
    map.invalidate()
}
