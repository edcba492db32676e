/*
 * Base for per-language layouts that keep their letter keys as rows, with a factory that maps a
 * keyboard language to its layout singleton.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard.lang

import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.type.KeyboardLanguage

abstract class KBLang {

    val alphabetKeyRowList: MutableList<ArrayList<Key>> = ArrayList()

    companion object {
        // Null or any unlisted language falls back to English; the German and Italian instances
        // are asserted non-null, so a null there throws instead of being returned.
        fun valueOf(keyboardLanguage: KeyboardLanguage?): KBLang {
            return when (keyboardLanguage) {
                KeyboardLanguage.CZECH -> KBLangCzech.getInstance()
                KeyboardLanguage.FRENCH -> KBLangFrench.getInstance()
                KeyboardLanguage.GERMAN -> KBLangGerman.instance!!
                KeyboardLanguage.ITALIAN -> KBLangItalian.getInstance()!!
                KeyboardLanguage.PORTUGUESE -> KBLangPortuguese.getInstance()
                KeyboardLanguage.RUSSIAN -> KBLangRussian.getInstance()
                KeyboardLanguage.SPANISH -> KBLangSpanish.instance
                else -> KBLangEnglish.getInstance()
            }
        }
    }
}
