/*
 * Builds a three-row letter layout and appends it to alphabetKeyRowList, which comes from KBLang.
 * One object is shared through getInstance, and the private constructor means only the companion
 * can create it. Each key pairs a letter with a list of extra strings.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard.lang

import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType

class KBLangPortuguese private constructor() : KBLang() {

    companion object {
        /**
         * Stays null until the first getInstance call, then holds the one object every later call
         * returns.
         */
        private var instance : KBLang? = null
        fun getInstance() : KBLang {
            if (instance == null) {
                instance = KBLangPortuguese()
            }
            // The cast cannot fail, because the branch above has already assigned a value.
            return instance as KBLang
        }
    }

    /**
     * This runs once per construction, so the rows are added only when getInstance first builds
     * the object.
     */
    init {

        // ----- 1. ROW -----

        val row1 = object : ArrayList<Key>() {
            init {
                // In the top row the last entry of each list is a digit, running q→1 through o→9
                // and p→0; the strings before it on e, u, i and o come first.
                add(Key(KeyType.GENERAL, "q", arrayListOf("1")))
                add(Key(KeyType.GENERAL, "w", arrayListOf("2")))
                add(Key(KeyType.GENERAL, "e", arrayListOf(
                    "\u0113", "\u0119", "\u0117", "\u00eb", "\u00ea", "\u00e9", "\u00e8", "3")))
                add(Key(KeyType.GENERAL, "r", arrayListOf("4")))
                add(Key(KeyType.GENERAL, "t", arrayListOf("5")))
                add(Key(KeyType.GENERAL, "y", arrayListOf("6")))
                add(Key(KeyType.GENERAL, "u", arrayListOf(
                    "\u016b", "\u00f9", "\u00fb", "\u00fc", "\u00fa", "7")
                ))
                add(Key(KeyType.GENERAL, "i", arrayListOf(
                    "\u012b", "\u00ef", "\u012f", "\u00ee", "\u00ed", "\u00ec", "8"
                )))
                add(Key(KeyType.GENERAL, "o", arrayListOf(
                    "\u00ba", "\u014d", "\u00f8", "\u00f6", "\u0153", "\u00f2", "\u00f4", "\u00f5", "\u00f3", "9"
                )))
                add(Key(KeyType.GENERAL, "p", arrayListOf("0")))
            }
        }

        // ----- 2. ROW -----

        val row2 = object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "a", arrayListOf(
                    "\u00e5", "\u00e6", "\u00aa", "\u0101", "\u00e1", "\u00e3", "\u00e0", "\u00e2", "\u00e4"
                )))
                add(Key(KeyType.GENERAL, "s", arrayListOf("\u0161", "\u00df", "\u015b")))
                // Keys d through l, like several in the bottom row, are built without an extra
                // list.
                add(Key(KeyType.GENERAL, "d"))
                add(Key(KeyType.GENERAL, "f"))
                add(Key(KeyType.GENERAL, "g"))
                add(Key(KeyType.GENERAL, "h"))
                add(Key(KeyType.GENERAL, "j"))
                add(Key(KeyType.GENERAL, "k"))
                add(Key(KeyType.GENERAL, "l"))
            }
        }

        // ----- 3. ROW -----

        val row3 = object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "z"))
                add(Key(KeyType.GENERAL, "x"))
                add(Key(KeyType.GENERAL, "c", arrayListOf("\u0107", "\u00e7", "\u010d")))
                add(Key(KeyType.GENERAL, "v"))
                add(Key(KeyType.GENERAL, "b"))
                add(Key(KeyType.GENERAL, "n", arrayListOf("\u00f1", "\u0144")))
                add(Key(KeyType.GENERAL, "m"))
            }
        }

        // The order of these adds fixes the row order, so row1 ends up at index 0 and row3 at
        // index 2.
        alphabetKeyRowList.add(row1)
        alphabetKeyRowList.add(row2)
        alphabetKeyRowList.add(row3)
    }
}
