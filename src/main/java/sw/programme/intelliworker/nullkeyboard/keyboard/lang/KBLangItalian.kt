/*
 * Builds one Italian alphabet layout as three rows of keys and appends them to the inherited
 * alphabetKeyRowList. The companion object creates at most one instance and hands the same one
 * back on every later call. Each row is an anonymous ArrayList subclass whose init block adds Key
 * objects in left-to-right order. Some keys also carry an ordered list of extra strings.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard.lang

import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType

/**
 * The private constructor means code outside this class can only get a layout through getInstance,
 * so the rows below are built once per instance.
 */
class KBLangItalian private constructor() : KBLang() {
    companion object {
        /**
         * Stays null until the first getInstance call and then holds that one layout for all later
         * calls.
         */
        private var instance: KBLang? = null

        /**
         * The first call constructs the layout, which runs the init block below. Every later call
         * returns the same cached object. The return type is nullable, but this method never
         * returns null, because it assigns the field before returning it.
         */
        fun getInstance(): KBLang? {
            if (instance == null) {
                instance = KBLangItalian()
            }
            return instance
        }
    }

    /**
     * The rows are built in full before they are appended, so alphabetKeyRowList only ever
     * receives complete rows.
     */
    init {

        // 1st row
        val row1AlphabetKeyList = object : ArrayList<Key>() {
            init {
                // On this top row, every key's list ends with a digit, from q's "1" through p's
                // "0", so the digit is always the final entry.
                add(Key(KeyType.GENERAL, "q", object : ArrayList<String>() {
                    init {
                        add("1")
                    }
                }))
                add(Key(KeyType.GENERAL, "w", object : ArrayList<String>() {
                    init {
                        add("2")
                    }
                }))
                // For e, the seven accented forms come first in the list and "3" is added last, at
                // index 7.
                add(Key(KeyType.GENERAL, "e", object : ArrayList<String>() {
                    init {
                        add("ė")
                        add("ë")
                        add("ę")
                        add("ē")
                        add("é")
                        add("è")
                        add("ê")
                        add("3")
                    }
                }))
                add(Key(KeyType.GENERAL, "r", object : ArrayList<String>() {
                    init {
                        add("4")
                    }
                }))
                add(Key(KeyType.GENERAL, "t", object : ArrayList<String>() {
                    init {
                        add("5")
                    }
                }))
                add(Key(KeyType.GENERAL, "y", object : ArrayList<String>() {
                    init {
                        add("6")
                    }
                }))
                add(Key(KeyType.GENERAL, "u", object : ArrayList<String>() {
                    init {
                        add("ū")
                        add("û")
                        add("ü")
                        add("ú")
                        add("ù")
                        add("7")
                    }
                }))
                add(Key(KeyType.GENERAL, "i", object : ArrayList<String>() {
                    init {
                        add("ī")
                        add("ï")
                        add("į")
                        add("í")
                        add("ì")
                        add("î")
                        add("8")
                    }
                }))
                add(Key(KeyType.GENERAL, "o", object : ArrayList<String>() {
                    init {
                        add("º")
                        add("ō")
                        add("ø")
                        add("õ")
                        add("œ")
                        add("ö")
                        add("ô")
                        add("ó")
                        add("ò")
                        add("9")
                    }
                }))
                add(Key(KeyType.GENERAL, "p", object : ArrayList<String>() {
                    init {
                        add("0")
                    }
                }))
            }
        }

        // 2nd row
        val row2AlphabetKeyList = object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "a", object : ArrayList<String>() {
                    init {
                        add("ã")
                        add("å")
                        add("ā")
                        add("ª")
                        add("à")
                        add("á")
                        add("â")
                        add("ä")
                        add("æ")
                    }
                }))
                add(Key(KeyType.GENERAL, "s", object : ArrayList<String>() {
                    init {
                        add("š")
                        add("ß")
                        add("ś")
                    }
                }))
                // Keys without extra strings use the two-argument Key constructor, as d through l
                // do here.
                add(Key(KeyType.GENERAL, "d"))
                add(Key(KeyType.GENERAL, "f"))
                add(Key(KeyType.GENERAL, "g"))
                add(Key(KeyType.GENERAL, "h"))
                add(Key(KeyType.GENERAL, "j"))
                add(Key(KeyType.GENERAL, "k"))
                add(Key(KeyType.GENERAL, "l"))
            }
        }

        // 3rd row
        val row3AlphabetKeyList = object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "z"))
                add(Key(KeyType.GENERAL, "x"))
                // On the bottom row only c and n get extra lists, holding one and two strings
                // respectively.
                add(Key(KeyType.GENERAL, "c", object : ArrayList<String>() {
                    init {
                        add("ç")
                    }
                }))
                add(Key(KeyType.GENERAL, "v"))
                add(Key(KeyType.GENERAL, "b"))
                add(Key(KeyType.GENERAL, "n", object : ArrayList<String>() {
                    init {
                        add("ñ")
                        add("ń")
                    }
                }))
                add(Key(KeyType.GENERAL, "m"))
            }
        }
        // The order of these three adds sets the row indices: the q row is 0, the a row is 1 and
        // the z row is 2.
        alphabetKeyRowList.add(row1AlphabetKeyList)
        alphabetKeyRowList.add(row2AlphabetKeyList)
        alphabetKeyRowList.add(row3AlphabetKeyList)
    }
}
