/*
 * Exposes the singleton NavigationEventBus through a Hilt entry point, so code outside constructor
 * injection can fetch it.
 */
package com.talririx.org.ui

import com.talririx.org.core.NavigationEventBus
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface NavGraphEntryPoint {
    fun navigationEventBus(): NavigationEventBus
}
