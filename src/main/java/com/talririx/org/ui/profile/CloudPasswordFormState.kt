package com.talririx.org.ui.profile

/**
 * Empty strings are the starting values; saved turns true once the password is stored.
 */
data class CloudPasswordFormState(
    val oldPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val hint: String = "",
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val saved: Boolean = false,
)
