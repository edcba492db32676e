/*
 * Lists the supported keyboard languages, each with a two-letter code, a display name written in
 * that language, and a seq used for ordering.
 */
package sw.programme.intelliworker.nullkeyboard.type

enum class KeyboardLanguage(val code: String, val value: String, val seq: Int) {
    ENGLISH("en", "English", 1),
    CZECH("cs", "Čeština", 2),
    FRENCH("fr", "Français", 3),
    GERMAN("de", "Deutsch", 4),
    ITALIAN("it", "Italiano", 5),
    PORTUGUESE("pt", "Português", 6),
    RUSSIAN("ru", "Русский", 7),
    SPANISH("es", "Español", 8);

    companion object {
        /**
         * Linear search by code; null or unknown codes yield ENGLISH, e.g. "xx" gives ENGLISH.
         */
        fun getByCode(code: String?): KeyboardLanguage {
            for (language in values()) {
                if (language.code == code) {
                    return language
                }
            }

            return ENGLISH
        }
    }
}
