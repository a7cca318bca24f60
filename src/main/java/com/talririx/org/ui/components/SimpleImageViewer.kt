/*
 * Shows a list of image URLs in a full-screen Dialog on a black background. A HorizontalPager
 * renders one AsyncImage per page. A page counter sits on top, read from the same pager state.
 * Both the dialog's dismiss request and a tap anywhere call onDismiss.
 */
package com.talririx.org.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

/**
 * Full-screen viewer of [images], swiped sideways, opened at [initialIndex]; back or a tap closes it.
 */
@Composable
fun SimpleImageViewer(images: List<String>, initialIndex: Int, onDismiss: () -> Unit) {
    // The start page is clamped into 0..size-1. For an empty list the upper bound is coerced to 0,
    // so the start is 0 and the page count lambda reports 0 pages. With 3 images and initialIndex
    // 5, the viewer starts on page 2.
    val pager = rememberPagerState(initialPage = initialIndex.coerceIn(0, (images.size - 1).coerceAtLeast(0))) { images.size }
    // usePlatformDefaultWidth = false lets the content span the whole screen width instead of the
    // platform's dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable(remember { MutableInteractionSource() }, indication = null, onClick = onDismiss)
        ) {
            // ContentScale.Fit keeps each whole image visible, letterboxed on the black
            // background.
            HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { page ->
                AsyncImage(
                    model = images[page],
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
            // The counter appears only for two or more images. currentPage is zero-based, so the
            // second of four images reads "2 / 4".
            if (images.size > 1) {
                Text(
                    "${pager.currentPage + 1} / ${images.size}",
                    color = Color.White,
                    modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(16.dp),
                )
            }
        }
    }
}
