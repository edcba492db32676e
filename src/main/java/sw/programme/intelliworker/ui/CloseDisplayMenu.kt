/*
 * Callback that sets the shared menu visibility flag to false, so repeated calls leave the menu
 * closed.
 */
package sw.programme.intelliworker.ui

import androidx.compose.runtime.MutableState

internal class CloseDisplayMenu(
    private val displayMenuState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        displayMenuState.value = false
    }
}
