/*
 * Holds byte counts for four media kinds; totalBytes recomputes their plain Long sum on every
 * read.
 */
package com.talririx.org.data.repository

data class MediaBreakdown(
    val photosBytes: Long,
    val videosBytes: Long,
    val voiceBytes: Long,
    val filesBytes: Long,
) { val totalBytes: Long get() = photosBytes + videosBytes + voiceBytes + filesBytes }
