package com.talririx.org.ui.profile

/**
 * Empty strings are the starting values; isSaved turns true once the password is stored.
 */
data class CloudPasswordFormState(
    val oldPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val hint: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val isSaved: Boolean = false,
)
