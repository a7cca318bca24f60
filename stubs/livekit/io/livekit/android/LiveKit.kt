// Stand-in (test classpath only) for livekit-android's LiveKit entry point: its WebRTC is native
// code that cannot load under Robolectric. Same name and signature as the real one.
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    /** A room of the in-memory media server in [Room]; options and overrides are not used. */
    fun create(
        appContext: Context,
        options: RoomOptions? = null,
        overrides: LiveKitOverrides? = null,
    ): Room = Room()
}
