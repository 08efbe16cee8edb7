/*
 * Holds the app's dark palette as fixed ARGB colors, several of which TrackProTheme maps into the
 * Material color scheme.
 */
package ir.zallarex.trackpro.customer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * پالت رنگ تیرهٔ اپ.
 */
object TrackProColors {
    val background = Color(0xFF07070D)
    val backgroundElevated = Color(0xFF12121C)
    /**
     * The leading byte is alpha, so glassFill and glassStroke are translucent white that lets the
     * background show through.
     */
    val glassFill = Color(0x33FFFFFF)
    val glassStroke = Color(0x55FFFFFF)
    private val isTraxx = true
    val pink = Color(0xFFC8F560)
    val pinkSoft = Color(0xFFD4F87A)
    val cyan = Color(0xFF9ECC3A)
    val purple = Color(0xFF7B5CFF)
    val textPrimary = Color(0xFFF5F5FA)
    val textMuted = Color(0xFFB8B8C8)
    val mapRoute = Color(0xFF3DDC84)
    /** رنگ هشدار/خطا */
    val danger = Color(0xFFFF5C5C)
    val textSecondary = Color(0xFFD6D6E2)
}
