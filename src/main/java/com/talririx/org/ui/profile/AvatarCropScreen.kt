/*
 * Loads a picked image off the main thread, shows it in a square viewport under a circular mask,
 * lets the user pan and zoom it, and renders the visible square to JPEG bytes on save. Loading
 * produces two things: a compressed copy of the raw bytes, which is handed back as the original,
 * and a downsampled, EXIF-rotated bitmap used both for display and for the crop. Zoom and the two
 * offsets are shared Compose state. The drag detector, the transform detector and the slider write
 * them, each clamping through computeBounds, and the Canvas and renderCroppedBitmap read them. The
 * on-screen draw and the output render use the same cover-scale formula, so the JPEG shows what
 * sits inside the viewport square.
 */
package com.talririx.org.ui.profile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import android.graphics.Canvas as AndroidCanvas
import android.graphics.Paint as AndroidPaint
import android.graphics.Rect as AndroidRect
import android.graphics.RectF as AndroidRectF

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.exifinterface.media.ExifInterface

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

import com.talririx.org.core.compressImageBytes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.max

/**
 * Crop screen for the avatar: the picked image is shown in a fixed 320dp
 * viewport with a circular mask, can be panned and zoomed (pinch or slider),
 * and on confirm the visible region is rendered to a square JPEG.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AvatarCropScreen(
    sourceUri: Uri,
    onBack: () -> Unit,
    onConfirm: (display: ByteArray, original: ByteArray) -> Unit,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Null until loading finishes, and stays null if loading fails, so the spinner keeps showing
    // and the save button stays disabled.
    var source by remember { mutableStateOf<Bitmap?>(null) }
    var originalCompressed by remember { mutableStateOf<ByteArray?>(null) }
    // Set when save is pressed, which disables the save button so a second tap cannot start
    // another render.
    var isProcessing by remember { mutableStateOf(false) }
    // Multiplies the cover scale. At 1 the image's shorter side exactly fills the viewport.
    var zoom by remember { mutableFloatStateOf(1f) }
    // Offsets are canvas pixels measured from the centred position. Positive values move the image
    // right or down.
    var offsetX by remember { mutableFloatStateOf(0f) }
    var offsetY by remember { mutableFloatStateOf(0f) }

    val cropSizeDp = 320.dp
    // Viewport size in pixels, for example 960 at a density of 3. The gesture offsets and both
    // renderers work in this unit.
    val cropPx = with(density) { cropSizeDp.toPx() }

    // Keyed on sourceUri so that a new image triggers a fresh load. Decoding runs on the IO
    // dispatcher.
    LaunchedEffect(sourceUri) {
        withContext(Dispatchers.IO) {
            try {
                // If the resolver returns no stream, the early return leaves source null and the
                // spinner stays up.
                val rawBytes = context.contentResolver.openInputStream(sourceUri)
                    ?.use { it.readBytes() } ?: return@withContext
                // Built from the untouched raw bytes rather than the rotated bitmap. These are the
                // bytes onConfirm receives as original.
                originalCompressed = compressImageBytes(rawBytes, 1600, 88)
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(
                    rawBytes,
                    0,
                    rawBytes.size,
                    bounds,
                )
                // For a 4000x3000 photo the result is 2, so the decoded bitmap is about 2000x1500.
                val sampleSize =
                    calculateSampleSize(bounds.outWidth, bounds.outHeight, maxDimension = 1600)
                val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                // BitmapFactory returns null for data it cannot decode. The !! below then throws,
                // the catch handles it, and source stays null.
                val decoded = BitmapFactory.decodeByteArray(
                    rawBytes,
                    0,
                    rawBytes.size,
                    decodeOpts,
                )
                // BitmapFactory does not apply EXIF orientation, so rotation is applied here,
                // before the bitmap reaches the viewport.
                source = applyExifRotation(rawBytes, decoded!!)
            } catch (e: Exception) {
                // Failures are only logged. No error is shown, and the screen keeps its spinner.
                Log.e("Talririx", "AvatarCrop load failed: ${e.message}")
            }
        }
    }

    // The save action needs both the bitmap and the compressed original. It renders the crop
    // synchronously in the click handler, using the current zoom and offsets, and then calls
    // onConfirm with the display bytes and the original bytes.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("移动和缩放") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.Filled.ArrowBack,
                            contentDescription = "取消",
                        )
                    }
                },
                actions = {
                    TextButton(
                        onClick = {
                            val bmp = source ?: return@TextButton
                            val orig = originalCompressed ?: return@TextButton
                            isProcessing = true
                            val result = renderCroppedBitmap(
                                bmp, cropPx, zoom, offsetX, offsetY,
                            )
                            onConfirm(result, orig)
                        },
                        enabled = source != null && !isProcessing,
                    ) {
                        Text("保存")
                    }
                },
            )
        },
    ) { padding ->
        // Viewport
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color.Black),
            contentAlignment = Alignment.Center,
        ) {
            // Copying the delegated state into a local allows a smart cast to non-null inside the
            // else branch.
            val bmp = source
            if (bmp == null) {
                CircularProgressIndicator(color = Color.White)
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Both pointerInput blocks are keyed on bmp, so they restart only when the
                    // bitmap changes. They read zoom and the offsets live through the state
                    // delegates.
                    Box(
                        modifier = Modifier
                            .size(cropSizeDp)
                            .pointerInput(bmp) {
                                // This detector pans a single-finger drag that the transform
                                // detector below leaves unconsumed, using the current zoom's
                                // bounds. The offsets use the same units as cropPx because both
                                // are canvas pixels.
                                detectDragGestures { _, drag ->
                                    val bounds = computeBounds(bmp, cropPx, zoom)
                                    // computeBounds never returns a negative value, so coerceIn
                                    // always receives a valid range. On an axis the image exactly
                                    // fills, the bound is 0 and that axis cannot pan.
                                    offsetX = (offsetX + drag.x).coerceIn(-bounds.first, bounds.first)
                                    offsetY = (offsetY + drag.y).coerceIn(-bounds.second, bounds.second)
                                }
                            }
                            .pointerInput(bmp) {
                                // Zoom is clamped to 1..3, the same range as the slider. The
                                // offsets are re-clamped because a smaller zoom shrinks the
                                // allowed pan range. Placed after the drag detector, this one sees
                                // each move first, so a pinch's first finger is not taken over as
                                // a drag (a consumed move would end the pinch here).
                                detectTransformGestures { _, pan, gestureZoom, _ ->
                                    zoom = (zoom * gestureZoom).coerceIn(1f, 3f)
                                    // Bounds are taken after zoom changes, so a pinch that zooms
                                    // out pulls the offsets back inside the smaller range in the
                                    // same step.
                                    val bounds = computeBounds(bmp, cropPx, zoom)
                                    offsetX = (offsetX + pan.x).coerceIn(-bounds.first, bounds.first)
                                    offsetY = (offsetY + pan.y).coerceIn(-bounds.second, bounds.second)
                                }
                            },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            val bw = bmp.width.toFloat()
                            val bh = bmp.height.toFloat()
                            // Taking the max gives a cover fit. For a 2000x1500 bitmap with cropPx
                            // 960, the candidates are 0.48 and 0.64, so the scale is 0.64 and the
                            // image is drawn at 1280x960 with left = -160 + offsetX.
                            val baseScale = max(cropPx / bw, cropPx / bh)
                            val scale = baseScale * zoom
                            val scaledW = bw * scale
                            val scaledH = bh * scale
                            val left = (cropPx - scaledW) / 2f + offsetX
                            val top = (cropPx - scaledH) / 2f + offsetY
                            // The destination offset and size are truncated to whole pixels, so
                            // the preview can differ from the float-based output render by up to a
                            // pixel.
                            drawImage(
                                image = bmp.asImageBitmap(),
                                srcOffset = IntOffset.Zero,
                                srcSize = IntSize(bmp.width, bmp.height),
                                dstOffset = IntOffset(left.toInt(), top.toInt()),
                                dstSize = IntSize(scaledW.toInt(), scaledH.toInt()),
                            )

                            // Dim everything outside the crop circle on a separate layer.
                            val canvas = drawContext.canvas
                            val bounds = size
                            // The layer confines the Clear blend to the dim overlay. Without it,
                            // the circle would also erase the image drawn beneath.
                            canvas.saveLayer(
                                Rect(
                                    0f,
                                    0f,
                                    bounds.width,
                                    bounds.height,
                                ),
                                Paint(),
                            )
                            drawRect(Color.Black.copy(alpha = 0.55f))
                            // With no center given, drawCircle uses the centre of the draw area,
                            // so this hole is the circle inscribed in the viewport square.
                            drawCircle(
                                color = Color.Black,
                                radius = cropPx / 2f,
                                blendMode = BlendMode.Clear,
                            )
                            // Restoring composites the dimmed layer, with its clear hole, over the
                            // image.
                            canvas.restore()
                            // Pulling the radius in by 1 lets the 2-pixel stroke, which straddles
                            // the path, stay inside the viewport edge.
                            drawCircle(
                                color = Color.White.copy(alpha = 0.8f),
                                radius = cropPx / 2f - 1f,
                                style = Stroke(width = 2f),
                            )
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                    // The slider changes zoom without panning, so it only re-clamps the existing
                    // offsets to the new bounds.
                    Slider(
                        value = zoom,
                        onValueChange = { newZoom ->
                            zoom = newZoom
                            val bounds = computeBounds(bmp, cropPx, zoom)
                            offsetX = offsetX.coerceIn(-bounds.first, bounds.first)
                            offsetY = offsetY.coerceIn(-bounds.second, bounds.second)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 40.dp),
                        valueRange = 1f..3f,
                    )
                }
            }
        }
    }
}

/** Maximum pan offsets (x, y) so the image always covers the viewport. */
private fun computeBounds(bitmap: Bitmap, viewportSize: Float, zoom: Float): Pair<Float, Float> {
    // Each bound is half of the overflow beyond the viewport. Continuing the 2000x1500 example at
    // zoom 2, the scale is 1.28, the image is 2560x1920, and the bounds are (800, 480).
    val bw = bitmap.width.toFloat()
    val bh = bitmap.height.toFloat()
    val scale = max(viewportSize / bw, viewportSize / bh) * zoom
    return max(0f, (bw * scale - viewportSize) / 2f) to
            max(0f, (bh * scale - viewportSize) / 2f)
}

