/*
 * Holds fixed sizes for the candidate key view, the special keys it offers, and one shared
 * keyboard language comparator.
 */
package sw.programme.intelliworker.nullkeyboard

import sw.programme.intelliworker.nullkeyboard.comparator.KeyboardLanguageComparator

object Constants {

    /**
     * Candidate view related constants (size etc)
     */
    const val CANDIDATE_KEY_HEIGHT_DP = 54
    const val CANDIDATE_KEY_WIDTH_DP = 36
    /**
     * Sp sizes scale with the user's font setting, unlike the dp sizes around them.
     */
    const val CANDIDATE_KEY_TEXT_SIZE_SP = 24
    const val CANDIDATE_KEY_MAX_NUM_PER_ROW = 6
    const val CANDIDATE_KEY_VIEW_PADDING_DP = 10
    const val CANDIDATE_SPECIAL_KEY_TEXT_SIZE_SP = 18
    val CANDIDATE_SPECIAL_KEYS = arrayListOf("œ", "æ", "@")

    // language specific
    val KEYBOARD_LANGUAGE_COMPARATOR = KeyboardLanguageComparator.instance
}
