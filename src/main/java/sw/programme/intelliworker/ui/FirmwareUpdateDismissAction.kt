/*
 * Dismiss callback that only closes the firmware dialog by clearing its flag.
 */
package sw.programme.intelliworker.ui

import androidx.compose.runtime.MutableState

class FirmwareUpdateDismissAction(
    private val openFirmwareDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openFirmwareDialog.value = false
    }
}
