// Stand-in (test classpath only) for livekit-android's tracks and publications: plain objects
// without media (no WebRTC under Robolectric). See stubs/livekit/.../room/Room.kt.
package io.livekit.android.room.track

import io.livekit.android.room.participant.RemoteParticipant
import java.util.UUID
import livekit.org.webrtc.VideoSink

abstract class Track internal constructor(val name: String, val kind: Kind) {
    enum class Kind { AUDIO, VIDEO, UNRECOGNIZED }
    enum class Source { CAMERA, MICROPHONE, SCREEN_SHARE, UNKNOWN }
}

abstract class VideoTrack internal constructor(name: String) : Track(name, Kind.VIDEO) {
    /** The views and frame listeners shown this track; no frames come here, so they are only kept. */
    protected val sinks = mutableListOf<VideoSink>()

    open fun addRenderer(renderer: VideoSink) {
        sinks += renderer
    }

    open fun removeRenderer(renderer: VideoSink) {
        sinks -= renderer
    }
}

class LocalAudioTrack internal constructor(name: String) : Track(name, Kind.AUDIO)

/**
 * capturer is always null here; LiveKit's camera tracks carry their capturer.
 */
open class LocalVideoTrack internal constructor(name: String) : VideoTrack(name) {
    /** No camera exists here. */
    val capturer: livekit.org.webrtc.VideoCapturer? = null
}

class RemoteVideoTrack internal constructor(name: String) : VideoTrack(name)

open class TrackPublication internal constructor(val source: Track.Source, open val track: Track?) {
    /**
     * A random UUID here; LiveKit takes track sids from the server.
     */
    internal val sid = UUID.randomUUID().toString()
    val kind: Track.Kind get() = track?.kind ?: Track.Kind.UNRECOGNIZED
    open val subscribed: Boolean get() = false
}

class LocalTrackPublication internal constructor(source: Track.Source, track: Track) : TrackPublication(source, track)

/** A remote subscriber sees the publisher's track as a remote track of the same kind. */
class RemoteTrackPublication internal constructor(
    source: Track.Source,
    localTrack: Track?,
    val participant: RemoteParticipant,
) : TrackPublication(source, null) {
    private val remoteTrack: Track? = when (localTrack?.kind) {
        Track.Kind.VIDEO -> RemoteVideoTrack(localTrack.name)
        null -> null
        else -> RemoteAudioTrack(localTrack.name)
    }
    private var wanted = true
    override val track: Track? get() = remoteTrack.takeIf { wanted }
    override val subscribed: Boolean get() = wanted
    fun setSubscribed(subscribed: Boolean) {
        wanted = subscribed
    }
}

class RemoteAudioTrack internal constructor(name: String) : Track(name, Kind.AUDIO)
