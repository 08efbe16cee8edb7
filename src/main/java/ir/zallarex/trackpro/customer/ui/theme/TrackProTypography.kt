/*
 * Sets the app's typography: one font family built from three bundled Vazirmatn files, applied to
 * every style of Material's default type scale.
 */
package ir.zallarex.trackpro.customer.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import ir.zallarex.trackpro.customer.R

/** Vazirmatn in three weights, the app's Persian typeface. */
val Vazirmatn = FontFamily(
    Font(R.font.vazirmatn_regular, FontWeight.Normal),
    Font(R.font.vazirmatn_medium, FontWeight.Medium),
    Font(R.font.vazirmatn_bold, FontWeight.Bold),
)

/**
 * copy changes only the family, so each style keeps its default size, weight, line height and
 * letter spacing. A requested weight other than the three listed is matched to one of them by
 * Compose's font matching.
 */
private fun TextStyle.vazir() = copy(fontFamily = Vazirmatn)

/** Material's default scale, every style set in Vazirmatn. */
val TrackProTypography: Typography = Typography().run {
    // run makes the default Typography the receiver, so each style named on the right is read from
    // it.
    copy(
        displayLarge = displayLarge.vazir(),
        displayMedium = displayMedium.vazir(),
        displaySmall = displaySmall.vazir(),
        headlineLarge = headlineLarge.vazir(),
        headlineMedium = headlineMedium.vazir(),
        headlineSmall = headlineSmall.vazir(),
        titleLarge = titleLarge.vazir(),
        titleMedium = titleMedium.vazir(),
        titleSmall = titleSmall.vazir(),
        bodyLarge = bodyLarge.vazir(),
        bodyMedium = bodyMedium.vazir(),
        bodySmall = bodySmall.vazir(),
        labelLarge = labelLarge.vazir(),
        labelMedium = labelMedium.vazir(),
        labelSmall = labelSmall.vazir(),
    )
}
