/*
 * Writes a fixed text command ending in a carriage return through the view model, then navigates
 * to the Loading route.
 */
package sw.programme.intelliworker.ui

import androidx.navigation.NavHostController
import sw.programme.intelliworker.viewmodel.BleViewModel

internal fun writeSizeCheckAndNavigate(
    viewModel: BleViewModel,
    navController: NavHostController
) {
    val commandBytes = "#@CHKPSIZE?\r".toByteArray()
    viewModel.writeData(commandBytes)

    navController.navigate(Screens.Loading)
}
