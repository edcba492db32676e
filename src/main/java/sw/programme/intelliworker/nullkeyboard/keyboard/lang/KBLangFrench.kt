/*
 * Supplies the French letter layout as one shared KBLang whose init block fills alphabetKeyRowList
 * with three rows of GENERAL keys in AZERTY order. Each Key has a label and, optionally, a list of
 * alternate strings.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard.lang

import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType

class KBLangFrench private constructor(): KBLang() {
    companion object {
        private var instance: KBLang? = null
        /**
         * The first call builds the instance and later calls return that same object, so the rows
         * are built only once.
         */
        fun getInstance(): KBLang {
            if (instance==null)
                instance = KBLangFrench()
            return instance!!
        }

    }

    /**
     * The superclass constructor runs before this block, so the inherited alphabetKeyRowList
     * already exists when rows are appended. Rows go in top to bottom, so index 0 is the top row.
     */
    init {
        // The last alternate on each top-row key is a digit, running from 1 on a to 0 on p.
        alphabetKeyRowList.add(
            arrayListOf(
                Key(KeyType.GENERAL, "a", arrayListOf("ä", "ã", "å", "ā", "ª", "à", "â", "æ", "á", "1")),
                Key(KeyType.GENERAL, "z", arrayListOf("2")),
                Key(KeyType.GENERAL, "e", arrayListOf("ė", "ę", "ē", "ê", "é", "è", "ë", "3")),
                Key(KeyType.GENERAL, "r", arrayListOf("4")),
                Key(KeyType.GENERAL, "t", arrayListOf("5")),
                Key(KeyType.GENERAL, "y", arrayListOf("ÿ", "6")),
                Key(KeyType.GENERAL, "u", arrayListOf("ū", "ü", "ú", "ù", "û", "7")),
                Key(KeyType.GENERAL, "i", arrayListOf("ī", "í", "į", "ï", "î", "ì", "8")),
                Key(KeyType.GENERAL, "o", arrayListOf("º", "ō", "ø", "ó", "õ", "ò", "ö", "ô", "œ", "9")),
                Key(KeyType.GENERAL, "p", arrayListOf("0")),
            )
        )

        // This row ends with m, as AZERTY places it.
        alphabetKeyRowList.add(
            arrayListOf(
                Key(KeyType.GENERAL, "q"),
                Key(KeyType.GENERAL, "s", arrayListOf("š", "ß", "ś")),
                Key(KeyType.GENERAL, "d"),
                Key(KeyType.GENERAL, "f"),
                Key(KeyType.GENERAL, "g"),
                Key(KeyType.GENERAL, "h"),
                Key(KeyType.GENERAL, "j"),
                Key(KeyType.GENERAL, "k"),
                Key(KeyType.GENERAL, "l"),
                Key(KeyType.GENERAL, "m")
            )
        )

        // This row has seven keys and ends with a double-quote key whose alternates are further
        // quotation marks.
        alphabetKeyRowList.add(
            arrayListOf(
                Key(KeyType.GENERAL, "w"),
                Key(KeyType.GENERAL, "x"),
                Key(KeyType.GENERAL, "c", arrayListOf("č", "ç", "ć")),
                Key(KeyType.GENERAL, "v"),
                Key(KeyType.GENERAL, "b"),
                Key(KeyType.GENERAL, "n", arrayListOf("ñ", "ń")),
                Key(KeyType.GENERAL, "\"", arrayListOf("‚", "‘", "’", "‹", "›")),
            )
        )
    }
}
