/*
 * Chat background and on-accent colors kept outside the palette objects, each in dark and light
 * variants; both on-accent variants parse the same hex value.
 */
package com.talririx.org.ui.theme

import androidx.compose.ui.graphics.Color

object TalririxSharedColors {
    private val ChatBackgroundDark = hex("#233455")
    private val ChatBackgroundLight = hex("#F5FCFF")
    private val OnAccentDark = hex("#121212")
    private val OnAccentLight = hex("#121212")

    val chatBackgroundDark: Color get() = ChatBackgroundDark
    val chatBackgroundLight: Color get() = ChatBackgroundLight
    val onAccentDark: Color get() = OnAccentDark
    val onAccentLight: Color get() = OnAccentLight
}
