/*
 * Search categories, each carrying the Russian label shown for it.
 */
package com.talririx.org.ui.chats

enum class SearchFilter(val labelRu: String) {
    ALL("Все"),
    CONTACTS("Контакты"),
    PEOPLE("Люди"),
    GROUPS("Группы"),
}
