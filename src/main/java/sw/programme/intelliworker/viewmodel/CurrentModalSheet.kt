/*
 * The contents the home screen's bottom sheet can show; BleViewModel.switchModalSheet picks one.
 */
package sw.programme.intelliworker.viewmodel

enum class CurrentModalSheet {
    PairToDevice, OpenScanTest, Configuration, FirmwareUpdate
}
