/*
 * Content-type lambda that returns null for every item, so all items share the same null type.
 */
package com.talririx.org.ui.folders

internal object NullContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
