/*
 * Holds the dark theme colors as fixed values, parsed once by hex when the object initializes, and
 * exposes each through a getter named like the matching TalririxPalette property. Each six-digit
 * literal gets an FF alpha prefix, so the parsed colors are opaque; only AccentSubtle and Divider
 * get reduced alpha.
 */
package com.talririx.org.ui.theme

import androidx.compose.ui.graphics.Color

object TalririxDarkColors {
    private val Background = hex("#1A2B4F")
    private val SecondaryBackground = hex("#2A4060")
    private val Surface = hex("#1C2F4A")
    private val SurfaceHover = hex("#3A557A")
    private val Accent = hex("#A8D8EA")
    private val AccentHover = hex("#8BC8DC")
    /**
     * Same hue as Accent at 10% opacity, so it tints whatever lies beneath it.
     */
    private val AccentSubtle = withAlpha(Accent, 0.1f)
    private val Success = hex("#22C55E")
    private val Warning = hex("#F59E0B")
    private val Danger = hex("#EF4444")
    private val Text = hex("#ECF0F1")
    private val TextSecondary = hex("#95A5A6")
    /**
     * Shares TextSecondary's hex value, so changing one does not change the other.
     */
    private val TextMuted = hex("#95A5A6")
    /**
     * Border's hex value at 35% alpha; editing Border alone leaves Divider unchanged.
     */
    private val Divider = withAlpha(hex("#4A6B8A"), 0.35f)
    private val Border = hex("#4A6B8A")

    val background: Color get() = Background
    val secondaryBackground: Color get() = SecondaryBackground
    val surface: Color get() = Surface
    val surfaceHover: Color get() = SurfaceHover
    val accent: Color get() = Accent
    val accentHover: Color get() = AccentHover
    val accentSubtle: Color get() = AccentSubtle
    val success: Color get() = Success
    val warning: Color get() = Warning
    val danger: Color get() = Danger
    val text: Color get() = Text
    val textSecondary: Color get() = TextSecondary
    val textMuted: Color get() = TextMuted
    val divider: Color get() = Divider
    val border: Color get() = Border
}
