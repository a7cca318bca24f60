/*
 * Holds one theme's fifteen colors; textPrimary only aliases text, and being declared outside the
 * constructor it is left out of equals, hashCode, copy and component functions.
 */
package com.talririx.org.ui.theme

import androidx.compose.ui.graphics.Color

data class TalririxPalette(
    val background: Color,
    val secondaryBackground: Color,
    val surface: Color,
    val surfaceHover: Color,
    val accent: Color,
    val accentHover: Color,
    val accentSubtle: Color,
    val success: Color,
    val warning: Color,
    val danger: Color,
    val text: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val divider: Color,
    val border: Color
) {
    val textPrimary: Color get() = text
}
