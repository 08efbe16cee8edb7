package ir.zallarex.trackpro.customer.ui.alerts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.EventDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.GlassSurface
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import ir.zallarex.trackpro.customer.ui.util.toPersianDigits

/** The latest events of the account's devices, newest first as the server sends them. */
@Composable
fun AlertsScreen(api: TrackProApi, isDemo: Boolean, onBack: () -> Unit) {
    var events by remember { mutableStateOf<List<EventDto>>(emptyList()) }
    var loading by remember { mutableStateOf(!isDemo) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(isDemo) {
        // Demo mode never calls the API.
        if (isDemo) return@LaunchedEffect
        runCatching { api.fetchEvents() }
            .onSuccess { events = it }
            .onFailure { error = it.message }
        loading = false
    }

    Box(Modifier.fillMaxSize()) {
        GlassBackground()
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = backArrowIcon)
                Text("هشدارها", color = TrackProColors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
            }
            val message = when {
                isDemo -> "در حالت دمو هشدار واقعی نمایش داده نمی‌شود"
                loading -> "در حال بارگذاری…"
                error != null -> error
                events.isEmpty() -> "هشداری ثبت نشده"
                else -> null
            }
            if (message != null) {
                Text(
                    message,
                    Modifier.padding(24.dp),
                    color = if (error != null) TrackProColors.danger else TrackProColors.textMuted,
                )
            } else {
                LazyColumn(
                    Modifier.weight(1f).padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(events, key = { it.id }) { e -> EventRow(e) }
                }
            }
        }
    }
}

@Composable
private fun EventRow(e: EventDto) {
    GlassSurface(Modifier.fillMaxWidth(), cornerRadius = 14.dp) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text(e.type, color = TrackProColors.pink, fontWeight = FontWeight.SemiBold)
            Text(e.deviceName ?: e.deviceId?.toString() ?: "—", color = TrackProColors.textPrimary)
            e.eventTime?.let {
                Text(it.take(16).replace('T', ' ').toPersianDigits(), color = TrackProColors.textMuted, style = MaterialTheme.typography.bodySmall)
            }
            e.address?.let { Text(it, color = TrackProColors.textMuted, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
