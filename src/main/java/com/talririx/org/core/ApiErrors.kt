/*
 * Turns any Throwable into a user-facing message. For HTTP errors it reads the error body and
 * takes message, then error, then the first validation msg. If none is usable, it maps the status
 * code instead. Other throwables use their own message, with IOException swapped for a connection
 * message.
 */
package com.talririx.org.core

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import retrofit2.HttpException

private val errorBodyAdapter by lazy {
    Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(ApiErrorBody::class.java)
}

fun Throwable.userMessage(fallback: String = "Что-то пошло не так"): String {
    if (this is HttpException) {
        try {
            val raw = response()?.errorBody()?.string()
            if (!raw.isNullOrBlank()) {
                val body = errorBodyAdapter.fromJson(raw)
                val fromBody = body?.message ?: body?.error ?: body?.errors?.firstOrNull()?.msg
                if (!fromBody.isNullOrBlank()) {
                    return fromBody
                }
            }
        } catch (_: Exception) {
            // Разбираем по коду ниже
        }
        return when (code()) {
            401 -> "Требуется вход в систему"
            403 -> "Нет доступа"
            404 -> "Не найдено"
            500, 502, 503 -> "Сервер временно недоступен"
            else -> fallback
        }
    }
    // An IOException with a blank message reaches the fallback, not the connection message.
    val m = message
    if (!m.isNullOrBlank()) {
        return when (this) {
            is IOException -> "Нет соединения с сервером"
            else -> m
        }
    }
    return fallback
}
