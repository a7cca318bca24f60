/*
 * Forwards each community id unchanged to the callback it wraps.
 */
package com.talririx.org.ui.chat

internal class CommunityOpener(private val onOpenCommunity: (String) -> Unit) : (String) -> Unit {
    override fun invoke(communityId: String) = onOpenCommunity(communityId)
}
