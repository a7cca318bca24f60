/*
 * Turns a content-type lambda that takes an item into one that takes an index, by looking the item
 * up in items.
 */
package com.talririx.org.ui.folders

internal class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(it: Int): Any? {
        return contentType(
            items[it],
        )
    }
}
