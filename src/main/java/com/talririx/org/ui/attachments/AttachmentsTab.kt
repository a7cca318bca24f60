package com.talririx.org.ui.attachments

/** Tabs of a chat's attachments screen; [types] is the message-type filter of the messages request. */
enum class AttachmentsTab(val label: String, val types: String) {
    IMAGES("Фото", "image"),
    /**
     * VIDEOS sends two types at once, joined by a comma.
     */
    VIDEOS("Видео", "video,video_note"),
    FILES("Файлы", "file"),
    VOICE("Голосовые", "voice"),
}
