package com.talririx.org.ui.theme

import androidx.compose.ui.graphics.Color

// Parses "RRGGBB" (made opaque) or "AARRGGBB", with or without a leading '#'.
internal fun hex(value: String): Color {
    val sanitized = value.removePrefix("#")
    // A six-digit value gets an opaque alpha byte prepended, so "#1A2B4F" parses as 0xFF1A2B4F.
    val argb = if (sanitized.length == 6) "FF$sanitized" else sanitized
    return Color(argb.toLong(16))
}

internal fun withAlpha(color: Color, alpha: Float): Color = color.copy(alpha = alpha)
