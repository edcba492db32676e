/*
 * Kinds of key, which decide a key view's background and preview behaviour.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard

enum class KeyType {
    GENERAL, SHIFT, DELETE, ENTER, SPACE, DIGIT_SYMBOL_SWITCH, DIGIT_SPECIAL_SYMBOL_SWITCH, LANGUAGE_SWITCH
}
