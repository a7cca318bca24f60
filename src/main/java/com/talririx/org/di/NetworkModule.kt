/*
 * Builds the app's HTTP stack as process-wide singletons: one logging interceptor and one Moshi
 * shared by two OkHttp/Retrofit pairs. The main client runs the client-info, auth and logging
 * interceptors and hands 401 responses to TokenAuthenticator, while the refresh pair carries only
 * logging. ApiService is created from the main Retrofit, so its calls pass through that full
 * chain.
 */
package com.talririx.org.di

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.talririx.org.BuildConfig
import com.talririx.org.core.ServerConfig
import com.talririx.org.data.api.ApiService
import com.talririx.org.data.api.interceptors.AuthInterceptor
import com.talririx.org.data.api.interceptors.ClientInfoInterceptor
import com.talririx.org.data.api.interceptors.TokenAuthenticator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * One instance serves both clients; a debug build logs request and response headers and bodies
     * at BODY level, any other build logs nothing.
     */
    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Application interceptors run in the order added, so logging, added last, sees the request as
     * the client-info and auth interceptors pass it on; the authenticator is consulted only when a
     * response comes back 401.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        logging: HttpLoggingInterceptor,
        authInterceptor: AuthInterceptor,
        clientInfoInterceptor: ClientInfoInterceptor,
        tokenAuthenticator: TokenAuthenticator,
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(clientInfoInterceptor)
        .addInterceptor(authInterceptor)
        .addInterceptor(logging)
        .authenticator(tokenAuthenticator)
        .apply {
            // The pins name only the production host; any other host (a local server) is not pinned.
            if (BuildConfig.CERT_PINNING_ENABLED) {
                // CERT_PINS is an array spread into the vararg pins; with pinning on, a connection
                // to API_HOST fails unless the server's certificate chain matches one of them.
                certificatePinner(CertificatePinner.Builder().add(BuildConfig.API_HOST, *BuildConfig.CERT_PINS).build())
            }
        }
        .build()

    /**
     * With no authenticator set, a 401 on this client goes straight back to the caller instead of
     * to an authenticator.
     */
    @Provides
    @Singleton
    @RefreshClient
    fun provideRefreshOkHttpClient(logging: HttpLoggingInterceptor): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(logging)
        .apply {
            // The pins name only the production host; any other host (a local server) is not pinned.
            if (BuildConfig.CERT_PINNING_ENABLED) {
                certificatePinner(CertificatePinner.Builder().add(BuildConfig.API_HOST, *BuildConfig.CERT_PINS).build())
            }
        }
        .build()

    /**
     * KotlinJsonAdapterFactory lets Moshi map Kotlin classes by reflection, honouring constructor
     * defaults and nullability.
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * ServerConfig.baseUrl is read when this provider runs; Retrofit keeps that URL and rejects
     * one whose path does not end in a slash.
     */
    @Provides
    @Singleton
    @RefreshClient
    fun provideRefreshRetrofit(@RefreshClient refreshClient: OkHttpClient, moshi: Moshi): Retrofit = Retrofit.Builder()
        .baseUrl(ServerConfig.baseUrl)
        .client(refreshClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit = Retrofit.Builder()
        .baseUrl(ServerConfig.baseUrl)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    /**
     * Built from the unqualified Retrofit, so ApiService uses the main client, not the refresh
     * one.
     */
    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
}
