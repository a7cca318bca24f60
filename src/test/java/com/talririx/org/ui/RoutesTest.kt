/*
 * Pins the exact route strings: every query key appears even when empty, Chat form-encodes its
 * values, and Forward percent-encodes them.
 */
package com.talririx.org.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RoutesTest {

    @Test
    fun chatRouteEncodesTitleAndAvatarAndKeepsEveryKey() {
        // A space becomes +, & becomes %26 and / becomes %2F; a null peer and an absent highlight
        // give empty values.
        assertEquals(
            "chat/c1?title=a+b%26c&avatar=%2Fu%2Fx.png&peer=&highlight=",
            Routes.Chat.createRoute("c1", "a b&c", "/u/x.png", null)
        )
    }

    @Test
    fun forwardRouteUsesUriEncodingAndShareRouteHasNoMessage() {
        val route = Routes.Forward.createRoute("m1", "a b", originalChatId = "c1", mediaEncrypted = true)
        assertEquals(
            "forward/m1?text=a%20b&originalChatId=c1&mediaUrl=&mediaType=&mediaEncrypted=true&mediaMime=&mediaName=&gallery=",
            route
        )
        // The share route puts __share__ where the message id goes and carries only text.
        assertEquals("forward/__share__?text=x%26y", Routes.Forward.createShareRoute("x&y"))
    }
}
