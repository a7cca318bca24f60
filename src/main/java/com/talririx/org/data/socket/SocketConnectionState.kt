/*
 * Lists the three phases a socket connection can be in.
 */
package com.talririx.org.data.socket

enum class SocketConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
