/*
 * Spacing scale in dp from 4 to 40: steps of 4 up to 24, then steps of 8.
 */
package com.talririx.org.ui.theme

import androidx.compose.ui.unit.dp

object TalririxSpacing {
    val xxs = 4.dp
    val xs = 8.dp
    val sm = 12.dp
    val md = 16.dp
    val lg = 20.dp
    val xl = 24.dp
    val xxl = 32.dp
    val xxxl = 40.dp
}
