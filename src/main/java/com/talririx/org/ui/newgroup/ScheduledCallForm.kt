package com.talririx.org.ui.newgroup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.talririx.org.data.api.dto.ScheduledCallDto
import com.talririx.org.ui.theme.talririx
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Two-digit day and month, four-digit year, 24-hour time. Used both to prefill the field and to
 * parse it.
 */
private val dateTimeFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
/**
 * Index 0 is day 1 (Monday), through index 6 as day 7 (Sunday).
 */
private val weekdayLabels = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")

/**
 * The fields of a scheduled call (title, start, duration, repeat, weekdays 1 = Monday … 7 = Sunday),
 * shared by the create and edit screens; [initial] fills them for editing. The start is entered in
 * local time and handed on as an ISO instant.
 */
@Composable
internal fun ScheduledCallForm(
    initial: ScheduledCallDto?,
    error: String?,
    busy: Boolean,
    submitLabel: String,
    onSubmit: (title: String, startAtIso: String, durationMinutes: Int, repeatEnabled: Boolean, repeatMode: String?, weekdays: List<Int>) -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = MaterialTheme.talririx
    // The system zone converts the start both ways: the server instant is shown in local time, and
    // the typed local time is sent as an instant.
    val zone = ZoneId.systemDefault()
    var title by remember { mutableStateOf(initial?.title.orEmpty()) }
    var start by remember {
        // A missing or unparsable start falls back to one hour (3600 s) from now.
        val at = initial?.startAt?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: Instant.now().plusSeconds(3600)
        mutableStateOf(LocalDateTime.ofInstant(at, zone).format(dateTimeFormat))
    }
    // A new call defaults to 60 minutes.
    var duration by remember { mutableStateOf((initial?.durationMinutes ?: 60).toString()) }
    var repeatEnabled by remember { mutableStateOf(initial?.repeat?.enabled ?: false) }
    // The default mode is weekly, so switching repeat on shows the weekday chips right away.
    var repeatMode by remember { mutableStateOf(initial?.repeat?.mode ?: "weekly") }
    // A set keeps the days free of duplicates. They are sorted on submit.
    var weekdays by remember { mutableStateOf(initial?.repeat?.weekdays.orEmpty().toSet()) }
    var formError by remember { mutableStateOf<String?>(null) }
    // Input errors from this form are shown before the caller's error. A valid submit clears them.
    val shownError = formError ?: error

    Column(
        modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("Название") }, singleLine = true)
        OutlinedTextField(start, { start = it }, Modifier.fillMaxWidth(), label = { Text("Начало (ДД.ММ.ГГГГ ЧЧ:ММ)") }, singleLine = true)
        OutlinedTextField(
            duration, { duration = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(),
            label = { Text("Длительность, мин") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Повторять", Modifier.weight(1f), color = palette.text)
            Switch(checked = repeatEnabled, onCheckedChange = { repeatEnabled = it })
        }
        // Mode and weekdays stay remembered while repeat is off and are still passed on. The
        // caller decides whether to send them.
        if (repeatEnabled) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(repeatMode == "daily", { repeatMode = "daily" }, { Text("Каждый день") })
                FilterChip(repeatMode == "weekly", { repeatMode = "weekly" }, { Text("По дням недели") })
            }
            if (repeatMode == "weekly") {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    weekdayLabels.forEachIndexed { i, label ->
                        val day = i + 1
                        FilterChip(day in weekdays, { weekdays = if (day in weekdays) weekdays - day else weekdays + day }, { Text(label) })
                    }
                }
            }
        }
        shownError?.let { Text(it, color = palette.danger) }
        Button(
            onClick = {
                val at = runCatching { LocalDateTime.parse(start.trim(), dateTimeFormat).atZone(zone).toInstant() }.getOrNull()
                val minutes = duration.toIntOrNull()?.takeIf { it > 0 }
                formError = when {
                    // A bad date is reported before a bad duration, and only one message shows at
                    // a time.
                    at == null -> "Неверная дата или время"
                    minutes == null -> "Укажите длительность"
                    else -> null
                }
                if (at != null && minutes != null) {
                    // The title is passed as typed. Trimming and the blank check are left to the
                    // caller.
                    onSubmit(title, at.toString(), minutes, repeatEnabled, repeatMode, weekdays.sorted())
                }
            },
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text(submitLabel)
        }
    }
}
