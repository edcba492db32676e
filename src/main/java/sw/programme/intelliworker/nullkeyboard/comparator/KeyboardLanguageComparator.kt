/*
 * Orders keyboard languages by ascending seq, through one shared instance that the private
 * constructor leaves as the only way in.
 */
package sw.programme.intelliworker.nullkeyboard.comparator

import sw.programme.intelliworker.nullkeyboard.type.KeyboardLanguage

class KeyboardLanguageComparator private constructor() : Comparator<KeyboardLanguage> {

    override fun compare(lang1: KeyboardLanguage, lang2: KeyboardLanguage): Int {
        return lang1.seq.compareTo(lang2.seq)
    }

    companion object {
        val instance = KeyboardLanguageComparator()
    }

}
