package com.talririx.org.core

fun String?.toFullUrl(): String? {
    if (this == null || this.isBlank()) return null
    // Absolute http(s) URLs pass through; any other string is treated as a path on the app's server.
    if (startsWith("http://") || startsWith("https://")) return this
    return ServerConfig.baseUrl.trimEnd('/') + (if (startsWith("/")) "" else "/") + this
}
