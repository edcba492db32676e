/*
 * Writes a fixed text command ending in a carriage return through the view model, then navigates
 * to the Loading route.
 */
package sw.programme.intelliworker.ui

import androidx.navigation.NavHostController
import sw.programme.intelliworker.viewmodel.BleViewModel
import sw.programme.intelliworker.util.Commands

internal fun writeSizeCheckAndNavigate(
    viewModel: BleViewModel,
    navController: NavHostController
) {
    viewModel.writeData(Commands.checkPSize.toByteArray())

    navController.navigate(Screens.Loading)
}
