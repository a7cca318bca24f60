package com.talririx.org.di

import javax.inject.Qualifier

/**
 * Marks the OkHttpClient and Retrofit used only for the token refresh: no auth interceptor, no
 * client-info interceptor, no authenticator.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class RefreshClient
