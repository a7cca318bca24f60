package com.talririx.org.ui.profile

/**
 * Maps a privacy value to its Russian label; unrecognised values are shown unchanged.
 */
fun String.privacyLabel(): String = when (this) {
    "everyone" -> "Все"
    "contacts" -> "Мои контакты"
    "nobody" -> "Никто"
    else -> this
}
