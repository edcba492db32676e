/*
 * Defines one message string visible only inside this file.
 */
package sw.programme.intelliworker.nullkeyboard

private val IME_MESSAGE: String = "ADB"
