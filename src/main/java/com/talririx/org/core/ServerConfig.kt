package com.talririx.org.core

import com.talririx.org.BuildConfig

/**
 * The app's one server. REST, Socket.IO, media and update URLs all hang off [baseUrl]; the system
 * property "talririx.baseUrl" overrides it (a run against a local server).
 */
object ServerConfig {
    val baseUrl: String
        get() = System.getProperty("talririx.baseUrl") ?: BuildConfig.API_BASE_URL
}
