/*
 * Builds a letter layout as three rows of keys and appends them to the alphabetKeyRowList that
 * KBLang provides, giving some keys extra characters, such as accented letters and the digits 0 to
 * 9 spread across the top row. The constructor is private, so the layout is reached only through
 * the companion's instance property. That property builds the object on its first read and hands
 * back the same object on every later read.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard.lang

import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType

class KBLangSpanish : KBLang{
    /**
     * All rows are filled in here. Each key's candidateKeys are given in the order in which the list
     * literal writes them.
     */
    private constructor() : super(){
        //Alphabet
        val qwertyKeyRow = arrayListOf<Key>(
            Key(
                KeyType.GENERAL,
                "q",
                candidateKeys = arrayListOf("1")
            ),
            Key(
                KeyType.GENERAL,
                "w",
                candidateKeys = arrayListOf("2")
            ),
            Key(
                KeyType.GENERAL,
                "e",
                candidateKeys = arrayListOf("ė", "ê", "ę", "ē", "è", "é", "ë", "3")
            ),
            Key(
                KeyType.GENERAL,
                "r",
                candidateKeys = arrayListOf("4")
            ),
            Key(
                KeyType.GENERAL,
                "t",
                candidateKeys = arrayListOf("5")
            ),
            Key(
                KeyType.GENERAL,
                "y",
                candidateKeys = arrayListOf("6")
            ),
            Key(
                KeyType.GENERAL,
                "u",
                candidateKeys = arrayListOf("ū", "ù", "û", "ü", "ú", "7")
            ),
            Key(
                KeyType.GENERAL,
                "i",
                candidateKeys = arrayListOf("ī", "î", "į", "ï", "í", "ì", "8")
            ),
            Key(
                KeyType.GENERAL,
                "o",
                candidateKeys = arrayListOf("º", "ō", "œ", "õ", "ø", "ô", "ö", "ò", "ó", "9")
            ),
            Key(
                KeyType.GENERAL,
                "p",
                candidateKeys = arrayListOf("0")
            )
        )
        // The second row holds ten keys and ends with ñ as a key of its own. The same letter is
        // also listed among the n key's extras in the third row.
        val asdfghjkl = arrayListOf<Key>(
            Key(
                KeyType.GENERAL,
                "a",
                candidateKeys = arrayListOf("å", "ą", "æ", "ā", "ª", "á", "à", "ä", "â", "ã")
            ),
            Key(
                KeyType.GENERAL,
                "s",
            ),
            Key(
                KeyType.GENERAL,
                "d",
            ),
            Key(
                KeyType.GENERAL,
                "f",
            ),
            Key(
                KeyType.GENERAL,
                "g",
            ),
            Key(
                KeyType.GENERAL,
                "h",
            ),
            Key(
                KeyType.GENERAL,
                "j",
            ),
            Key(
                KeyType.GENERAL,
                "k",
            ),
            Key(
                KeyType.GENERAL,
                "l",
            ),
            Key(
                KeyType.GENERAL,
                "ñ",
            ),
        )
        // The third row holds seven keys, and only c and n pass candidateKeys. The other keys use
        // whatever default Key supplies.
        val zxcvbnm = arrayListOf<Key>(
            Key(
                KeyType.GENERAL,
                "z",
            ),
            Key(
                KeyType.GENERAL,
                "x",
            ),

            Key(
                KeyType.GENERAL,
                "c",
                candidateKeys = arrayListOf("č", "ç", "ć")
            ),
            Key(
                KeyType.GENERAL,
                "v",
            ),
            Key(
                KeyType.GENERAL,
                "b",
            ),
            Key(
                KeyType.GENERAL,
                "n",
                candidateKeys = arrayListOf("ñ", "ń")
            ),
            Key(
                KeyType.GENERAL,
                "m",
            ),
        )
        // The order of these adds fixes the row order in alphabetKeyRowList: the top-row letters
        // go at index 0, the middle row at 1 and the bottom row at 2.
        alphabetKeyRowList.add(qwertyKeyRow)
        alphabetKeyRowList.add(asdfghjkl)
        alphabetKeyRowList.add(zxcvbnm)
    }
    companion object {
        /**
         * This stays null until instance is first read.
         */
        private var instanceOrNull: KBLang? = null
        val instance: KBLang
            get(){
                // The object is created only on the first read, so its rows are added to
                // alphabetKeyRowList just once.
                if (instanceOrNull == null){
                    instanceOrNull = KBLangSpanish()
                }
                // The non-null assertion holds, since the field is either already set or was
                // assigned just above.
                return instanceOrNull!!
            }
    }
}
