/*
 * Holds the list items, the key and content-type functions and two maps, then forwards them with
 * its receiver to overlayListContent. The argument must be a LazyListScope, or the cast throws.
 */
package com.talririx.org.ui.voice

import androidx.compose.foundation.lazy.LazyListScope

internal class OverlayListContent(
    private val items: List<*>,
    private val keyFn: (Any?) -> Any?,
    private val contentTypeFn: (Any?) -> Any?,
    private val first: Map<*, *>,
    private val second: Map<*, *>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return overlayListContent(
            items,
            keyFn,
            contentTypeFn,
            first,
            second,
            p1 as LazyListScope
        )
    }
}
