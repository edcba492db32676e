/*
 * Dismiss callback that only closes the settings dialog by clearing its flag.
 */
package sw.programme.intelliworker.ui

import androidx.compose.runtime.MutableState

class SettingsUpdateDismissAction(
    private val openSettingsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openSettingsDialog.value = false
    }
}
