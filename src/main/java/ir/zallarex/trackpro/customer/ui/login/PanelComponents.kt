/*
 * Collects the building blocks of the login and onboarding panels: a glass card, a title, a
 * two-tab method switch, an error banner, a text field, primary and outline buttons, an "or"
 * divider and an animated background. None of them holds state. Each draws from its parameters and
 * reports taps or edits through callbacks, so the screen using them owns every value. They share
 * TrackProColors for pink accents, muted text and glass strokes.
 */
package ir.zallarex.trackpro.customer.ui.login

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.clickable
import ir.zallarex.trackpro.customer.ui.components.AppleGlassCard
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.TrackProGradientTitle
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

/** The glass card that holds the login and onboarding forms. */
@Composable
fun PanelLoginCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    AppleGlassCard(modifier = modifier.fillMaxWidth(), radius = 28.dp) {
        // The padding sits inside the card, so content keeps 20 dp from every edge while the card
        // spans the full width.
        Column(Modifier.padding(20.dp), content = content)
    }
}

@Composable
fun PanelGradientTitle(text: String, modifier: Modifier = Modifier) {
    // Only adds 4 dp below the shared gradient title.
    TrackProGradientTitle(text, modifier.padding(bottom = 4.dp))
}

/** Two tabs: password login and SMS login. */
@Composable
fun PanelModeTabs(credentialSelected: Boolean, onCredential: () -> Unit, onSms: () -> Unit) {
    // The bottom padding comes before clip, so it stays outside the rounded area. Clip comes
    // before background, so the faint white fill gets rounded corners.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.06f)),
    ) {
        // The second tab gets the negation of the first tab's flag, so exactly one tab is
        // highlighted at any time.
        PanelTab("ورود با رمز", credentialSelected, onCredential)
        PanelTab("ورود با پیامک", !credentialSelected, onSms)
    }
}

@Composable
private fun RowScope.PanelTab(label: String, selected: Boolean, onClick: () -> Unit) {
    // Clip before background and clickable rounds both the pink highlight and the ripple. Padding
    // comes last, so the vertical padding stays inside the tap area.
    Text(
        label,
        modifier = Modifier
            .weight(1f)
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) TrackProColors.pink.copy(alpha = 0.85f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        color = if (selected) TrackProColors.background else TrackProColors.textMuted,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
fun PanelErrorBanner(text: String) {
    // The first padding is an outer margin below the banner; the second is an inner margin inside
    // the tinted background.
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(TrackProColors.danger.copy(alpha = 0.16f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = TrackProColors.danger,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
fun PanelFormField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    enabled: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // singleLine keeps the text on one line. With enabled false the field cannot be edited. The
    // caller owns the value and must pass the new text back in for an edit to show.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        enabled = enabled,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TrackProColors.textPrimary,
            unfocusedTextColor = TrackProColors.textPrimary,
            focusedBorderColor = TrackProColors.pink.copy(alpha = 0.6f),
            unfocusedBorderColor = TrackProColors.glassStroke,
            focusedLabelColor = TrackProColors.pink,
            unfocusedLabelColor = TrackProColors.textMuted,
            cursorColor = TrackProColors.pink,
        ),
    )
}

/**
 * Returns a fresh transformation that masks every character, for passing as visualTransformation
 * to PanelFormField.
 */
fun panelPasswordTransformation(): VisualTransformation = PasswordVisualTransformation()

@Composable
fun PanelPrimaryButton(text: String, onClick: () -> Unit, enabled: Boolean, loading: Boolean) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = TrackProColors.pink,
            contentColor = TrackProColors.background,
        ),
    ) {
        // Loading only swaps the label for a spinner and does not disable the button, so callers
        // pass enabled separately. The fixed 50 dp height keeps the button the same size in both
        // cases.
        if (loading) {
            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = TrackProColors.background)
        } else {
            Text(text, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
fun PanelLoginDivider() {
    // The two weighted dividers share the width left beside the centered word equally.
    Row(Modifier.fillMaxWidth().padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(Modifier.weight(1f), color = TrackProColors.glassStroke)
        Text("یا", Modifier.padding(horizontal = 10.dp), color = TrackProColors.textMuted, style = MaterialTheme.typography.labelSmall)
        HorizontalDivider(Modifier.weight(1f), color = TrackProColors.glassStroke)
    }
}

@Composable
fun PanelOutlineButton(text: String, onClick: () -> Unit, enabled: Boolean) {
    // No colors argument is passed, so the border follows the default outlined style; only the
    // text is drawn in cyan.
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        shape = RoundedCornerShape(16.dp),
    ) {
        Text(text, color = TrackProColors.cyan)
    }
}

/** The glass background with a slow pink glow drifting across it. */
@Composable
fun LoginAnimatedBackground() {
    // drift runs from 0 to 1 over 9 s, then back, with no end.
    val drift by rememberInfiniteTransition(label = "loginGlow").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(9000, easing = LinearEasing), RepeatMode.Reverse),
        label = "drift",
    )
    Box(Modifier.fillMaxSize()) {
        // GlassBackground is drawn first, so the glow box stacks above it.
        GlassBackground()
        // translationX is (drift − 0.5) × 240 px, so the glow swings from −120 to +120 px. At
        // drift 0.25 it sits 60 px left of center. Moving it in graphicsLayer only shifts drawing,
        // so there is no relayout each frame.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { translationX = (drift - 0.5f) * 240f }
                .background(Brush.radialGradient(listOf(TrackProColors.pink.copy(alpha = 0.12f), Color.Transparent))),
        )
    }
}
