/*
 * Closed set of home tabs, each pairing a navigation route string with a drawable icon and a
 * string resource label.
 */
package sw.programme.intelliworker.ui

import sw.programme.intelliworker.R

sealed class HomeScreen(val route: String, val icon: Int, val resourceId: Int) {

    object Device : HomeScreen("Device", R.drawable.device, R.string.device)
    object ScannerActivity :
        HomeScreen("Activity", R.drawable.activity, R.string.scanner_activity)

    object Proximity : HomeScreen("Proximity", R.drawable.proximity, R.string.proximity)
}
