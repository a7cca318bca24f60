package com.talririx.org.core

import coil.ImageLoader
import coil.ImageLoaderFactory
import com.talririx.org.data.call.CallManager
import com.talririx.org.data.fcm.FcmTokenManager
import com.talririx.org.data.media.EncryptedMediaFetcher
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@HiltAndroidApp
class TalririxApplication : Hilt_TalririxApplication(), ImageLoaderFactory {

    /** Lets Coil load end-to-end encrypted media (decrypts it on the fly). */
    @Inject lateinit var encryptedMediaFetcherFactory: EncryptedMediaFetcher.Factory

    /** Created with the process, so it listens for incoming calls before any screen opens. */
    @Inject lateinit var callManager: CallManager

    @Inject lateinit var fcmTokenManager: FcmTokenManager

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Sends the current push token to the server on each start (skipped without a session).
        appScope.launch { fcmTokenManager.registerCurrentToken() }
    }

    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .components { add(encryptedMediaFetcherFactory) }
        .build()
}
