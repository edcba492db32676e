/*
 * Draws one keyboard key as a text view whose background depends on the key type, where only
 * general keys show their character and touches on general keys toggle a preview flag. updateUI
 * picks the background again later, from candidate strings for general keys or from the preferred
 * language for the space key. The preview paints and rectangle are built once in the constructor,
 * before the view is styled.
 */
package sw.programme.intelliworker.nullkeyboard.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import sw.programme.intelliworker.R
import sw.programme.intelliworker.nullkeyboard.keyboard.Key
import sw.programme.intelliworker.nullkeyboard.keyboard.KeyType
import sw.programme.intelliworker.nullkeyboard.type.KeyboardLanguage
import sw.programme.intelliworker.nullkeyboard.util.SettingsUtil

class KeyView : AppCompatTextView {

    /**
     * May be null; every method then treats the key as GENERAL, which gives it the plain
     * background and no text.
     */
    var key: Key? = null

    private var previewRect: RectF? = null
    private var previewRectPaint: Paint? = null
    private var previewRectTextPaint: Paint? = null
    /**
     * Set when a general key is pressed, and cleared on release and by resetView.
     */
    private var showPreview = false

    /**
     * The key is assigned before initView runs, because initView reads it to pick the background
     * and the text.
     */
    constructor(key: Key?, context: Context) : super(context) {
        this.key = key
        initVariables()
        initView()
    }

    /**
     * Returns the key to its idle look: no preview, not pressed, and a redraw requested.
     */
    fun resetView() {
        showPreview = false
        isPressed = false
        invalidate()
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * Only the flag changes here; the event still goes to the text view's own handling, whose
     * result is returned, so the pressed state and clicks keep working.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val keyType = key?.keyType ?: KeyType.GENERAL
        // The shift key never shows a preview
        if (keyType != KeyType.SHIFT) {
            when (action) {
                // Only general keys set the flag on press, while any non-shift key clears it on
                // release; e.g. DELETE never sets it.
                MotionEvent.ACTION_DOWN -> if (keyType == KeyType.GENERAL) {
                    showPreview = true
                }

                MotionEvent.ACTION_UP -> showPreview = false
            }
        }

        return super.onTouchEvent(event)
    }

    private fun initVariables() {
        previewRectPaint = Paint()
        previewRectPaint!!.color = Color.argb(255, 187, 187, 187)
        previewRectPaint!!.style = Paint.Style.FILL

        val displayMetrics = resources.displayMetrics
        val typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        // Scales PREVIEW_TEXT_SIZE_DP by the screen density because a Paint takes its text size in
        // pixels, e.g. 54 px at density 3.0.
        val fontSize = PREVIEW_TEXT_SIZE_DP * displayMetrics.density
        previewRectTextPaint = Paint()
        previewRectTextPaint!!.style = Paint.Style.FILL
        previewRectTextPaint!!.color = Color.argb(255, 51, 51, 51)
        previewRectTextPaint!!.textSize = fontSize
        previewRectTextPaint!!.isAntiAlias = true
        previewRectTextPaint!!.typeface = typeface
        // Only left and top are set; right and bottom keep RectF's zero default.
        previewRect = RectF()
        previewRect!!.left = 0f
        previewRect?.top = 0f
    }

