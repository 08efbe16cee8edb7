package ir.zallarex.trackpro.customer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * پالت رنگ تیرهٔ اپ.
 */
object TrackProColors {
    val Background = Color(0xFF07070D)
    val BackgroundElevated = Color(0xFF12121C)
    /**
     * Alpha 0x33 and 0x55 give translucent white, so these blend over whatever lies beneath.
     */
    val GlassFill = Color(0x33FFFFFF)
    val GlassStroke = Color(0x55FFFFFF)
    private val isTraxx = true
    /**
     * Used as the scheme's primary colour.
     */
    val Pink = Color(0xFFC8F560)
    val PinkSoft = Color(0xFFD4F87A)
    val Cyan = Color(0xFF9ECC3A)
    val Purple = Color(0xFF7B5CFF)
    val TextPrimary = Color(0xFFF5F5FA)
    val TextMuted = Color(0xFFB8B8C8)
    val MapRoute = Color(0xFF3DDC84)
    /** رنگ هشدار/خطا */
    val Danger = Color(0xFFFF5C5C)
    val TextSecondary = Color(0xFFD6D6E2)

    // Lower-case names used by most screens for the same colours.
    @get:JvmName("backgroundColor") val background get() = Background
    @get:JvmName("glassStrokeColor") val glassStroke get() = GlassStroke
    @get:JvmName("pinkColor") val pink get() = Pink
    @get:JvmName("cyanColor") val cyan get() = Cyan
    @get:JvmName("purpleColor") val purple get() = Purple
    @get:JvmName("textPrimaryColor") val textPrimary get() = TextPrimary
    @get:JvmName("textSecondaryColor") val textSecondary get() = TextSecondary
    @get:JvmName("textMutedColor") val textMuted get() = TextMuted
    @get:JvmName("mapRouteColor") val mapRoute get() = MapRoute
    @get:JvmName("dangerColor") val danger get() = Danger
}
