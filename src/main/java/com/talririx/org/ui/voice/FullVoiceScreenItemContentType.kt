/*
 * Adapts a per-item content-type function into an index lookup; an out-of-range index throws.
 */
package com.talririx.org.ui.voice

internal class FullVoiceScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
