/*
 * Lists the privacy settings a user can change, each with the Russian label shown for it.
 */
package com.talririx.org.ui.profile

enum class PrivacyField(val labelRu: String) {
    ONLINE_STATUS("Онлайн статус"),
    AVATAR("Видимость аватара"),
    BIRTHDAY("Видимость даты рождения"),
    BIO("Видимость описания"),
    USERNAME("Видимость username"),
    CALLS("Звонки"),
    GROUPS("Группы"),
    DM("Личные сообщения")
}
