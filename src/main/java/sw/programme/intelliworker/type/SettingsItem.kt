/*
 * Settings entries that can be chosen in the settings list.
 */
package sw.programme.intelliworker.type

enum class SettingsItem {
    CONNECTION_MODE, SCANNER_NAME, SCAN_MODE, INTEGRATION_MODE
}
