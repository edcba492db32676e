/*
 * Defines a Czech letter layout as a lazily created single instance. The private constructor
 * builds three rows of `Key` objects and appends them to the `alphabetKeyRowList` that the class
 * gets from `KBLang`. Callers reach the layout only through `getInstance`, so the rows are built
 * once and shared. Many letters carry a popup list of accented variants, and every top-row key
 * also offers a digit.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard.lang

import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType

class KBLangCzech : KBLang {

    companion object {

        /**
         * Stays null until the first `getInstance` call and then holds the one layout for the
         * process.
         */
        private var instance: KBLang? = null

        /**
         * Builds the layout only when the cached value is null, so every later call returns the
         * same object with the same row lists. The `!!` cannot fail here because the branch above
         * has just assigned it.
         */
        fun getInstance(): KBLang {
            if (instance == null) {
                instance =
                    KBLangCzech()
            }
            return instance!!
        }

    }

    /**
     * Private so that `getInstance` is the only way to build the layout; this keeps
     * `alphabetKeyRowList` from being filled more than once per instance.
     */
    private constructor() {
        // The top row holds ten keys in QWERTZ order, with z sixth where QWERTY has y. Each popup
        // ends with the digit for that position, running 1 to 9 from q to o, with 0 on p.
        val alphabetKeyRow1 = object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, character = "q", candidateKeys = arrayListOf("1")))
                add(Key(KeyType.GENERAL, character = "w", candidateKeys = arrayListOf("2")))
                // Accented variants come first and the digit comes last, so e offers eight choices
                // ending in 3.
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "e",
                        candidateKeys = arrayListOf("\u0117", "\u00EB", "\u0119", "\u0113", "\u011B", "\u00E9", "\u00E8", "3")//ė, ë, ę, ē, ě, é, è, 3
                    )
                )
                // The Czech letters ř, ť and ž sit on r, t and z, next to their digits.
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "r",
                        candidateKeys = arrayListOf("\u0159", "4")//ř, 4
                    )
                )
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "t",
                        candidateKeys = arrayListOf("\u0165", "5")//ť, 5
                    )
                )
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "z",
                        candidateKeys = arrayListOf("\u017A", "\u017E", "\u017C", "6")//ź, ž, ż, 6
                    )
                )
                // ů is the Czech ring letter, grouped here with the other u variants before digit
                // 7.
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "u",
                        candidateKeys = arrayListOf(
                            "\u016B",
                            "\u00FC",
                            "\u00F9",
                            "\u016F",
                            "\u00FA",
                            "\u00FB",
                            "7"
                        )//ū, ü, ù, ů, ú, û, 7
                    )
                )
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "i",
                        candidateKeys = arrayListOf(
                            "\u012B",
                            "\u00EC",
                            "\u012F",
                            "\u00EE",
                            "\u00ED",
                            "\u00EF",
                            "8"
                        )//ī, ì, į, î, í, ï, 8
                    )
                )
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "o",
                        candidateKeys = arrayListOf(
                            "\u014D",
                            "\u00F8",
                            "\u00F5",
                            "\u0153",
                            "\u00F2",
                            "\u00F4",
                            "\u00F6",
                            "\u00F3",
                            "9"
                        )//ō, ø, õ, œ, ò, ô, ö, ó, 9
                    )
                )
                add(Key(KeyType.GENERAL, character = "p", candidateKeys = arrayListOf("0")))


            }
        }

        // The home row holds nine keys, a through l. Only a, s and d get popup lists.
        val alphabetKeyRow2 = object : ArrayList<Key>() {
            init {

                add(
                    Key(
                        KeyType.GENERAL,
                        character = "a",
                        candidateKeys = arrayListOf(
                            "\u00E6",
                            "\u00E3",
                            "\u00E5",
                            "\u0101",
                            "\u00E1",
                            "\u00E0",
                            "\u00E2",
                            "\u00E4"
                        )//æ, ã, å, ā, á, à, â, ä
                    )
                )
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "s",
                        candidateKeys = arrayListOf("\u015B", "\u0161", "\u00DF")//ś, š, ß
                    )
                )
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "d",
                        candidateKeys = arrayListOf("\u010F")//ď
                    )
                )
                // f through l are built with only a type and text, so any popup they have is
                // whatever `Key` supplies by default.
                add(Key(KeyType.GENERAL, character = "f"))
                add(Key(KeyType.GENERAL, character = "g"))
                add(Key(KeyType.GENERAL, character = "h"))
                add(Key(KeyType.GENERAL, character = "j"))
                add(Key(KeyType.GENERAL, character = "k"))
                add(Key(KeyType.GENERAL, character = "l"))
            }

        }
        // The bottom row holds seven keys and starts with y, the other half of the QWERTZ swap
        // with z. Popups are limited to y, c and n.
        val alphabetKeyRow3 = object : ArrayList<Key>() {
            init {

                add(
                    Key(
                        KeyType.GENERAL,
                        character = "y",
                        candidateKeys = arrayListOf("\u00FD", "\u00FF")//ý, ÿ
                    )
                )
                add(Key(KeyType.GENERAL, character = "x"))
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "c",
                        candidateKeys = arrayListOf("\u0107", "\u010D", "\u00E7")//ć, č, ç
                    )
                )
                add(Key(KeyType.GENERAL, character = "v"))
                add(Key(KeyType.GENERAL, character = "b"))
                add(
                    Key(
                        KeyType.GENERAL,
                        character = "n",
                        candidateKeys = arrayListOf("\u0144", "\u0148", "\u00F1")//ń, ň, ñ
                    )
                )
                add(Key(KeyType.GENERAL, character = "m"))

            }
        }

        // Rows are appended top to bottom, so index 0 is the q row and index 2 is the y row.
        // Reordering these three calls changes the vertical row order.
        alphabetKeyRowList.add(alphabetKeyRow1)
        alphabetKeyRowList.add(alphabetKeyRow2)
        alphabetKeyRowList.add(alphabetKeyRow3)
    }

}