/**
 * Renders the viewport content into a 720x720 JPEG, scaling the on-screen
 * [zoom] and offsets from [viewportSize] to the output size.
 */
private fun renderCroppedBitmap(
    bitmap: Bitmap,
    viewportSize: Float,
    zoom: Float,
    offsetX: Float,
    offsetY: Float,
): ByteArray {
    // The output is a fixed 720x720 square, regardless of screen density or bitmap size.
    val outputSize = 720
    val result = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888)
    val canvas = AndroidCanvas(result)

    val out = outputSize.toFloat()
    // Maps viewport pixels to output pixels. With a 960px viewport the ratio is 0.75, so the
    // zoom-1 example draws at 960x720 with left = -120 + 0.75 * offsetX, a scaled copy of the
    // on-screen layout.
    val ratio = out / viewportSize
    val bw = bitmap.width.toFloat()
    val bh = bitmap.height.toFloat()
    val scale = max(viewportSize / bw, viewportSize / bh) * zoom
    val drawW = bw * scale * ratio
    val drawH = bh * scale * ratio
    val left = (out - drawW) / 2f + offsetX * ratio
    val top = (out - drawH) / 2f + offsetY * ratio

    // Bitmap filtering smooths the resampling when the source is scaled up or down to the output
    // size.
    val paint = AndroidPaint(AndroidPaint.ANTI_ALIAS_FLAG or AndroidPaint.FILTER_BITMAP_FLAG)
    canvas.drawBitmap(
        bitmap,
        AndroidRect(0, 0, bitmap.width, bitmap.height),
        AndroidRectF(left, top, drawW + left, drawH + top),
        paint,
    )

    val stream = ByteArrayOutputStream()
    // Quality is 92. The clamped offsets and the cover scale keep the drawn image over the whole
    // square.
    result.compress(
        Bitmap.CompressFormat.JPEG,
        92,
        stream,
    )
    // The output bitmap can be recycled here because the compressed bytes already live in the
    // stream.
    result.recycle()
    return stream.toByteArray()
}

