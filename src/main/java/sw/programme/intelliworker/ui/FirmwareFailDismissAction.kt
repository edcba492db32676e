/*
 * Dismiss callback for a firmware failure: it asks the view model to quit the download, then
 * closes the reset-battery dialog.
 */
package sw.programme.intelliworker.ui

import androidx.compose.runtime.MutableState
import sw.programme.intelliworker.viewmodel.BleViewModel

class FirmwareFailDismissAction(
    private val viewModel: BleViewModel,
    private val openResetBatteryDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.quitDownload(false)
        openResetBatteryDialog.value = false
    }
}
