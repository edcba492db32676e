/*
 * Builds a Russian alphabet layout as one lazily created KBLang. The private constructor's init
 * block makes three rows of GENERAL keys and appends them to the inherited alphabetKeyRowList, and
 * getInstance hands out that one object. Some keys carry a list of extra strings, such as digits,
 * stressed vowels, ё, ъ or Ukrainian letters.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard.lang

import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType

class KBLangRussian private constructor() : KBLang() {
    companion object {
        /**
         * Holds the only instance and stays null until the first getInstance call.
         */
        private var instance: KBLang? = null

        /**
         * Creates the layout on the first call and returns that same object on every later call,
         * so the rows are built once and shared.
         */
        fun getInstance(): KBLang {
            if (instance == null)
                instance = KBLangRussian()
            return instance as KBLang
        }
    }

    init {
        // Eleven keys, with the digits 1 through 0 as extras on the first ten. A key's extras keep
        // the order they are added in, so е holds е́, 5 and ё, in that order.
        val row1 = object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "й", object : ArrayList<String>() { init { add("1") } } ))
                add(Key(KeyType.GENERAL, "ц", object : ArrayList<String>() { init { add("2") } } ))
                add(Key(KeyType.GENERAL, "у", object : ArrayList<String>() { init { add("у́") ; add("3") } } ))
                add(Key(KeyType.GENERAL, "к", object : ArrayList<String>() { init { add("4") } } ))
                add(Key(KeyType.GENERAL, "е", object : ArrayList<String>() { init { add("е́") ; add("5") ; add("ё") } } ))
                add(Key(KeyType.GENERAL, "н", object : ArrayList<String>() { init { add("6") } } ))
                add(Key(KeyType.GENERAL, "г", object : ArrayList<String>() { init { add("7") ; add("ґ") } } ))
                add(Key(KeyType.GENERAL, "ш", object : ArrayList<String>() { init { add("8") } } ))
                add(Key(KeyType.GENERAL, "щ", object : ArrayList<String>() { init { add("9") } } ))
                add(Key(KeyType.GENERAL, "з", object : ArrayList<String>() { init { add("0") } } ))
                add(Key(KeyType.GENERAL, "х"))
            }
        }
        // Eleven keys; only the vowels and э carry extras, and э holds є before э́.
        val row2 = object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "ф"))
                add(Key(KeyType.GENERAL, "ы", object : ArrayList<String>() { init { add("ы́") } } ))
                add(Key(KeyType.GENERAL, "в"))
                add(Key(KeyType.GENERAL, "а", object : ArrayList<String>() { init { add("а́") } } ))
                add(Key(KeyType.GENERAL, "п"))
                add(Key(KeyType.GENERAL, "р"))
                add(Key(KeyType.GENERAL, "о", object : ArrayList<String>() { init { add("о́") } } ))
                add(Key(KeyType.GENERAL, "л"))
                add(Key(KeyType.GENERAL, "д"))
                add(Key(KeyType.GENERAL, "ж"))
                add(Key(KeyType.GENERAL, "э", object : ArrayList<String>() { init { add("є") ; add("э́") } } ))
            }
        }
        // Nine keys; ь carries ъ, and и carries ї, и́ and і.
        val row3 = object : ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "я", object : ArrayList<String>() { init { add("я́") } } ))
                add(Key(KeyType.GENERAL, "ч"))
                add(Key(KeyType.GENERAL, "с"))
                add(Key(KeyType.GENERAL, "м"))
                add(Key(KeyType.GENERAL, "и", object : ArrayList<String>() { init { add("ї") ; add("и́") ; add("і") } } ))
                add(Key(KeyType.GENERAL, "т"))
                add(Key(KeyType.GENERAL, "ь", object : ArrayList<String>() { init { add("ъ") }} ))
                add(Key(KeyType.GENERAL, "б"))
                add(Key(KeyType.GENERAL, "ю", object : ArrayList<String>() { init { add("ю́") } } ))
            }
        }
        // Rows are appended in this order, so row1 sits at index 0 of alphabetKeyRowList; the
        // inherited list is not cleared here first.
        alphabetKeyRowList.add(row1)
        alphabetKeyRowList.add(row2)
        alphabetKeyRowList.add(row3)
    }
}
