/*
 * A key function that returns null for every item passed in.
 */
package com.talririx.org.ui.group

object GroupProfileItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
