/*
 * Lays out a message's media files as a gallery no wider than 240dp, whose shape depends on how
 * many files there are, and turns each file into a rounded image tile. GalleryGrid picks one of
 * four layouts and passes every visible file to GalleryItem with the same key, chat and messageId,
 * so all tiles choose their decryption the same way. GalleryItem resolves the file's URL, picks
 * either an EncryptedMedia model or the plain URL string, and lets Coil's AsyncImage load it. Taps
 * go back out through onImageClick with the tapped file's DTO.
 */
package com.talririx.org.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talririx.org.core.toFullUrl
import com.talririx.org.data.api.dto.ChatDto
import com.talririx.org.data.api.dto.MediaFileDto
import com.talririx.org.data.media.EncryptedMedia

/**
 * Группированная галерея медиафайлов.
 *
 * 1 файл:  большой квадрат (240dp)
 * 2 файла: два квадрата рядом (119dp каждый)
 * 3 файла: два квадрата сверху + широкая плитка снизу (240×140dp)
 * 4+:      сетка 2×2; на 4-й плитке — оверлей «+N», если файлов больше 4
 */
@Composable
fun GalleryGrid(
    mediaFiles: List<MediaFileDto>,
    onImageClick: (MediaFileDto) -> Unit,
    key: String? = null,
    chat: ChatDto? = null,
    messageId: Int? = null,
) {
    val count = mediaFiles.size
    // An empty list draws nothing at all, not even an empty container.
    if (count == 0) return

    // Every layout below is bounded by this width: one tile, two tiles plus a gap, and the wide
    // bottom tile each come to exactly 240dp.
    val maxSize = 240.dp
    // Tile widths subtract half the gap, so two tiles plus one gap add up to maxSize: 119dp + 2dp
    // + 119dp = 240dp.
    val gap = 2.dp

    when (count) {
        1 -> {
            // Один файл — большой квадрат
            GalleryItem(
                dto = mediaFiles[0],
                modifier = Modifier
                    .width(maxSize)
                    .aspectRatio(1f),
                key = key, chat = chat, messageId = messageId,
                onClick = { onImageClick(mediaFiles[0]) },
            )
        }
        2 -> {
            // Два файла — квадраты рядом
            Row(
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.Top,
            ) {
                // Each click lambda captures its own dto, so a tap reports the file that this tile
                // shows.
                mediaFiles.take(2).forEach { dto ->
                    GalleryItem(
                        dto = dto,
                        modifier = Modifier
                            .width(maxSize / 2 - gap / 2)
                            .aspectRatio(1f),
                        key = key, chat = chat, messageId = messageId,
                        onClick = { onImageClick(dto) },
                    )
                }
            }
        }
        3 -> {
            // 3 файла — два квадрата сверху + широкая плитка снизу
            Column(
                verticalArrangement = Arrangement.spacedBy(gap),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(gap),
                    verticalAlignment = Alignment.Top,
                ) {
                    mediaFiles.take(2).forEach { dto ->
                        GalleryItem(
                            dto = dto,
                            modifier = Modifier
                                .width(maxSize / 2 - gap / 2)
                                .aspectRatio(1f),
                            key = key, chat = chat, messageId = messageId,
                            onClick = { onImageClick(dto) },
                        )
                    }
                }
                // The third file spans the full 240dp, matching the width of the row above it.
                // Because it is only 140dp tall, the image is cropped to a wide strip.
                GalleryItem(
                    dto = mediaFiles[2],
                    modifier = Modifier
                        .width(maxSize)
                        .height(140.dp),
                    key = key, chat = chat, messageId = messageId,
                    onClick = { onImageClick(mediaFiles[2]) },
                )
            }
        }
        else -> {
            // 4+ файла — сетка 2×2, последняя плитка с оверлеем "+N"
            val rows = 2
            val columns = 2
            // With two columns this is 240/2 - 2/2 = 119dp, the same tile size as in the two- and
            // three-file layouts.
            val tileSize = maxSize / columns - gap / columns
            Column(
                verticalArrangement = Arrangement.spacedBy(gap),
                horizontalAlignment = Alignment.Start,
            ) {
                // Two fixed loops always build a 2×2 grid, however many files there are.
                for (row in 0 until rows) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(gap),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for (col in 0 until columns) {
                            // The index runs row by row: row 0 gives 0 and 1, and row 1 gives 2
                            // and 3. Only the first four files are ever shown.
                            val index = row * columns + col
                            // This index stays in range because this branch only runs when there
                            // are at least four files.
                            val dto = mediaFiles[index]
                            val overlayCount = when {
                                // Only the fourth tile shows a count of hidden files. For 7 files
                                // it shows +3. For exactly 4 files the count stays 0 and no
                                // overlay is drawn.
                                index == 3 && count > 4 -> count - 4
                                else -> 0
                            }
                            // The Box fixes the tile size and stacks its children, so the overlay
                            // drawn after the image sits on top of it.
                            Box(
                                modifier = Modifier
                                    .width(tileSize)
                                    .aspectRatio(1f),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                GalleryItem(
                                    dto = dto,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .aspectRatio(1f),
                                    key = key, chat = chat, messageId = messageId,
                                    onClick = { onImageClick(dto) },
                                )
                                // Оверлей +N на последней плитке если файлов больше 4
                                if (overlayCount > 0) {
                                    // The overlay repeats the tile's 8dp clip so the dimming
                                    // matches the rounded image. It needs its own clickable
                                    // because it lies over the image. A tap on it opens the fourth
                                    // file, not the hidden ones.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .aspectRatio(1f)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(Color.Black.copy(alpha = 0.55f))
                                            .clickable { onImageClick(dto) },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Text(
                                            text = "+$overlayCount",
                                            color = Color.White,
                                            fontSize = 24.sp,
                                            fontWeight = FontWeight.Bold,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Одна плитка галереи. Поддерживает зашифрованные медиафайлы через EncryptedMedia.
 */
@Composable
private fun GalleryItem(
    dto: MediaFileDto,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    key: String? = null,
    chat: ChatDto? = null,
    messageId: Int? = null,
) {
    val url = dto.url.toFullUrl()
    // When toFullUrl yields null, the tile becomes a placeholder with the caller's size and
    // rounded shape. It has no click handler, so tapping it does nothing.
    if (url == null) {
        // Нет URL — плейсхолдер «?»
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // onSurfaceVariant is the theme's contrasting colour for the surfaceVariant background
            // behind it.
            Text("?", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        return
    }

    // Key-based decryption takes priority when both a key and a chat are given. The chat path
    // passes a null key together with chat and messageId. Any other file is loaded from the URL
    // string directly.
    val model: Any = when {
        dto.encrypted && key != null -> {
            // The MIME type falls back from the original type to the stored type, and to
            // image/jpeg when both are null.
            val mime = dto.originalMimeType ?: dto.mimeType ?: "image/jpeg"
            EncryptedMedia(url, key, mime)
        }
        dto.encrypted && chat != null -> {
            val mime = dto.originalMimeType ?: dto.mimeType ?: "image/jpeg"
            EncryptedMedia(url, null, mime, chat, messageId)
        }
        else -> url
    }

    // ContentScale.Crop fills the tile's fixed box, so non-square images are cropped rather than
    // letterboxed. The clip comes before clickable so the press ripple stays inside the rounded
    // corners.
    AsyncImage(
        model = model,
        contentDescription = "Изображение галереи",
        contentScale = ContentScale.Crop,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
    )
}
