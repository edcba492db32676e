/*
 * Confirm callback for the firmware dialog that runs its steps in order inside one coroutine on
 * the given scope. It saves the chosen file URI as a string in the view model, closes the dialog,
 * writes a fixed command and navigates to the "Loading" route.
 */
package sw.programme.intelliworker.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sw.programme.intelliworker.viewmodel.BleViewModel
import sw.programme.intelliworker.util.Commands

class FirmwareUpdateConfirmAction(
    private val coroutineScope: CoroutineScope,
    private val viewModel: BleViewModel,
    private val uri: Uri,
    private val openFirmwareDialog: MutableState<Boolean>,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            viewModel.saveFileUri(uri.toString())
            openFirmwareDialog.value = false
            // The bytes come from Kotlin's default UTF-8 encoding, and the command ends with a
            // carriage return.
            viewModel.writeData(Commands.downloadMode.toByteArray())
            navController.navigate(Screens.Loading)
        }
    }
}
