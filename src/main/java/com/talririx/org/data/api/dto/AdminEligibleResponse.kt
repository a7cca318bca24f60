/*
 * Response holding a success flag and whether the user is eligible as admin.
 */
package com.talririx.org.data.api.dto

data class AdminEligibleResponse(val success: Boolean, val eligible: Boolean)