    private fun initView() {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        setTextColor(Color.argb(255, 102, 102, 102))
        gravity = Gravity.CENTER
        // The view's textSize setter takes scaled pixels, so this label follows the user's font
        // scale, unlike the preview paint.
        textSize = 18.0f
        val keyType = key?.keyType ?: KeyType.GENERAL
        // Stays null for the special keys, so they show no label and rely on their drawable alone.
        var character: String? = null
        val bg = when (keyType) {
            KeyType.SHIFT -> ContextCompat.getDrawable(context, R.drawable.key_shift_bg_custom)
            KeyType.DELETE -> ContextCompat.getDrawable(context, R.drawable.key_delete_bg_custom)
            KeyType.DIGIT_SYMBOL_SWITCH -> ContextCompat.getDrawable(
                context, R.drawable.key_digi_symbl_switch_bg_custom
            )

            KeyType.ENTER -> ContextCompat.getDrawable(context, R.drawable.key_enter_bg_custom)
            KeyType.LANGUAGE_SWITCH -> ContextCompat.getDrawable(
                context, R.drawable.key_lang_switch_bg_custom
            )

            else -> {
                // GENERAL, SPACE and the special-symbol switch share the plain background and are
                // the only keys that take the key's character as their text.
                val d = ContextCompat.getDrawable(context, R.drawable.key_bg_custom)
                character = key?.character
                d
            }
        }

        if (character != null) {
            text = character
        }
        background = bg
        // Being clickable lets the superclass onTouchEvent take the whole touch sequence and
        // perform clicks.
        isClickable = true
    }

    /**
     * Sets only the background, and only for GENERAL and SPACE keys; other types keep the
     * background from initView, so this must run again whenever candidates or the preferred
     * language change.
     */
    fun updateUI() {
        val keyType = key?.keyType ?: KeyType.GENERAL
        if (keyType == KeyType.GENERAL) {
            val candidateKeys = key?.candidateKeys ?: ArrayList()
            // The first matching digit in the order 1 to 9 and then 0 wins; e.g. candidates ["3",
            // "7"] pick key_bg_custom_3, and no digit gives the plain background.
            background = if (candidateKeys.contains("1")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_1)
            } else if (candidateKeys.contains("2")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_2)
            } else if (candidateKeys.contains("3")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_3)
            } else if (candidateKeys.contains("4")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_4)
            } else if (candidateKeys.contains("5")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_5)
            } else if (candidateKeys.contains("6")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_6)
            } else if (candidateKeys.contains("7")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_7)
            } else if (candidateKeys.contains("8")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_8)
            } else if (candidateKeys.contains("9")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_9)
            } else if (candidateKeys.contains("0")) {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom_0)
            } else {
                ContextCompat.getDrawable(context, R.drawable.key_bg_custom)
            }
        } else if (keyType == KeyType.SPACE) {
            // Reads the preferences on every call, and may write a corrected preference back
            // through SettingsUtil.
            val keyboardLanguageValue = SettingsUtil.getPreferredKeyboardLanguageValue(context)
            val keyboardLanguage = KeyboardLanguage.getByCode(keyboardLanguageValue)
            // Unknown codes already resolve to ENGLISH in getByCode, and this else covers ENGLISH
            // itself as well.
            background = when (keyboardLanguage) {
                KeyboardLanguage.CZECH -> ContextCompat.getDrawable(
                    context,
                    R.drawable.key_space_czech_bg_custom
                )

                KeyboardLanguage.FRENCH -> ContextCompat.getDrawable(
                    context,
                    R.drawable.key_space_french_bg_custom
                )

                KeyboardLanguage.GERMAN -> ContextCompat.getDrawable(
                    context,
                    R.drawable.key_space_german_bg_custom
                )

                KeyboardLanguage.ITALIAN -> ContextCompat.getDrawable(
                    context,
                    R.drawable.key_space_italian_bg_custom
                )

                KeyboardLanguage.PORTUGUESE -> ContextCompat.getDrawable(
                    context,
                    R.drawable.key_space_portuguese_bg_custom
                )

                KeyboardLanguage.RUSSIAN -> ContextCompat.getDrawable(
                    context,
                    R.drawable.key_space_russian_bg_custom
                )

                KeyboardLanguage.SPANISH -> ContextCompat.getDrawable(
                    context,
                    R.drawable.key_space_spanish_bg_custom
                )

                else -> ContextCompat.getDrawable(
                    context,
                    R.drawable.key_space_english_bg_custom
                )
            }
        }
    }

    companion object {
        const val PREVIEW_TEXT_SIZE_DP = 18
    }

}
