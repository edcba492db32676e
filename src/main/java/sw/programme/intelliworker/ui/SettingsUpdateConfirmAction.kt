/*
 * Confirm callback for the settings dialog that runs in one coroutine on the supplied scope. It
 * stores the picked URI as a string in the view model, closes the settings dialog, sends a fixed
 * query command and then opens the "Loading" route.
 */
package sw.programme.intelliworker.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sw.programme.intelliworker.viewmodel.BleViewModel
import sw.programme.intelliworker.util.Commands

class SettingsUpdateConfirmAction(
    private val coroutineScope: CoroutineScope,
    private val viewModel: BleViewModel,
    private val uri: Uri,
    private val openSettingsDialog: MutableState<Boolean>,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            viewModel.saveFileUri(uri.toString())
            openSettingsDialog.value = false
            // The text is encoded as UTF-8 by toByteArray's default, with a trailing carriage
            // return kept in the bytes.
            viewModel.writeData(Commands.checkPSize.toByteArray())
            navController.navigate(Screens.Loading)
        }
    }
}
