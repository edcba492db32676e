/*
 * Connection modes; each string code is passed but not stored.
 */
package sw.programme.intelliworker.type

enum class ConnectionMode(text: String) {
    UNKNOWN("0"), SCAN_TO_CONNECT("1"), DIRECT_CONNECT("2")
}
