// Stand-in (test classpath only) for livekit-android's Room: a small in-memory media server in this
// JVM instead of WebRTC. A token is a LiveKit JWT; its "sub" (identity), "name" and "video.room"
// claims say who joins which room. Rooms of one url and name see each other's participants and
// published tracks, with the events the real SDK sends.
package io.livekit.android.room

import io.livekit.android.ConnectOptions
import io.livekit.android.events.DisconnectReason
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.TrackPublication
import java.util.Base64
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

class Room internal constructor() {
    private val _events = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)
    val events: EventListenable<RoomEvent> = object : EventListenable<RoomEvent> {
        override val events: SharedFlow<RoomEvent> = _events
    }

    val localParticipant = LocalParticipant(this)
    val remoteParticipants: Map<Participant.Identity, RemoteParticipant>
        get() = remotes.toMap()
    private val remotes = LinkedHashMap<Participant.Identity, RemoteParticipant>()
    private var key: String? = null

    suspend fun connect(url: String, token: String, options: ConnectOptions? = null) {
        // Only the payload is read. The signature and expiry are never checked, so any well-formed
        // token connects, where a LiveKit server refuses a bad one.
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(token.split('.')[1])))
        val roomName = claims.getJSONObject("video").getString("room")
        localParticipant.identity = Participant.Identity(claims.getString("sub"))
        localParticipant.name = claims.optString("name").takeIf { it.isNotEmpty() }
        val k = "$url|$roomName"
        synchronized(server) {
            val members = server.getOrPut(k) { mutableListOf() }
            for (other in members) {
                val seen = mirrorOf(other.localParticipant)
                other.mirrorOf(localParticipant).let { other.emit(RoomEvent.ParticipantConnected(other, it)) }
                for (pub in seen.trackPublications.values) {
                    emit(RoomEvent.TrackSubscribed(this, pub.track!!, pub, seen))
                }
            }
            members += this
            key = k
        }
    }

    fun disconnect() {
        synchronized(server) {
            val k = key ?: return
            key = null
            server[k]?.remove(this)
            server[k]?.forEach { other ->
                other.remotes.remove(localParticipant.identity!!)?.let {
                    other.emit(RoomEvent.ParticipantDisconnected(other, it))
                }
            }
            remotes.clear()
        }
        emit(RoomEvent.Disconnected(this, null, DisconnectReason.CLIENT_INITIATED))
    }

    /**
     * Does nothing here; the real release frees the room's resources.
     */
    fun release() {}

    /** No video frames exist here, so there is nothing to render. */
    fun initVideoRenderer(viewRenderer: livekit.org.webrtc.SurfaceViewRenderer) {}

    internal fun emit(event: RoomEvent) {
        _events.tryEmit(event)
    }

    /** Tells the other members of this room that [pub] was published (or unpublished). */
    internal fun broadcast(pub: TrackPublication, published: Boolean) {
        synchronized(server) {
            val k = key ?: return
            server[k]?.filter { it !== this }?.forEach { other ->
                val mirror = other.mirrorOf(localParticipant)
                if (published) {
                    val remotePub = RemoteTrackPublication(pub.source, pub.track, mirror)
                    mirror.trackPublications[pub.sid] = remotePub
                    other.emit(RoomEvent.TrackSubscribed(other, remotePub.track!!, remotePub, mirror))
                } else {
                    val remotePub = mirror.trackPublications.remove(pub.sid) ?: return@forEach
                    val track = remotePub.track ?: return@forEach
                    other.emit(RoomEvent.TrackUnsubscribed(other, track, remotePub, mirror))
                }
            }
        }
    }

    /** This room's view of another room's local participant, made on first sight. */
    private fun mirrorOf(p: LocalParticipant): RemoteParticipant =
        remotes.getOrPut(p.identity!!) {
            RemoteParticipant(p.identity, p.name).also { mirror ->
                p.trackPublications.forEach { (sid, pub) ->
                    mirror.trackPublications[sid] = RemoteTrackPublication(pub.source, pub.track, mirror)
                }
            }
        }

    private companion object {
        /** url|room name -> the rooms connected to it. */
        val server = HashMap<String, MutableList<Room>>()
    }
}
