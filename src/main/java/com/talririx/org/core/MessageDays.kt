package com.talririx.org.core

import com.talririx.org.data.api.dto.MessageDto
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale

/** Локальный день сообщения по ISO-времени createdAt; нечитаемое время — его первые 10 символов. */
private fun localDayOf(createdAt: String): LocalDate? =
    try { Instant.parse(createdAt).atZone(ZoneId.systemDefault()).toLocalDate() } catch (_: Exception) { null }

/**
 * Разбивает сообщения (в их порядке) на группы подряд идущих сообщений одного дня:
 * пары (ключ дня, сообщения).
 */
fun <T> groupMessagesByDay(items: List<T>, dateOf: (T) -> String): List<Pair<String, List<T>>> {
    val groups = mutableListOf<Pair<String, MutableList<T>>>()
    for (item in items) {
        val created = dateOf(item)
        val key = localDayOf(created)?.toString() ?: created.take(10)
        if (groups.lastOrNull()?.first == key) groups.last().second += item
        else groups += key to mutableListOf(item)
    }
    return groups
}

/** Подпись дня: «Сегодня», «Вчера» или дата по-русски (`d MMMM`), напр. «12 мая». */
fun messageDayLabel(createdAt: String): String {
    val day = localDayOf(createdAt) ?: return createdAt.take(10)
    val today = LocalDate.now()
    return when (day) {
        today -> "Сегодня"
        today.minusDays(1) -> "Вчера"
        else -> SimpleDateFormat("d MMMM", Locale("ru"))
            .format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()))
    }
}

/** Текст для пересылки: подпись или текст сообщения; у нерасшифрованного или удалённого — null. */
fun MessageDto.forwardableText(): String? =
    text.takeIf { it.isNotBlank() && !encrypted && !isDeleted }
