package com.talririx.org.ui.profile

/**
 * The profile edit sheet's fields; error holds the message of the last refused or failed save.
 */
data class EditState(
    val name: String = "",
    val username: String = "",
    val bio: String = "",
    val isSaving: Boolean = false,
    val error: String? = null,
)
