/*
 * Turns a key lambda that takes an item into one that takes an index; an index outside items
 * throws.
 */
package com.talririx.org.ui.folders

internal class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(it: Int): Any {
        return key(
            items[it],
        )
    }
}
