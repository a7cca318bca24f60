/*
 * Bundles media, cache, app, device and traffic byte counts into one immutable value.
 */
package com.talririx.org.data.repository

data class DataStorageSnapshot(
    val media: MediaBreakdown,
    val cacheBytes: Long,
    val appTotalBytes: Long,
    val deviceTotalBytes: Long,
    val trafficRxBytes: Long,
    val trafficTxBytes: Long,
)
