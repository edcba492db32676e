/*
 * Builds the English letter layout as a lazily created singleton. The first getInstance call runs
 * the private constructor, whose init block appends three rows of Key objects to the
 * alphabetKeyRowList inherited from KBLang, and every later call returns that same object. Every
 * Key is GENERAL, has a lowercase letter label and, for most letters, a list of extra strings:
 * accented variants and, on the top row, one digit per key. Rows and keys are appended in order,
 * so row 0 runs q to p, row 1 a to l and row 2 z to m.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard.lang

import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType

/**
 * The constructor is private, so getInstance is the only way to get an instance.
 */
class KBLangEnglish private constructor() : KBLang() {
    companion object {
        /**
         * Holds the single shared layout. It stays null until the first getInstance call creates
         * it.
         */
        private var instance: KBLang? = null

        fun getInstance(): KBLang {
            if (instance == null) {
                instance = KBLangEnglish()
            }

            // The cast cannot see null here, because the branch above assigns a new instance
            // whenever the field was still null.
            return instance as KBLang
        }
    }

    /**
     * Each row, and each alternate list, is an anonymous ArrayList subclass filled in its own init
     * block. That way the list is fully populated before it is passed to Key or appended to
     * alphabetKeyRowList. The order of the add calls fixes the indices of the rows and keys.
     */
    init {
        this.alphabetKeyRowList.add(object: ArrayList<Key>() {
            init {
                // On the top row the digit is always the last entry of each key's list. The digits
                // run 1 to 9 from q to o, and then 0 on p, matching key order across the ten keys.
                add(Key(KeyType.GENERAL, "q", object: ArrayList<String>() {
                    init {
                        add("1")
                    }
                }))
                add(Key(KeyType.GENERAL, "w", object: ArrayList<String>() {
                    init {
                        add("2")
                    }
                }))
                add(Key(KeyType.GENERAL, "e", object: ArrayList<String>() {
                    init {
                        add("ě")
                        add("ē")
                        add("ė")
                        add("ę")
                        add("ë")
                        add("è")
                        add("é")
                        add("ê")
                        add("3")
                    }
                }))
                add(Key(KeyType.GENERAL, "r", object: ArrayList<String>() {
                    init {
                        add("ř")
                        add("4")
                    }
                }))
                add(Key(KeyType.GENERAL, "t", object: ArrayList<String>() {
                    init {
                        add("ť")
                        add("5")
                    }
                }))
                add(Key(KeyType.GENERAL, "y", object: ArrayList<String>() {
                    init {
                        add("ÿ")
                        add("ý")
                        add("6")
                    }
                }))
                add(Key(KeyType.GENERAL, "u", object: ArrayList<String>() {
                    init {
                        add("ů")
                        add("ù")
                        add("ū")
                        add("û")
                        add("ú")
                        add("ü")
                        add("7")
                    }
                }))
                add(Key(KeyType.GENERAL, "i", object: ArrayList<String>() {
                    init {
                        add("į")
                        add("ī")
                        add("ì")
                        add("î")
                        add("í")
                        add("ï")
                        add("8")
                    }
                }))
                add(Key(KeyType.GENERAL, "o", object: ArrayList<String>() {
                    init {
                        add("õ")
                        add("ō")
                        add("œ")
                        add("ø")
                        add("ò")
                        add("ö")
                        add("ô")
                        add("ó")
                        add("9")
                    }
                }))
                add(Key(KeyType.GENERAL, "p", object: ArrayList<String>() {
                    init {
                        add("0")
                    }
                }))
            }
        })
        // The second row has nine keys and no digits. Here a has eight alternates, s has three and
        // d has one.
        this.alphabetKeyRowList.add(object: ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "a", object: ArrayList<String>() {
                    init {
                        add("æ")
                        add("ã")
                        add("å")
                        add("ā")
                        add("à")
                        add("á")
                        add("â")
                        add("ä")
                    }
                }))
                add(Key(KeyType.GENERAL, "s", object: ArrayList<String>() {
                    init {
                        add("š")
                        add("ß")
                        add("ś")
                    }
                }))
                add(Key(KeyType.GENERAL, "d", object: ArrayList<String>() {
                    init {
                        add("ď")
                    }
                }))
                // f through l, like x, v, b and m below, are built with only a type and a label.
                // No alternate list is passed for them.
                add(Key(KeyType.GENERAL, "f"))
                add(Key(KeyType.GENERAL, "g"))
                add(Key(KeyType.GENERAL, "h"))
                add(Key(KeyType.GENERAL, "j"))
                add(Key(KeyType.GENERAL, "k"))
                add(Key(KeyType.GENERAL, "l"))
            }
        })
        // The third row has seven keys. Of these, z, c and n each get three alternates, while x,
        // v, b and m get none.
        this.alphabetKeyRowList.add(object: ArrayList<Key>() {
            init {
                add(Key(KeyType.GENERAL, "z", object: ArrayList<String>() {
                    init {
                        add("ż")
                        add("ž")
                        add("ź")
                    }
                }))
                add(Key(KeyType.GENERAL, "x"))
                add(Key(KeyType.GENERAL, "c", object: ArrayList<String>() {
                    init {
                        add("ć")
                        add("ç")
                        add("č")
                    }
                }))
                add(Key(KeyType.GENERAL, "v"))
                add(Key(KeyType.GENERAL, "b"))
                add(Key(KeyType.GENERAL, "n", object: ArrayList<String>() {
                    init {
                        add("ň")
                        add("ñ")
                        add("ń")
                    }
                }))
                add(Key(KeyType.GENERAL, "m"))
            }
        })
    }
}
