/*
 * Turns a last-seen time into a Russian status phrase, chosen by elapsed time: under a minute,
 * whole minutes with the right noun form, clock time within 24 hours, "вчера" for one whole day,
 * otherwise day and month name.
 */
package com.talririx.org.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Строка «был(а) …»: цифры в минутах, время, «вчера», дата.
 * Дата — по-русски (`d MMMM`), напр. «23 мая».
 */
fun formatLastSeen(lastSeenMillis: Long, now: Long = System.currentTimeMillis()): String {
    // A last-seen time later than now clamps to zero and reads as "только что".
    val diff = (now - lastSeenMillis).coerceAtLeast(0L)
    val minutes = diff / 60_000
    val hours = diff / 3_600_000
    val days = diff / 86_400_000
    return when {
        minutes < 1 -> "был(а) только что"
        minutes < 60 -> "был(а) $minutes ${pluralMinutes(minutes)} назад"
        hours < 24 -> "был(а) в ${timeFormatter().format(Date(lastSeenMillis))}"
        // Counted from elapsed time, not calendar days: 30 hours ago gives days 1, 50 hours gives
        // days 2 and a date.
        days == 1L -> "был(а) вчера в ${timeFormatter().format(Date(lastSeenMillis))}"
        else -> "был(а) ${dateFormatter().format(Date(lastSeenMillis))}"
    }
}

private fun timeFormatter() = SimpleDateFormat("HH:mm", Locale("ru"))

private fun dateFormatter() = SimpleDateFormat("d MMMM", Locale("ru"))

private fun pluralMinutes(n: Long) = pluralize(n, "минуту", "минуты", "минут")

private fun pluralize(n: Long, one: String, few: String, many: String): String {
    val mod10 = n % 10
    val mod100 = n % 100
    return when {
        mod10 == 1L && mod100 != 11L -> one
        // Worked cases: 21 gives "минуту", 22 gives "минуты", 12 and 25 give "минут".
        mod10 in 2..4 && !(mod100 in 12..14) -> few
        else -> many
    }
}
