/*
 * Reads and writes the keyboard language settings in default shared preferences: the set of
 * enabled language codes and one preferred code. getPreferredKeyboardLanguageValue builds on
 * getKeyboardLanguageValue and keeps the stored preference inside the enabled set, rewriting it
 * when it falls outside.
 */
package sw.programme.intelliworker.nullkeyboard.util

import android.content.Context
import android.preference.PreferenceManager
import java.util.TreeSet
import sw.programme.intelliworker.R
import sw.programme.intelliworker.nullkeyboard.Constants
import sw.programme.intelliworker.nullkeyboard.type.KeyboardLanguage

object SettingsUtil {

    private const val PREFERRED_KEYBOARD_LANGUAGE_VALUE_KEY = "preferredKeyboardLanguageValue"

    fun getKeyboardLanguageValue(context: Context): Set<String> {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val defValueSet = HashSet(
            context.resources.getStringArray(R.array.settings_default_values_keyboard_language).toList()
        )
        // An empty stored set is treated the same as no stored set, and both fall back to the
        // resource defaults.
        val keyboardLanguageValue = sharedPreferences.getStringSet(
            context.getString(R.string.settings_key_keyboard_language), defValueSet
        ) as Set<String>
        return if (keyboardLanguageValue.isEmpty()) {
            defValueSet
        } else {
            keyboardLanguageValue
        }
    }

    fun setPreferredKeyboardLanguageValue(context: Context?, value: String?) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences.edit().putString(PREFERRED_KEYBOARD_LANGUAGE_VALUE_KEY, value).apply()
    }

    fun getPreferredKeyboardLanguageValue(context: Context): String? {
        val keyboardLanguageValue = getKeyboardLanguageValue(context)
        // The TreeSet orders by seq through the shared comparator and collapses duplicates, so
        // several unknown codes all become a single ENGLISH entry.
        val keyboardLanguageSet = TreeSet<KeyboardLanguage>(Constants.KEYBOARD_LANGUAGE_COMPARATOR)
        for (value in keyboardLanguageValue) {
            keyboardLanguageSet.add(KeyboardLanguage.getByCode(value))
        }
        // The fallback is the enabled language with the lowest seq, e.g. enabled {"de", "fr"}
        // gives "fr" because seq 3 comes before 4.
        var preferredKeyboardLanguageValue: String? = keyboardLanguageSet.toTypedArray()[0].code
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val prefs =
            sharedPreferences.getString(PREFERRED_KEYBOARD_LANGUAGE_VALUE_KEY, preferredKeyboardLanguageValue)
        // A stored preference that is no longer among the enabled codes is replaced by the
        // fallback and saved; otherwise the stored value wins.
        if (!keyboardLanguageValue.contains(prefs)) {
            setPreferredKeyboardLanguageValue(context, preferredKeyboardLanguageValue)
        } else {
            preferredKeyboardLanguageValue = prefs
        }
        return preferredKeyboardLanguageValue
    }

}
