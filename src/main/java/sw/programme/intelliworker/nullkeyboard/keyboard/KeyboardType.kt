/*
 * Names three layouts: letters, digits with symbols, and special symbols.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard

enum class KeyboardType {
    ALPHABET, DIGIT_SYMBOL, SPECIAL_SYMBOL
}
