/*
 * Routes a tapped attachment to the view model: messages typed video go to the player, every other
 * type goes to file opening.
 */
package com.talririx.org.ui.chat

import android.content.Context
import com.talririx.org.data.api.dto.MessageDto

internal class AttachmentOpener(
    private val viewModel: ChatViewModel,
    private val ctx: Context
) : (MessageDto) -> Unit {
    override fun invoke(msg: MessageDto) {
        if (msg.type == "video") {
            viewModel.openVideoInPlayer(msg)
        } else {
            viewModel.openFile(msg, ctx)
        }
    }
}
