/*
 * Draws a circular avatar. An outer box of the given dp size holds a clipped circle filled with
 * primaryContainer. In that circle the initials text sits under an optional network image. A
 * status dot, filled with palette.success and ringed with palette.background, can sit over the
 * bottom-right corner.
 */
package com.talririx.org.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talririx.org.ui.theme.talririx

/**
 * Round avatar of [size] dp: the picture at [avatarUrl] over the initials of [name] (which stay
 * visible while it loads or when it fails), with a green dot when [isOnline].
 */
@Composable
fun Avatar(
    name: String,
    avatarUrl: String?,
    size: Int,
    modifier: Modifier = Modifier,
    isOnline: Boolean = false,
) {
    val palette = MaterialTheme.talririx
    Box(modifier.size(size.dp)) {
        Box(
            Modifier.fillMaxSize().clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // Splits on single spaces, so a double space yields empty parts, which the filter
            // drops. It then takes the first character of at most two words. For example, "anna
            // maria lee" gives "am", which is shown uppercased as "AM".
            val initials = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1) }
            // The font size is 40% of the avatar size, so size 48 gives 19.2sp. A name with no
            // non-blank words shows "?".
            Text(initials.uppercase().ifEmpty { "?" }, fontSize = (size * 0.4f).sp, fontWeight = FontWeight.SemiBold)
            // Only a non-null, non-blank URL adds the image. It is placed after the text in the
            // same Box, so it covers the initials once drawn, and Crop fills the circle.
            if (!avatarUrl.isNullOrBlank()) {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        if (isOnline) {
            // The dot is a quarter of the size, by integer division, but never under 10dp. Size 96
            // gives 24dp, while size 30 gives 7, which is raised to 10dp.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .size((size / 4).coerceAtLeast(10).dp)
                    .clip(CircleShape)
                    .background(palette.success)
                    .border(2.dp, palette.background, CircleShape)
            )
        }
    }
}
