/*
 * Main menu entries, from connecting through to scanner testing.
 */
package sw.programme.intelliworker.type

enum class MainMenuItem {
    CONNECT, DISCONNECT, SETTINGS, SCANNER_STATUS, FIRMWARE_UPDATE, SCANNER_TEST
}
