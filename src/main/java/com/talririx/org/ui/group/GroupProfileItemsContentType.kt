/*
 * Maps a list index to the content type of the item there.
 */
package com.talririx.org.ui.group

class GroupProfileItemsContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