/** Apply EXIF orientation so the bitmap matches what the user sees. */
private fun applyExifRotation(bytes: ByteArray, bitmap: Bitmap): Bitmap {
    // Any failure while reading EXIF, such as unreadable metadata, falls back to the bitmap
    // unchanged.
    return try {
        val orientation =
            ExifInterface(ByteArrayInputStream(bytes)).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL,
            )
        // Only the three pure rotations are handled. Any other value, including the mirrored
        // orientations, maps to 0 and returns the input bitmap as is.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (degrees == 0f) bitmap else {
            val matrix = Matrix().apply { postRotate(degrees) }
            // The rotation matrix swaps width and height for 90 and 270. Passing true filters the
            // rotated pixels.
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    } catch (_: Exception) {
        bitmap
    }
}

/** Power-of-two sample size that keeps the larger side at most twice [maxDimension]. */
private fun calculateSampleSize(width: Int, height: Int, maxDimension: Int): Int {
    // Each halving doubles the sample size. For 7000 pixels the loop goes 3500 and then 1750,
    // returning 4. Sizes of 0 or below, such as those a failed bounds decode leaves, return 1.
    var size = 1
    var w = width
    var h = height
    while (max(w, h) > maxDimension * 2) {
        size *= 2
        w /= 2
        h /= 2
    }
    return size
}
