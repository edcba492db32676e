/*
 * Callback that flips the shared menu visibility flag, so each call opens a closed menu or closes
 * an open one.
 */
package sw.programme.intelliworker.ui

import androidx.compose.runtime.MutableState

internal class ToggleDisplayMenu(
    private val displayMenuState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        displayMenuState.value = !displayMenuState.value
    }
}
