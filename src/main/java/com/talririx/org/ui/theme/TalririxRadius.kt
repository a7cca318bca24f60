/*
 * Corner radii in dp; chip, button and card feed TalririxShapes, with card serving both medium and
 * large.
 */
package com.talririx.org.ui.theme

import androidx.compose.ui.unit.dp

object TalririxRadius {
    val button = 18.dp
    val search = 18.dp
    val card = 24.dp
    val message = 24.dp
    val messageCorner = 6.dp
    val profileCard = 30.dp
    val bottomNavigation = 28.dp
    val floatingButton = 22.dp
    val chip = 12.dp
    val icon = 14.dp
}
