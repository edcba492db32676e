/*
 * Integration modes, each exposing a readable label through text.
 */
package sw.programme.intelliworker.type

enum class IntegrationMode(val text: String) {
    INTENT("Intent"), INPUTMETHOD("InputMethod"), KEYEVENT("KeyEvent"), SOFTWAREKEYBOARD("SoftwareKeyboard")
}
