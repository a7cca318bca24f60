/*
 * Turns each emitted list of tile ids into a set without nulls or duplicates and passes it to the
 * callback.
 */
package com.talririx.org.ui.voice

import kotlinx.coroutines.flow.FlowCollector

internal class FilmstripTilesCollector(
    private val onVisibleFilmstripTiles: (Set<String>) -> Unit
) : FlowCollector<List<String?>> {
    override suspend fun emit(value: List<String?>) {
        onVisibleFilmstripTiles(value.filterNotNull().toSet())
    }
}
