/*
 * Scan modes; each string code is passed but not stored.
 */
package sw.programme.intelliworker.type

enum class ScanMode(text: String) {
    UNKNOWN("0"), LOW_LATENCY("1"), BALANCED("2"), LOW_POWER("3")
}
