/*
 * Maps the Material3 shape scale onto TalririxRadius values, with medium and large both using the
 * card radius.
 */
package com.talririx.org.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes

val TalririxShapes = Shapes(
    extraSmall = RoundedCornerShape(TalririxRadius.chip),
    small = RoundedCornerShape(TalririxRadius.button),
    medium = RoundedCornerShape(TalririxRadius.card),
    large = RoundedCornerShape(TalririxRadius.card),
    extraLarge = RoundedCornerShape(TalririxRadius.profileCard)
)
