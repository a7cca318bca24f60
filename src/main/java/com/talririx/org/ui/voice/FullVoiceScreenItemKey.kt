/*
 * Maps a list index to the key of that item; an out-of-range index throws.
 */
package com.talririx.org.ui.voice

internal class FullVoiceScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
