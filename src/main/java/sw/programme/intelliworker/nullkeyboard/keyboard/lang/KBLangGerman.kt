/*
 * Builds a German QWERTZ alphabet layout as three rows of general keys, some carrying an ordered
 * list of accented letters or digits, and appends them to the inherited alphabetKeyRowList. The
 * rows are built once, in the init block, when the single instance is first requested through the
 * companion getter. Callers can reach the layout only through instance, because the constructor is
 * private.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard.lang

import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType

/**
 * With a private constructor, the companion's instance getter is the only way to obtain this
 * layout.
 */
class KBLangGerman private constructor(): KBLang() {
    companion object {
        var instance: KBLang? = null
            get() {
                // On the first read, field is null, so a KBLangGerman is constructed and stored;
                // every later read returns that same object, and the private setter keeps outside
                // code from replacing it.
                if (field == null) field = KBLangGerman()
                return field
            }
            private set
    }

    init {
        // Each row is an anonymous ArrayList subclass whose init block adds keys one by one, so
        // the list holds them in the order added, with q first and p last.
        val alphabetKeyRow1 = object: ArrayList<Key>() {
            init {
                // The third argument is a list of extra strings kept in the order added; across q
                // to p the row's keys carry the digits 1 to 9 and then 0.
                add(Key(KeyType.GENERAL, "q", object: ArrayList<String>() { init { add("1") } }))
                add(Key(KeyType.GENERAL, "w", object: ArrayList<String>() { init { add("2") } }))
                add(Key(KeyType.GENERAL, "e", object: ArrayList<String>() { init { add("ě"); add("ė"); add("ē"); add("ę"); add("ë"); add("è"); add("é"); add("ê"); add("3") } }))
                add(Key(KeyType.GENERAL, "r", object: ArrayList<String>() { init { add("4"); add("ř") } }))
                add(Key(KeyType.GENERAL, "t", object: ArrayList<String>() { init { add("5"); add("ť") } }))
                add(Key(KeyType.GENERAL, "z", object: ArrayList<String>() { init { add("ź"); add("ž"); add("ż"); add("6") } }))
                add(Key(KeyType.GENERAL, "u", object: ArrayList<String>() { init { add("ů"); add("ú"); add("ū"); add("û"); add("ü"); add("ù"); add("7") } }))
                add(Key(KeyType.GENERAL, "i", object: ArrayList<String>() { init { add("į"); add("ī"); add("ì"); add("î"); add("í"); add("ï"); add("8") } }))
                add(Key(KeyType.GENERAL, "o", object: ArrayList<String>() { init { add("ō"); add("ø"); add("õ"); add("œ"); add("ó"); add("ò"); add("ô"); add("ö"); add("9") } }))
                add(Key(KeyType.GENERAL, "p", object: ArrayList<String>() { init { add("0") } }))
            }
        }
        val alphabetKeyRow2 = object: ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "a", object: ArrayList<String>() { init { add("æ"); add("ã"); add("å"); add("ā"); add("ä"); add("â"); add("à"); add("á") } }))
                add(Key(KeyType.GENERAL, "s", object: ArrayList<String>() { init { add("š"); add("ß"); add("ś") } }))
                add(Key(KeyType.GENERAL, "d", object: ArrayList<String>() { init { add("ď") } }))
                // Keys built with only a type and a label pass no extra-string list.
                add(Key(KeyType.GENERAL, "f"))
                add(Key(KeyType.GENERAL, "g"))
                add(Key(KeyType.GENERAL, "h"))
                add(Key(KeyType.GENERAL, "j"))
                add(Key(KeyType.GENERAL, "k"))
                add(Key(KeyType.GENERAL, "l"))
            }
        }
        val alphabetKeyRow3 = object: ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "y", object: ArrayList<String>() { init { add("ý"); add("ÿ") } }))
                add(Key(KeyType.GENERAL, "x"))
                add(Key(KeyType.GENERAL, "c", object: ArrayList<String>() { init { add("ć"); add("ç"); add("č") } }))
                add(Key(KeyType.GENERAL, "v"))
                add(Key(KeyType.GENERAL, "b"))
                add(Key(KeyType.GENERAL, "n", object: ArrayList<String>() { init { add("ň"); add("ñ"); add("ń") } }))
                add(Key(KeyType.GENERAL, "m"))
            }
        }

        // Rows are appended in order, so index 0 of alphabetKeyRowList is the q row, index 1 the a
        // row and index 2 the y row.
        alphabetKeyRowList.add(alphabetKeyRow1)
        alphabetKeyRowList.add(alphabetKeyRow2)
        alphabetKeyRowList.add(alphabetKeyRow3)
    }
}
