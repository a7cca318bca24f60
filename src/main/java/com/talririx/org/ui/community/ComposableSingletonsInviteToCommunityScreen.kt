/*
 * Builds two composable lambdas once, when the object first loads, and casts each to a plain
 * function type, so callers pass the same instances each time instead of building new lambdas on
 * every composition.
 */
package com.talririx.org.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the invite-to-community screen.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$InviteToCommunityScreenKt` {
    /**
     * Takes only a Composer and an Int, so it fits content slots that have no receiver.
     */
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(
        662359385,
        false,
        `ComposableSingletons$InviteToCommunityScreenKt$1`.INSTANCE
    ) as (Composer, Int) -> Unit

    /**
     * Takes a RowScope receiver first, so it fits slots whose content is laid out inside a row.
     */
    internal val lambda_2: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        -1157236987,
        false,
        `ComposableSingletons$InviteToCommunityScreenKt$2`.INSTANCE
    ) as (RowScope, Composer, Int) -> Unit
}
