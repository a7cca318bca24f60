/*
 * Holds the light theme colors with the same private-value-plus-getter layout and property names
 * as TalririxDarkColors. Accent, AccentHover, Success, Warning and Danger repeat the dark object's
 * hex values, so a change to one of these must be made in both objects.
 */
package com.talririx.org.ui.theme

import androidx.compose.ui.graphics.Color

object TalririxLightColors {
    private val Background = hex("#F8FBDD")
    private val SecondaryBackground = hex("#EFF7FF")
    private val Surface = hex("#FFFFFF")
    private val SurfaceHover = hex("#E6F2FF")
    private val Accent = hex("#A8D8EA")
    private val AccentHover = hex("#8BC8DC")
    /**
     * Accent at 10% opacity.
     */
    private val AccentSubtle = withAlpha(Accent, 0.1f)
    private val Success = hex("#22C55E")
    private val Warning = hex("#F59E0B")
    private val Danger = hex("#EF4444")
    private val Text = hex("#2C3E50")
    private val TextSecondary = hex("#7F8C8D")
    /**
     * Shares TextSecondary's hex value, so the two must be edited separately.
     */
    private val TextMuted = hex("#7F8C8D")
    /**
     * Border's hex value at 35% alpha, as in the dark set.
     */
    private val Divider = withAlpha(hex("#E0EAF0"), 0.35f)
    private val Border = hex("#E0EAF0")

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
