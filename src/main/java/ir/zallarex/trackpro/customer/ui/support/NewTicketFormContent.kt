/*
 * Draws the new-ticket form as a reusable content object: a title, two chips that choose the
 * ticket type, subject, body and phone fields, any error or success line, and the submit button.
 * The class implements the composable (BoxScope) -> Unit type, so an instance can be passed
 * wherever Box-scoped content is expected. The fields write straight into the caller's holders,
 * and all of those holders are then handed together to NewTicketSubmitButton. Nothing here
 * launches work: scope and api are only passed on to the button.
 */
package ir.zallarex.trackpro.customer.ui.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.network.TicketDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

import kotlinx.coroutines.CoroutineScope

/**
 * Renders the new-ticket form as box content. Every state holder belongs to the caller, so writes
 * here and in NewTicketSubmitButton recompose the caller too.
 */
internal class NewTicketFormContent(
    private val isDemo: Boolean,
    private val fieldColors: TextFieldColors,
    private val typeState: MutableState<String>,
    private val subjectState: MutableState<String>,
    private val bodyState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val successState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val api: TrackProApi,
    private val onTicketCount: (Int) -> Unit,
    private val submittingState: MutableState<Boolean>,
    private val showNewFormState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val ticketsState: MutableState<List<TicketDto>>,
) : @Composable (BoxScope) -> Unit {
    /**
     * Each holder's value is read during composition, so any write to one of them, whether from a
     * field, a chip or the button, recomposes this form.
     */
    @Composable
    override fun invoke(boxScope: BoxScope) {
        // Uses 16dp of inner padding and 10dp between rows; no scroll modifier is applied here.
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                "ثبت تیکت جدید",
                color = TrackProColors.textPrimary,
                fontWeight = FontWeight.SemiBold,
            )
            // Top alignment lines the chips up by their top edges if their heights differ.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // typeState is only ever set to "support" or "warranty" here. Any other value
                // leaves both chips unselected.
                FilterChip(
                    selected = typeState.value == "support",
                    onClick = { typeState.value = "support" },
                    label = { Text("پشتیبانی عمومی") },
                    colors = chipColors(),
                )
                // Selection is exclusive because each chip compares typeState with its own value;
                // clicking the selected chip again only rewrites the same value.
                FilterChip(
                    selected = typeState.value == "warranty",
                    onClick = { typeState.value = "warranty" },
                    label = { Text("گارانتی تجهیز") },
                    colors = chipColors(),
                )
            }

            // In demo mode all three fields are disabled, so their states keep whatever the caller
            // put in them.
            OutlinedTextField(
                value = subjectState.value,
                onValueChange = { subjectState.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isDemo,
                label = { Text("موضوع") },
                singleLine = true,
                colors = fieldColors,
            )

            // Not singleLine, so the body accepts line breaks within its fixed 100dp height.
            OutlinedTextField(
                value = bodyState.value,
                onValueChange = { bodyState.value = it },
                modifier = Modifier.fillMaxWidth().height(100.dp),
                enabled = !isDemo,
                label = { Text("شرح مشکل") },
                colors = fieldColors,
            )

            // No keyboard options or filtering are set, so the phone value is whatever text is
            // typed.
            OutlinedTextField(
                value = phoneState.value,
                onValueChange = { phoneState.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isDemo,
                label = { Text("تلفن تماس") },
                singleLine = true,
                colors = fieldColors,
            )

            // Copied into a local because a MutableState value cannot be smart-cast to non-null.
            // An empty string still adds an empty line.
            val error = errorState.value
            if (error != null) {
                Text(
                    text = error,
                    color = TrackProColors.danger,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Error and success are checked independently, so both messages can show at once.
            val success = successState.value
            // Success is drawn after the error and in the route colour, so when both are set the
            // error sits above it.
            if (success != null) {
                Text(
                    text = success,
                    color = TrackProColors.mapRoute,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // The button sits inside a full-width 48dp glass surface; the second argument, 16.dp,
            // is passed to GlassSurface positionally.
            GlassSurface(
                Modifier.fillMaxWidth().height(48.dp),
                16.dp,
            ) {
                // Receives the same holders the fields edit, so it works on exactly what the form
                // shows.
                NewTicketSubmitButton(
                    isDemo,
                    scope,
                    api,
                    onTicketCount,
                    submittingState,
                    errorState,
                    successState,
                    typeState,
                    subjectState,
                    bodyState,
                    phoneState,
                    showNewFormState,
                    loadingState,
                    ticketsState,
                )
            }
        }
    }
}
