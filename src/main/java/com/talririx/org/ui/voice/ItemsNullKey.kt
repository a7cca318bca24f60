/*
 * Key function that returns null for every item, whatever its value.
 */
package com.talririx.org.ui.voice

internal object ItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
