package com.talririx.org.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf

private val DarkPalette = with(TalririxDarkColors) {
    TalririxPalette(background, secondaryBackground, surface, surfaceHover, accent, accentHover, accentSubtle,
        success, warning, danger, text, textSecondary, textMuted, divider, border)
}

private val LightPalette = with(TalririxLightColors) {
    TalririxPalette(background, secondaryBackground, surface, surfaceHover, accent, accentHover, accentSubtle,
        success, warning, danger, text, textSecondary, textMuted, divider, border)
}

private val LocalTalririxPalette = staticCompositionLocalOf { DarkPalette }

/** The palette of the current [TalririxTheme], beside Material's colour scheme. */
val MaterialTheme.talririx: TalririxPalette
    @Composable @ReadOnlyComposable get() = LocalTalririxPalette.current

@Composable
@ReadOnlyComposable
@JvmName("talririxPalette")
fun MaterialTheme.getTalririx(): TalririxPalette = talririx

@Composable
fun TalririxTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val p = if (darkTheme) DarkPalette else LightPalette
    val onAccent = if (darkTheme) TalririxSharedColors.onAccentDark else TalririxSharedColors.onAccentLight
    val colors = if (darkTheme) darkColorScheme() else lightColorScheme()
    val scheme = colors.copy(
        primary = p.accent, onPrimary = onAccent, primaryContainer = p.surfaceHover, onPrimaryContainer = p.text,
        secondary = p.accentHover, onSecondary = onAccent,
        background = p.background, onBackground = p.text, surface = p.surface, onSurface = p.text,
        surfaceVariant = p.secondaryBackground, onSurfaceVariant = p.textSecondary,
        error = p.danger, outline = p.border, outlineVariant = p.divider,
    )
    CompositionLocalProvider(LocalTalririxPalette provides p) {
        MaterialTheme(colorScheme = scheme, shapes = TalririxShapes, content = content)
    }
}
